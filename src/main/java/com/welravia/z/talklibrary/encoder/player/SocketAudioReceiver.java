/*
 * Thread that connects to host and port, reads at most 1400 bytes at a time and rebuilds
 * length-prefixed frames from those reads. Each complete frame goes to parseStream, which scans it
 * from byte 12 for 00 00 01 start codes, skips header and other packets, and hands the payload of
 * packets whose stream byte passes ByteUtils.isClassCByte to an AudioPlayer. Frames and packets
 * split across reads are carried over in remaining/read and in skipLength, pendingLength and
 * pendingOffset, so bytes must arrive in stream order from the one reading thread. shutdown ends
 * the loop and releases the player; the listener hears onStop when connecting or reading fails,
 * end of stream included.
 */
package com.welravia.z.talklibrary.encoder.player;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.welravia.talklibrary.util.ByteUtils;
import com.welravia.talklibrary.util.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * 对讲的接收音频数据的Socket
 */
public class SocketAudioReceiver extends Thread {

    private InputStream input;
    private Socket socket;
    private String host;
    private int port;
    private AudioPlayer player;
    private byte[] frame;
    private byte[] buffer;
    private boolean running = true;
    private boolean enabled = true;
    /**
     * Payload of the audio packet being played or assembled; it is replaced by a new array for
     * every audio packet found.
     */
    private byte[] pending = null;
    //当前帧还需接收的字节数
    private int remaining = 0;
    private int remain = 0;

    //当前帧已接收的字节数
    private int read = 0;
    //跨包时下一帧中还需跳过的字节数
    private int skipLength = 0;

    //跨包的音频数据还缺的字节数
    private int pendingLength = 0;
    //跨包的音频数据已拷贝的字节数
    private int pendingOffset = 0;

    /**
     * Playback starts at once so later writes are heard as they arrive; the connection is opened
     * only when the thread runs.
     */
    public SocketAudioReceiver(String host, int port) {
        this.host = host;
        this.port = port;
        player = new AudioPlayer();
        player.play();
    }


    /**
     * Example: a 10-byte read whose prefix gives 20 copies 8 bytes and sets read=8, remaining=12;
     * a following 15-byte read copies 12 more, parses the frame, then reads the next prefix at
     * position 12.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void assembleFrames(byte[] buffer) {
        /* Socket每次最多读取1400个字节，每帧数据以两个字节的长度开头。
         * 若一帧数据跨越多次读取，则先保存已读部分，下次读取时补齐剩余部分后再解析。
        */

        int length = buffer.length;

        int pos = 0;

        while (pos < length) {

            //remaining=0:没有未接收完的帧
            if (remaining == 0) {
                if (pos + 2 > length) {
                    return;
                }
                //前两个byte为帧数据长度
                int len = ByteUtils.hexPairToInt(buffer[pos], buffer[pos + 1]);
                // A negative length abandons the rest of this read; remaining stays 0, so the next
                // read is taken as starting with a prefix.
                if (len < 0) {
                    return;
                }
                frame = new byte[len];
                if (length >= pos + 2 + len) {

                    System.arraycopy(buffer, pos + 2, frame, 0, len);
                    parseStream(frame);
                    remaining = 0;
                    pos = pos + len + 2;
                } else {
                    //本次已读取的帧数据字节数
                    read = length - (pos + 2);
                    //剩余未读
                    remaining = len - read;
                    System.arraycopy(buffer, pos + 2, frame, 0, read);
                    return;
                }
            }else {
                //置于frame的剩余部分
                int count = Math.min(remaining, length - pos);
                System.arraycopy(buffer, pos, frame, read, count);
                if (count < remaining) {
                    read = read + count;
                    remaining = remaining - count;
                    return;
                }
                parseStream(frame);
                // pos advances by the bytes just used to complete the frame, before remaining is
                // cleared.
                pos = pos + remaining;
                remaining = 0;
                read = 0;
            }
        }
    }

    /**
     * 处理音频数据。
     *
     * @param audio
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void playFrame(byte[] audio) {
        //音频数据播放
        if (player != null) {
            // Any frame reaching here is played as it arrives, in the order parseStream finds it.
            player.write(audio);
        }
    }

    /**
     * 停止接收音频数据
     */
    public void shutdown() {

        // Closing the socket makes the blocking read in run throw, which ends its loop through the
        // catch and calls onStop.
        running = false;
        if (socket != null) {
            try {
                input.close();
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        player.release();
    }

    /**
     * 接收结束的回调
     */
    public interface StopListener {

        /**
         * On stop.
         */
        public void onStop();
    }

    /**
     * 接收结束时通知的监听器
     */
    public StopListener listener;

    /**
     * Sets the listener.
     *
     * @param l
     *         the new listener
     */
    public void setListener(StopListener l) {
        listener = l;
    }


    /**
     * Uses the carry-over fields from the previous frame, so frames must be passed in order; a
     * continuation starts right after the first 12 bytes.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void parseStream(byte[] data) {
        int length = data.length;
        int i = 12;//为了避开RTP帧头（12）开始

        // The bound keeps i+3 inside the array for the four-byte start-code test.
        while (i < data.length - 3) {
            if(skipLength==0&&pendingLength==0){
                if(ByteUtils.toHex(data[i]).equals("00")&&ByteUtils.toHex(data[i+1]).equals("00")&&ByteUtils.toHex(data[i+2]).equals("01")&&ByteUtils.toHex(data[i+3]).equals("ba")){
                    if(i+13>=length)
                        break;

                    // The low three bits of byte i+13 give extra bytes to skip, e.g. 0xFA gives 2,
                    // so i advances by 16.
                    int pack_stuffing_length=data[i+13]&7;
                    i=i+13+(1+pack_stuffing_length);
                    Log.i("devlog", "1"+i);
                }
                else if(ByteUtils.toHex(data[i]).equals("00")&&ByteUtils.toHex(data[i+1]).equals("00")&&ByteUtils.toHex(data[i+2]).equals("01")&&ByteUtils.toHex(data[i+3]).equals("bb")){
                    if(i+5>=length)
                        break;

                    // The two bytes after the code give the header length and i moves past six
                    // bytes plus it, e.g. 12 moves i by 18.
                    int system_header_length = ByteUtils.hexPairToInt(data[i+4], data[i+5]);

                    i=i+5+(1+system_header_length);

                }
                else if(ByteUtils.toHex(data[i]).equals("00")&&ByteUtils.toHex(data[i+1]).equals("00")&&ByteUtils.toHex(data[i+2]).equals("01")&&ByteUtils.toHex(data[i+3]).equals("bc")){
                    if(i+5>=length)
                        break;

                    int PSM_length = ByteUtils.hexPairToInt(data[i+4], data[i+5]);
                    i=i+5+(1+PSM_length);

                }
                //其他PES包：跳过其数据
                else if(ByteUtils.toHex(data[i]).equals("00")&&ByteUtils.toHex(data[i+1]).equals("00")&&ByteUtils.toHex(data[i+2]).equals("01")&&ByteUtils.isMulticastByte(data[i+3])){
                    if(i+8>length)
                        break;

                    int pesLength = ByteUtils.hexPairToInt(data[i+4], data[i+5]);
                    //包超出本帧时，记录下一帧中还需跳过的字节数
                    if(pesLength+i+6>length)

                    {
                        // Example: length 100, i 90, pesLength 20 gives 16 bytes still to skip at
                        // the start of the next frame.
                        skipLength=pesLength+(i+6)-length;

                        break;
                    }

                    i=i+6+pesLength;
                }
                //音频PES包：取出数据播放
                else if(ByteUtils.toHex(data[i]).equals("00")&&ByteUtils.toHex(data[i+1]).equals("00")&&ByteUtils.toHex(data[i+2]).equals("01")&&ByteUtils.isClassCByte(data[i+3])){
                    if(i+5>=length)
                        break;
                    int pesLength = ByteUtils.hexPairToInt(data[i+4], data[i+5]);
                    if(pesLength<0)
                        break;
                    //包超出本帧时，先保存本帧中的部分，下一帧中补齐
                    if(pesLength+i+6>length)

                    {
                        // Example: length 100, i 80, pesLength 40 copies the 14 bytes from 86 to
                        // 99, leaving pendingOffset 14 and pendingLength 26.
                        pending = new byte[pesLength];
                        pendingLength=pesLength+6+i-length;
                        pendingOffset=pesLength-pendingLength;
                        System.arraycopy(data, i+6, pending,0, pendingOffset);


                        break;
                    }

                    pending = new byte[pesLength];
                    System.arraycopy(data, i+6, pending,0, pesLength);
                    playFrame(pending);

                    i=i+6+pesLength;


                } else{
                    // No known start code here, so the scan moves one byte and tests again.
                    i++;
                }
            }else if(skipLength!=0 || pendingLength != 0){

                if(skipLength!=0){
                    //如果本段剩余字节小于未读字节
                    if((length-i)<skipLength){
                        // The whole rest of this frame belongs to the skipped packet, so only the
                        // count shrinks and parsing stops.
                        skipLength=skipLength-(length-i);
                        break;
                    }
                    else {
                        //如果本段剩余字节大于未读字节截取未读字节
                        i=i+skipLength;
                        skipLength=0;
                    }
                }

                if(pendingLength != 0) {
                    //续接的数据从RTP帧头之后（i处）开始
                    if(pendingLength > length - i) {
                        // Still short: this frame's bytes after the first 12 are appended and the
                        // packet waits for yet another frame.
                        System.arraycopy(data, i, pending, pendingOffset, length - i);
                        pendingOffset = pendingOffset + length - i;
                        pendingLength = pendingLength - (length - i);
                        break;
                    }
                    System.arraycopy(data, i, pending,pendingOffset, pendingLength);

                    i=i+pendingLength;

                    playFrame(pending);
                    pendingLength = 0;
                }
                // With both counters cleared, the loop resumes normal start-code scanning at i.
                continue;
            }
        }
    }

    /**
     * 将数据发送给设备
     */
    public void send(byte[] buf, int length) {

        // Before run has connected this does nothing; write failures are printed and swallowed.
        if (socket != null) {
            try {
                OutputStream output = socket.getOutputStream();
                output.write(buf, 0, length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void run() {
        super.run();

        // Connects once; a second run on the same object finds socket set and returns at once.
        if (socket == null) {
            try {
                socket = new Socket(host, port);
                input = socket.getInputStream();
                while (running) {
                    try {
                        int length = 1400;
                        buffer = new byte[length];
                        int len = input.read(buffer);
                        if (len < 0) throw new EOFException();

                        // Only the bytes actually read are passed on, so assembleFrames sees the
                        // true count.
                        byte[] buf = Arrays.copyOfRange(buffer, 0, len);
                        assembleFrames(buf);

                    } catch (Exception e) {
                        Logger.error("audio:error" + e.getMessage());
                        running = false;
                        input.close();
                        socket.close();
                        if (listener != null) listener.onStop();
                    }
                }
            } catch (Exception e) {
                Logger.error("audio:error1" + e.getMessage());
                e.printStackTrace();
                if (listener != null) listener.onStop();
            }
        }
    }

}
