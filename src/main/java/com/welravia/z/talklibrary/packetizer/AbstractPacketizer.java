package com.welravia.z.talklibrary.packetizer;

import com.welravia.z.talklibrary.rtp.RtpSocket;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Random;

/**
 * Base for packetizers that share a streamer and own an RtpSocket. Subclasses provide start and
 * stop.
 */
public abstract class AbstractPacketizer {

    protected byte[] buffer;
    protected RtpStreamer streamer = null;
    protected RtpSocket rtpSocket = null;
    protected InputStream inputStream = null;
    protected boolean timed = false;
    protected long timestamp = 0;
    protected long interval = 5000, elapsed = 0;
    protected long lastTime = 0L;

    public AbstractPacketizer() throws IOException {
        super();
        // 计算随机数用于生成 SSRC（同步信源）标识符，用来标识 RTP 会话同步源
        int ssrc = new Random().nextInt();
        // 时间戳初始为 0
        timestamp = 0;
        /**
         * 1.创建本地发送seq计算类
         * 2.创建一个 RTP socket
         */
        // The streamer calculates the correct sequence numbers to be sent over the network
        streamer = RtpStreamer.getInstance();
        // The streamer and the socket both get the same random SSRC, so both carry one identifier.
        rtpSocket = new RtpSocket();
        // Writes the Synchronization Source (SSRC) in the header
        streamer.setSsrc(ssrc);
        rtpSocket.setSsrc(ssrc);
    }

    public RtpStreamer getStreamer() {
        return streamer;
    }

    /**
     * Sets the rate used by the streamer.
     */
    public void setRate(int bps) throws IOException {
        streamer.setRate(bps);
    }

    public void setInputStream(InputStream is) {
        inputStream = is;
    }

    /**
     * Sets the destination of the stream.
     *
     * @param rtpPort  port given to the streamer
     * @param rtcpPort port given to the RTP socket
     */
    public void setDestination(InetAddress addr, int rtpPort, int rtcpPort) {
        // The two ports go to different objects: rtpPort to the streamer and rtcpPort to the RTP
        // socket.
        streamer.setDestination(addr, rtpPort);
        rtpSocket.setDestination(addr, rtcpPort);
    }

    public void setTimed(boolean timed) {
        this.timed = timed;
    }

    public RtpSocket getRtpSocket() {
        return rtpSocket;
    }

    /**
     * Starts packetizer.
     */
    public abstract void start();

    /**
     * Stops packetizer.
     */
    public abstract void stop();

    protected void sendPacket(int packetSize) {
        streamer.send(packetSize);
    }

    /**
     * Computes a moving average of the given durations.
     */
    protected static class TimeAverager {
        private int maxSamples = 700;
        private int samples = 0;
        private float average = 0.0f;
        private float totalWeight = 0.0f;
        private long accumulatedTime = 0;
        private long startTime = 0;
        private long totalTime = 0;
        /**
         * 10 s in nanoseconds, matching System.nanoTime used below.
         */
        private long resetInterval = 10_000_000_000L;
        private boolean resetting = false;

        public TimeAverager() {
        }

        public void reset() {
            // Clearing resetting makes the next correction re-anchor startTime.
            this.resetting = false;
            this.totalWeight = 0;
            this.average = 0;
            this.samples = 0;
            this.accumulatedTime = 0;
            this.startTime = 0;
            this.totalTime = 0;

        }

        public void addSample(long duration) {
            // Once the summed durations pass 10 s, the wall clock is compared with the total
            // handed out so far.
            if ((this.accumulatedTime += duration) > this.resetInterval) {
                this.accumulatedTime = 0;
                long now = System.nanoTime();

                // Re-anchor the time base on first use or if the clock went backwards.
                if (!this.resetting || now - this.startTime < 0) {
                    // Reset the start time and "remove" any existing samples.
                    this.startTime = now;
                    this.totalTime = 0;
                    this.resetting = true;
                }

                // Take duration from last sample into account;
                duration += now - this.startTime - this.totalTime;
            }

            // Calculate the average
            if (this.samples < 5) {
                // We need a few samples to start with (approx 5)...
                this.samples++;
                // With totalWeight still 0, the first six samples each replace the average
                // outright.
                this.average = duration;
            } else {
                // ...then we use an approximated moving average filter.
                this.average = (duration + this.average * this.totalWeight) / (this.totalWeight + 1);

                // All samples have the same weight, up to maxSamples, where they start decaying exponentially.
                if (this.totalWeight < this.maxSamples)
                    this.totalWeight++;
            }
        }

        public long takeAverage() {
            long average = (long) this.average;
            // totalTime records what callers have been given, for the drift term in addSample.
            this.totalTime += average;
            return average;
        }

    }

}
