/*
 * The single abstract method is package-private, so only same-package classes can implement it.
 */
package com.alipay.mobile.artvc.engine;

public abstract class StatisticsListener {
    abstract void onSendFrameFps();
}
