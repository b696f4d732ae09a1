// Stand-in for androidx.profileinstaller's ProfileVersion and ProfileInstaller: the profile format
// version of each API level and the install step. The app ships no baseline profile, so nothing is
// installed.
package app.loader;

import android.content.Context;

import app.profile.ProfileCommand;

public final class ProfileBytes {
    public static final byte[] profileApi24 = {'0', '0', '1', 0};
    public static final byte[] profileApi26 = {'0', '0', '5', 0};
    public static final byte[] profileApi27 = {'0', '0', '9', 0};
    public static final byte[] profileApi28 = {'0', '1', '0', 0};
    public static final byte[] profileApi31 = {'0', '1', '5', 0};
    public static final ProfileCommand command = new ProfileCommand();

    public static void install(Context context, BaseController callback, ProfileCommand command, boolean force) {
    }
}
