/*
 * Package-level name for elsavia's renderer event callbacks, which the views' init methods take.
 */
package com.alipay.mobile.artvc.video;

import org.elsavia.RendererCommon;

public interface RendererEventsAdapter extends RendererCommon.RendererEvents {
}
