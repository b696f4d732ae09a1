// Stand-in for Play In-App Review's ReviewManager. The review dialog is a Play Store service this
// project does not rebuild, so no Play Store connection is ever made (connector stays null) and a
// review request fails as on a device without the Play Store.
package app.inappreview;

import android.content.Context;

import app.services.PlayLogger;
import app.services.ServiceConnector;

public final class InAppReviewManager {
    public static final PlayLogger logger = new PlayLogger("ReviewService");

    public final String name;
    public final ServiceConnector connector;

    public InAppReviewManager(Context context) {
        this.name = context.getPackageName();
        this.connector = null;
    }
}
