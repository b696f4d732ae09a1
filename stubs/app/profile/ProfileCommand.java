// Stand-in for androidx.profileinstaller's install diagnostics callback. Nothing in the app installs
// a profile.
package app.profile;

public final class ProfileCommand {
}
