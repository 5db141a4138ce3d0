/*
 * Holds tuning values for audio recording: a start retry count and interval, and two mic-reload
 * triggers, one for low volume and one for low bitrate. parseConfig overwrites every field from a
 * JSON string and logs the result. It catches any error, logs it and returns false instead of
 * throwing. The field defaults apply only until a parse succeeds.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

public class AudioRecordArguments implements SubConfigInterface {
  public static final String alipayConfigKey = "AudioRecordArguments";

  private static final String TAG = "AudioRecordArguments";

  public int audioStartRetryTimes = 4;
  public int audioStartRetryInterval = 500;
  public boolean volumeLowReloadMicEnable = false;
  public int volumeLowDecibel = 10;
  public int volumeLowTimeDurationMs = 10;
  public boolean bitrateLowReloadMicEnable = false;
  public int bitrateLowDurationMs = 1000; // 1s
  public int bitrateLowFactorPercent = 80; // 80%

  @Override
  public boolean parseConfig(String value) {
    try {
      // Every field is assigned unconditionally, so a key absent from the JSON replaces its
      // default with 0 or false. For example, omitting audioInitRetryTimes makes
      // audioStartRetryTimes 0 instead of 4. If parsing fails partway, fields already assigned
      // keep their new values.
      final JSONObject val = JSON.parseObject(value);
      this.audioStartRetryTimes = val.getIntValue("audioInitRetryTimes");
      this.audioStartRetryInterval = val.getIntValue("audioInitRetryInterval");
      this.volumeLowReloadMicEnable = val.getBooleanValue("volumeLowReloadMicEnable");
      this.volumeLowDecibel = val.getIntValue("volumeLowDecibel");
      this.volumeLowTimeDurationMs = val.getIntValue("volumeLowTimeDurationMs");
      // The JSON keys say sampleRate while the fields say bitrate: the three sampleRateLow* keys
      // feed the bitrateLow* fields.
      this.bitrateLowReloadMicEnable = val.getBooleanValue("sampleRateLowReloadMicEnable");
      this.bitrateLowDurationMs = val.getIntValue("sampleRateLowDurationMs");
      this.bitrateLowFactorPercent = val.getIntValue("sampleRateLowFactorPercent");

      Log.I(TAG, "parseConfig, result = " + this.toString());

      return true;
    } catch(Exception ex) {
      Log.E(TAG, "parseConfig failed, " + ex.getMessage());
    }
    return false;
  }

  @Override
  public String toString() {
    return "AudioRecordArguments{" +
            "audioStartRetryTimes=" + audioStartRetryTimes +
            ", audioStartRetryInterval=" + audioStartRetryInterval +
            ", volumeLowReloadMicEnable=" + volumeLowReloadMicEnable +
            ", volumeLowDecibel=" + volumeLowDecibel +
            ", volumeLowTimeDurationMs=" + volumeLowTimeDurationMs +
            ", bitrateLowReloadMicEnable=" + bitrateLowReloadMicEnable +
            ", bitrateLowDurationMs=" + bitrateLowDurationMs +
            ", bitrateLowFactorPercent=" + bitrateLowFactorPercent +
            '}';
  }

  @Override
  public String getAlipayConfigKey() {
    return alipayConfigKey;
  }

  @Override
  public boolean updateFromRoom() {
    return true;
  }
}
