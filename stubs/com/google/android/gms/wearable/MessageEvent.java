// Stand-in for the Wearable MessageEvent: the path and data a watch sent, and the node it came from.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
