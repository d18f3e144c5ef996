/*
 * Holds a sample rate and channel count in which 0 means unset; copy and clone both return a new
 * instance with the same two values.
 */
package com.welravia.z.talklibrary.encoder;

/**
 * 编码器参数
 */
public class AudioParams {
	/** 默认编码器参数: 44.1KHz，单声道 */
	public static final AudioParams DEFAULT = new AudioParams(44100, 1);
	public int sampleRate = 0;
	public int channels = 0;

	public AudioParams() {}

	public AudioParams(int sampleRate, int channels) {
		this.sampleRate = sampleRate;
		this.channels = channels;
	}

	/** 合并参数：value中为0的项取defaultValue中的值 */
	public static AudioParams merge(AudioParams value, AudioParams defaultValue) {
		// Changes value in place and returns that same object, and does nothing if either argument
		// is null; e.g. (0, 2) merged with DEFAULT becomes (44100, 2).
		if (defaultValue != null && value != null) {
			if (value.sampleRate == 0) value.sampleRate = defaultValue.sampleRate;
			if (value.channels == 0) value.channels = defaultValue.channels;
		}
		return value;
	}

	public AudioParams copy() {
		return new AudioParams(sampleRate, channels);
	}

	@Override
	public Object clone() {
		return copy();
	}

}
