/*
 * Holds one packet's bytes in an array together with a size that is tracked on its own.
 */
package com.melvirix.sdk.core.data;

public class RawPacket {

  private byte[] packet;
  private int packetSize;

  /**
   * Leaves packet null, so addPacket throws until newPacket or setPacket supplies an array.
   */
  public RawPacket() {
  }

  public RawPacket(byte[] packet) {
    this.packet = packet;
    // Only this constructor and setPacketSize set the size; setPacket and newPacket leave it as it
    // was.
    this.packetSize = this.packet.length;
  }

  public byte[] getPacket() {
    return packet;
  }

  public void setPacket(byte[] packet) {
    this.packet = packet;
  }

  public void addPacket(int position, byte value) {
    // Position must lie in 0 to packet.length - 1, or Java throws ArrayIndexOutOfBoundsException.
    packet[position] = value;
  }

  public void newPacket(int packetSize) {
    packet = new byte[packetSize];
  }

  public int getPacketSize() {
    return packetSize;
  }

  public void setPacketSize(int packetSize) {
    this.packetSize = packetSize;
  }
}
