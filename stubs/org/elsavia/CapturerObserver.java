// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);

    void onFrameCaptured(VideoFrame frame, DataPriority dataPriority, String dataTag);
}
