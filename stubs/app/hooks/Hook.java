// Stand-in for a minified Firebase lambda whose run step TaskRunner (kind 9) only names. Nothing in
// the app builds one.
package app.hooks;

public final class Hook {
}
