// Stand-in for Firebase Messaging's token source as DispatchRunnable's default kind calls it.
package app.messaging;

public interface TokenProvider {
    String getToken() throws Exception;
}
