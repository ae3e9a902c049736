/*
 * Holds one text-to-speech request: the text, a queue mode, and a pitch and speech rate whose
 * field notes give 1.0 as normal. The mode, pitch and rate are boxed types, so each can stay null
 * when it has not been set.
 */
package com.elretia.mynativeimpl.bean;

public class SpeakTextRequest {

    /**
     * 要转语音的文字
     */
    private String text;

    /**
     * 队列模式：0:添加到当前工作队列。QUEUE_ADD。1:清空队列，中断所有正在播放的语音，播放当前指定语音
     */
    private Integer queueMode;

    /**
     * 音调(值大于 1 表示高音，值小于 1 表示低音)，默认 1.0
     */
    private Float pitch;

    /**
     * 语速，默认正常速度是 1.0，值越大，语速越快。
     */
    private Float speechRate;

    public SpeakTextRequest() {
    }

    /**
     * The int argument is autoboxed into queueMode, so this constructor never leaves the mode
     * null, while pitch and speechRate stay null.
     */
    public SpeakTextRequest(String text,int queueMode) {
        this.text = text;
        this.queueMode = queueMode;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getQueueMode() {
        return queueMode;
    }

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
