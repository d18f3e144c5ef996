package com.welravia.z.talklibrary.packetizer;

import com.welravia.talklibrary.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 发送 RTP 包（单例）。打包器把包写进 requestBuffer() 的缓冲区：RTP 头在偏移 4..15，负载从 16 开始；
 * send(length) 填好头部后发出偏移 4 起的 length 字节。UDP 每包一个数据报；TCP 每包前加 2 字节长度
 * (RFC 4571)，写在偏移 2..3。
 */
public class RtpStreamer {

    public static final int UDP = 0;
    public static final int TCP = 1;

    private static RtpStreamer instance;

    private final byte[] buffer = new byte[1600];
    private final Lock lock = new ReentrantLock();
    private InetAddress destination;
    private int port;
    private int protocol = UDP;
    private DatagramSocket udpSocket;
    private Socket tcpSocket;
    private OutputStream tcpOutput;
    private int ssrc;
    private long timestamp = 0;
    private int sequence = 0;
    private long clockFrequency = 90000;
    private int rate;
    private volatile boolean running = false;

    private RtpStreamer() {
    }

    public static synchronized RtpStreamer getInstance() {
        if (instance == null) {
            instance = new RtpStreamer();
        }
        return instance;
    }

    public void setSsrc(int ssrc) {
        this.ssrc = ssrc;
    }

    /**
     * Bits per second of the stream.
     */
    public void setRate(int bps) {
        this.rate = bps;
    }

    public void setDestination(InetAddress address, int port) {
        this.destination = address;
        this.port = port;
    }

    /**
     * @param protocol UDP (0) or TCP (1), as SipManager parses the SDP's m= line
     */
    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setClockFrequency(long clockFrequency) {
        this.clockFrequency = clockFrequency;
    }

    /**
     * Opens the UDP socket, or connects to the destination over TCP, unless already open.
     */
    public synchronized void open() throws IOException {
        if (protocol == TCP) {
            if (tcpSocket == null) {
                tcpSocket = new Socket(destination, port);
                tcpSocket.setTcpNoDelay(true);
                tcpOutput = tcpSocket.getOutputStream();
            }
        } else if (udpSocket == null) {
            udpSocket = new DatagramSocket();
        }
    }

    public byte[] requestBuffer() {
        return buffer;
    }

    /**
     * @param timestamp already in clock units (every caller passes inNanos false)
     */
    public void updateTimestamp(long timestamp, boolean inNanos) {
        this.timestamp = timestamp;
    }

    public void updateSequence() {
        sequence++;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSequence() {
        return sequence;
    }

    public Lock getLock() {
        return lock;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Sends the packet of length bytes (12-byte header included) that starts at buffer offset 4.
     */
    public synchronized void send(int length) {
        buffer[4] = (byte) 0x80;// V=2
        buffer[5] = (byte) 96;// PT
        buffer[6] = (byte) (sequence >> 8);
        buffer[7] = (byte) sequence;
        writeInt((int) timestamp, 8);
        writeInt(ssrc, 12);
        try {
            open();
            if (protocol == TCP) {
                buffer[2] = (byte) (length >> 8);
                buffer[3] = (byte) length;
                tcpOutput.write(buffer, 2, length + 2);
            } else {
                udpSocket.send(new DatagramPacket(buffer, 4, length, destination, port));
            }
        } catch (IOException e) {
            Logger.error("RtpStreamer send failed: " + e.getMessage());
        }
    }

    private void writeInt(int value, int offset) {
        buffer[offset] = (byte) (value >> 24);
        buffer[offset + 1] = (byte) (value >> 16);
        buffer[offset + 2] = (byte) (value >> 8);
        buffer[offset + 3] = (byte) value;
    }

    /**
     * Closes the sockets; the next open() or send() opens them again.
     */
    public synchronized void stop() throws IOException {
        running = false;
        if (udpSocket != null) {
            udpSocket.close();
            udpSocket = null;
        }
        if (tcpSocket != null) {
            Socket socket = tcpSocket;
            tcpSocket = null;
            tcpOutput = null;
            socket.close();
        }
    }
}
