package com.raldato.plan.audio

/**
 * DELETE blocks the countdown-driven state switching in BaseAudioUiHelper.
 */
public enum class AudioState {
    /**
     * 删除
     */
    DELETE,
    /**
     * 倒计时
     */
    COUNT,
    /**
     * 倒计时结束
     */
    COUNT_OVER,
    /**
     * 录音
     */
    RECORD,
    /**
     * 警告
     */
    WARN,
    /**
     * 空音频
     */
    MUTE

}
