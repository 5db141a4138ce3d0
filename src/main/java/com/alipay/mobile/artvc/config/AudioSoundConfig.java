package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class AudioSoundConfig implements SubConfigInterface {
  public final static String alipayConfigKey = "MRTC_AudioSoundConfig";

  private static final String TAG = "AudioSoundConfig";

  public int lowSoundDurationMs = 8000;
  public int lowSoundValue = 30;
  public boolean enable = true;

  @Override
  public boolean parseConfig(String value) throws JSONException {
    final JSONObject dict = JSON.parseObject(value);

    // The defaults are reset first, and the reads below overwrite them only for keys that are
    // present. A missing key keeps the default.
    lowSoundDurationMs = 8000;
    lowSoundValue = 30;
    enable = true;

    lowSoundDurationMs = dict.containsKey("lowSoundDurationMs") ? dict.getIntValue("lowSoundDurationMs") : lowSoundDurationMs;
    lowSoundValue = dict.containsKey("lowSoundValue") ? dict.getIntValue("lowSoundValue") : lowSoundValue;
    // When the key is present, only 1 enables this. A missing key keeps the default.
    enable = dict.containsKey("enable") ? (dict.getIntValue("enable") == 1) : enable;

    return true;
  }

  @Override
  public String toString() {
    return "AudioSoundConfig:{enable:"+enable +",lowSoundDurationMs:"+lowSoundDurationMs+",lowSoundValue:"+lowSoundValue+"}";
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
