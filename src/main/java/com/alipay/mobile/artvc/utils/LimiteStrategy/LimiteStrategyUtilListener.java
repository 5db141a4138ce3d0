/*
 * Receives each block mean computed by LimiteStrategyUtil through onAver.
 */
package com.alipay.mobile.artvc.utils.LimiteStrategy;

public interface LimiteStrategyUtilListener {
  public void onAver(double val);
}
