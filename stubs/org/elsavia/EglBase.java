// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

public class EglBase {
    public interface Context {
    }

    public static class Inner {
        public static EglBase create() {
            return new EglBase();
        }
    }

    private final Context context = new Context() {
    };

    public Context getEglBaseContext() {
        return context;
    }
}
