// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

/** One front and one back camera. */
public class Camera1Enumerator implements CameraEnumerator {
    private static final String FRONT = "Camera 1, Facing front";
    private static final String BACK = "Camera 0, Facing back";

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return new String[]{FRONT, BACK};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Capturer(isFrontFacing(deviceName), eventsHandler);
    }

    /** Front frames are blue, back frames green. */
    static class Capturer extends PlainCapturer implements CameraVideoCapturer {
        private final CameraEventsHandler events;
        private volatile boolean front;
        private boolean firstFrame;

        Capturer(boolean front, CameraEventsHandler events) {
            this.front = front;
            this.events = events;
        }

        @Override
        protected int color() {
            return front ? 0xff3070c0 : 0xff30a050;
        }

        @Override
        protected void onStarted() {
            firstFrame = true;
            if (events != null) {
                events.onCameraOpening(front ? FRONT : BACK);
            }
        }

        @Override
        protected void onFrameDelivered(VideoFrame frame) {
            if (firstFrame && events != null) {
                events.onFirstFrameAvailable();
            }
            firstFrame = false;
        }

        @Override
        protected void onStopped() {
            if (events != null) {
                events.onCameraClosed();
            }
        }

        /**
         * WebRTC switches cameras on the camera thread, calls the handler later, and reports
         * onCameraSwitchError when there are fewer than two cameras. This stub flips at once,
         * calls onCameraSwitchDone on the caller's thread, and never reports an error.
         */
        @Override
        public void switchCamera(CameraSwitchHandler switchEventsHandler) {
            front = !front;
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchDone(front);
            }
        }
    }
}
