// Stand-in for a Play Billing listener argument that TaskRunnable's billing step (kind 1) hands on.
// Nothing in the app builds one.
package app.common;

public final class ActionRequest {
}
