package com.alipay.mobile.artvc.manager;

import com.alipay.mobile.artvc.client.ErrorEventListener;

/**
 * What the client hands to each peer connection: the manager's callback for running work in the
 * foreground, and the listener that relays errors back to the client.
 */
public class PeerConnectionHandlerOptions {
    public ARTVCManagerFunctionCallback functionCallback;
    public ErrorEventListener eventListener;
}
