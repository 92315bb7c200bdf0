/*
 * Collects the packets of one multi-packet reply into a fixed-size array. The constructor reads
 * the expected count and a tag from the first packet. The caller then feeds packets to addPacket,
 * which hands back the filled array once every slot is used.
 */
package com.melvirix.sdk.core.data;

import com.melvirix.sdk.common.api.CommonApi;

public class ReceiveBuffer {

  private int mTotalPacketCount;
  private int mCurrentPosition;
  private byte mTag;
  private RawPacket[] mRawPackets;

  public ReceiveBuffer(byte[] firstPacket) {
    // Negative counts are clamped to zero; with zero slots, isDone is true at once and addPacket
    // always returns null.
    mTotalPacketCount = Math.max(0, CommonApi.getMaxPacketCount(firstPacket));
    mRawPackets = new RawPacket[mTotalPacketCount];
    // A first packet of two bytes or fewer leaves the tag at its default of 0. The first packet is
    // only read here and not stored, so it fills a slot only if it is also passed to addPacket.
    if (firstPacket.length > 2) {
      mTag = firstPacket[2];
    }
  }

  public RawPacket[] addPacket(byte[] packet) {
    // Null packets, and any packet after the buffer is full, are dropped and give null.
    if (packet == null || mCurrentPosition >= mRawPackets.length) {
      return null;
    }
    mRawPackets[mCurrentPosition++] = new RawPacket(packet);
    // Example: with a count of 3, the first two calls return null and the third returns all three
    // packets.
    if (isDone()) {
      return mRawPackets;
    } else {
      return null;
    }
  }

  public byte getTag() {
    return mTag;
  }

  public boolean isDone() {
    return mCurrentPosition == mTotalPacketCount;
  }
}
