// Stand-in for Firebase Messaging's SharedPreferencesQueue as TaskRunner (kind 10) flushes it: the
// entries, the preferences, the key and the separator. Nothing in the app builds one.
package app.prefs;

public final class PreferenceQueue {
    public Object entries;
    public Object prefs;
    public String key;
    public Object separator;
}
