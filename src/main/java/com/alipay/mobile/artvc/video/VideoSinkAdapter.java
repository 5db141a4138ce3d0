/*
 * Package-level alias for elsavia's VideoSink frame consumer, adding no methods.
 */
package com.alipay.mobile.artvc.video;

import org.elsavia.VideoSink;

public interface VideoSinkAdapter extends VideoSink {
}
