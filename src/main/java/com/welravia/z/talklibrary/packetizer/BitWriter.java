/*
 * Holds the cursor that writeBits uses: target bytes, byte index, bit mask.
 */
package com.welravia.z.talklibrary.packetizer;

public class BitWriter {
    public int byteIndex;
    public byte[] bytes;
    public int length;
    public int bitMask;
}
