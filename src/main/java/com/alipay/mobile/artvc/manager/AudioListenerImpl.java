/*
 * Adapts raw engine audio callbacks to the app's AlipayRtcEngineAudioListener. An anonymous
 * AudioListener, exposed by getEngineAudioListener, posts each captured frame and each averaged
 * volume to audioHandler. audioHandler, audioSoundConfig and alipayRtcEngineAudioListener come
 * from the AudioListener base class; setAudioListenerAndHandler installs them and resets the
 * counters. Volume samples are averaged in pairs and then fed to a low-volume detector. The
 * detector raises begin and normal events through onSoundVolumeLowChanged and, when
 * ListenerManager holds a ReportEventToServerListener, also reports them to the server as event
 * 501.
 */
package com.alipay.mobile.artvc.manager;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.client.AudioListener;
import com.alipay.mobile.artvc.client.ReportEventToServerListener;
import com.alipay.mobile.artvc.engine.AlipayRtcEngineAudioListener;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.AlipayRtcAudioInfo;
import com.alipay.mobile.artvc.params.AlipayRtcAudioSoundInfo;
import com.alipay.mobile.artvc.params.AudioSoundLowInfo;
import com.alipay.mobile.artvc.params.AudioSoundLowType;
import com.alipay.mobile.artvc.utilities.ListenerManager;

public class AudioListenerImpl {

    public static final String TAG = "AudioListenerImpl";

    /**
     * A single instance holds all counter and detector state for as long as this object lives.
     */
    private AudioListener engineAudioListener = new AudioListener() {
        // Counts runnables posted but not yet finished for each callback, each under its own lock;
        // 32 or more pending logs a jam warning.
        private int numOnWebRtcAudioCapturered = 0;
        private int numOnSoundVolume = 0;
        final Object lockOnWebRtcAudioCapturered = new Object();
        final Object lockOnSoundVolume = new Object();
        // cnt and soundSum collect volume samples until two arrive; they are then averaged and
        // reset.
        int cnt = 0;
        int soundSum = 0;
        ReportEventToServerListener reportEventToServerListener;

        // Detector state: low duration accumulated in ms, whether a begin event is outstanding,
        // begin reports in this low stretch, and the loudest low sample.
        private int lowCntMs = 0;
        private boolean isLow = false;
        private int lowCntReportTimes = 0;
        private int maxSoundV = 0;

        /**
         * 拉流音频数据
         *
         * @param alipayRtcAudioInfo
         */
        public void onWebRtcAudioCapturered(final AlipayRtcAudioInfo alipayRtcAudioInfo) {
            // The check only logs; the frame is still posted.
            if (numOnWebRtcAudioCapturered >= 32) {
                Log.W(TAG, "jam:onWebRtcAudioCapturered num=" + numOnWebRtcAudioCapturered);
            }
            // With no handler nothing is posted and the count is left alone, so the frame is
            // dropped.
            if (null != audioHandler) {
                synchronized (lockOnWebRtcAudioCapturered) {
                    numOnWebRtcAudioCapturered++;
                }
                audioHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            alipayRtcEngineAudioListener.onWebRtcAudioCapturered(alipayRtcAudioInfo);
                        } catch (Exception e) {
                            Log.E(TAG, "onWebRtcAudioCapturered() exception:" + e.getMessage());
                            e.printStackTrace();
                        } finally {
                            // The decrement sits in finally, so a throwing app listener still
                            // releases its pending slot.
                            synchronized (lockOnWebRtcAudioCapturered) {
                                numOnWebRtcAudioCapturered--;
                            }
                        }
                    }
                });
            }

        }

        @Override
        /**音量**/
        public void onSoundVolume(final AlipayRtcAudioSoundInfo alipayRtcAudioSoundInfo) {
            // A disabled config skips both the callback and low-volume detection.
            if (!audioSoundConfig.enable) {
                return;
            }
            // A muted sample clears all counters and low-duration state but keeps isLow, so a
            // later loud sample can still send SOUND_NORMAL.
            if (alipayRtcAudioSoundInfo.mute) {
                clear();
                return;
            }


            cnt++;
            soundSum += alipayRtcAudioSoundInfo.soundVolume;

            if (cnt >= 2) {
                if (numOnSoundVolume >= 32) {
                    Log.W(TAG, "jam:onSoundVolume num=" + numOnSoundVolume);
                }
                // The count is raised only when a handler exists, matching the post below, so
                // every increment gets a decrement.
                if (null != audioHandler) {
                    synchronized (lockOnSoundVolume) {
                        numOnSoundVolume++;
                    }
                }
                // Example: samples 40 and 60 at 20 per second give soundVolume 50 and
                // timesPerSecond 10, so each averaged sample stands for 100 ms.
                int soundVolume = soundSum / 2;
                final AlipayRtcAudioSoundInfo info = new AlipayRtcAudioSoundInfo();
                info.soundVolume = soundVolume;
                info.timesPerSecond = alipayRtcAudioSoundInfo.timesPerSecond / 2;
                // Detection runs synchronously on the calling thread, before the callback is
                // posted.
                reportSoundVolumeEvent(info);

                if (null != audioHandler) {
                    audioHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                alipayRtcEngineAudioListener.onSoundVolume(info);
                            } catch (Exception e) {
                                Log.E(TAG, "onSoundVolume() exception:" + e.getMessage());
                                e.printStackTrace();
                            } finally {
                                synchronized (lockOnSoundVolume) {
                                    numOnSoundVolume--;
                                }
                            }
                        }

                    });
                }
                cnt = 0;
                soundSum = 0;
            }


        }

        @Override
        public boolean getEnableAudioCaptured() {
            return alipayRtcEngineAudioListener.getEnableAudioCaptured();
        }

        @Override
        public boolean getEnableAudioSoundVolume() {
            return alipayRtcEngineAudioListener.getEnableAudioSoundVolume();
        }

        @Override
        public void setAudioListenerAndHandler(AlipayRtcEngineAudioListener listener, Handler handler, boolean enableBookStackinfo) {
            // Unlike clear(), this also resets isLow, so a newly installed listener starts with no
            // outstanding low state.
            super.setAudioListenerAndHandler(listener, handler, enableBookStackinfo);
            isLow = false;
            clear();
        }

        private void clear() {
            numOnWebRtcAudioCapturered = 0;
            numOnSoundVolume = 0;

            cnt = 0;
            soundSum = 0;

            lowCntMs = 0;
            lowCntReportTimes = 0;
            maxSoundV = 0;
        }


        private void reportSoundVolumeEvent(AlipayRtcAudioSoundInfo alipayRtcAudioSoundInfo) {
            if (!audioSoundConfig.enable) {
                return;
            }
            if (null == alipayRtcAudioSoundInfo) {
                Log.W(TAG, "onSoundVolumeInner:alipayRtcAudioSoundInfo == null");
                return;
            }
            int soundV = alipayRtcAudioSoundInfo.soundVolume;
            // Integer division: 10 per second gives 100 ms per sample, while 0 throws
            // ArithmeticException and values above 1000 give 0 ms.
            int soundPerMs = 1000 / alipayRtcAudioSoundInfo.timesPerSecond;

            if (soundV < audioSoundConfig.lowSoundValue) {
                lowCntMs += soundPerMs;

                maxSoundV = Math.max(maxSoundV, soundV);

                // The threshold grows with each report. With lowSoundDurationMs 3000 and 100 ms
                // samples, begin events fire at 3000, 6000 and 9000 ms of unbroken low volume,
                // each with the running duration and max.
                if (lowCntMs >= (audioSoundConfig.lowSoundDurationMs * (lowCntReportTimes + 1))) {
                    Log.D(TAG, "超过" + lowCntMs + "ms声音小");
                    ++lowCntReportTimes;

                    AudioSoundLowInfo info = new AudioSoundLowInfo();
                    info.type = AudioSoundLowType.SOUND_LOW_BEGIN;
                    info.timeDuration = lowCntMs;
                    info.maxV = maxSoundV;
                    reportSoundVolumeEventInner(info);
                    isLow = true;
                }
            } else {
                // SOUND_NORMAL is sent only after a begin event; any loud sample then resets the
                // low stretch.
                if (isLow) {

                    isLow = false;
                    Log.D(TAG, "声音正常");
                    AudioSoundLowInfo info = new AudioSoundLowInfo();
                    info.type = AudioSoundLowType.SOUND_NORMAL;
                    info.timeDuration = lowCntMs;
                    info.maxV = maxSoundV;
                    reportSoundVolumeEventInner(info);
                }
                lowCntMs = 0;
                maxSoundV = 0;
                lowCntReportTimes = 0;
            }

        }


        private void reportSoundVolumeEventInner(AudioSoundLowInfo info) {

            // Exceptions from the app listener or the server report are logged and swallowed, so
            // detection keeps running.
            try {
                // The app receives info.copy(), while the original fields go into the server
                // report.
                alipayRtcEngineAudioListener.onSoundVolumeLowChanged(info.copy());
                // The lookup by class name repeats on each event until a listener is found, then
                // the result is cached.
                if (null == reportEventToServerListener) {
                    reportEventToServerListener = (ReportEventToServerListener) ListenerManager.getListenerByName(ReportEventToServerListener.class.getName());
                }
                if (null != reportEventToServerListener) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "" + info.type);
                    jsonObject.put("maxV", info.maxV);
                    jsonObject.put("durationMs", info.timeDuration);
                    reportEventToServerListener.reportEventToServer(501, "SoundVolumeLow", jsonObject);
                }

            } catch (Exception e) {
                Log.E(TAG, "onSoundVolumeInner:onSoundVolumeLowChanged " + e.getMessage());
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the same instance on every call, so counters and detector state are shared by all
     * callers.
     */
    public AudioListener getEngineAudioListener() {
        return engineAudioListener;
    }

}
