/*
 * Feeds a length-prefixed H.264 stream through a pipe into H264Packetizer and reads what it sends
 * to a loopback TCP server. The packetizer uses the RtpStreamer singleton for the SSRC and
 * protocol, so setUp sets the SSRC and tearDown restores UDP. The test sends an access unit
 * delimiter and a 3000-byte slice, then checks the RTP, PS and PES headers of the first packet,
 * the fragment lengths and that the payloads rejoin into the slice. Closing the pipe must end the
 * packetizer's worker thread.
 */
package com.welravia.z.talklibrary.packetizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H264PacketizerTest {

    static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA};
    static final byte[] PPS = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
    static final int SSRC = 100000001;

    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private H264Packetizer packetizer;
    private PipedOutputStream input;

    @Before
    public void setUp() throws Exception {
        packetizer = new H264Packetizer();
        // The RTP header read below carries the SSRC from the streamer singleton, so it is set
        // before the packetizer starts.
        packetizer.setTimed(true);
        RtpStreamer.getInstance().setSsrc(SSRC);
        // Argument order is PPS first, then SPS.
        H264Packetizer.setParameterSets(PPS, SPS);
        input = new PipedOutputStream();
        // A 65536-byte pipe buffer holds the whole 3000-byte slice so write never blocks waiting
        // on the reader.
        packetizer.setInputStream(new PipedInputStream(input, 65536));
        // These bytes are in the pipe before any unit, so the packetizer reads them before the
        // first length-prefixed unit.
        input.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'd', 'a', 't', 0, 0, 0, 0, 0, 0, 0, 0});
    }

    @After
    public void tearDown() {
        packetizer.stop();
        // Protocol is singleton state; resetting it keeps the TCP setting from leaking into other
        // tests.
        RtpStreamer.getInstance().setProtocol(RtpStreamer.UDP);
    }

    static byte[] nal(int type, int length) {
        byte[] nal = new byte[length];
        for (int i = 0; i < length; i++) {
            nal[i] = (byte) (i * 7 + 3);
        }
        // 0x60 sets the two reference bits and the low five bits carry the unit type, so nal(1,
        // 3000) starts with 0x61.
        nal[0] = (byte) (0x60 | type);
        return nal;
    }

    /**
     * Each unit is preceded by its 4-byte big-endian length and flushed so the piped reader sees
     * it at once.
     */
    void write(byte[] nal) throws Exception {
        int n = nal.length;
        input.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        input.write(nal);
        input.flush();
    }

    /**
     * Big-endian reads; u32 joins two u16 values.
     */
    static int u16(byte[] b, int i) {
        return (b[i] & 0xFF) << 8 | b[i + 1] & 0xFF;
    }

    static int u32(byte[] b, int i) {
        return u16(b, i) << 16 | u16(b, i + 2);
    }

    static byte[] range(byte[] b, int from, int length) {
        return Arrays.copyOfRange(b, from, from + length);
    }

    static final byte[] START = {0, 0, 0, 1};

    @Test
    public void largeUnitIsFragmentedOverTcpWithTwoByteLengths() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, loopback);
        server.setSoTimeout(5000);
        RtpStreamer.getInstance().setProtocol(RtpStreamer.TCP);
        // Over TCP the packetizer connects to the server, so accept below returns its connection.
        packetizer.setDestination(loopback, server.getLocalPort(), server.getLocalPort() + 1);
        packetizer.start();
        byte[] slice = nal(1, 3000);
        // Type 9 is an access unit delimiter; the asserts expect only the slice in the payloads of
        // the three packets read.
        write(new byte[]{0x09, (byte) 0xF0});
        write(slice);

        Socket socket = server.accept();
        socket.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        int[] lengths = new int[3];
        for (int i = 0; i < 3; i++) {
            lengths[i] = in.readUnsignedShort();
            byte[] p = new byte[lengths[i]];
            in.readFully(p);
            // Bytes 8-11 of each RTP header hold the SSRC.
            assertEquals(SSRC, u32(p, 8));
            if (i == 0) {
                // The first packet has the 12-byte RTP header, a 14-byte pack header at 12, then
                // the video PES start at 26 with its length at 30.
                assertEquals(0x000001BA, u32(p, 12));
                assertEquals(0x000001E0, u32(p, 26));
                // The PES length counts 10 header bytes from 32 to 41, the 4-byte start code at 42
                // and the slice, giving 3014.
                assertEquals(slice.length + 4 + 10, u16(p, 30));
                assertArrayEquals(START, range(p, 42, 4));
                payload.write(p, 46, p.length - 46);
            } else {
                // Later fragments carry the 12-byte RTP header followed by slice bytes only.
                payload.write(p, 12, p.length - 12);
            }
        }
        // Closing the input should end the worker; it is read by reflection and given 5 seconds to
        // stop.
        input.close();
        Thread worker = ReflectionHelpers.getField(packetizer, "thread");
        worker.join(5000);
        socket.close();
        server.close();
        // Payloads are 1396-46 = 1350, 1396-12 = 1384 and 278-12 = 266, adding up to the 3000-byte
        // slice.
        assertArrayEquals(new int[]{1396, 1396, 278}, lengths);
        assertArrayEquals(slice, payload.toByteArray());
        assertFalse("the packetizer ends with its input", worker.isAlive());
    }
}
