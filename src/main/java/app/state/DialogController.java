package app.state;

import android.content.Context;

import app.api.BaseHandler;
import app.api.MainController;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.widget.TutorialOverlay;
import de.belrilia.android.valueObjects.DialogBase;
import de.belrilia.android.valueObjects.DialogHelp;
import de.belrilia.android.valueObjects.DialogText;

/**
 * Lets the dialogs that no other handler owns be closed: text, input, files and help dialogs
 * pass the flag through, others report false. The update dialog closes only through its own
 * buttons (RequestDispatcher), so a required update can't be dismissed.
 */
public final class DialogController extends BaseHandler {

    public DialogController(MainController controller, AppState appModel, DatabaseHelper database, Context context) {
        super(controller, appModel, database, context);
    }

    @Override
    public boolean handleDialog(DialogBase dialog, boolean allowClose) {
        // Input and files dialogs are text dialogs too.
        if (dialog instanceof DialogText || dialog instanceof DialogHelp) {
            // A closing help dialog takes its tip down as the tip's X does; its confirm, which
            // would show the next tip, goes with the dialog.
            if (!allowClose && dialog instanceof DialogHelp) {
                release(((DialogHelp) dialog).onConfirm);
                TutorialOverlay.hideActive(true);
            }
            return allowClose;
        }
        return false;
    }
}
