// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

public enum DataPriority {
}
