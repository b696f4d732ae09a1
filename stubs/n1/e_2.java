// Stand-in for Firebase Installations' FirebaseInstallationsException.
package n1;

public final class e_2 extends Exception {
}
