// Stand-in for Play services' GoogleApiAvailability check. It asks the package manager whether
// Google Play services is installed in at least the required version: 0 when it is, 1 when it is
// missing (as on this machine and under Robolectric), 2 when it is too old.
package app.services.availability;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class ServiceAvailability {
    public static int checkAvailability(Context context, int requiredVersion) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException missing) {
            return 1;
        }
        return info.versionCode < requiredVersion ? 2 : 0;
    }
}
