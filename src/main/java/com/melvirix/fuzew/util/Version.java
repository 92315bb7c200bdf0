/*
 * Holds dotted numeric version strings and compares them part by part as integers, reading missing
 * trailing parts as zero. So "1.2" equals "1.2.0", and "1.10" is newer than "1.9".
 */
package com.melvirix.fuzew.util;

public class Version implements Comparable {

    private String version;

    /**
     * The cast means a non-Version argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareVersions((Version) another);
    }

    public final String getVersion() {
        return this.version;
    }

    /**
     * Accepts only digit groups joined by single dots: "1.2.3" passes, while "", "1." and "v1"
     * throw IllegalArgumentException.
     */
    public Version(String version) {
        if (version == null)
            throw new IllegalArgumentException("Version can not be null");
        if (!version.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        this.version = version;
    }

    /**
     * Returns -1, 0 or 1, and a null argument counts as older. A part beyond int range makes
     * parseInt throw NumberFormatException.
     */
    public int compareVersions(Version compareWith) {
        if (compareWith == null) {
            return 1;
        }

        String[] vals1 = this.getVersion().split("\\.");
        String[] vals2 = compareWith.getVersion().split("\\.");

        int i = 0;

        int commonLength = Math.max(vals1.length, vals2.length);

        while (i < commonLength) {
            int intVal1 = i < vals1.length ? Integer.parseInt(vals1[i]) : 0;
            int intVal2 = i < vals2.length ? Integer.parseInt(vals2[i]) : 0;
            if (intVal1 < intVal2) {
                return -1;
            } else if (intVal1 > intVal2) {
                return 1;
            } else {
                i++;
            }
        }

        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Version another = (Version) obj;
        if (this.compareVersions(another) != 0)
            return false;
        return true;
    }
}
