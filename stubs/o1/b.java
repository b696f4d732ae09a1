// Stand-in for Firebase Installations' PersistedInstallationEntry: installation id (a) and
// registration status (b_2).
package o1;

public final class b {
    public String a;
    public int b_2;
}
