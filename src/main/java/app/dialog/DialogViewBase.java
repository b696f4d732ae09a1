/*
 * Base for dialog-area views bound to the shared AppState: onData casts the supplied data to the
 * model, and resetState drops that reference before the framed-view reset.
 */
package app.dialog;

import app.database.AppState;
import app.widget.FrameParams;
import app.widget.FramedView;

import android.content.Context;

public abstract class DialogViewBase extends FramedView {

    public AppState model;

    @Override
    public void onData(Object data) {
        model = (AppState) data;
    }

    @Override
    public void resetState() {
        model = null;
        super.resetState();
    }

    public DialogViewBase(Context context, FrameParams bounds, Object data) {
        super(context, bounds, data);
    }
}
