/*
 * Checks that SocketAudioReceiver reassembles framed RTP packets carrying G.711 mu-law audio in PS
 * and PES packets and writes the decoded 16-bit samples to an AudioTrack. The shadowed track
 * appends each sample little-endian to the shared MediaHost.PCM buffer, which each test resets
 * first and compares against pcm(), an independent decode of the same bytes. One test sends frames
 * over a loopback TCP socket in pieces that cut across frame borders; the other calls parseStream
 * directly with one audio packet split over two RTP packets.
 */
package com.welravia.z.talklibrary.encoder.player;

import static com.welravia.z.talklibrary.sip.TalkHost.waitFor;
import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.welravia.talklibrary.util.MuLawCodec;
import com.welravia.z.talklibrary.media.MediaHost;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MediaHost.ShadowPcmAudioTrack.class)
public class SocketAudioReceiverTest {

    /** One frame as the platform sends it: 2-byte length, RTP header, PS pack header, audio PES. */
    static byte[] frame(byte[] g711) {
        // Length counts the 12-byte RTP header, the 14-byte pack header, the 9-byte PES header and
        // the samples; for 160 samples it is 195, so each framed packet is 197 bytes with its
        // length prefix.
        int n = g711.length;
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        int len = 12 + 14 + 9 + n;
        f.write(len >> 8);
        f.write(len);
        f.write(new byte[]{(byte) 0x80, 8, 0, 1, 0, 0, 0, 0, 0x05, (byte) 0xF5, (byte) 0xE1, 0x02}, 0, 12);
        f.write(new byte[]{0, 0, 1, (byte) 0xBA, 0x44, 0, 4, 0, 4, 1, 1, (byte) 0x89, (byte) 0xC3, (byte) 0xF8}, 0, 14);
        // The PES length field counts the three header bytes that follow it plus the samples, 163
        // for 160 samples.
        f.write(new byte[]{0, 0, 1, (byte) 0xC0, (byte) ((n + 3) >> 8), (byte) (n + 3), (byte) 0x80, 0, 0}, 0, 9);
        f.write(g711, 0, n);
        return f.toByteArray();
    }

    @Test
    public void framesSpanningReadsAreDecodedIntoTheTrack() throws Exception {
        // PCM is a static buffer shared by every test, so leftovers from an earlier test would
        // break the comparison.
        MediaHost.PCM.reset();
        // 480 samples sent as three 160-sample frames of 197 bytes, 591 bytes in all.
        byte[] g711 = new byte[480];
        for (int i = 0; i < g711.length; i++) {
            g711[i] = (byte) (i * 29 + 1);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (int off = 0; off < g711.length; off += 160) {
            stream.write(frame(Arrays.copyOfRange(g711, off, off + 160)));
        }
        byte[] bytes = stream.toByteArray();

        // Port 0 picks a free loopback port; the receiver connects to it as a client.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        SocketAudioReceiver receiver = new SocketAudioReceiver("127.0.0.1", server.getLocalPort());
        receiver.start();
        try (Socket socket = server.accept()) {
            OutputStream out = socket.getOutputStream();
            // Writes 0-9, 9-100, 100-237, 237-399 and 399-591: the first piece ends inside the
            // first RTP header, and others end 40 bytes into the second frame and 5 bytes into the
            // third.
            int[] cuts = {0, 9, 100, 197 + 40, 197 * 2 + 5, bytes.length};
            for (int i = 1; i < cuts.length; i++) {
                out.write(bytes, cuts[i - 1], cuts[i] - cuts[i - 1]);
                out.flush();
                // The pause gives the receiver time to read each piece before the next is written,
                // so frames really arrive split.
                Thread.sleep(150);
            }
            // 480 samples decode to 960 bytes of PCM; waiting for that many shows every frame was
            // played.
            waitFor(() -> MediaHost.PCM.size() >= 2 * g711.length);
        } finally {
            receiver.shutdown();
            server.close();
        }
        assertArrayEquals(pcm(g711), MediaHost.PCM.toByteArray());
    }

    @Test
    public void anAudioPacketSpanningTwoRtpFramesIsJoined() {
        MediaHost.PCM.reset();
        byte[] g711 = new byte[160];
        for (int i = 0; i < g711.length; i++) {
            g711[i] = (byte) (i * 31 + 7);
        }
        byte[] whole = frame(g711);
        // First keeps the RTP, pack and PES headers plus 60 samples but drops the 2-byte length;
        // the PES length still announces 163, so 100 samples are owed.
        byte[] first = Arrays.copyOfRange(whole, 2, 2 + 12 + 14 + 9 + 60);
        byte[] second = new byte[12 + 100];
        // Second is the same RTP header followed by the remaining 100 samples with no PS or PES
        // header.
        System.arraycopy(whole, 2, second, 0, 12);
        System.arraycopy(g711, 60, second, 12, 100);
        // start() is never called, so no connection is made and parseStream is driven directly.
        SocketAudioReceiver receiver = new SocketAudioReceiver("127.0.0.1", 9);
        receiver.parseStream(first);
        receiver.parseStream(second);
        receiver.shutdown();
        assertArrayEquals(pcm(g711), MediaHost.PCM.toByteArray());
    }

    /**
     * Builds the expected bytes in the same low-byte-first order that the shadowed AudioTrack
     * writes.
     */
    private static byte[] pcm(byte[] g711) {
        short[] pcm = new short[g711.length];
        MuLawCodec.decodeSamples(pcm, g711, g711.length);
        byte[] expected = new byte[2 * pcm.length];
        for (int i = 0; i < pcm.length; i++) {
            expected[2 * i] = (byte) pcm[i];
            expected[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        return expected;
    }
}
