// Stand-in for the vendor's CSR uEnergy OTA library (its CskeyItem): one CS key of the CS key database.
package com.calterex.uenergy.ota.model;

/**
 * A CS key: its name and id, where it lies in the chip's CS block and in the image's CS key area (offset, in
 * bytes), its length in bytes, and its value once read from the chip.
 */
public class CskeyItem {
    public String name;
    public int id;
    public int offset;
    public int length;
    public byte[] value;

    public CskeyItem(String name, int id, int offset, int length) {
        this.name = name;
        this.id = id;
        this.offset = offset;
        this.length = length;
        this.value = new byte[Math.max(length, 0)];
    }
}
