/*
 * Counts per-sample mute states with and without a conflicting audio recorder, and flags a mute as
 * conflict-caused when the conflict mute ratio reaches the normal ratio plus a margin for a
 * configured number of consecutive checks. Thresholds are read from an AudioRecordMuteConfig
 * registered with ConfigManager at construction.
 */
package com.alipay.mobile.artvc.audio;

import com.alipay.mobile.artvc.config.AudioRecordMuteConfig;
import com.alipay.mobile.artvc.config.ConfigManager;

public class ConflictMute {

    long conflictMuteDuration;
    long conflictUnmuteDuration;
    long normalMuteDuration;
    long normalUnmuteDuration;
    /**
     * Length of the current unbroken run of muted samples; any unmuted sample, with or without a
     * conflict, resets it to zero.
     */
    long normalMuteDurationThisTime;
    /**
     * Consecutive passing isConflictMute checks, cleared by a conflict-free sample or a failed
     * check.
     */
    long warn;

    AudioRecordMuteConfig audioRecordMuteConfig = new AudioRecordMuteConfig();

    public ConflictMute() {
        ConfigManager.getInstance().registerSubConfig(audioRecordMuteConfig);
        clear();
    }

    public void update(boolean hasConflictingAudioRecord, boolean conflictMuteSnapshot) {
        if (hasConflictingAudioRecord) {
            if (conflictMuteSnapshot) {
                ++this.conflictMuteDuration;
            } else {
                ++this.conflictUnmuteDuration;
                normalMuteDurationThisTime = 0;
            }
        } else {
            this.conflictMuteDuration = 0;
            this.conflictUnmuteDuration = 0;
            warn = 0;
            if (conflictMuteSnapshot) {
                ++this.normalMuteDuration;
                ++this.normalMuteDurationThisTime;
            } else {
                ++this.normalUnmuteDuration;
                normalMuteDurationThisTime = 0;
            }
        }
    }

    public void clear() {
        this.conflictMuteDuration = 0;
        this.conflictUnmuteDuration = 0;
        this.normalMuteDuration = 0;
        this.normalUnmuteDuration = 0;
        this.normalMuteDurationThisTime = 0;
        this.warn = 0;
    }

    public long getConflictMuteDuration() {
        return conflictMuteDuration;
    }

    public long getNormalMuteDuration() {
        return normalMuteDuration;
    }

    public boolean isConflictMute() {
        long totalNormalDuration = normalMuteDuration + normalUnmuteDuration;
        if (totalNormalDuration == 0 || conflictMuteDuration == 0) {
            return false;
        }
        double conflictMuteRatio = (float) conflictMuteDuration / (conflictMuteDuration + conflictUnmuteDuration);
        // Example: 8 conflict-muted and 2 unmuted samples give 0.8, while 3 of 10 normal samples
        // muted give 0.3 + 0.1 = 0.4, so the check passes. The 0.99 cap means a baseline that is
        // always muted does not demand a ratio above 1.
        double normalMuteRatio = (float) Math.min(0.99, (float) normalMuteDuration / (normalMuteDuration + normalUnmuteDuration) + 0.1f);
        if (conflictMuteRatio >= normalMuteRatio) {
            ++warn;
            // True only on the exact check where warn reaches the threshold; later hits push warn
            // past it and return false until warn is reset.
            return warn == audioRecordMuteConfig.conflictMuteThresholdSamples;
        } else {
            warn = 0;
            return false;
        }
    }

    public boolean isNormalMute() {
        // Fires once, on the sample where the muted run reaches the threshold, and only while no
        // conflict streak is counting.
        return warn == 0 && normalMuteDurationThisTime == audioRecordMuteConfig.normalMuteThresholdSamples;
    }
}
