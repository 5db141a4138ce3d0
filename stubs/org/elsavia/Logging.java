// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }
}
