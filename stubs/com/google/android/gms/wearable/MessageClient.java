// Stand-in for the Wearable MessageClient's listener type: Play services hands each message that a
// paired watch sends to the registered listener. No watch is paired with this machine.
package com.google.android.gms.wearable;

public abstract class MessageClient {
    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}
