// Stand-in for androidx.profileinstaller's DexProfileData, one dex file of a profile.
package app.loader;

public final class FileEntry {
}
