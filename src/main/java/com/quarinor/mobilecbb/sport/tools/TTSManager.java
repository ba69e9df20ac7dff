/*
 * Wraps one TextToSpeech engine shared through a singleton. init replaces any engine, and texts
 * spoken before the asynchronous onInit succeeds wait in a pending list, which onInit then speaks
 * in order.
 */
package com.quarinor.mobilecbb.sport.tools;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语音播报 (Android TextToSpeech)。speaker "0" 为女声，其余为男声
 */
public class TTSManager implements TextToSpeech.OnInitListener {
    private static TTSManager sInstance;
    private final Context mContext;
    private TextToSpeech mTts;
    private boolean mReady;
    private final List<String> mPending = new ArrayList<String>();

    private TTSManager(Context context) {
        // The application context is kept so the singleton does not hold an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized TTSManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TTSManager(context);
        }
        return sInstance;
    }

    public void init(String speaker) {
        release();
        mTts = new TextToSpeech(mContext, this);
        // Pitch 1.2 for speaker "0", 0.9 for any other value, including null.
        mTts.setPitch("0".equals(speaker) ? 1.2f : 0.9f);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS && mTts != null) {
            mTts.setLanguage(Locale.CHINA);
            mReady = true;
            for (String text : mPending) {
                mTts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
            }
        }
        // Pending texts are cleared on failure too, so they are dropped rather than spoken by a
        // later engine.
        mPending.clear();
    }

    public void release() {
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
            mTts = null;
        }
        mReady = false;
        mPending.clear();
    }

    /**
     * @param flush   true 时打断正在播报的内容
     * @param enabled 语音开关，关闭时不播报
     */
    public void speak(String text, boolean flush, boolean enabled) {
        if (!enabled || mTts == null) {
            return;
        }
        // Until the engine is ready texts are queued and later added in order, so flush has no
        // effect on them.
        if (!mReady) {
            mPending.add(text);
            return;
        }
        mTts.speak(text, flush ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, null);
    }

    /**
     * 依次播报各段文字
     */
    public void speak(List<String> texts) {
        for (String text : texts) {
            speak(text, false, true);
        }
    }
}
