/*
 * Averages values in fixed-size blocks: update adds to a sum and a count, and each full block's
 * mean goes to the listener's onAver before rewind resets both.
 */
package com.alipay.mobile.artvc.utils.LimiteStrategy;

import com.alipay.mobile.artvc.log.Log;

public class LimiteStrategyUtil {
  private static final String TAG = "LimiteStrategyUtil";
  private int bufferSize = 0;
  private int bufferIdx = 0;
  private double sum = 0.0;
  private LimiteStrategyUtilListener listener;
  private String name = "";
  public LimiteStrategyUtil(int size_, String name, LimiteStrategyUtilListener listener_) {
    bufferSize = size_;
    listener = listener_;
    this.name = name;
    rewind();
  }
  public void rewind() {
    sum = 0.0;
    bufferIdx = 0;
  }

  public void update(double itme) {
    sum += itme;
    bufferIdx++;
    // The count reaches the size only when the size is positive; with 0, onAver never fires.
    if (bufferIdx == bufferSize) {
      double aver = sum/bufferSize;
      Log.D(name, name+":onAver=" + aver);
      listener.onAver(aver);
      rewind();
    }
  }
}
