/*
 * Holds the video and audio parameters of an SDP "f=" line and renders them with encode. Video
 * encode format, resolution and bit-rate mode and all three audio settings are enum values where
 * NONE means unset; video bit rate and frame rate are ints where -1 means unset. Most setters
 * accept either an index or a description, map it through the enum's fromIndex or fromDesc, and
 * turn an IllegalArgumentException into an SdpException, so a rejected value leaves the previous
 * one in place. The two int setters check a range instead, and MediaParameterFieldParser fills an
 * instance slot by slot from encoded text.
 */
package android.gov.nist.javax.sdp.fields;

import android.javax.sdp.AudioBitRate;
import android.javax.sdp.AudioEncodeFormat;
import android.javax.sdp.AudioSamplingRate;
import android.javax.sdp.MediaParameter;
import android.javax.sdp.SdpException;
import android.javax.sdp.VideoBitRateMode;
import android.javax.sdp.VideoEncodeFormat;
import android.javax.sdp.VideoResolution;

/**
 * Implementation of the MediaParameter interface. An extension of SDP.
 *
 */
public class MediaParameterField extends SDPField implements MediaParameter {

	protected VideoEncodeFormat vEncode = VideoEncodeFormat.NONE;
	protected VideoResolution vResolution = VideoResolution.NONE;
	protected VideoBitRateMode vBitRateType = VideoBitRateMode.NONE;
	/**
	 * -1 marks the bit rate and frame rate as unset: encode then leaves their slot empty and the
	 * getters report 0 or an empty string.
	 */
	protected int vBitRate = -1;
	protected int vFrameRate = -1;
	
	protected AudioBitRate aBitRate = AudioBitRate.NONE;
	protected AudioEncodeFormat aEncode = AudioEncodeFormat.NONE;
	protected AudioSamplingRate aSampleRate = AudioSamplingRate.NONE;
    
	public MediaParameterField() {
		super("f=");
	}  

	public Object clone() {
        return super.clone();
    }

	/**
	 * Each unset value leaves an empty slot between the slashes, so the slot count stays fixed;
	 * with video indices 1 and 2, frame rate 25, mode index 1, bit rate 512 and audio indices 1,
	 * 2, 3 the result is "f=v/1/2/25/1/512a/1/2/3" plus CRLF.
	 */
	public String encode() {
		String retval = "f=" + "v/";
		// "f=" "v/" encode "/" resolution "/" fps "/" bitratemode "/" bitrate; unset values stay empty
        if (vEncode != VideoEncodeFormat.NONE) retval += vEncode.getIndex();
        retval += "/";
        if (vResolution != VideoResolution.NONE) retval += vResolution.getIndex();
        retval += "/";
        if (vFrameRate > -1) retval += vFrameRate;
        retval += "/";
        if (vBitRateType != VideoBitRateMode.NONE) retval += vBitRateType.getIndex();
        retval += "/";
        if (vBitRate > -1) retval += vBitRate;
        // "a/" follows the bit rate with no slash in between; the parser finds the audio part by
        // searching for the first "a".
        retval += "a/";
		// + audioencode "/" bitrate "/" samplerate
        if (aEncode != AudioEncodeFormat.NONE) retval += aEncode.getIndex();
        retval += "/";
        if (aBitRate != AudioBitRate.NONE) retval += aBitRate.getIndex();
        retval += "/";
        if (aSampleRate != AudioSamplingRate.NONE) retval += aSampleRate.getIndex();

		return retval + "\r\n";
	}

	/**
	 * Unset audio fields return the index and description of NONE, unlike the video bit rate and
	 * frame rate getters, which map -1 to 0 or an empty string.
	 */
	public int getAudioBitRate() {
		return aBitRate.getIndex();
	}

	public String getAudioBitRateDesc() {
		return aBitRate.getDesc();
	}

	public int getAudioEncodeFormat() {
		return aEncode.getIndex();
	}

	public String getAudioEncodeFormatDesc() {
		return aEncode.getDesc();
	}

	public int getAudioSampleRate() {
		return aSampleRate.getIndex();
	}

	public String getAudioSampleRateDesc() {
		return aSampleRate.getDesc();
	}

	/**
	 * An unset bit rate is reported as 0, so callers cannot tell it apart from an explicit 0.
	 */
	public int getVideoBitRate() {
		if (vBitRate < 0)
			return 0;
		else
			return vBitRate;
	}

	/**
	 * For example, 512 gives "512kbps"; when unset the result is an empty string rather than null.
	 */
	public String getVideoBitRateDesc() {
		if (vBitRate < 0)
			return "";
		else
			return new StringBuffer().append(vBitRate).append("kbps").toString();
	}

	public int getVideoBitRateType() {
		return vBitRateType.getIndex();
	}

	public String getVideoBitRateTypeDesc() {
		return vBitRateType.getDesc();
	}

	public int getVideoEncodeFormat() {
		return vEncode.getIndex();
	}

	public String getVideoEncodeFormatDesc() {
		return vEncode.getDesc();
	}

	public int getVideoFrameRate() {
		if (vFrameRate < 0)
			return 0;
		else
			return vFrameRate;
	}

	public String getVideoFrameRateDesc() {
		if (vFrameRate < 0)
			return "";
		else
			return Integer.toString(vFrameRate);
	}

	public int getVideoResolution() {
		return vResolution.getIndex();
	}

	public String getVideoResolutionDesc() {
		return vResolution.getDesc();
	}
	
	/**
	 * The enum lookup throws IllegalArgumentException for an unknown index, which is rethrown as
	 * SdpException; aBitRate keeps its old value.
	 */
	public void setAudioBitRate(int bitRate) throws SdpException {
		try {
			aBitRate = AudioBitRate.fromIndex(bitRate);
		} catch (IllegalArgumentException e) {
			throw new SdpException("Wrong Audio BitRate: " + bitRate);
		}
	}
	
	/**
	 * Same as the index form, but matches the text against the enum descriptions through fromDesc.
	 */
	public void setAudioBitRate(String bitRate) throws SdpException {
		try {
			aBitRate = AudioBitRate.fromDesc(bitRate);
		} catch (IllegalArgumentException e) {
			throw new SdpException("Wrong Audio BitRate: " + bitRate);
		}
	}
	
	public void setAudioEncodeFormat(int encodeFormat) throws SdpException {
		try {
			aEncode = AudioEncodeFormat.fromIndex(encodeFormat);
		} catch (IllegalArgumentException e) {
			throw new SdpException("Wrong Audio Encode Format: " + encodeFormat);
		}		
	}
	
	public void setAudioEncodeFormat(String encodeFormat) throws SdpException {
		try {
			aEncode = AudioEncodeFormat.fromDesc(encodeFormat);
		} catch (IllegalArgumentException e) {
			throw new SdpException("Wrong Audio Encode Format: " + encodeFormat);
		}		
	}

	public void setAudioSampleRate(int sampleRate) throws SdpException {
		try {
			aSampleRate = AudioSamplingRate.fromIndex(sampleRate);
		} catch (IllegalArgumentException e) {
			throw new SdpException("Wrong Audio Sampling Rate: " + sampleRate);
		}
	}
	
	public void setAudioSampleRate(String sampleRate) throws SdpException {
		try {
			aSampleRate = AudioSamplingRate.fromDesc(sampleRate);
		} catch (IllegalArgumentException e) {
			throw new SdpException("Wrong Audio Sampling Rate: " + sampleRate);
		}
	}
	
	/**
	 * Accepts 0 through 100000 inclusive, so -1 is rejected and an unset state cannot be restored
	 * through this setter.
	 */
	public void setVideoBitRate(int bitRate) throws SdpException {
		if(bitRate > -1 && bitRate <= 100000)
			this.vBitRate = bitRate;
		else
			throw new SdpException("Video BitRate Out of Range(0~100000).");
	}
	
	public void setVideoBitRateType(int type) throws SdpException {
		try {
			vBitRateType = VideoBitRateMode.fromIndex(type);
		} catch (IllegalArgumentException e) {
			throw new SdpException("Wrong Video BitRate Mode: " + type);
		}
	}
	
	public void setVideoBitRateType(String type) throws SdpException {
		try {
			vBitRateType = VideoBitRateMode.fromDesc(type);
		} catch (IllegalArgumentException e) {
			throw new SdpException("Wrong Video BitRate Mode: " + type);
		}
	}
	
	public void setVideoEncodeFormat(int encodeFormat) throws SdpException {
		try {
			vEncode = VideoEncodeFormat.fromIndex(encodeFormat);
		} catch (IllegalArgumentException e) {
			throw new SdpException("Wrong Video Encode Format: " + encodeFormat);
		}
	}
	
	public void setVideoEncodeFormat(String encodeFormat) throws SdpException {
		try {
			vEncode = VideoEncodeFormat.fromDesc(encodeFormat);
		} catch (IllegalArgumentException e) {
			throw new SdpException("Wrong Video Encode Format: " + encodeFormat);
		}
	}
	
	/**
	 * Accepts 0 through 99 inclusive; 100 or -1 throws and leaves the frame rate unchanged.
	 */
	public void setVideoFrameRate(int frameRate) throws SdpException {
		if(frameRate > -1 && frameRate <= 99)
			this.vFrameRate = frameRate;
		else
			throw new SdpException("Video FrameRate Out of Range(0~99).");
	}

	public void setVideoResolution(int resolution) throws SdpException {
		try {
			vResolution = VideoResolution.fromIndex(resolution);
		} catch (IllegalArgumentException e) {
			throw new SdpException("Wrong Video Resolution: " + resolution);
		}
	}

	public void setVideoResolution(String resolution) throws SdpException {
		try {
			vResolution = VideoResolution.fromDesc(resolution);
		} catch (IllegalArgumentException e) {
			throw new SdpException("Wrong Video Resolution: " + resolution);
		}
	}
	
}
