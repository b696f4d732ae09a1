// Stand-in for Play services' Google sign-in button (shrunk name). Sign-in itself is not rebuilt:
// this is a plain button with a word on it that hands its clicks on as clicks on itself.
package p0;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public final class h_2 extends FrameLayout implements View.OnClickListener {
    public int b_2;
    public int c;
    public View.OnClickListener e;
    public Button button;

    public h_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds the inner button for a size (0 standard, 1 wide, 2 icon only) and a colour scheme
     * (0 dark, 1 light, 2 auto).
     */
    public final void a(int size, int colorScheme) {
        this.b_2 = size;
        this.c = colorScheme;
        if (this.button != null) {
            removeView(this.button);
        }
        this.button = new Button(getContext());
        this.button.setText(size == 2 ? "G" : "Sign in with Google");
        boolean light = colorScheme == 1;
        this.button.setBackgroundColor(light ? Color.WHITE : Color.rgb(66, 133, 244));
        this.button.setTextColor(light ? Color.DKGRAY : Color.WHITE);
        addView(this.button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.button.setOnClickListener(this);
    }

    public final void setSize(int size) {
        a(size, this.c);
    }

    public final void setColorScheme(int colorScheme) {
        a(this.b_2, colorScheme);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.e = listener;
        if (this.button != null) {
            this.button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (this.e != null && view == this.button) {
            this.e.onClick(this);
        }
    }
}
