/*
 * Defines the callback for resource release, used to add labelled entries, report a finish per id,
 * and reset.
 */
package com.alipay.mobile.artvc.client;

public interface ResourceReleaseCompleteListener {
    public void onFinish(String uid);

    public void Add(String uid);

    public void reset();
}
