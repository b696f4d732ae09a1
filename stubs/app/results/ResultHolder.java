// Stand-in for androidx.core's RequestExecutor reply holder (TaskRunnable's default kind). Nothing in
// the app builds one.
package app.results;

public final class ResultHolder {
}
