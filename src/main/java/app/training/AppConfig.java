package app.training;

import app.model.Version;
import app.services.ServiceStatus;
import app.services.availability.ServiceAvailability;

import android.content.Context;

import java.io.File;

public abstract class AppConfig
{
    public static final Version VERSION = Version.parse("3.1");

    public static int platform;
    public static int formFactor;

    /**
     * These are mutable statics, and isTest also shortens TrainingTypes.cacheDuration.
     */
    public static boolean isDebug = false;
    public static boolean isTest = false;
    public static BuildVariant buildVariant = BuildVariant.live;
    /**
     * The backend's base address, e.g. http://127.0.0.1:8080 for a server on this machine. Null
     * keeps the live or stage host that buildVariant selects. Read at start from the system
     * property or environment variable BACKEND_URL.
     */
    public static String serverUrl = System.getProperty("BACKEND_URL", System.getenv("BACKEND_URL"));

    /**
     * The store the app is published in, as BaseHandler.getStoreUrl takes it: 2 is Google Play.
     */
    public static int storeIdentifier = 2;

    public static File filesDir, cacheDir, externalDir;

    /**
     * Null until the first check, then it holds the result for the rest of the process.
     */
    public static Boolean playServicesAvailable;

    /**
     * The check runs once, and a status of zero from checkAvailability counts as available.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        if (playServicesAvailable == null)
            playServicesAvailable = ServiceAvailability.checkAvailability(context, ServiceStatus.requiredVersion) == 0;

        return playServicesAvailable;
    }
}
