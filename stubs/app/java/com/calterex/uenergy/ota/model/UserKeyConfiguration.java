// Stand-in for the vendor's CSR uEnergy OTA library (its UserKeyConfiguration): the user key file of an update.
package com.calterex.uenergy.ota.model;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a user key file: lines "name = value", '#' starting a comment. The one name read is upgrade_behaviour,
 * how the chip is to be upgraded (1 or 4: the image replaces application 1). The stream is closed after loading.
 */
public class UserKeyConfiguration {

    private int mUpgradeBehaviour;

    public void load(String path) {
        try {
            load(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void load(InputStream in) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int hash = line.indexOf('#');
                if (hash >= 0) {
                    line = line.substring(0, hash);
                }
                int equals = line.indexOf('=');
                if (equals < 0) {
                    continue;
                }
                if (line.substring(0, equals).trim().equalsIgnoreCase("upgrade_behaviour")) {
                    mUpgradeBehaviour = Integer.parseInt(line.substring(equals + 1).trim());
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public int getUpgradeBehaviour() {
        return mUpgradeBehaviour;
    }
}
