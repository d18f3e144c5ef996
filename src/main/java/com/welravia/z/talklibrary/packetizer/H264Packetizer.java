/*
 * Reads a length-prefixed H.264 stream after skipping an MP4 header up to "mdat". Each NAL unit is
 * wrapped in MPEG program-stream headers: a pack header and a PES header, and for IDR frames also
 * a system header, a stream map and the stored SPS and PPS. The result goes to the shared
 * RtpStreamer, split over several buffers when it is too large. start() spawns a thread running
 * run(), which loops over sendNalUnit() and paces itself from measured timings; stop() clears the
 * streamer's running flag, closes the input and interrupts the thread. Packets are built only in
 * timed mode, and otherwise payloads are only read past. SPS and PPS come from the static
 * setParameterSets, which must be called before an IDR frame arrives in timed mode because their
 * lengths are read there.
 */
package com.welravia.z.talklibrary.packetizer;

import android.os.Handler;

import com.welravia.talklibrary.util.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * H.264 streaming over RTP, packed into an MPEG program stream.
 * <p>
 * Must be fed with an InputStream containing H.264 NAL units preceded by their
 * length (4 bytes). The stream must start with mpeg4 or 3gpp header, it will be
 * skipped.
 */
public class H264Packetizer extends AbstractPacketizer implements Runnable {
    /**
     * Set to true once an IDR frame's headers have been assembled; this class only ever assigns
     * true.
     */
    public static boolean keyFrameSent;
    /**
     * Static, so every instance shares it; copied into IDR packets and resent every 5 seconds in
     * timed mode.
     */
    private static byte[] sps;
    private static byte[] pps;
    private StopFlag stopFlag;
    private byte[] packHeader;
    private byte[] systemHeader;
    private byte[] programStreamMap;
    private byte[] pesHeader;
    /**
     * Created in start() before the thread runs, because sendNalUnit locks it in timed mode.
     */
    protected Lock lock;
    private int ts = 0;
    private int calibrationCounter = 0;
    private long nextInterval = 0L;
    private boolean calibrated = false;
    private long totalDelay = 0L;
    private int calibrationStep = 0;
    private Thread thread = null;
    /**
     * Taken from the 4-byte big-endian prefix; it counts the type byte, so naluLength - 1 payload
     * bytes remain after the 5-byte header.
     */
    private int naluLength = 0;// NAL单元的长度
    private long average = 0L;
    private long startTime = 0L;
    private TimeAverager timeAverager = new TimeAverager();
    private int parameterSetCount = 0;
    private boolean requestFrame = false;
    private int fps = 0;
    private long delay = 0L;
    private int datalength = 0;
    private int settleCount = 0;
    private boolean loop = true;
    private long lastTimestamp = 0L;
    /**
     * The low five bits of the fifth header byte; run() uses it to skip the 35 ms pause after SPS,
     * PPS and IDR units.
     */
    private int nalType = 0;
    private Handler handler = new Handler();
    private List<Long> frameTimes = new ArrayList<>();
    private byte[] mSPS = new byte[128];
    private byte[] mPPS = new byte[128];
    /**
     * Scratch area for the MPEG headers; it is reallocated for each unit built in timed mode.
     */
    private byte[] packet = new byte[1024];
    /**
     * The Annex B start code placed before the SPS, the PPS and each unit in the output.
     */
    private byte[] startCode = {0, 0, 0, 1};

    @Override
    public void run() {
        // 重置平均数量
        timeAverager.reset();
        // Counts SPS and PPS units seen since this thread started.
        parameterSetCount = 0;
        // 跳过 mp4 头直到 "mdat"
        skip:
        {
            try {
                byte[] header = new byte[4];
                do {
                    if (Thread.interrupted()) {
                        // An interrupt during the scan leaves the block without reading any
                        // further.
                        break skip;
                    }
                    // Scans byte by byte for 'm', then checks the next three bytes for "dat". The end
                    // of the stream ends the scan.
                    int b;
                    // A 'm' byte is searched for first; then the next three bytes must be "dat",
                    // otherwise the scan resumes from the current position.
                    while ((b = inputStream.read()) != 109) {// m
                        if (b < 0) {
                            throw new EOFException();
                        }
                    }
                    inputStream.read(header, 0, 3);
                } while (header[0] != 100 || header[1] != 97 || header[2] != 116);// dat
                // Discards the eight bytes that follow the "mdat" tag before the first
                // length-prefixed unit is read.
                readFully(new byte[8], 0, 8);
            } catch (IOException e2) {
                Logger.error("H264PacketizerCouldn't skip mp4 header :/");
                // On any I/O failure here, including the end of the stream, the thread ends
                // without sending anything.
                return;
            }
        }
        // Sums milliseconds in timed mode; once it passes 5000, SPS and PPS are resent and it
        // restarts from zero.
        long sendPSTime = 0L;

        // Each loop run
        try {
            // The loop ends on interrupt, when the streamer stops running, or on an exception; I/O
            // and interrupt exceptions end it silently.
            while (!Thread.interrupted()) {
                if (!streamer.isRunning()) {
                    return;
                }
                // 记录开始发送时的时间
                startTime = System.nanoTime();
                // 发送 NAL 单元到目标地址
                this.sendNalUnit();
                // Measured in nanoseconds. It includes the 70 ms calibrated sleep in sendNalUnit
                // and any time spent blocked on reads.
                long deltaTime = System.nanoTime() - this.startTime;// 计算单元耗时
                // Pause after NAL units other than SPS, PPS and IDR
                if (this.nalType != 7 && this.nalType != 8 && this.nalType != 5)
                    Thread.sleep(35);
                // This pacing block runs only when lastTimestamp is nonzero.
                if (this.lastTimestamp != 0) {
                    long currentTimestamp = streamer.getTimestamp();
                    long duration = currentTimestamp - this.lastTimestamp;
                    if (duration > 0) {

                        // Calculates the average interval
                        timeAverager.addSample(duration);
                        // The average is treated as nanoseconds, so an average of 40,000,000 gives
                        // a 40 ms sleep in timed mode.
                        long sleep = timeAverager.takeAverage() / 1000000;

                        if (this.timed) {
                            Thread.sleep(sleep);
                        }
                    }
                    this.elapsed += currentTimestamp - this.lastTimestamp;
                    // Keeps elapsed between 0 and 500,000,000, and resets it when it wraps
                    // negative.
                    if (this.elapsed > 500000000 || this.elapsed < 0) {
                        this.elapsed = 0;
                    }
                }

                // Detects if too much delay has been observed between frames
                if (!this.timed && this.settleCount < 8) {
                    // Untimed calibration. Units taking over 700 ms raise calibrationStep up to 4
                    // and add their milliseconds to totalDelay, which is divided by 3 at the
                    // fourth. For example, 800, 900, 750 and 850 ms give 3300 / 3 = 1100.
                    if ((deltaTime / 1000000) > 700) {
                        if (this.calibrationStep < 3) {
                            this.calibrationStep++;
                            this.totalDelay += deltaTime / 1000000;
                        } else if (this.calibrationStep == 3) {
                            this.calibrationStep++;
                            this.totalDelay += deltaTime / 1000000;
                            this.totalDelay /= 3;
                        }
                    } else {
                        // Faster units only count while the step is below 4. The first fast unit
                        // after the step reaches 4 sets calibrated, which makes sendNalUnit sleep
                        // 70 ms before each header. After step 5 neither branch runs.
                        if (this.calibrationStep < 4) {
                            this.calibrationCounter++;
                        } else if (this.calibrationStep == 4) {
                            this.calibrationStep++;
                            this.calibrationCounter++;
                            this.calibrated = true;
                            this.calibrationCounter /= 3;
                        }
                    }
                } else if (this.timed) {
                    this.elapsed += deltaTime / 1000000;
                    // On the first pass nextInterval is 0, so it becomes interval (5000 ms);
                    // afterwards elapsed restarts each time it reaches that value.
                    if (this.interval > 0 && this.elapsed >= this.nextInterval) {
                        if (this.nextInterval == 0) this.nextInterval = this.interval;
                        this.elapsed = 0;
                    }
                    sendPSTime += deltaTime / 1000000;
                    if (sendPSTime > 5000) {
                        // Resend SPS and PPS every 5 seconds
                        if (this.sps != null) {
                            // Each parameter set is copied to offset 16 of a fresh streamer
                            // buffer, stamped with the last PTS and sent with its length plus 12.
                            this.buffer = streamer.requestBuffer();
                            this.streamer.updateSequence();
                            streamer.updateTimestamp(this.timestamp, false);
                            System.arraycopy(this.sps, 0, this.buffer, 16, this.sps.length);
                            super.sendPacket(this.sps.length + 12);
                        }
                        if (this.pps != null) {
                            this.buffer = streamer.requestBuffer();
                            this.streamer.updateTimestamp(this.timestamp, false);
                            this.streamer.updateSequence();
                            System.arraycopy(this.pps, 0, this.buffer, 16, this.pps.length);
                            super.sendPacket(this.pps.length + 12);
                        }
                        sendPSTime = 0;
                    }
                }
                // The unit's own processing time is fed to the averager, separately from the
                // timestamp samples above.
                this.timeAverager.addSample(deltaTime);
                this.average = this.timeAverager.takeAverage();
            }
        } catch (IOException e1) {
        } catch (InterruptedException e) {
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        Logger.debug("H264PacketizerH264 packetizer stopped !");

    }

    public H264Packetizer() throws IOException {
        // The superclass obtains the shared RtpStreamer instance and an RtpSocket, both given the
        // same random SSRC.
        super();
        // 视频时间戳为 90000
        // Makes sure the timestamp of packets is consistent with the believed sampling rate
        streamer.setClockFrequency(90000);
    }

    /**
     * Starts the stream.
     */
    @Override
    public void start() {
        // The null check makes a repeated start() a no-op while a thread exists.
        if (thread == null) {
            streamer.setRunning(true);
            thread = new Thread(this);
            lock = new ReentrantLock();
            thread.start();
        }
    }

    /**
     * Stops the stream.
     */
    @Override
    public void stop() {
        // 停止打包线程
        if (stopFlag != null) {
            stopFlag.stop();
        }


        // With running false, run() returns at its next streamer check.
        streamer.setRunning(false);
        try {
            streamer.stop();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (thread != null) {
            try {
                // The input is closed before the interrupt so a blocking read can fail with an
                // IOException, which run() catches silently.
                inputStream.close();
            } catch (IOException ignore) {
            }

            thread.interrupt();
            try {
                // Waits at most one second. Clearing thread afterwards lets start() create a new
                // one.
                thread.join(1000L);
            } catch (InterruptedException e) {
            }
            thread = null;
        }

    }

    /**
     * Sends the NAL units of the H.264 stream over RTP.
     */
    private void sendNalUnit() throws IOException, InterruptedException {
        // Four length bytes followed by the NAL header byte.
        byte[] header = new byte[5];
        // After untimed calibration completes, every unit is delayed by 70 ms.
        if (!this.timed && this.calibrated)
            Thread.sleep(70);
        // Read NAL units from the input stream and send them
        this.readFully(header, 0, 5);
        // The stream already contains NAL unit type
        this.naluLength = header[3] & 0xFF | (header[2] & 0xFF) << 8 | (header[1] & 0xFF) << 16 | (header[0] & 0xFF) << 24;
        // For example, 0x65 gives 5 (IDR) and 0x67 gives 7 (SPS).
        this.nalType = header[4] & 0x1F;
        // Only types 1, 5, 6, 7 and 8 go on; everything else takes the branch below.
        if (this.nalType == 7 || this.nalType == 8 || this.nalType == 1 || this.nalType == 5 || this.nalType == 6) {
        } else {
            // Other types are logged and dropped here, their payload skipped when the length is
            // plausible.
            Logger.error("H264Packetizertype:" + this.nalType);
            if (this.naluLength > 0 && this.naluLength <= 1000000) {
                // The type byte was already read, so only naluLength - 1 bytes are skipped.
                readFully(new byte[this.naluLength - 1], 0, this.naluLength - 1);
            }
            return;
        }

        if (this.naluLength > 1000000 || this.naluLength < 0) {
            // resyncStream accepts only types 1 and 5, with a length below 100000.
            resyncStream(header);
        }
        if (this.nalType == 7 || this.nalType == 8) {
            // Units from the stream are only counted here; the static sps and pps are what get
            // sent.
            this.parameterSetCount++;

        }
        // Packets are built and sent only in timed mode; otherwise the payload is skipped.
        if (this.timed) {
            packet = new byte[1024];
            // The pack header uses a fixed SCR, identical for every packet.
            writePackHeader(12953430L);
            System.arraycopy(this.packHeader, 0, packet, 0, 14);
            lock.lock();
            // The PTS is derived from the streamer state. For example, timestamp 90000 and
            // sequence 10 give 90000 + 3600 - 3200 = 90400, used for both the PES PTS and the RTP
            // timestamp.
            this.timestamp = streamer.getTimestamp() + 3600 - streamer.getSequence() * 320;
            try {
                int byteBufferPosition = 14;
                // IDR layout: pack header 0–13, system header 14–31, stream map 32–55, 16-byte PES
                // 56–71, start code 72–75 and SPS from 76. Then come a 12-byte PES, a start code
                // and the PPS, followed by a final 12-byte PES and a start code. With a 10-byte
                // SPS and a 4-byte PPS, the PPS sits at 102–105 and the frame's start code at
                // 118–121, so the position ends at 122.
                if (this.nalType == 5) {//IDR
                    writeSystemHeader();
                    System.arraycopy(this.systemHeader, 0, packet, 14, 18);
                    writeProgramStreamMap();
                    System.arraycopy(this.programStreamMap, 0, packet, 32, 24);
                    writePesHeader(224, this.sps.length + 4, this.timestamp, false);// 16  and length has no header
                    System.arraycopy(this.pesHeader, 0, packet, 56, 16);
                    System.arraycopy(startCode, 0, packet, 72, 4);
                    System.arraycopy(this.sps, 0, packet, 76, this.sps.length);
                    byteBufferPosition = 76 + this.sps.length;
                    writePesHeader(224, this.pps.length + 4, this.timestamp, true);// 13  and length has no header
                    System.arraycopy(this.pesHeader, 0, packet, byteBufferPosition, 12);
                    System.arraycopy(startCode, 0, packet, byteBufferPosition + 12, 4);
                    byteBufferPosition += 16;
                    System.arraycopy(this.pps, 0, packet, byteBufferPosition, this.pps.length);
                    byteBufferPosition = byteBufferPosition + this.pps.length;
                    writePesHeader(224, 4 + this.naluLength, this.timestamp, true);// 13  and length has no header
                    System.arraycopy(this.pesHeader, 0, packet, byteBufferPosition, 12);
                    System.arraycopy(startCode, 0, packet, byteBufferPosition + 12, 4);
                    byteBufferPosition += 16;
                    keyFrameSent = true;
                } else {
                    // Non-IDR layout: pack header 0–13, 16-byte PES 14–29, start code 30–33, and
                    // the position becomes 34 for the type byte.
                    writePesHeader(224, 4 + this.naluLength, this.timestamp, false);// 16  and length has no header
                    System.arraycopy(this.pesHeader, 0, packet, byteBufferPosition, 16);
                    System.arraycopy(startCode, 0, packet, byteBufferPosition + 12 + 4, 4);
                    byteBufferPosition += 20;
                }
                // The type byte was consumed with the header, so it is written back right after
                // the start code.
                packet[byteBufferPosition] = header[4];
                byteBufferPosition++;
                // The streamer lock covers buffer requests and sends, so no other sender
                // interleaves fragments; both locks are released in finally.
                streamer.getLock().lock();
                // Headers go at buffer offset 16, and the payload follows at 16 + position. For a
                // non-IDR unit the position is 35 here, so up to 1349 payload bytes fit in one
                // buffer.
                if (this.naluLength - 1 <= 1384 - byteBufferPosition) {  //1 pack
                    this.buffer = streamer.requestBuffer();
                    System.arraycopy(packet, 0, this.buffer, 16, byteBufferPosition);
                    readFully(this.buffer, 12 + byteBufferPosition + 4, this.naluLength - 1);
                    streamer.updateTimestamp(this.timestamp, false);
                    streamer.updateSequence();
                    try {
                        super.sendPacket(this.naluLength - 1 + 12 + byteBufferPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The first fragment carries the headers plus 1384 - position payload bytes,
                    // and later ones up to 1384 each at offset 16. With naluLength 3001 and
                    // position 35, the fragments carry 1349, 1384 and 267 bytes.
                    int sum = 0, len = 0;
                    while (sum < this.naluLength - 1) {
                        this.buffer = this.streamer.requestBuffer();
                        streamer.updateTimestamp(this.timestamp, false);
                        if (sum == 0) {
                            System.arraycopy(packet, 0, this.buffer, 16, byteBufferPosition);
                            len = readFully(this.buffer, 12 + byteBufferPosition + 4, 1388 - byteBufferPosition - 4);
                            sum += len;
                            super.sendPacket(len + 12 + byteBufferPosition);
                        } else {
                            len = readFully(this.buffer, 16, this.naluLength - 1 - sum > 1384 ? 1384 : this.naluLength - 1 - sum);
                            if (len < 0) {
                                return;
                            }
                            sum += len;
                            if (sum >= this.naluLength - 1) {
                                // Here the sequence advances only after the final fragment is
                                // read, whereas the single-buffer path advances it before sending.
                                streamer.updateSequence();
                            }
                            super.sendPacket(len + 12);
                        }
                    }
                }

            } catch (
                    Exception e) {
                // Errors while building or sending are printed, and the unit is abandoned.
                e.printStackTrace();
            } finally {
                this.streamer.getLock().unlock();
                lock.unlock();
            }

        } else {
            // Nothing is sent, but the payload is read past so the next header is found.
            readFully(new byte[this.naluLength - 1], 0, this.naluLength - 1);
        }
    }

    /**
     * Slides the 5-byte header window one byte at a time until a type 1 or 5 byte follows a length
     * between 1 and 99999, and takes that header and type.
     */
    private void resyncStream(byte[] header) throws IOException {
        // Takes the current header as the first window, so the bytes already read are
        // reconsidered.
        Logger.error("H264PacketizerPacketizer out of sync ! Let's try to fix that...");
        while (true) {
            // Look for the NAL unit type , the length will be the 4 bytes before it
            header[0] = header[1];
            header[1] = header[2];
            header[2] = header[3];
            header[3] = header[4];
            int b = inputStream.read();
            if (b < 0) {
                // The end of the stream ends resynchronisation with an EOFException, which stops
                // run().
                throw new EOFException();
            }
            header[4] = (byte) b;
            int type = header[4] & 0x1F;
            if (type == 5 || type == 1) {
                this.naluLength = header[3] & 0xFF | (header[2] & 0xFF) << 8 | (header[1] & 0xFF) << 16 | (header[0] & 0xFF) << 24;
                // This limit is tighter than the 1,000,000 check in sendNalUnit.
                if (this.naluLength > 0 && this.naluLength < 100000) {
                    this.nalType = type;
                    // Restarts the timing of the unit that was just found.
                    this.startTime = System.nanoTime();
                    Logger.error("H264PacketizerA NAL unit may have been found in the bit stream !");
                    break;
                }
            }
        }
    }


    /**
     * The 24 bytes are 4 start-code bytes, 2 length bytes and the 18 bytes that length declares.
     * Those 18 are 2 flag bytes, two 2-byte lengths, two 4-byte stream entries and 4 trailing
     * bytes.
     */
    private void writeProgramStreamMap() {
        // 3 StartCode  1 mapStreamID 2 programStreamMapLength
        this.programStreamMap = new byte[24];
        BitWriter writer = new BitWriter();
        writer.length = 24;
        writer.byteIndex = 0;
        writer.bitMask = 0x80;
        writer.bytes = this.programStreamMap;
        // PSM :: [Elementary stream map]
        writeBits(writer, 32, 0x000001bc);// Packet StartCode
        writeBits(writer, 16, 0x0012);// programStreamMapLength :: 18
        writeBits(writer, 1, 0x01);// currentNextIndicator
        writeBits(writer, 2, 0x03);// reserved
        writeBits(writer, 5, 0x00);// programStreamMapVersion
        writeBits(writer, 7, 0x7f);// reserved
        writeBits(writer, 1, 0x01);// markerBit
        writeBits(writer, 16, 0x0000);//programStreamInfoLength :: 0
        writeBits(writer, 16, 0x0008);//elementaryStreamMapLength :: 8

        writeBits(writer, 8, 0x1b);// streamType :: h.264
        // This matches the stream id 224 (0xE0) passed to writePesHeader for video.
        writeBits(writer, 8, 0xe0);// elementaryStreamID
        writeBits(writer, 16, 0);// elementaryStreamInfoLength

        writeBits(writer, 8, 0x90);// streamType :: g.711
        writeBits(writer, 8, 0xc0);// elementaryStreamID :: g.711
        writeBits(writer, 16, 0);// elementaryStreamInfoLength

        // CRC_32
        writeBits(writer, 8, 0x45);
        writeBits(writer, 8, 0xbd);
        writeBits(writer, 8, 0xdc);
        writeBits(writer, 8, 0xf4);
    }

    /**
     * The 18 bytes are 4 start-code bytes, 2 length bytes and the 12 bytes declared: 48 bits of
     * fields before the stream entries, plus two 3-byte entries.
     */
    private void writeSystemHeader() {
        // System Header [PS Header]
        // 3 StartCode  1 systemHeaderStartCode 2 systemHeaderLength
        this.systemHeader = new byte[18];
        BitWriter writer = new BitWriter();
        writer.length = 18;
        writer.byteIndex = 0;
        writer.bitMask = 0x80;
        writer.bytes = this.systemHeader;
        writeBits(writer, 32, 0x000001bb);// StartCode
        writeBits(writer, 16, 12);// HeaderLength :: 12
        writeBits(writer, 1, 0x01);// markerBit
        writeBits(writer, 22, 50000);// rateBound
        writeBits(writer, 1, 0x01);// markerBit
        writeBits(writer, 6, 0x01);// audioBound
        writeBits(writer, 1, 0);// FixedFlag ?CBR
        writeBits(writer, 1, 0x01);// CSPS ?
        writeBits(writer, 1, 0x01);// Audio lock
        writeBits(writer, 1, 0x01);// Video lock
        writeBits(writer, 1, 0x01);// markerBit
        writeBits(writer, 5, 0x01);// videoBound
        writeBits(writer, 1, 0x00);// packetRateRestrictionFlag

        writeBits(writer, 7, 0x7f);// reserved
        writeBits(writer, 8, 0xc0);// streamID :: audio
        writeBits(writer, 2, 0x03);// '11'
        writeBits(writer, 1, 0);// pStdBufferBoundScale
        writeBits(writer, 13, 512);// pStdBufferSizeBound

        writeBits(writer, 8, 0xe0);// streamID :: video
        writeBits(writer, 2, 0x03);// '11'
        writeBits(writer, 1, 0x01);// pStdBufferBoundScale
        writeBits(writer, 13, 2048);// pStdBufferSizeBound
    }

    /**
     * Write the Program Mux Packet header(Pack Header)
     *
     * @param scr system clock reference base
     */
    private void writePackHeader(long scr) {
        // Program Stream Pack Header
        long scrExtension = scr % 100;
        // The 14 bytes are 4 start-code bytes, 38 bits of flag, SCR and markers, the 9-bit
        // extension and a marker (6 bytes in all), 3 bytes of mux rate and markers, and 1 byte of
        // reserved and stuffing length.
        this.packHeader = new byte[14];
        BitWriter writer = new BitWriter();
        writer.length = 14;
        writer.byteIndex = 0;
        writer.bitMask = 0x80;
        writer.bytes = this.packHeader;
        writeBits(writer, 32, 0x000001ba);// StartCode
        /* start scr */
        writeBits(writer, 2, 0x01);// mpeg2 flag
        writeBits(writer, 3, (scr >> 30) & 0x00000007);// SCR[32..30]
        writeBits(writer, 1, 0x01);// marker
        writeBits(writer, 15, (scr >> 15) & 0x00007fff);// SCR[29..15]
        writeBits(writer, 1, 0x01);// marker
        writeBits(writer, 15, scr & 0x00007fff);// SCR[14..0]
        writeBits(writer, 1, 0x01);// marker
        /* end scr */

        writeBits(writer, 9, scrExtension & 0x000001ff);// SCR extension
        writeBits(writer, 1, 0x01);// marker
        writeBits(writer, 22, 6106);// programMuxRate
        writeBits(writer, 1, 0x01);// markerBit
        writeBits(writer, 1, 0x01);// markerBit
        writeBits(writer, 5, 0x1f);// reserved
        writeBits(writer, 3, 0);// packStuffingLength :: 0
    }

    /**
     * Always returns 1, and callers ignore the result; the header is left in pesHeader. With a PTS
     * it fills all 16 bytes, and without one the first 12. The length field adds the 10 or 6 bytes
     * that follow it, so 4 + 500 with a PTS gives 514.
     */
    private int writePesHeader(int pesStreamID, int pesPacketLength, long pts, boolean withoutPts) {
        int pesPacketPtsLength = 10;
        if (withoutPts) {
            pesPacketPtsLength = 6;
        }
        // 3 StartCode  1 pesStreamID 2 pesPacketLength
        this.pesHeader = new byte[16];
        BitWriter writer = new BitWriter();
        writer.length = 16;
        writer.byteIndex = 0;
        writer.bitMask = 0x80;
        writer.bytes = this.pesHeader;
        writeBits(writer, 24, 0x000001);// StartCode
        writeBits(writer, 8, pesStreamID);// StreamID 0xE0 Elementary stream
        writeBits(writer, 16, pesPacketLength + pesPacketPtsLength);// PesPacketLength
        writeBits(writer, 2, 0x02);// '10'
        writeBits(writer, 2, 0);// ScramblingControl=0
        writeBits(writer, 1, 0x01);// PriorityFlagsMark=1
        writeBits(writer, 1, 0x01);// AlignFlagsMark=1
        writeBits(writer, 1, 0);// CopyrightFlagsMark=0
        writeBits(writer, 1, 0);// OriginalFlagsMark=0
        if (!withoutPts) {
            writeBits(writer, 1, 0x01);// PtsFlag
        } else {
            writeBits(writer, 1, 0);// no PTS
        }
        writeBits(writer, 1, 0);// DtsFlag
        writeBits(writer, 1, 0);// EscrFlag
        writeBits(writer, 1, 0);// EsRateFlag
        writeBits(writer, 1, 0);// DsmTrickModeFlag
        writeBits(writer, 1, 0);// AdditionalCopyInfoFlag
        writeBits(writer, 1, 0);// CrcFlag
        writeBits(writer, 1, 0);// ExtensionFlag
        if (!withoutPts) {
            // Seven bytes follow: five PTS bytes and two fill bytes. Without a PTS, three fill
            // bytes follow.
            writeBits(writer, 8, 0x07);// PesHeaderDataLength
        } else {
            writeBits(writer, 8, 0x03);// PesHeaderDataLength
        }

        if (!withoutPts) {
            writeBits(writer, 4, 0x02);// PtsMarker=0010
            writeBits(writer, 3, (pts >> 30) & 0x00000007);// PTS[32..30] 3
            writeBits(writer, 1, 0x01);// MarkBit=1
            writeBits(writer, 15, (pts >> 15) & 0x00007fff);// PTS[29..15] 15
            writeBits(writer, 1, 0x01);// MarkBit=1
            writeBits(writer, 15, pts & 0x00007fff);// PTS[14..0] 15
            writeBits(writer, 1, 0x01);// MarkBit=1
            writeBits(writer, 16, 0xfffc);
        } else {
            writeBits(writer, 16, 0xffff);
            writeBits(writer, 8, 0xfc);
        }
        return 1;

    }

    /**
     * Reads exactly length bytes from the input stream into buffer.
     */
    private int readFully(byte[] buffer, int offset, int length)
            throws IOException {

        // Loops because a single read may return fewer bytes than requested.
        int totalRead = 0;

        while (totalRead < length) {

            int read = this.inputStream.read(buffer, offset + totalRead, length
                    - totalRead);
            // The end of the stream throws, so any returned count equals length.
            if (read < 0) {
                Logger.error("H264PacketizerEnd of stream");
                throw new EOFException();
            }
            totalRead += read;
        }

        return totalRead;

    }

    /**
     * Writes the lowest bitCount bits of value, most significant first.
     */
    private void writeBits(BitWriter writer, int bitCount, long value) {
        // The bit mask starts at 0x80 and selects the target bit. Clear bits are written
        // explicitly, so the array needn't be zeroed. For example, writeBits(w, 3, 5) on a fresh
        // writer sets the top bits of byte 0 to 101.
        while (bitCount > 0) {
            --bitCount;
            boolean bit = (((value >> bitCount) & 1) > 0);
            if (bit) {
                writer.bytes[writer.byteIndex] |= writer.bitMask;
            } else {
                writer.bytes[writer.byteIndex] &= (~writer.bitMask);
            }
            writer.bitMask >>= 1;
            if (writer.bitMask == 0) {
                writer.byteIndex++;
                writer.bitMask = 0x80;
            }
        }
    }

    /**
     * The arguments come PPS first, then SPS. They are static, so the change reaches every
     * instance, including a thread that is already running.
     */
    public static void setParameterSets(byte[] pps, byte[] sps){

        H264Packetizer.pps = pps;
        H264Packetizer.sps = sps;
    }
}
