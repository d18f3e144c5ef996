package android.javax.sdp;

/**
 * 媒体参数
 */
public interface MediaParameter extends Field{

    //获取视频编码格式 1 MPEG-4, 2 H.264, 3 SVAC, 4 3GP
    public int getVideoEncodeFormat();
    //获取视频编码格式描述
    public String getVideoEncodeFormatDesc();
    //设置视频编码格式 1 MPEG-4, 2 H.264, 3 SVAC, 4 3GP
    public void setVideoEncodeFormat(int value) throws SdpException;
    //设置视频编码格式描述
    public void setVideoEncodeFormat(String desc) throws SdpException;

    //获取视频码率
    public int getVideoBitRate();
    //获取视频码率描述
    public String getVideoBitRateDesc();
    //设置视频码率
    public void setVideoBitRate(int bitRate) throws SdpException;

    //获取视频码率方式 1 CBR, 2 VBR
    public int getVideoBitRateType();
    //设置视频码率方式 1 CBR, 2 VBR
    public void setVideoBitRateType(int value) throws SdpException;

    //获取视频码率方式描述
    public String getVideoBitRateTypeDesc();
    //设置视频码率方式描述
    public void setVideoBitRateType(String desc) throws SdpException;

    //获取视频分辨率 1 QCIF, 2 CIF, 3 4CIF, 4 D1, 5 720P, 6 1080P/I
    public int getVideoResolution();
    //获取视频分辨率描述
    public String getVideoResolutionDesc();
    //设置视频分辨率 1 QCIF, 2 CIF, 3 4CIF, 4 D1, 5 720P, 6 1080P/I
    public void setVideoResolution(int value) throws SdpException;
    //设置视频分辨率描述
    public void setVideoResolution(String desc) throws SdpException;

    //获取视频帧率
    public int getVideoFrameRate();
    //获取视频帧率描述
    public String getVideoFrameRateDesc();
    //设置视频帧率
    public void setVideoFrameRate(int frameRate) throws SdpException;

    //获取音频编码格式 1 G711, 2 G723.1, 3 G729, 4 G722.1
    public int getAudioEncodeFormat();
    //获取音频编码格式描述
    public String getAudioEncodeFormatDesc();
    //设置音频编码格式 1 G711, 2 G723.1, 3 G729, 4 G722.1
    public void setAudioEncodeFormat(int value) throws SdpException;
    //设置音频编码格式描述
    public void setAudioEncodeFormat(String desc) throws SdpException;

    //获取音频码率 1 5.3kbps, 2 6.3kbps, 3 8kbps, 4 16kbps, 5 24kbps, 6 32kbps, 7 48kbps, 8 64kbps
    public int getAudioBitRate();
    //获取音频码率描述
    public String getAudioBitRateDesc();
    //设置音频码率 1 5.3kbps, 2 6.3kbps, 3 8kbps, 4 16kbps, 5 24kbps, 6 32kbps, 7 48kbps, 8 64kbps
    public void setAudioBitRate(int value) throws SdpException;
    //设置音频码率描述
    public void setAudioBitRate(String desc) throws SdpException;

    //获取音频采样率 1 8kHz, 2 14kHz, 3 16kHz, 4 32kHz
    public int getAudioSampleRate();
    //获取音频采样率描述
    public String getAudioSampleRateDesc();
    //设置音频采样率 1 8kHz, 2 14kHz, 3 16kHz, 4 32kHz
    public void setAudioSampleRate(int value) throws SdpException;
    //设置音频采样率描述
    public void setAudioSampleRate(String desc) throws SdpException;

    @Override
    public String toString();
}
