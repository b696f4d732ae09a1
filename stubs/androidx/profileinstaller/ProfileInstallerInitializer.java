// Stand-in for androidx.profileinstaller's initializer (not on the class path). The app declares no
// startup initializer, so none is built.
package androidx.profileinstaller;

public final class ProfileInstallerInitializer {
}
