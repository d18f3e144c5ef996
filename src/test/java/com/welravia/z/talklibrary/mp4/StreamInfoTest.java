/*
 * Checks that StreamInfo reads the H.264 profile-level and the Base64 SPS and PPS from the avcC
 * box of an MP4 file, and that it reports a missing file or a missing avcC box. box() builds each
 * ISO box as a 4-byte big-endian size, a 4-byte type and the concatenated children, so a whole
 * file can be nested by hand. The first test puts mdat before moov and places the text avcC inside
 * mdat and inside hdlr, so only a reader that follows the box tree finds the real box.
 */
package com.welravia.z.talklibrary.mp4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StreamInfoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            body.write(p);
        }
        // The size includes the 8 header bytes, so box("stts", new byte[8]) is 16 bytes long.
        int size = body.size() + 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size});
        out.write(type.getBytes("ISO-8859-1"));
        body.writeTo(out);
        return out.toByteArray();
    }

    @Test
    public void readsSpsPpsAndProfileLevelFromMp4() throws IOException {
        byte[] sps = {0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA, 0x02, (byte) 0x80, (byte) 0xBF, (byte) 0xE5};
        byte[] pps = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
        ByteArrayOutputStream avcC = new ByteArrayOutputStream();
        // Version 1, then profile 0x42, compatibility 0xC0 and level 0x1E, then the NAL length
        // size byte, the count of one SPS and the 16-bit SPS length.
        avcC.write(new byte[]{1, 0x42, (byte) 0xC0, 0x1E, (byte) 0xFF, (byte) 0xE1, 0, (byte) sps.length});
        avcC.write(sps);
        avcC.write(new byte[]{1, 0, (byte) pps.length});
        avcC.write(pps);
        // The 78 zero bytes fill the visual sample entry fields that come before its child boxes.
        byte[] avc1 = box("avc1", new byte[78], box("avcC", avcC.toByteArray()));
        // Version and flags, then an entry count of one.
        byte[] stsd = box("stsd", new byte[]{0, 0, 0, 0, 0, 0, 0, 1}, avc1);
        byte[] moov = box("moov", box("mvhd", new byte[100]),
                box("trak", box("tkhd", new byte[84]), box("mdia", box("hdlr", "vide avcC decoy".getBytes()),
                        box("minf", box("stbl", stsd, box("stts", new byte[8]))))));
        File file = folder.newFile("clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(box("ftyp", "isomavc1".getBytes()));
            // A length-prefixed unit whose bytes spell avcC, so a reader that searched the raw
            // bytes would stop here first.
            out.write(box("mdat", new byte[]{0, 0, 0, 5, 0x65, 'a', 'v', 'c', 'C'}));
            out.write(moov);
        }

        StreamInfo info = new StreamInfo(file.getPath());

        // The three hex bytes are the profile, compatibility and level taken from avcC, e.g. 0x42,
        // 0xC0 and 0x1E give 42c01e.
        assertEquals("42c01e", info.getProfileLevel());
        assertEquals(Base64.encodeToString(sps, Base64.NO_WRAP), info.getSps());
        assertEquals(Base64.encodeToString(pps, Base64.NO_WRAP), info.getPps());
    }

    @Test
    public void aMissingFileOrAMissingAvcCBoxIsReported() throws IOException {
        try {
            // A missing file is expected to fail with FileNotFoundException.
            new StreamInfo(folder.getRoot() + "/missing.mp4");
            fail("opened a missing file");
        } catch (FileNotFoundException expected) {
        }
        File file = folder.newFile("no-avcC.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Same path down to avc1 but with no avcC child, which must raise an IOException.
            out.write(box("moov", box("trak", box("mdia", box("minf", box("stbl",
                    box("stsd", new byte[]{0, 0, 0, 0, 0, 0, 0, 1}, box("avc1", new byte[78]))))))));
        }
        try {
            new StreamInfo(file.getPath());
            fail("read a file without avcC");
        } catch (IOException expected) {
        }
    }
}
