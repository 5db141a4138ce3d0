/*
 * Names EglRenderer's frame listener as the callback type that getBitmap takes.
 */
package com.alipay.mobile.artvc.video;

import org.elsavia.EglRenderer;

public interface BitmapListener extends EglRenderer.FrameListener {

}
