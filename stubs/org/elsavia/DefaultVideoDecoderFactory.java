// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

public class DefaultVideoDecoderFactory extends SoftwareVideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
