/*
 * Speaks Chinese text through one shared system TextToSpeech engine, which starts up
 * asynchronously and reports back through onInit. Until startup succeeds, speech() keeps only the
 * latest text in pending, and onInit speaks it once the language is set. If startup fails, ready
 * stays false and text is only stored. Each method is synchronized, so ready and pending are read
 * and changed under one lock.
 */
package com.privano.ch.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音播报 (系统 TextToSpeech, 中文)
 */
public class SpeechUtil implements TextToSpeech.OnInitListener {

	private static SpeechUtil instance;

	private final TextToSpeech tts;
	private boolean ready;
	/** 引擎未就绪时要播报的文字, 就绪后播报 */
	private String pending;

	private SpeechUtil(Context context) {
		tts = new TextToSpeech(context.getApplicationContext(), this);
	}

	public static synchronized SpeechUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SpeechUtil(context);
		}
		return instance;
	}

	@Override
	public synchronized void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.CHINA);
			ready = true;
			if (pending != null) {
				tts.speak(pending, TextToSpeech.QUEUE_FLUSH, null);
				pending = null;
			}
		}
	}

	/**
	 * 播报 (打断正在播报的内容)
	 */
	public synchronized void speech(String text) {
		if (ready) {
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		} else {
			pending = text;
		}
	}

	public synchronized void stopSpeech() {
		pending = null;
		if (ready) {
			tts.stop();
		}
	}
}
