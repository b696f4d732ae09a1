/*
 * Positions views by absolute frames, using FrameParams margins as the origin in the parent, and
 * supplies static helpers that build, measure, place, fade and slide child views and convert
 * points up the view tree. An instance receives its frame in the constructor and then runs the
 * subclass hooks. After that, setFrame is the path for frame changes made through this class, and
 * a size change there calls relayout and notifies the listener. Buttons and badges are described
 * by a ViewSpec and built by buildBadge, which attaches each one to the spec's parent before
 * sizing it per ShapeKind; layoutBadges flows them into rows. Buttons made through addBadge report
 * clicks to onClick, which hands them to onViewClick.
 */
package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.Action;
import app.core.ImageSize;
import app.dialog.MainNavigationView;
import app.fitness.codes.WorkoutCodes;
import app.util.Strings;
import app.ui.theme.ThemeResources;

import de.belrilia.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * FrameLayout placed by an absolute FrameParams frame. Subclasses customize through the hooks the
 * constructor calls in order: onData, onBind, initListeners, onCreated, relayout.
 */
public class FramedView extends FrameLayout implements View.OnClickListener {
    public static final int DEFAULT = 0;
    /**
     * Stays false until the constructor has run every hook, so setFrame fires no relayout or
     * listener during construction.
     */
    public final boolean notifyResize;
    /**
     * isLoaded, isSelected and isVisible are plain flags. markLoaded and unload set isLoaded, show
     * and setHidden set isVisible, and resetState sets isSelected; none of them touches the View's
     * own visibility.
     */
    public boolean isLoaded;
    public boolean isSelected;
    public boolean isVisible;
    /**
     * Told through onContentChanged each time setFrame changes the size after construction.
     */
    public Listener listener;

    /**
     * Returns the parent when it is a ViewGroup, else null.
     */
    private ViewGroup getParentView() {
        ViewGroup viewGroup;
        if (getParent() != null && (getParent() instanceof ViewGroup)) {
            viewGroup = (ViewGroup) getParent();
        }
        else {
            viewGroup = null;
        }
        return viewGroup;
    }

    /**
     * z adds a strip along the top edge, z2 one along the bottom edge, each cornerRadiusG0 tall and
     * as wide as framedView. framedView must already have its layout parameters set.
     */
    public static void addDividers(Context context, FramedView framedView, boolean z, boolean z2) {
        if (framedView instanceof ViewGroup) {
            if (z) {
                FramedView framedView2 = new FramedView(context);
                framedView.addView(framedView2);
                // Each strip is itself a FramedView, added first and then given its frame relative
                // to framedView's top left corner.
                framedView2.setFrameBounds(0, 0, framedView.getLayoutParams().width, ThemeResources.cornerRadiusG0);
                framedView2.setBackgroundColor(ThemeResources.colorBlackAlpha25);
            }
            if (z2) {
                FramedView framedView3 = new FramedView(context);
                framedView.addView(framedView3);
                // The strip ends at framedView's bottom edge: height 60 and cornerRadiusG0 2 give
                // y 58.
                framedView3.setFrameBounds(0, framedView.getLayoutParams().height - ThemeResources.cornerRadiusG0, framedView.getLayoutParams().width, ThemeResources.cornerRadiusG0);
                framedView3.setBackgroundColor(ThemeResources.colorBlackAlpha25);
            }
        }
    }

    /**
     * Fades in the views of arrayList, slides those of arrayList2 by a height difference, and
     * returns that difference in pixels. Views not yet visible become visible at alpha 0. The view
     * getFromEnd returns for 1 must be a FramedView and is set to GONE. Each view that is not
     * fully opaque then fades to 1 over 500 ms, the first after 100 ms and each next one 50 ms
     * later: 100, 150, 200.
     */
    public static int animateIn(ArrayList<View> arrayList, ArrayList<View> arrayList2) {
        ArrayList<View> arrayList3 = arrayList;

        Iterator<View> it = arrayList3.iterator();
        while (it.hasNext()) {
            View next = it.next();
            if (next.getVisibility() != View.VISIBLE) {
                next.setVisibility(View.VISIBLE);
                next.setAlpha(0.0f);
            }
        }

        FramedView framedView = (FramedView) WorkoutCodes.getFromEnd(1, arrayList3);
        framedView.setVisibility(View.GONE);

        Iterator<View> it2 = arrayList3.iterator();
        long j = 100;
        while (it2.hasNext()) {
            View next2 = it2.next();
            if (next2.getAlpha() != 1.0f) {
                next2.animate().setDuration(500).setStartDelay(j).setInterpolator(new DecelerateInterpolator()).alpha(1.0f).start();
                j += 50;
            }
        }

        // The shift is the bottom of the view getFromEnd returns for 2 minus that of the hidden
        // view, both read as frames in their parents; a negative value moves arrayList2 up.
        int bottom = ((FramedView) WorkoutCodes.getFromEnd(2, arrayList)).getFrame().bottom() - framedView.getFrame().bottom();

        Iterator<View> it3 = arrayList2.iterator();
        while (it3.hasNext()) {
            View next3 = it3.next();
            // Each view gets a 500 ms BoundsAnimation to its current frame moved down by the
            // shift.
            BoundsAnimation boundsAnimation = new BoundsAnimation(next3, FrameParams.frameOf(next3).offset(0, bottom));
            boundsAnimation.setDuration(500);
            boundsAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            next3.setAnimation(boundsAnimation);
        }

        return bottom;
    }

    /**
     * Collects direct children only, in child order; a view that is no ViewGroup gives an empty
     * list.
     */
    public static ArrayList<View> visibleChildren(View view) {
        ArrayList<View> arrayList = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt.getVisibility() == View.VISIBLE) {
                    arrayList.add(childAt);
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns the first candidate in array order whose own bounds, grown by spacing8 on every side,
     * contain the point, or null. Null candidates are skipped.
     */
    public static View findViewAt(View view, Point2 point2, View[] viewArr) {
        int spacing = ThemeResources.spacing8;
        for (View view3 : viewArr) {
            if (view3 != null) {
                int i = point2.x;
                int i2 = point2.y;
                // With no root, the point is used as given, that is, as already in the candidate's
                // own coordinates.
                if (view != null) {
                    // translate the point into the candidate's coordinates, up to the given root
                    for (View view2 = view3; view != view2 && view2.getParent() instanceof View; view2 = (View) view2.getParent()) {
                        FrameParams frameOf = FrameParams.frameOf(view2);
                        i -= frameOf.leftMargin;
                        i2 -= frameOf.topMargin;
                    }
                }
                // fromView puts the origin at 0,0, so the test runs in the candidate's coordinates
                // and includes the edges: width 40 and spacing8 of 8 accept x from -8 to 48.
                FrameParams inset = FrameParams.fromView(view3).inset(-spacing, -spacing);
                if (i >= inset.leftMargin && i <= inset.right() && i2 >= inset.topMargin && i2 <= inset.bottom()) {
                    return view3;
                }
            }
        }
        return null;
    }

    /**
     * Integer.MIN_VALUE is the AT_MOST mode and 0 is UNSPECIFIED, so a positive i caps the width
     * at i and zero or less leaves it free. Height is never bounded. Returns the measured size.
     */
    public static ImageSize measureSize(View view, int i) {
        view.measure(View.MeasureSpec.makeMeasureSpec(i, i > 0 ? Integer.MIN_VALUE : 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        return new ImageSize(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Does nothing for a null view or for one whose parent is no ViewGroup.
     */
    public static void detachFromParent(View view) {
        if (view == null) {
            return;
        }
        if (!(view.getParent() instanceof ViewGroup)) {
            return;
        }
        ((ViewGroup) view.getParent()).removeView(view);
    }

    /**
     * Moves the view behind all its siblings and keeps their order. bringChildToFront moves a
     * child to the end, so the slot being read refills each step: children A, V, B, C become V, A,
     * B, C after as many steps as there are children.
     */
    public static void bringSiblingsToFront(View view) {
        if (view == null || view.getParent() == null) {
            return;
        }
        if (!(view.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        // once the view itself is reached, the next sibling is read from behind it
        int index = 0;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(index);
            if (childAt == view) {
                index = 1;
            }
            else {
                viewGroup.bringChildToFront(childAt);
            }
        }
    }

    /**
     * Adds up, for the view and each ancestor below view2, its margins and top padding. A
     * ScrollView's vertical scroll is subtracted, and a child of a ListView adds its window offset
     * within the list. view2 itself contributes nothing; with no view2, the stop view comes from
     * MainNavigationView.fromContext, and if the stop is never met the walk runs to the root.
     * Point 5,5 in a plain view with margins 10,20 and no padding, stopped at its parent, gives
     * 15,25. Horizontal padding and horizontal scroll are not counted.
     */
    public static Point2 toWindowPoint(Context context, Point2 point2, View view, View view2) {
        if (point2 == null) {
            return null;
        }
        if (view2 == null) {
            view2 = MainNavigationView.fromContext(context);
        }
        // Works on a copy, so the caller's point is left as it was.
        Point2 point23 = new Point2(point2.x, point2.y);
        View view3 = view;
        while (view3 != null && view3 != view2) {
            if (view3 instanceof ScrollView) {
                point23.y -= view3.getScrollY();
            }
            else if (view3.getParent() instanceof ListView) {
                int[] iArr = new int[2];
                view3.getLocationInWindow(iArr);
                int[] iArr2 = new int[2];
                ((ListView)view3.getParent()).getLocationInWindow(iArr2);
                point23.x += iArr[0] - iArr2[0];
                point23.y += iArr[1] - iArr2[1];
            }
            if (view3.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view3.getLayoutParams();
                point23.x += marginLayoutParams.leftMargin;
                point23.y += marginLayoutParams.topMargin;
            }
            point23.y += view3.getPaddingTop();
            if (view3.getParent() instanceof View) {
                view3 = (View) view3.getParent();
            }
            else {
                view3 = null;
            }
        }
        return point23;
    }

    /**
     * Converts the origin with toWindowPoint and keeps the size; a null frame gives null.
     */
    public static FrameParams toWindowFrame(Context context, FrameParams frameParams, View view, View view2) {
        if (frameParams == null) {
            return null;
        }
        FrameParams frameParams2 = null;
        Point2 windowPoint = toWindowPoint(context, new Point2(frameParams.leftMargin, frameParams.topMargin), view, view2);
        if (windowPoint != null) {
            frameParams2 = new FrameParams(windowPoint, frameParams.toSize());
        }
        return frameParams2;
    }

    /**
     * The resource must be a bitmap drawable, or the cast fails. The image sits at 0,0 at its
     * intrinsic size and is left unattached when viewGroup is null.
     */
    public static ImageView addImage(Context context, ViewGroup viewGroup, int i) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(i);
        ImageView imageView = new ImageView(context);
        if (viewGroup != null) {
            viewGroup.addView(imageView);
        }
        imageView.setLayoutParams(new FrameParams(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight()));
        imageView.setImageDrawable(bitmapDrawable);
        return imageView;
    }

    /**
     * Missing settings are written into textParams itself, so the caller's object keeps these
     * defaults afterwards; an unset color gives red.
     */
    public static TextView addText(Context context, ViewGroup viewGroup, TextParams textParams) {
        textParams.resolveAliases();
        if (textParams.frame == null) {
            textParams.frame = FrameParams.empty();
        }
        if (textParams.horizontalMargin == null) {
            textParams.horizontalMargin = 0;
        }
        if (textParams.top == null) {
            textParams.top = 0;
        }
        if (textParams.typeface == null) {
            textParams.typeface = ThemeResources.regularTypeface;
        }
        if (textParams.textSize == null) {
            textParams.textSize = ThemeResources.textSize14;
        }
        if (textParams.gravity == null) {
            textParams.gravity = Gravity.LEFT;
        }
        if (textParams.textColor == null) {
            textParams.textColor = Color.RED;
        }
        // A copy, so the later steps leave textParams.frame unchanged.
        FrameParams frameParams = new FrameParams(textParams.frame);
        // A zero width takes the parent's width. horizontalMargin is then taken off both sides:
        // parent 400 and horizontalMargin 16 give left 16 and width 368.
        if (frameParams.width == 0) {
            frameParams.width = viewGroup != null ? viewGroup.getLayoutParams().width : 0;
        }
        // Replaces the top of frame, while horizontalMargin is added to the left.
        frameParams.topMargin = textParams.top;
        frameParams.leftMargin += textParams.horizontalMargin;
        frameParams.width -= textParams.horizontalMargin * 2;
        // When the margins use up the whole width, such as parent 20 and horizontalMargin 16
        // giving -12, the full parent width is used instead.
        if (frameParams.width < 0) {
            frameParams.width = viewGroup != null ? viewGroup.getLayoutParams().width : 0;
        }
        TextView textView = new TextView(context);
        if (viewGroup != null) {
            viewGroup.addView(textView);
        }
        textView.setTypeface(textParams.typeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textParams.textSize);
        textView.setGravity(textParams.gravity);
        textView.setTextColor(textParams.textColor);
        textView.setClickable(false);
        // Literal backslash-n pairs in the text become line breaks.
        if (textParams.text != null) {
            textView.setText(textParams.text.replace("\\n", "\n"));
        }
        // The width so far only caps the measurement: the final width and height are the text's
        // measured ones. A zero width measures without a cap.
        ImageSize measureSize = measureSize(textView, frameParams.width);
        frameParams.width = measureSize.width;
        frameParams.height = measureSize.height;
        // Centered text goes in the middle of the parent's width, overriding horizontalMargin.
        if (textParams.gravity == Gravity.CENTER && viewGroup != null) {
            // Parent 400 and text 100 wide give left 150.
            frameParams.leftMargin = (FrameParams.fromView(viewGroup).width - frameParams.width) / 2;
        }
        textView.setLayoutParams(frameParams);
        return textView;
    }

    /**
     * Lays out one badge per string in rows inside viewGroup, starting at y i with background
     * color i2, and returns every badge it makes, including any expand badge. Rows start at the
     * padding num2, or at defaultPadding when num2 is null. When num is at least 2 and there are
     * more rows than num, rows from num on are hidden and an expand badge takes the place of the
     * last fitting badges in row num.
     */
    public final ArrayList<View> layoutBadges(ViewGroup viewGroup, ArrayList<String> arrayList, int i, int i2, Integer num, Integer num2) {
        ArrayList returnList = new ArrayList();
        ArrayList<List<ButtonView>> arrayList2 = new ArrayList<>();
        arrayList2.add(new ArrayList());
        // An empty list returns an empty list.
        if (arrayList.size() > 0) {
            int defaultPadding = num2 != null ? num2 : defaultPadding();
            int i3 = defaultPadding;
            int nextY = i;

            ButtonView nextBadge;

            Iterator<String> it = arrayList.iterator();
            while (it.hasNext()) {
                nextBadge = createButton(viewGroup, ShapeKind.badge, null);
                returnList.add(nextBadge);
                nextBadge.setTitle(it.next());
                nextBadge.setBackgroundColor(i2);
                // A badge wraps when it would pass the right padding, but never as the first badge
                // in a row: padding 16, parent 300, cursor 250 and badge width 50 wrap, since 300
                // is over 284.
                if (i3 > defaultPadding && nextBadge.getFrame().width + i3 > viewGroup.getLayoutParams().width - defaultPadding) {
                    i3 = defaultPadding;
                    // Rows step down by badge height plus half the spacing8; within a row, badges
                    // are half the spacing8 apart.
                    nextY = nextY + nextBadge.getLayoutParams().height + (ThemeResources.spacing8 / 2);
                    arrayList2.add(new ArrayList());
                }
                // getBounds has its origin at 0,0, so the offset places the badge at the cursor.
                nextBadge.setFrame(nextBadge.getBounds().offset(i3, nextY));
                arrayList2.get(arrayList2.size() - 1).add(nextBadge);
                i3 = nextBadge.getFrame().right() + (ThemeResources.spacing8 / 2);
            }
            if (num != null && num >= 2 && arrayList2.size() > num) {
                for (int i4 = num; i4 < arrayList2.size(); i4++) {
                    for (ButtonView buttonView2 : arrayList2.get(i4)) {
                        buttonView2.setVisibility(View.GONE);
                    }
                }
                // The 9 in this first title is replaced once a place for the badge is found.
                nextBadge = createButton(viewGroup, ShapeKind.badge, null);
                returnList.add(nextBadge);
                nextBadge.setTitle(String.format(Locale.getDefault(), Strings.get(R.string.badges_expand), 9));
                nextBadge.setBackgroundColor(i2);
                // Walks back from the last badge of row num, trying the expand badge at each
                // badge's origin until its right edge falls inside the padding.
                List<ButtonView> list = arrayList2.get(num - 1);
                int size = list.size() - 1;
                while (true) {
                    // If no position fits, the loop ends with the expand badge at the row's first
                    // badge and its title still formatted with 9.
                    if (size < 0) {
                        break;
                    }
                    FramedView buttonView3 = list.get(size);
                    nextBadge.setFrame(nextBadge.getBounds().offset(buttonView3.getFrame().leftMargin, buttonView3.getFrame().topMargin));
                    if (nextBadge.getFrame().right() < viewGroup.getLayoutParams().width - defaultPadding) {
                        // The badge it covers and every later one in that row are hidden; the
                        // title then counts all badges in the result that are not visible, capped
                        // at 9.
                        while (size < list.size()) {
                            list.get(size).setVisibility(View.GONE);
                            size++;
                        }
                        int i5 = 0;
                        Iterator<View> it2 = returnList.iterator();
                        while (it2.hasNext()) {
                            if (it2.next().getVisibility() != View.VISIBLE) {
                                i5++;
                            }
                        }
                        nextBadge.setTitle(String.format(Locale.getDefault(), Strings.get(R.string.badges_expand), Integer.valueOf(Math.min(9, i5))));
                        return returnList;
                    }
                    else {
                        size--;
                    }
                }
            }
        }
        return returnList;
    }

    /**
     * buildBadge adds the badge to the spec's parent, so without one the badge is built inside
     * this view, sized against it where the shape uses the parent, then detached, and the spec's
     * parent is set back to null. The result reports clicks to this view, which forwards them to
     * onViewClick.
     */
    public final ButtonView addBadge(ViewSpec viewSpec) {
        boolean z = true;
        ButtonView buildBadge;
        if (viewSpec.parent == null) {
            viewSpec.parent = this;
        }
        else {
            z = false;
        }
        buildBadge = buildBadge(getContext(), viewSpec);
        buildBadge.setOnClickListener(this);
        if (z) {
            viewSpec.parent = null;
            detachFromParent(buildBadge);
        }
        return buildBadge;
    }

    /**
     * Static variant that sets no click listener; viewGroup must not be null, and num is a string
     * resource id resolved through Strings.get.
     */
    public static ButtonView createBadge(Context context, ViewGroup viewGroup, ShapeKind shapeKind, Integer num) {
        ViewSpec viewSpec = new ViewSpec();
        viewSpec.parent = viewGroup;
        viewSpec.shape = shapeKind;
        viewSpec.strokeColor = null;
        viewSpec.text = num != null ? Strings.get(num) : null;
        return buildBadge(context, viewSpec);
    }

    /**
     * Adds the button to the spec's parent before sizing it, so the parent must be set. Case 0
     * fills the parent's size at 0,0; case 2 centers the button on the parent's width and keeps
     * its y.
     */
    public static ButtonView buildBadge(Context context, ViewSpec viewSpec) {
        viewSpec.resolveAliases();
        ButtonView buttonView = new ButtonView(context, null, viewSpec);
        viewSpec.parent.addView(buttonView);
        // cases follow the declaration order of ShapeKind
        switch (viewSpec.shape.ordinal()) {
            case 0:
                buttonView.setLayoutParams(viewSpec.parent != null ? FrameParams.fromView(viewSpec.parent) : new FrameLayout.LayoutParams(-1, -1));
                break;
            case 1:
                buttonView.setImage(viewSpec.strokeColor);
                break;
            case 2:
                buttonView.setTitle(viewSpec.text);
                if (viewSpec.strokeColor != null) {
                    buttonView.setImage(viewSpec.strokeColor);
                }
                buttonView.moveCenter(FrameParams.fromView(viewSpec.parent).centerX(), buttonView.getCenter().y);
                break;
            case 3:
            case 4:
            case 5:
            case 8:
            case 10:
                buttonView.setTitle(viewSpec.text);
                break;
            case 6:
                if (viewSpec.strokeColor != null) {
                    buttonView.setImage(viewSpec.strokeColor);
                }
                buttonView.setTitle(viewSpec.text);
                break;
            case 7:
                buttonView.setTitle(viewSpec.text);
                break;
            default:
                break;
        }
        return buttonView;
    }

    /**
     * Fills only parent, shape and text and goes through addBadge, so a null viewGroup yields an
     * unattached button.
     */
    public final ButtonView createButton(ViewGroup viewGroup, ShapeKind shapeKind, Integer num) {
        ViewSpec viewSpec = new ViewSpec();
        viewSpec.parent = viewGroup;
        viewSpec.shape = shapeKind;
        viewSpec.strokeColor = null;
        viewSpec.text = num != null ? Strings.get(num) : null;
        return addBadge(viewSpec);
    }

    public final TextView addTextView(ViewGroup viewGroup, TextParams textParams) {
        return addText(getContext(), viewGroup, textParams);
    }

    public final ButtonView addButton(ViewGroup viewGroup, ShapeKind shapeKind, Integer num) {
        return createButton(viewGroup, shapeKind, num);
    }

    /**
     * Other names the screens call addBadge by: the button that the spec describes, left
     * unattached when the spec names no parent.
     */
    public final ButtonView createButton(ViewSpec viewSpec) {
        return addBadge(viewSpec);
    }

    public final ButtonView addButton(ViewSpec viewSpec) {
        return addBadge(viewSpec);
    }

    /**
     * Outside tabbed views, when the width beyond both side margins exceeds maxContentWidth, padding
     * centers an icon-wide column: width 400 and maxContentWidth 48 give 176. Otherwise it is spacing16.
     */
    public final int defaultPadding() {
        int itemSpacing = ThemeResources.spacing16;
        return !isTabbed() && (this.getBounds()).width - itemSpacing * 2 > ThemeResources.maxContentWidth ? ((this.getBounds()).width - ThemeResources.maxContentWidth) / 2 : itemSpacing;
    }

    /**
     * No frame and no data: the view starts with an empty zero frame.
     */
    public FramedView(Context context) {
        this(context, null, null);
    }

    /**
     * notifyResize is still false while setFrame runs here, so the first frame fires neither
     * relayout nor the listener; relayout runs once at the end instead. The hooks run before a
     * subclass's own field initializers.
     */
    public FramedView(Context context, FrameParams frameParams, Object data) {
        super(context);
        setFrame(frameParams != null ? frameParams : FrameParams.empty());
        onData(data);
        onBind();
        initListeners();
        onCreated();
        this.notifyResize = true;
        relayout();
    }

    /**
     * True only when this view is visible and some direct FramedView child is loaded and also
     * passes the same check.
     */
    public boolean hasLoadedVisibleChild() {
        if (getIsVisible()) {
            for (int i = 0; i < getChildCount(); i++) {
                View childAt = getChildAt(i);
                if (childAt instanceof FramedView) {
                    FramedView framedView = (FramedView) childAt;
                    if (framedView.getIsLoaded() && framedView.hasLoadedVisibleChild()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Base versions answer false; isTabbed decides whether defaultPadding may center content.
     */
    public boolean isScrollable() {
        return false;
    }

    public boolean isTabbed() {
        return false;
    }

    public void onHeightChanged(int i) {
    }

    public void onWidthChanged(int i) {
    }

    /**
     * The base hook is empty; the constructor calls it once at the end, and setFrame calls it on
     * each later size change.
     */
    public void relayout() {
    }

    /**
     * Walks depth-first, parents before children, adding every FramedView in the subtree of view
     * except this one.
     */
    public final void collectChildViews(View view, ArrayList<FramedView> arrayList) {
        if (!(view == this || !(FramedView.class.isInstance(view)))) {
            arrayList.add(FramedView.class.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                collectChildViews(viewGroup.getChildAt(i), arrayList);
            }
        }
    }

    /**
     * Returns the index as a boxed value, or null when view is not a direct child.
     */
    public final Integer indexOfChild2(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == view) {
                return Integer.valueOf(i);
            }
        }
        return null;
    }

    public void setHidden() {
        this.isVisible = false;
    }

    public void onData(Object obj) {
    }

    public void onBind() {
    }

    /**
     * Sets the flag first so that onUpdate sees the view as loaded.
     */
    public void markLoaded() {
        this.isLoaded = true;
        onUpdate();
    }

    /**
     * Subclasses that override this without calling super lose child clipping and the
     * ClickHandler.
     */
    public void initListeners() {
        setClipChildren(true);
        setOnClickListener(new ClickHandler());
    }

    public void onCreated() {
    }

    /**
     * Does nothing while the view is detached.
     */
    @Override
    public final void bringToFront() {
        if (this.getParent() != null) {
            getParent().bringChildToFront(this);
        }
    }

    /**
     * Keeps the size: a 40 by 20 view centered at 100,50 gets origin 80,40. Since the size is
     * unchanged, setFrame runs no relayout.
     */
    public final void moveCenter(int i, int i2) {
        FrameParams frameOf = FrameParams.frameOf(this);
        setFrameBounds(i - (frameOf.width / 2), i2 - (frameOf.height / 2), frameOf.width, frameOf.height);
    }

    /**
     * Every frame change made here ends in setFrame.
     */
    public final void setFrameBounds(int i, int i2, int i3, int i4) {
        setFrame(new FrameParams(i, i2, i3, i4));
    }

    public void show() {
        this.isVisible = true;
    }

    public void unload() {
        this.isLoaded = false;
    }

    /**
     * Called when the view is taken down for good; subclasses drop what they hold.
     */
    public void resetState() {
        // The base version only sets isSelected to true.
        this.isSelected = true;
    }

    /**
     * Returns the size only, with the origin at 0,0; getFrame gives the position in the parent.
     */
    public FrameParams getBounds() {
        return FrameParams.fromView(this);
    }

    public Point2 getCenter() {
        return getFrame().center();
    }

    public FrameParams getFrame() {
        return FrameParams.frameOf(this);
    }

    public boolean getIsLoaded() {
        return this.isLoaded;
    }

    public boolean getIsVisible() {
        return this.isVisible;
    }

    public void onUpdate() {
    }

    /**
     * The base versions of onResult and onScroll2 just refresh through onUpdate.
     */
    public void onResult(Action action) {
        onUpdate();
    }

    /**
     * Clicks arrive here from every view that has this as its listener, such as buttons from
     * addBadge.
     */
    @Override
    public final void onClick(View view) {
        this.onViewClick(view);
    }

    public void onScroll2(int i) {
        onUpdate();
    }

    /**
     * Other names the screens call moveCenter by.
     */
    public final void setCenter(int i, int i2) {
        moveCenter(i, i2);
    }

    public void setCenter(Point2 point2) {
        moveCenter(point2.x, point2.y);
    }

    /**
     * Only a size change calls relayout and the listener; a pure move does not. The frame size
     * also becomes the view's minimum size.
     */
    public void setFrame(FrameParams frameParams) {
        // The old size is read before the new parameters replace it; a view with no parameters yet
        // reads as 0 by 0. Going from 100 by 50 to 100 by 60 calls relayout, while a move that
        // stays 100 by 50 does not.
        ImageSize size = FrameParams.fromView(this).toSize();
        setLayoutParams(frameParams);
        setMinimumHeight(frameParams.height);
        setMinimumWidth(frameParams.width);
        if (this.notifyResize && (size.width != frameParams.width || size.height != frameParams.height)) {
            relayout();
            Listener listener2 = this.listener;
            if (listener2 != null) {
                listener2.onContentChanged(this);
            }
        }
    }

    public void setListener(Listener listener2) {
        this.listener = listener2;
    }

    public void onViewClick(View view) {
    }

    /**
     * Shows the text in a tutorial bubble pointing at the view.
     */
    public static void showInfos(Object text, View view) {
        // text must be a String, since it is cast.
        BarState barState = new BarState();
        barState.name = (String) text;
        barState.view = view;
        new TutorialOverlay(view.getContext(), null, barState).show();
    }

    /**
     * A null action is ignored; otherwise obj is passed on with false.
     */
    public static void notifyCallback(Action action, Object obj) {
        if (action != null) {
            action.perform(obj, false);
        }
    }
}
