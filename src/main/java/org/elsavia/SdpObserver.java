package org.elsavia;

/**
 * 回调SDP创建与设置的结果。
 */
public interface SdpObserver {

    /**
     * Called on success of Create{Offer,Answer}(). Provides the session
     * description to be sent to the remote peer.
     */
    public void onCreateSuccess(SessionDescription sessionDescription);

    /**
     * Called on success of Set{Local,Remote}Description().
     */
    public void onSetSuccess();

    /**
     * Called on error of Create{Offer,Answer}().
     */
    public void onCreateFailure(String error);

    /**
     * Called on error of Set{Local,Remote}Description().
     */
    public void onSetFailure(String error);
}
