/*
 * Text field that can show an error state as a red one-pixel border and that keeps its own list of
 * every TextWatcher it is given. The constructor sets a fixed-height frame, theme colours,
 * typeface and padding, then calls updateStyle. updateStyle rebuilds the background from the
 * enabled flag and the erroneous flag, and setEnabled and setErroneous both call it again. The
 * kept watcher list lets setInputType and setSingleLine detach all listeners around the underlying
 * change and reattach them afterwards.
 */
package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.EditText;

import java.util.ArrayList;

import app.ui.theme.ThemeResources;

public final class ErrorEditText extends EditText {

    /**
     * Set it through setErroneous so the border is redrawn; writing the field directly leaves the
     * old border until updateStyle next runs.
     */
    public boolean erroneous;

    /**
     * Mirrors the listeners registered through addTextChangedListener, in the same order; it must
     * exist before any call to setInputType, which copies it.
     */
    public ArrayList<TextWatcher> watchers = null;

    public ErrorEditText(Context context) {
        super(context);
        // Created before the setInputType call below, which iterates this list.
        watchers = new ArrayList<>();
        setLayoutParams(new FrameParams(0, 0, 0, ThemeResources.dpToPx((int) (ThemeResources.sizeScale * 36))));
        setBackgroundColor(ThemeResources.colorDarkAlpha50);
        setTextColor(ThemeResources.colorWhite);
        setTypeface(ThemeResources.regularTypeface);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeResources.scaledTextSizeA);
        setPadding(ThemeResources.spacing8, 0, ThemeResources.spacing8, 0);
        setInputType(InputType.TYPE_CLASS_TEXT);
        updateStyle();
    }

    public final void updateStyle() {
        // Disabled fields are drawn at 30% opacity.
        setAlpha(isEnabled() ? 1f : .3f);

        Drawable d;
        // A new drawable is built on each call; the stroke is transparent when there is no error,
        // so the border width stays the same in both states.
        d = new GradientDrawable();
        ((GradientDrawable) d).setCornerRadius(0);
        ((GradientDrawable) d).setColor(ThemeResources.colorDarkAlpha50);
        ((GradientDrawable) d).setStroke(ThemeResources.dpToPx(1), erroneous ? ThemeResources.colorRed : Color.TRANSPARENT);
        setBackgroundDrawable(d);
    }

    @Override
    public final void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        // Kept in step with the framework's own listener list so setInputType and setSingleLine
        // can re-register the same watchers.
        watchers.add(watcher);
    }

    @Override
    public final void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        watchers.remove(watcher);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateStyle();
    }

    public void setErroneous(boolean erroneous) {
        this.erroneous = erroneous;
        updateStyle();
    }

    /*
     * Detaches the text watchers while the input type changes and keeps
     * the current typeface, then attaches the watchers again.
     */
    @Override
    public void setInputType(int type) {
        // Copied because removeTextChangedListener removes entries from watchers during the loop;
        // iterating watchers directly would throw a ConcurrentModificationException.
        ArrayList<TextWatcher> old = new ArrayList<>(watchers);

        for (TextWatcher watcher : old) {
            removeTextChangedListener(watcher);
        }
        // super.setInputType can replace the typeface, for example with monospace for password
        // types, so the current one is saved and restored.
        Typeface oldTf = getTypeface();
        super.setInputType(type);
        setTypeface(oldTf);
        for (TextWatcher watcher : old) {
            addTextChangedListener(watcher);
        }
    }

    /*
     * Detaches the text watchers while single-line mode changes,
     * then attaches them again.
     */
    @Override
    public void setSingleLine(boolean value) {
        // Same copy, detach and reattach pattern as setInputType.
        ArrayList<TextWatcher> old = new ArrayList<>(watchers);

        for (TextWatcher watcher : old) {
            removeTextChangedListener(watcher);
        }
        super.setSingleLine(value);
        for (TextWatcher watcher : old) {
            addTextChangedListener(watcher);
        }
    }
}
