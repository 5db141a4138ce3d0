// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

public class AudioSource {
    public void dispose() {
    }
}
