/*
 * Finds the avc1 video sample entry in an MP4 by walking box headers. open scans from the start of
 * the file to its end, descends into moov, trak, mdia, minf and stbl, and inside stsd checks
 * whether the first entry's type starts with "avc". getAvcConfig hands the found offset and the
 * open file to AvcConfigParser. close releases the file.
 */
package com.welravia.z.talklibrary.mp4;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 读取 MP4 文件的盒子结构，找到保存 avcC 的视频样本描述（moov/trak/mdia/minf/stbl/stsd/avc1）
 */
public class Mp4File {

    private final String path;
    private RandomAccessFile file;
    /**
     * Stays -1 until open finds an entry; getAvcConfig refuses while it is negative.
     */
    private long avcOffset = -1;

    public Mp4File(String path) {
        this.path = path;
    }

    public void open() throws IOException {
        file = new RandomAccessFile(path, "r");
        avcOffset = findSampleEntry(0, file.length());
    }

    /**
     * Returns the offset of the avc1 sample entry, or -1.
     */
    private long findSampleEntry(long start, long end) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            file.seek(pos);
            // The mask reads the 32-bit size as unsigned, so sizes up to 4 GiB stay positive.
            long size = file.readInt() & 0xFFFFFFFFL;
            byte[] type = new byte[4];
            file.readFully(type);
            String name = new String(type, "ISO-8859-1");
            // A size of 1 means a 64-bit size follows the type; a size of 0 means the box runs to
            // the end of the enclosing range.
            if (size == 1) {
                size = file.readLong();
            } else if (size == 0) {
                size = end - pos;
            }
            // A size under the 8-byte header is taken as malformed and stops the scan; otherwise
            // pos += size would stall or move backward.
            if (size < 8) {
                return -1;
            }
            if (name.equals("moov") || name.equals("trak") || name.equals("mdia")
                    || name.equals("minf") || name.equals("stbl")) {
                // Searches the children inside this box's range; if nothing turns up there, the
                // scan goes on with the next sibling.
                long found = findSampleEntry(pos + 8, pos + size);
                if (found >= 0) {
                    return found;
                }
            } else if (name.equals("stsd")) {
                // version/flags and entry count, then the first sample entry
                file.seek(pos + 20);
                // The first entry starts at pos+16 (8-byte header, 4 bytes of version and flags, 4
                // bytes of count), and its type sits after its own 4-byte size, at pos+20. For
                // example, an stsd at 1000 reads the type at 1020 and returns 1016.
                file.readFully(type);
                if (new String(type, "ISO-8859-1").startsWith("avc")) {
                    return pos + 16;
                }
            }
            pos += size;
        }
        return -1;
    }

    public AvcConfigParser getAvcConfig() throws IOException {
        // Reached before open, or when no avc entry was found.
        if (file == null || avcOffset < 0) {
            throw new IOException("No AVC configuration in " + path);
        }
        // The parser shares this RandomAccessFile, so close it only after the parser is done.
        return new AvcConfigParser(file, avcOffset);
    }

    public void close() throws IOException {
        if (file != null) {
            file.close();
        }
    }
}
