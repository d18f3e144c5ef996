/*
 * Converts 16-bit PCM samples to one-byte codes and back. Each code holds a 3-bit segment from
 * findSegment and a 4-bit step within it, XORed with a mask whose top bit carries the sign.
 */
package com.welravia.talklibrary.util;

/**
 * G711g.711协议（A-law）可以在64KB/S的带宽上传输谱线的一半的音频范围的声音信息
 */
public class MuLawCodec {
    static short[] SEGMENT_END = { (short) 0xff, (short) 0x1ff, (short) 0x3ff, (short) 0x7ff, (short) 0xfff, (short) 0x1fff,
            (short) 0x3fff, (short) 0x7fff };

    /**
     * For 1000, findSegment gives 2 (1000 ≤ 0x3ff) and the step is (1000>>5)&0xf = 15. So 0x2f XOR
     * 0xd5 gives 0xfa, which decodeSample turns back into 1008.
     */
    static byte encodeSample(short val) {
        short r;
        byte mask;
        if (val >= 0) {
            r = val;
            mask = (byte) 0xd5;
        } else {
            mask = 0x55;
            r = (short) (-val - 1);
            if (r < 0) {
                r = 32767;
            }
        }
        int seg = findSegment(r, SEGMENT_END, (short) 8);
        byte result;
        if (seg >= 8) {
            result = (byte) (0x7f ^ mask);
        } else {
            if (seg < 2) {
                result = (byte) ((seg << 4) | ((r >> 4) & 0xf));
            } else {
                result = (byte) ((seg << 4) | ((r >> (seg + 3)) & 0xf));
            }
            result ^= mask;
        }
        return result;
    }

    static short decodeSample(byte val) {
        // XOR with 0x55 undoes the mask; adding 8 puts the result mid-step, and a set bit 7 means
        // positive, so 0xd5 decodes to 8 and 0x55 to -8.
        val ^= 0x55;
        short r;
        short seg = (short) ((val & 0x70) >> 4);
        r = (short) (((val & 0xf) << 4) + 8);
        switch (seg) {
        case 0:
            break;
        case 1:
            r += 0x100;
            break;
        default:
            r += 0x100;
            r <<= (seg - 1);
            break;
        }
        if ((val & 0x80) == 0)
            r = (short) -r;
        return r;
    }

    static short findSegment(short val, short seg_end[], short seg_num) {
        for (short i = 0; i < seg_num; i++)
            if (val <= seg_end[i])
                return i;
        return seg_num;
    }

    /**
     * numSamples must not exceed the length of either array.
     */
    public static void encodeSamples(short[] input, byte[] output, int numSamples) {
        for (int i = 0; i < numSamples; i++) {
            output[i] = encodeSample(input[i]);
        }
    }

    public static void decodeSamples(short[] output, byte[] input, int numSamples) {
        for (int i = 0; i < numSamples; i++) {
            output[i] = decodeSample(input[i]);
        }
    }

}
