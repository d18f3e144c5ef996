/*
 * Holds a 1500-byte packet with preset header bytes, a multicast UDP socket and a datagram over
 * that packet. setSsrc writes the SSRC into bytes 8–11 and zeroes bytes 24–31. setDestination aims
 * the datagram at an address and port. setSocket keeps a TCP socket's output stream.
 */
package com.welravia.z.talklibrary.rtp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;

public class RtpSocket {
    /**
     * The datagram wraps this array, so later writes show in it.
     */
    private byte[] packet = new byte[1_500];
    private int ssrc;
    /**
     * Stays -1 until setDestination is called.
     */
    private int port = -1;
    private int sequence = 0;
    private int timestamp = 0;
    private MulticastSocket udpSocket;
    private DatagramPacket datagram;
    private Socket socket;
    private OutputStream outputStream;

    private int payloadType;

    public RtpSocket() throws IOException {
        packet[0] = 36;
        // payloadType is still its default of 0 at this point.
        packet[1] = (byte) payloadType;
        packet[2] = 0;
        packet[3] = 0;
        packet[4] = (byte) Integer.parseInt("10000000", 2);
        packet[5] = (byte) 200;
        // Writes 6 big-endian into bytes 6–7, giving 0 and 6.
        writeBigEndian(6, 6, 8);
        this.udpSocket = new MulticastSocket();
        // The datagram length starts at 1.
        datagram = new DatagramPacket(packet, 1);
    }

    /**
     * Writes value big-endian into packet[from..to).
     */
    private void writeBigEndian(long value, int from, int to) {
        // For example, 0x01020304 written into bytes 8–12 gives 1, 2, 3, 4. For negative values
        // the byte cast keeps the low eight bits of the remainder, so the two's-complement bytes
        // come out.
        while (--to >= from) {
            packet[to] = (byte) (value % 256);
            value >>= 8;
        }
    }

    public void setSsrc(int ssrc) {
        this.ssrc = ssrc;
        writeBigEndian(ssrc, 8, 12);
        this.timestamp = 0;
        this.sequence = 0;
        writeBigEndian(timestamp, 24, 28);
        writeBigEndian(sequence, 28, 32);
    }


    public void setDestination(InetAddress dest, int dport) {
        this.port = dport;
        datagram.setPort(port);
        datagram.setAddress(dest);
    }

    public void setSocket(Socket tcpSocket) throws IOException {
        socket = tcpSocket;
        outputStream = socket.getOutputStream();
    }
}
