// Stand-in for Play services' GOOGLE_PLAY_SERVICES_VERSION_CODE: the lowest Play services version
// the app's Play services calls need.
package app.services;

public final class ServiceStatus {
    public static final int requiredVersion = 12451000;
}
