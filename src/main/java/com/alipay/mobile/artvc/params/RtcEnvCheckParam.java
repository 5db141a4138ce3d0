/*
 * Lists which device checks an environment check should run. The defaults ask for the audio
 * playback and microphone checks, with a recording start for conflict detection, and leave out the
 * camera.
 */
package com.alipay.mobile.artvc.params;

public class RtcEnvCheckParam {
    public boolean hasAudioPlay = true; //是否有播放音频的能力，如果无，则跳过MIC检测
    public boolean useMicrophone = true; //是否需要使用麦克风
    public boolean useCamera = false; //是否需要使用摄像头
    public boolean eanbleStartMicForCheck = true; //启用录音用于冲突检测

    @Override
    public String toString() {
        // Prints all four flags for logging.
        return "RtcEnvCheckParam{" +
                "hasAudioPlay=" + hasAudioPlay +
                ", useMicrophone=" + useMicrophone +
                ", useCamera=" + useCamera +
                ", eanbleStartMicForCheck=" + eanbleStartMicForCheck +
                '}';
    }
}
