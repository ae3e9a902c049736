/*
 * Mutable holder for text-to-speech options: queue mode, pitch and speech rate. Each is a boxed
 * type, so an option that was never set stays null and can be told apart from any real value.
 */
package com.elretia.commonlib.bean;

public class TextToSpeechConfig {
    private Integer queueMode;
    private Float pitch;
    private Float speechRate;

    public Integer getQueueMode() {
        return queueMode;
    }

    /**
     * 设置播放队列模式
     *
     * @param queueMode TextToSpeech.QUEUE_ADD、TextToSpeech.QUEUE_FLUSH
     */
    public void setQueueMode(Integer queueMode) {
        this.queueMode = queueMode;
    }

    public Float getPitch() {
        return pitch;
    }

    public void setPitch(Float pitch) {
        this.pitch = pitch;
    }

    public Float getSpeechRate() {
        return speechRate;
    }

    public void setSpeechRate(Float speechRate) {
        this.speechRate = speechRate;
    }
}
