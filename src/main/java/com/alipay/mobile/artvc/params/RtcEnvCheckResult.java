/*
 * Records the outcome of a device environment check and folds it into one verdict. The microphone,
 * camera and phone-state results are each an enum value that carries a Level. getTotalCheckResult
 * ranks them so that any ERROR beats any WARNING, which beats OK, and getTotalErrMsg lists as JSON
 * only the components at WARNING or ERROR. Callers fill the public fields; by default microphone
 * and camera are NOT_CHECK and phoneState is OK.
 */
package com.alipay.mobile.artvc.params;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utils.ToolSet;

import org.json.JSONException;
import org.json.JSONObject;

public class RtcEnvCheckResult {
    /**
     * Lets hasWarningOrError read the Level of any of the three result enums.
     */
    interface ConclusionInterface {
        Level getLevel();
    }
    /**
     * Severity of one result. NOT_CHECK counts as neither a warning nor an error in the totals.
     */
    public enum Level {
        NOT_CHECK,
        OK,
        WARNING,
        ERROR
    }

    public enum CameraResult implements ConclusionInterface {
        NOT_CHECK(Level.NOT_CHECK),
        OK(Level.OK),
        NO_PERMISSION(Level.ERROR),;

        private final Level level;

        CameraResult(Level level) {
            this.level = level;
        }

        @Override
        public Level getLevel() {
            return level;
        }
    }

    public enum MicResult implements ConclusionInterface {
        NOT_CHECK(Level.NOT_CHECK),
        OK(Level.OK),
        NO_PERMISSION(Level.ERROR),
        INIT_ERROR(Level.ERROR),
        CONFLICT_WARNING(Level.WARNING),
        CONFLICT_ERROR(Level.ERROR),
        START_ERROR(Level.ERROR);;

        private final Level level;

        MicResult(Level level) {
            this.level = level;
        }

        @Override
        public Level getLevel() {
            return level;
        }
    }

    public enum PhoneStateResult implements ConclusionInterface {
        OK(Level.OK),
        NO_PERMISSION(Level.WARNING),
        ERROR_PHONE_CALL(Level.ERROR);

        private final Level level;

        PhoneStateResult(Level level) {
            this.level = level;
        }

        @Override
        public Level getLevel() {
            return level;
        }
    }

    public MicResult microphone = MicResult.NOT_CHECK;
    public String  microphoneErrMsg = "";
    public CameraResult camera = CameraResult.NOT_CHECK;
    public String cameraErrMsg = "";

    public PhoneStateResult phoneState = PhoneStateResult.OK;


    /**
     * Example: microphone CONFLICT_WARNING together with camera NO_PERMISSION gives ERROR, and
     * microphone CONFLICT_WARNING alone gives WARNING. All defaults give OK, because NOT_CHECK is
     * not counted.
     */
    public Level getTotalCheckResult() {
        int errorCount = 0;
        errorCount += (microphone.getLevel() == Level.ERROR ? 1 : 0);
        errorCount += (camera.getLevel() == Level.ERROR ? 1 : 0);
        errorCount += (phoneState.getLevel() == Level.ERROR ? 1 : 0);
        if (errorCount > 0) {
            return Level.ERROR;
        }

        int warningCount = 0;
        warningCount += (microphone.getLevel() == Level.WARNING ? 1 : 0);
        // NO_PERMISSION is the only WARNING-level phone value and camera has no WARNING value, so
        // these two checks cover every possible warning.
        warningCount += (phoneState == PhoneStateResult.NO_PERMISSION ? 1 : 0);
        if (warningCount > 0) {
            return Level.WARNING;
        }

        return Level.OK;
    }

    /**
     * With nothing at WARNING or ERROR the result is {}. Enums are written by name, so a
     * microphone START_ERROR adds microphone START_ERROR and its message.
     */
    public String getTotalErrMsg() {
        JSONObject totalErrMsg = new JSONObject();
        try {
            if (hasWarningOrError(microphone)) {
                totalErrMsg.put("microphone", "" + microphone);
                totalErrMsg.put("microphoneErrMsg", microphoneErrMsg);
            }
            if (hasWarningOrError(camera)) {
                totalErrMsg.put("camera", "" + camera);
                totalErrMsg.put("cameraErrMsg", "" + cameraErrMsg);
            }
            if(hasWarningOrError(phoneState)) {
                totalErrMsg.put("phoneState","" + phoneState);
            }
        } catch (JSONException e) {
            // If a put fails, the keys added before the failure are still returned.
            Log.E("CheckResult","" + e);
            e.printStackTrace();
            ToolSet.assertTrue(false,"getTotalErrMsg");
        }
        return totalErrMsg.toString();
    }

    /**
     * True only for the WARNING and ERROR levels; NOT_CHECK and OK give false.
     */
    public static boolean hasWarningOrError(ConclusionInterface conclusion) {
        switch (conclusion.getLevel()) {
            case WARNING:
            case ERROR:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        // Logging this object prints the JSON of the failing checks, not the raw fields.
        return getTotalErrMsg();
    }
}
