/*
 * Captures microphone PCM on its own thread, hands each block read to the engine and derives a
 * smoothed 0-100 level for an optional listener. The constructor opens the AudioRecord and makes
 * itself the shared instance. run loops until stopRecording clears the flag or interrupts a wait,
 * and then the finally block stops and releases the recorder and clears the shared instance.
 */
package com.galmeto.bang.push.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.galmeto.engine.push.BaseEngine;

/**
 * 文 件 名: AudioCapture
 */
public class AudioCapture extends Thread {
	private static String TAG = "MAudioRecord";
	private AudioRecord recorder;
	private static AudioCapture instance = null;

	private static Object lock = new Object();
	private int sampleRate = 44100;
	private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * The recorder's internal buffer is ten times the platform minimum, giving headroom when reads
	 * fall behind, while each read takes bufferSize bytes.
	 */
	private int bufferMultiplier = 10;

	protected byte[] buffer;
	private int bufferSize = 1024 * 8;
	private int minBufferSize = 0;

	private boolean recording = false;
	private boolean paused = false;
	private BaseEngine engine = null;
	
	private int volume = 0;
	private AudioLevelListener listener = null;
	public AudioCapture(BaseEngine engine) {

		minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig,
				audioFormat);

		if (recorder == null) {
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					sampleRate, channelConfig, audioFormat, minBufferSize
							* bufferMultiplier);
			recording = true;

			buffer = new byte[bufferSize];

			this.engine = engine;

			// This becomes the shared instance. getInstance builds a new capture once this one is
			// stopped, even before the finally block in run clears it.
			instance = this;
		}

	}
	
	public void setEngine(BaseEngine engine){
		
		this.engine = engine;
	}

	public void stopRecording() {
		paused = false;

		// Interrupting makes a blocked wait() throw, which lands in the catch and then in the
		// finally cleanup.
		interrupt();

		recording = false;
	}

	@Override
	public void run() {
		try {
			int state = recorder.getRecordingState();
			Log.e("start", "start audio record state = " + state);
			// Reading starts only when the recorder reports the stopped state; otherwise nothing
			// is read, but the finally block still releases it.
			if (state == AudioRecord.RECORDSTATE_STOPPED) {
				recorder.startRecording();
				Log.e(TAG,
						"----------------------------AudioRecord is start------------------------------------");
				while (recording) {

					synchronized (this) {
						while (paused) {
							wait();
						}
					}

					// read blocks until data arrives, and a zero or negative result is skipped.
					int read = recorder.read(buffer, 0, bufferSize);
					if (read > 0 && engine != null) {

						engine.pushAudioData(buffer, read,
								System.currentTimeMillis());
						
						computeVolume(buffer, read);
					}
				}
			} else {
				Log.e(TAG, "AudioRecord initialized is Error!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
				recorder.stop();
			}
			recorder.release();
			recorder = null;
			buffer = null;
			instance = null;
			Log.e(TAG,
					"----------------------------AudioRecord is stop------------------------------------");
		}

	}
	
	// Samples every fourth 16-bit sample, takes the peak amplitude and smooths it into a 0-100 level
	private void computeVolume(final byte[] buffer, final int len) {
	    final int RATE = 100;
	    short maxValue = 0;
	    for (int i = 0; i < len / 2; i += 4) {
	        short bs = (short) (buffer[2 * i] + (buffer[2 * i + 1] << 8));
	        if(bs < 0) {
	            bs = (short) -bs;
	        }	        
	        maxValue = maxValue >= bs ? maxValue : bs;
	    }
	    // Averages the previous level with the new peak scaled from the 16-bit range to 0-100,
	    // e.g. previous 20 and peak 16384 give (20 + 50) >> 1 = 35.
	    volume = (volume + ((RATE * maxValue) >> 15)) >> 1;
	    volume = Math.max(0, volume);
        volume = Math.min(100, volume);
        if(listener != null){
        	listener.onLevelChanged(volume);
        }
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getChannelConfig() {
		return channelConfig;
	}

	public static AudioCapture getInstance() {
		synchronized (lock) {
			// A stopped capture is never reused, and its replacement has no engine until setEngine
			// is called.
			if (instance == null || !instance.recording) {
				instance = new AudioCapture(null);
			}
			return instance;
		}
	}
	
	public static interface AudioLevelListener {
		public void onLevelChanged(int volume);
	}
}
