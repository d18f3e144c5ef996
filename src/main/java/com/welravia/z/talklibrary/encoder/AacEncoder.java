/*
 * Audio encoder that pushes its stored sample rate and channel count into an EncoderSettings
 * object before the base class applies settings, in both prepare and applySettings. start always
 * forwards to the base class; stop is synchronized and forwards only while the inherited running
 * flag is set, so stopping an idle encoder does nothing.
 */
package com.welravia.z.talklibrary.encoder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioRecord;

import com.welravia.z.talklibrary.packetizer.EncoderSettings;

import java.io.IOException;

public class AacEncoder extends AudioEncoderBase {

	private static final String[] PROFILE_NAMES = new String[] {
			"NULL",
			"AAC Main",
			"AAC LC (Low Complexity)",
			"AAC SSR (Scalable Sample Rate)",
			"AAC LTP (Long Term Prediction)", };

	/**
	 * Rates are looked up by position, e.g. index 4 gives 44100 and index 11 gives 8000; indices
	 * 13 to 15 hold -1 for no rate.
	 */
	public static final int[] SAMPLE_RATES = new int[] {
			96000, //0
			88200, //1
			64000, //2
			48000, //3
			44100, //4
			32000, //5
			24000, //6
			22050, //7
			16000, //8
			12000, //9
			11025, //10
			8000, //11
			7350, //12
			-1, //13
			-1, //14
			-1, //15
	};

	
	/** 采样率 */
	private int sampleRate;
	/** 声道数 */
	private int channels;
	
	
	private static int instanceCount = 0;
	private SharedPreferences preferences = null;

	private AudioRecord recorder = null;
	private Thread recordThread = null;

	public AacEncoder() throws IOException {
		settings = new EncoderSettings();
	}

	public void setPreferences(SharedPreferences pref) {
		this.preferences = pref;
	}

	@Override
	protected void prepare(Context c) throws IOException {
		settings.configure(sampleRate, channels);
		super.applySettings();
	}

	@Override
	public void start() throws IOException {
		super.start();
	}

	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	public synchronized void stop() {
		if (running) {
			super.stop();
		}
	}

	@Override
	protected void applySettings() throws IOException {
		settings.configure(sampleRate, channels);
		super.applySettings();
	}

}
