/*
 * Speaks text through one lazily created Android TextToSpeech engine and reports the outcome to a
 * Listener: onSuccess with the utterance id once playback is done, onFail with a message
 * otherwise. The first speak call only creates the engine, and its request is played later from
 * the onInit callback. Every later call reuses that engine and the ready flag set in onInit.
 */
package com.elretia.commonlib;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.elretia.commonlib.bean.TextToSpeechConfig;

import java.util.UUID;

/**
 * Description：文字转语音，播报完成后回调
 */
public class TextToSpeechHelper2 {
    /**
     * Single shared helper, so every caller shares the engine and its ready state.
     */
    private static TextToSpeechHelper2 instance;
    private TextToSpeech textToSpeech;
    /**
     * Set only in onInit, and the engine is never recreated. If initialisation failed, every later
     * call goes straight to onFail.
     */
    private boolean ready;

    public static synchronized TextToSpeechHelper2 getInstance() {
        if (instance == null) {
            instance = new TextToSpeechHelper2();
        }
        return instance;
    }

    public void speak(Context context, String text, TextToSpeechConfig config, Listener<String, String> listener) {
        if (textToSpeech == null) {
            // The application context is used so the long-lived engine does not hold on to the
            // caller's Activity.
            textToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    ready = status == TextToSpeech.SUCCESS;
                    if (ready) {
                        doSpeak(text, config, listener);
                    } else {
                        listener.onFail("语音引擎初始化失败");
                    }
                }
            });
            // The engine cannot speak until it finishes initialising, so this first request is
            // played from onInit instead of here.
            return;
        }
        if (!ready) {
            listener.onFail("语音引擎初始化失败");
            return;
        }
        doSpeak(text, config, listener);
    }

    private void doSpeak(String text, TextToSpeechConfig config, Listener<String, String> listener) {
        // Defaults apply to any config field left null: normal pitch and rate, and QUEUE_ADD so
        // this text plays after anything already queued.
        float pitch = 1.0f;
        float rate = 1.0f;
        int queueMode = TextToSpeech.QUEUE_ADD;
        if (config != null) {
            if (config.getPitch() != null) pitch = config.getPitch();
            if (config.getSpeechRate() != null) rate = config.getSpeechRate();
            if (config.getQueueMode() != null) queueMode = config.getQueueMode();
        }
        textToSpeech.setPitch(pitch);
        textToSpeech.setSpeechRate(rate);
        // A fresh id for each request; onSuccess receives this id.
        String utteranceId = UUID.randomUUID().toString();
        // Replaces any progress listener set by an earlier call on the shared engine.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
            }

            @Override
            public void onDone(String id) {
                listener.onSuccess(id);
            }

            @Override
            public void onError(String id) {
                listener.onFail("播报失败");
            }
        });
        // speak only queues the text. A non-SUCCESS return means it was not queued, while failures
        // during playback arrive through onError instead.
        if (textToSpeech.speak(text, queueMode, null, utteranceId) != TextToSpeech.SUCCESS) {
            listener.onFail("播报失败");
        }
    }
}
