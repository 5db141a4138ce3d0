// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

import android.content.Context;

public class Camera2Enumerator extends Camera1Enumerator {
    public Camera2Enumerator(Context context) {
        super(true);
    }
}
