/*
 * Checks whether the device is ready for a call and returns one RtcEnvCheckResult. The microphone,
 * camera and phone-state checks run in that order, and each only for what the param asks for. The
 * microphone check tests the record permission and then tries the audio input of the given
 * JavaAudioDeviceModule. It may initialise that input and briefly start and stop it to classify
 * failures. A shared errorCallback appends audio error text into the current result. Problems that
 * stop a check are also passed to the listener.
 */
package com.alipay.mobile.artvc.client;

import android.Manifest;

import com.alipay.mobile.artvc.engine.RtcEnvCheckListener;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.monitor.InterruptMonitor;
import com.alipay.mobile.artvc.params.RtcEnvCheckParam;
import com.alipay.mobile.artvc.params.RtcEnvCheckResult;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;

import org.elsavia.audio.JavaAudioDeviceModule;
import org.elsavia.audio.WebRtcAudioRecord;

public class RtcEnvChecker {
    public static final String TAG = "RtcEnvChecker";
    /**
     * This field is replaced on every check() call. errorCallback writes into whichever result is
     * current.
     */
    private RtcEnvCheckResult checkResult;
    private final JavaAudioDeviceModule adm;

    public RtcEnvChecker(JavaAudioDeviceModule adm) {
        this.adm = adm;
    }

    public RtcEnvCheckResult check(final RtcEnvCheckParam param, final RtcEnvCheckListener listener){
        long time = System.currentTimeMillis();
        // The result is created before the checks so that errorCallback appends its messages to
        // this run's result.
        checkResult = new RtcEnvCheckResult();
        try {
            checkMicrophone(param, checkResult, listener);
            checkCamera(param, checkResult, listener);
            checkPhoneState(param, checkResult, listener);
        } catch (Throwable throwable) {
            Log.E(TAG, "RtcEnvCheck exception:" + throwable);
            listener.onCheckException("RtcEnvCheck exception:" + throwable);
        }
        Log.D(TAG, "check cost time=" + (System.currentTimeMillis() - time));
        Log.I(TAG, "checkResult=" + checkResult);
        return checkResult;
    }

    private void checkPhoneState(RtcEnvCheckParam param, RtcEnvCheckResult checkResult, RtcEnvCheckListener listener) {
        // Phone state matters only when audio is captured or played.
        if(param.useMicrophone || param.hasAudioPlay) {
            // An active call takes precedence, so the READ_PHONE_STATE permission is not checked
            // in that case.
            if (InterruptMonitor.isOnPhoneCall()) {
                checkResult.phoneState = RtcEnvCheckResult.PhoneStateResult.ERROR_PHONE_CALL;
                return;
            }
            if (!AppCommonUtility.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                checkResult.phoneState = RtcEnvCheckResult.PhoneStateResult.NO_PERMISSION;
            }
        }
    }

    private void checkCamera(RtcEnvCheckParam param, RtcEnvCheckResult checkResult, RtcEnvCheckListener listener) {
        if(!param.useCamera) {
            return;
        }

        // Without camera permission the result is NO_PERMISSION, and OK is set only when the
        // permission is present.
        if (!AppCommonUtility.hasPermission(Manifest.permission.CAMERA)) {
            checkResult.camera = RtcEnvCheckResult.CameraResult.NO_PERMISSION;
            return;
        }

        checkResult.camera = RtcEnvCheckResult.CameraResult.OK;
        return;
    }

    private void checkMicrophone(RtcEnvCheckParam param, RtcEnvCheckResult checkResult, RtcEnvCheckListener listener) {
        if(!param.useMicrophone) {
            return;
        }

        Log.D(TAG, "checkMic");
        // The result starts out OK and is overwritten by the first failure found below.
        checkResult.microphone = RtcEnvCheckResult.MicResult.OK;

        if (!AppCommonUtility.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            checkResult.microphone = RtcEnvCheckResult.MicResult.NO_PERMISSION;
            return;
        }

        final WebRtcAudioRecord audioInput = adm.audioInput;
        // An input that is already recording is left alone. The result becomes NOT_CHECK and the
        // reason also goes to the listener.
        if (audioInput.getIsRecording()) {
            checkResult.microphone = RtcEnvCheckResult.MicResult.NOT_CHECK;
            checkResult.microphoneErrMsg = "audioRecord is recording,do not check";
            Log.W(TAG, "microphoneErrMsg:" + checkResult.microphoneErrMsg);
            listener.onCheckException(checkResult.microphoneErrMsg);
            return;
        }

        boolean isOK = false;
        // An existing AudioRecord counts as initialised. Otherwise initRecording is tried, and
        // only a return value greater than zero counts as success.
        if(audioInput.audioRecord != null) {
            isOK = true;
        } else {
            int ret = audioInput.initRecording(false,
                    errorCallback, 48000, 1);
            if (ret > 0) {
                isOK = true;
            }
        }

        if (!isOK) {
            checkResult.microphone = RtcEnvCheckResult.MicResult.INIT_ERROR;
            // The input is stopped even when initialisation failed, so nothing the attempt set up
            // is left open.
            audioInput.stopRecording(false);
            return;
        }

        boolean hasConflict = false;
        // One or more recorded conflicts counts as a conflict.
        if (audioInput.getNumOfConflict() >= 1) {
            hasConflict = true;
        }

        // When starting the microphone is not allowed, a conflict can only be reported as a
        // warning, and the input is stopped without a start attempt.
        if(!param.eanbleStartMicForCheck) {
            if(hasConflict) {
                checkResult.microphone = RtcEnvCheckResult.MicResult.CONFLICT_WARNING;
            }
            audioInput.stopRecording(false);
            return;
        }

        boolean startOK = audioInput.startRecording(false, errorCallback);
        // The start is only a probe, so the input is stopped right away whatever the outcome.
        audioInput.stopRecording(false);

        // A failed start is split by conflict into CONFLICT_ERROR or START_ERROR. A successful
        // start leaves the result OK even when conflicts were counted.
        if (!startOK) {
            if (hasConflict) {
                checkResult.microphone = RtcEnvCheckResult.MicResult.CONFLICT_ERROR;
            } else {
                checkResult.microphone = RtcEnvCheckResult.MicResult.START_ERROR;
            }
        }
        return;
    }

    /**
     * The three error hooks append to the current result's microphoneErrMsg, so several errors in
     * one run are concatenated. The mute, frame and other hooks do nothing here.
     */
    JavaAudioDeviceModule.AudioRecordErrorCallback errorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
        @Override
        public void onWebRtcAudioRecordInitError(String errorMessage) {
            checkResult.microphoneErrMsg += "initError:" + errorMessage;
        }

        @Override
        public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
            checkResult.microphoneErrMsg += "startError:errCode=" + errorCode + " errMsg=" + errorMessage;
        }

        @Override
        public void onWebRtcAudioRecordError(String errorMessage) {
            checkResult.microphoneErrMsg += "recordError:" + errorMessage;
        }

        @Override
        public void onWebRtcAudioRecordUnexpectedMuteEvent(int count, boolean isMute) {

        }

        @Override
        public void onWebRtcAudioFrameArrived() {

        }

        @Override
        public void onWebRtcLocalAudioCation(long time, int count) {

        }
    };

}
