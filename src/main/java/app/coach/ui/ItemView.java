/*
 * Draws one feed cell in one of three fixed layouts: a component preview with a row of progress
 * dots, a notification line with preview, texts, icon and a "new" badge, or a row of pin images
 * with labels and lock icons. The six Object view fields change meaning per mode. In modes 0 and 1
 * they hold single views. In mode 2 they are paired lists, where one list holds the views attached
 * for the current row and its partner holds detached views kept for reuse. onData and
 * initListeners create the views, onContainerChanged lays them out from the current container, and
 * dispatchTouchEvent and onViewClick turn taps into callbacks.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerBaseFile;
import de.belrilia.android.valueObjects.ContainerComponent;
import de.belrilia.android.valueObjects.ContainerFeedsNotification;
import de.belrilia.android.valueObjects.ContainerPin;
import de.belrilia.android.valueObjects.ContainerPinsRow;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.util.TextFormatter;
import app.media.ImageDecoder;
import app.model.TrainingSession;
import app.util.Strings;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import app.widget.BadgeView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Point2;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.VideoPreviewView;

public final class ItemView extends FeedItemView
{
    // Selects the layout: 0 component preview, 1 feed notification, 2 row of pins.
    // The view fields below hold different kinds of views depending on the mode.
    public final int mode;
    /**
     * Modes 0 and 1: the video preview. Mode 2: the pool of detached lock icons.
     */
    public Object headerView;
    /**
     * Mode 1: the notification icon. Mode 0: the dots currently shown. Mode 2: the pool of
     * detached pin images.
     */
    public Object imageView;
    /**
     * Modes 0 and 1: the title text. Mode 2: the labels attached for the current row.
     */
    public Object titleView;
    /**
     * Mode 0: the dark overlay holding the upgrade badge. Mode 1: the date text. Mode 2: the pool
     * of detached labels.
     */
    public Object subtitleView;
    /**
     * Mode 1: the "new" badge. Mode 0: hidden dots kept for reuse. Mode 2: the pin images attached
     * for the current row, which onViewClick checks taps against.
     */
    public Object badgeView;
    /**
     * Mode 0: the white outline over the preview. Mode 1: the invisible tap area around the
     * preview. Mode 2: the lock icons attached for the current row.
     */
    public Object borderView;

    public ItemView(Context context, FrameParams frame, Object data, int mode)
    {
        // Set before super so that mode already holds its value if the superclass constructor
        // calls any of the overridden methods that switch on it.
        this.mode = mode;
        super(context, frame, data);
    }

    @SuppressWarnings({"RedundantThrows", "UnusedReturnValue", "ConstantConditions", "unchecked"})
    @Override
    public void onData(Object data)
    {
        // Only mode 2 replaces the view fields with empty lists. onContainerChanged,
        // getLayoutViews and onViewClick cast them to ArrayList in that mode.
        switch(mode)
        {
            case 2:
                super.onData(data);
                imageView = new ArrayList<ImageView>();
                badgeView = new ArrayList<ImageView>();
                headerView = new ArrayList<View>();
                borderView = new ArrayList<View>();
                subtitleView = new ArrayList<TextView>();
                titleView = new ArrayList<TextView>();
                break;
            default:
                super.onData(data);
                break;
        }
    }

    @Override
    public void initListeners()
    {
        switch(mode)
        {
            case 0:
                super.initListeners();

                // Mode 0 builds the preview, a 1 dp outline over it, the title, and an overlay
                // with an upgrade badge. onContainerChanged positions them and shows the overlay
                // only for unselected components.
                headerView = new VideoPreviewView(null, false, getContext());
                addView((VideoPreviewView) headerView);

                borderView = new FramedView(getContext(), null, null);
                addView((FramedView) borderView);
                // The drawable gets a stroke but no fill colour, so only the outline shows over
                // the preview.
                GradientDrawable borderDrawable = (GradientDrawable) (new GradientDrawable());
                ((GradientDrawable) borderDrawable).setStroke(ThemeResources.dpToPx(1), ThemeResources.colorWhite);

                ((FramedView) borderView).setBackgroundDrawable(borderDrawable);
                ((FramedView) borderView).setClickable(false);

                TextParams textParams = new TextParams();
                textParams.textSize = ThemeResources.textSize20;
                textParams.color = ThemeResources.colorWhite;
                titleView = FramedView.addText(getContext(), this, textParams);

                // Here the subtitle is a plain container, not text. Its first child is the badge
                // made below, and onContainerChanged centres that badge through getChildAt(0).
                subtitleView = new FramedView(getContext(), null, null);
                addView((FramedView) subtitleView);
                ((FramedView) subtitleView).setBackgroundColor(ThemeResources.colorBlackAlpha50);
                ((FramedView) subtitleView).setClickable(false);

                FramedView badge = FramedView.createBadge(getContext(),
                    ((FramedView) subtitleView),
                    ShapeKind.roundedBorder,
                    R.string.component_upgrade);
                badge.setClickable(false);
                break;
            case 1:
                super.initListeners();

                // Mode 1: the header preview is a square of 50 dp scaled by sizeScale.
                headerView = new VideoPreviewView(new ContainerBaseFile(), true, getContext());
                addView((VideoPreviewView) headerView);
                ((VideoPreviewView) headerView).setFrameBounds(0,
                        0,
                        ((int) ((ThemeResources.dpToPx(50) * ThemeResources.sizeScale))),
                        ((int) ((ThemeResources.dpToPx(50) * ThemeResources.sizeScale))));

                TextParams textParams2 = new TextParams();
                textParams2.typeface = ThemeResources.blackTypeface;
                textParams2.textSize = ThemeResources.textSize16;
                textParams2.color = ThemeResources.colorWhiteAlpha80;
                titleView = FramedView.addText(getContext(), this, textParams2);

                // The date line is right-aligned inside its own frame.
                TextParams textParams3 = new TextParams();
                textParams3.typeface = ThemeResources.lightTypeface;
                textParams3.textSize = ThemeResources.textSize13;
                textParams3.gravity = Gravity.RIGHT;
                textParams3.color = ThemeResources.colorWhiteAlpha80;
                subtitleView = FramedView.addText(getContext(), this, textParams3);

                // FIT_CENTER keeps the icon's aspect ratio inside the frame that
                // onContainerChanged sets.
                imageView = new ImageView(getContext());
                addView((ImageView) imageView);
                ((ImageView) imageView).setScaleType(ImageView.ScaleType.FIT_CENTER);

                badgeView = new BadgeView(getContext());
                addView((BadgeView) badgeView);
                ((BadgeView) badgeView).setBadge(Strings.get(R.string.feed_notifications_new));
                // It has no background and serves only as the hit target that dispatchTouchEvent
                // tests in mode 1.
                borderView = new FramedView(getContext(), null, null);
                addView((FramedView) borderView);

                break;
            default:
                super.initListeners();
                break;
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        switch(mode)
        {
            case 1:
                // On finger-up in mode 1, the touch point is tested against the tap frame alone. A
                // hit is handled as a click and consumed, so children never see that ACTION_UP.
                // Every other event goes through normal dispatch.
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    View view = FramedView.findViewAt(this,
                            new Point2(((int) event.getX()),
                                    ((int) event.getY())), new View[] { ((FramedView) borderView) });

                    if(view != null)
                    {
                        onViewClick(view);
                        return true;
                    }
                }

                return super.dispatchTouchEvent(event);
            default:
                return super.dispatchTouchEvent(event);
        }
    }

    @SuppressWarnings({"UnnecessaryLocalVariable", "unchecked"})
    @Override
    public final ArrayList getLayoutViews()
    {
        // Mode 0 reports only the preview and mode 1 reports four views. Mode 2 reports the
        // attached pin images, lock icons and labels of the current row.
        switch(mode)
        {
            case 0:
                ArrayList result = new ArrayList();
                ((ArrayList) result).add(((VideoPreviewView) headerView));
                return result;
            case 1:
                ArrayList result2 = new ArrayList();
                ((ArrayList) result2).add(((VideoPreviewView) headerView));
                ((ArrayList) result2).add(((TextView) titleView));
                ((ArrayList) result2).add(((TextView) subtitleView));
                ((ArrayList) result2).add(((ImageView) imageView));
                return result2;
            default:
                ArrayList result3 = new ArrayList();
                ((ArrayList) result3).addAll(((ArrayList) badgeView));
                ((ArrayList) result3).addAll(((ArrayList) borderView));
                ((ArrayList) result3).addAll(((ArrayList) titleView));
                return result3;
        }
    }

    @SuppressWarnings({"RedundantThrows", "ConstantConditions", "UnusedReturnValue", "unchecked"})
    @Override
    public final void onContainerChanged(TrainingSession data)
    {
        switch(mode)
        {
            case 0:
            {
                ((VideoPreviewView) headerView).unload();

                // Unbinding comes first: the preview is unloaded, every shown dot is hidden and
                // moved to the reuse list, and the overlay is hidden. A container that is not a
                // ContainerComponent therefore leaves no dots visible.
                for(FramedView view : ((ArrayList<FramedView>) imageView))
                {
                    view.setVisibility(View.GONE);
                }

                ((ArrayList<FramedView>) badgeView).addAll(((ArrayList<FramedView>) imageView));
                ((ArrayList<FramedView>) imageView).clear();

                ((FramedView) subtitleView).setVisibility(View.GONE);

                TrainingSession data2 = this.container;

                if(data2 instanceof ContainerComponent)
                {
                    ContainerComponent component = ((ContainerComponent) data2);
                    // The preview spans the width inside padding, and its height is the width
                    // times aspectRatio16By9.
                    FrameParams frame = new FrameParams(padding, 0, getBounds().width - padding * 2, 0);
                    frame.height = ((int) ((frame.width * ThemeResources.aspectRatio16By9)));

                    ((VideoPreviewView) headerView).setFileContainer(component);
                    ((VideoPreviewView) headerView).setFrame(frame);
                    ((VideoPreviewView) headerView).markLoaded();

                    ((FramedView) borderView).setFrame(frame);

                    int imageGap = ThemeResources.spacing8;
                    frame = ((VideoPreviewView) headerView).getFrame();
                    // imageY is the line the dots' bottom edges sit on, spacing8 above the
                    // preview's bottom edge.
                    int imageY = frame.bottom() - ThemeResources.spacing8;

                    int imageHalfGap = imageGap / 2;
                    frame = ((VideoPreviewView) headerView).getFrame();
                    // The number of half-gaps between slots. With no tests it is -1, but imageSize
                    // then falls to 0 and the loop below does not run.
                    int spaces = component.tests.size() - 1;
                    int imageWidth = (frame.width - ThemeResources.spacing8 * 2 - imageHalfGap * spaces);
                    // Dot size is capped at spacing8. Example: width 320, spacing8 8, 5
                    // slots gives 4 half-gaps of 4 and (320 - 16 - 16) / 5 = 57, so the dots are 8
                    // px.
                    int imageSize = component.tests.size() > 0 ? Math.min((imageWidth / component.tests.size()), ThemeResources.spacing8) : 0;
                    frame = ((VideoPreviewView) headerView).getFrame();
                    int imageX = frame.leftMargin + ThemeResources.spacing8;

                    // One dot per test, placed left to right, each half a gap after the previous
                    // dot's right edge.
                    for(int index = 0 ; index < component.tests.size() ; index = index + 1)
                    {
                        FramedView item;

                        // reuse a hidden dot view when one is left over
                        if(((ArrayList<FramedView>) badgeView).size() > 0)
                        {
                            // A reused dot keeps its existing size, because setFrameBounds is only
                            // called on newly created dots.
                            item = ((ArrayList<FramedView>) badgeView).remove(0);
                            item.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            item = new FramedView(getContext(), null, null);
                            addView(item);
                            item.setFrameBounds(0, 0, imageSize, imageSize);
                        }

                        ((ArrayList<FramedView>) imageView).add(item);

                        // Moves the dot so its left edge is at imageX and its bottom edge sits on
                        // imageY.
                        item.setFrame(item.getBounds().offset(imageX, imageY - item.getFrame().height));

                        GradientDrawable drawable = new GradientDrawable();
                        ((GradientDrawable) drawable).setCornerRadius((item.getFrame().width / 2.0F));
                        ((GradientDrawable) drawable).setColor(component.selected && (index < component.points) ? component.color : ThemeResources.colorWhiteAlpha20);

                        item.setBackgroundDrawable(drawable);
                        imageX = item.getFrame().right() + imageHalfGap;
                    }

                    int titleY;

                    // The title sits spacing8 above the top of the dots, or above imageY when
                    // there are no slots.
                    if(((ArrayList<FramedView>) imageView).size() > 0)
                    {
                        titleY = ((FramedView) ((ArrayList<FramedView>) imageView).get(0)).getFrame().topMargin - ThemeResources.spacing8;
                    }
                    else
                    {
                        titleY = imageY;
                    }

                    // The title is fitted to the preview width less spacing8 per side. It is then
                    // placed with its bottom edge at titleY and its left edge aligned with the
                    // dots.
                    setTextFitted(((TextView) titleView), component.title, ((VideoPreviewView) headerView).getFrame().width - ThemeResources.spacing8 * 2);
                    FrameParams.setViewFrame((((TextView) titleView) ),
                                    FrameParams.fromView(((TextView) titleView) ).offset(((VideoPreviewView) headerView).getFrame().leftMargin + ThemeResources.spacing8,
                                    titleY - ((TextView) titleView).getLayoutParams().height));

                    // An unselected component gets the overlay across the whole preview, with the
                    // badge centred in it.
                    if (!component.selected)
                    {
                        ((FramedView) subtitleView).setFrame(((VideoPreviewView) headerView).getFrame());
                        FrameParams.centerViewAtPoint(
                                ((FramedView) subtitleView).getChildAt(0),
                                ((FramedView) subtitleView).getBounds().center());
                        ((FramedView) subtitleView).setVisibility(View.VISIBLE);
                    }
                }
                return;
            }
            case 1:
            {
                ( (VideoPreviewView) this.headerView).unload();
                ( (ImageView) this.imageView).setImageResource(android.R.color.transparent);
                TrainingSession container = this.container;
                if (container instanceof ContainerFeedsNotification)
                {
                    ContainerFeedsNotification container2 = (ContainerFeedsNotification) container;
                    (((VideoPreviewView) this.headerView )).setFileContainer(container2.file != null ? ((ContainerBaseFile) container2) : new ContainerBaseFile());
                    ( ( VideoPreviewView ) this.headerView).markLoaded();
                    VideoPreviewView headerView2 = (VideoPreviewView) this.headerView;
                    FramedView headerView3 = headerView2;
                    // The preview keeps its size and is placed padding from the left edge. Its
                    // vertical position is fixed further down.
                    FrameParams headerView4 = headerView2.getBounds().offset(this.padding, 0);
                    headerView3.setFrame(headerView4);
                    int identifier = getContext().getResources().getIdentifier(container2.icon, "mipmap", getContext().getPackageName());
                    Bitmap bitmap = ImageDecoder.decode( null, identifier, this.getBounds().toSize());
                    if (bitmap != null)
                    {
                        ((ImageView) this.imageView).setImageBitmap(bitmap);
                    }

                    FrameParams frame4;

                    // When no bitmap comes back, the icon frame is set to 0 by 0.
                    frame4 = new FrameParams(0, 0, (bitmap != null) ? bitmap.getWidth() : 0, (bitmap != null) ? bitmap.getHeight() : 0);
                    FrameParams.setViewFrame((ImageView) this.imageView, frame4);

                    // align the icon to the right edge
                    FrameParams.setViewFrame(((ImageView) this.imageView), FrameParams.frameOf(((ImageView) this.imageView)).offset(getBounds().width - this.padding - ((ImageView) this.imageView).getLayoutParams().width, 0));

                    int spacing = ThemeResources.spacing8;
                    int titleGap = spacing * 2;
                    // The text width is the space between the preview's right edge and the icon's
                    // left edge, less four spacing8. For example, preview right 66, icon left 300
                    // and spacing8 8 give 300 - (66 + 32) = 202.
                    int textWidth = FrameParams.frameOf(((ImageView) this.imageView)).leftMargin - (((VideoPreviewView) this.headerView).getFrame().right() + spacing * 4);

                    setTextFitted(((TextView) this.titleView), container2.text, textWidth);
                    setTextFitted(((TextView) this.subtitleView), TextFormatter.format(getContext(), container2.date), textWidth);
                    int textHeight = (((TextView) this.titleView).getLayoutParams().height + ((TextView) this.subtitleView).getLayoutParams().height);
                    int headerHeight = headerView2.getFrame().height;
                    int imageHeight = ((ImageView) this.imageView).getLayoutParams().height;
                    // Despite its name, this is the content height: the tallest of the preview,
                    // the icon and the two text lines together. The preview and icon are centred
                    // on half of it. For example, heights 50, 40 and 38 give 50 and a centre y of
                    // 25.
                    int width = Math.max(headerHeight, imageHeight);
                    width = Math.max(width, textHeight);
                    Point2 center = headerView2.getCenter();
                    int x = center.x;
                    int y = width / 2;
                    headerView2.moveCenter(x, y);
                    ImageView imageView2 = (ImageView) this.imageView;
                    Point2 center2 = FrameParams.centerOf(imageView2);
                    int x2 = center2.x;
                    if (imageView2 != null)
                    {
                        FrameParams.centerViewAt(imageView2, x2, y);
                    }
                    // The title goes titleGap right of the preview and (width - textHeight) / 2
                    // down, for example (50 - 38) / 2 = 6, so title and date are centred as one
                    // block. The date sits directly under the title with the same left edge.
                    FrameParams.setViewFrame(((TextView) this.titleView), FrameParams.fromView((TextView) this.titleView).offset(headerView2.getFrame().right() + titleGap, (width - textHeight) / 2));
                    FrameParams.setViewFrame(((TextView) this.subtitleView), FrameParams.fromView((TextView) this.subtitleView).offset(FrameParams.frameOf(((TextView) this.titleView)).leftMargin, FrameParams.frameOf(((TextView) this.titleView)).bottom()));
                    ( (BadgeView) this.badgeView).setVisibility(container2.isNew ? View.VISIBLE : View.GONE);
                    if (((BadgeView) this.badgeView).getVisibility() == View.VISIBLE)
                    {
                        FramedView badgeView2 = (BadgeView) this.badgeView;
                        int x3 =
                                headerView2.getFrame().right() - (((BadgeView) this.badgeView).getFrame().width / 2);

                        // The badge is centred on the header's bottom edge. Its centre is half a
                        // badge width left of the header's right edge, shifted right by half
                        // spacing8.
                        badgeView2.moveCenter(x3 + (ThemeResources.spacing8 / 2), headerView2.getFrame().bottom());
                    }

                    FramedView borderView2 = (FramedView) this.borderView;
                    // The tap frame is the header frame inset by -spacing8 on both axes, so
                    // taps slightly outside the header still count.
                    frame4 = headerView2.getFrame().inset(-ThemeResources.spacing8, -ThemeResources.spacing8);

                    borderView2.setFrame(frame4);
                }
                return;
            }
            default:
            {
                // move the views of the previous binding to the recycle lists
                for(ImageView view : ((ArrayList<ImageView>) badgeView))
                {
                    // Stops any pulsing started by the previous binding before the view goes back
                    // into the pool.
                    view.clearAnimation();
                }

                ((ArrayList) imageView).addAll(((ArrayList) badgeView));
                ((ArrayList) badgeView).clear();
                ((ArrayList) headerView).addAll(((ArrayList) borderView));
                ((ArrayList) borderView).clear();
                ((ArrayList) subtitleView).addAll(((ArrayList) titleView));
                ((ArrayList) titleView).clear();

                // Every pooled view is detached, including views pooled earlier. A view is
                // attached again with addView only when it is taken for a pin.
                for(ImageView view : ((ArrayList<ImageView>) imageView))
                {
                    FramedView.detachFromParent(view);
                    // Clearing the image means a pooled view keeps no bitmap from the old row.
                    view.setImageResource(android.R.color.transparent);
                }

                for(View view : ((ArrayList<View>) headerView))
                {
                    FramedView.detachFromParent(view);
                }

                for(TextView view : ((ArrayList<TextView>) subtitleView))
                {
                    FramedView.detachFromParent(view);
                }

                if(this.container instanceof ContainerPinsRow)
                {
                    ContainerPinsRow row = ((ContainerPinsRow) getContainer());

                    // With a column count of 0 nothing is laid out, so the cell stays empty after
                    // the pools are filled above.
                    if(row.row != 0)
                    {
                        // One entry per pin, null where the pin has no icon or no mipmap matches
                        // it, so indexes line up with pins in the layout loop.
                        ArrayList<BitmapDrawable> drawables = new ArrayList<>();
                        List pins = row.pins;

                        for(int index = 0 ; index < pins.size() ; index = index + 1)
                        {
                            ContainerPin pin = ((ContainerPin) pins.get(index));
                            drawables.add(null);

                            if(pin.icon != null)
                            {
                                int identifier = getContext().getResources().getIdentifier(pin.icon, "mipmap", getContext().getPackageName());

                                if(identifier != 0)
                                {
                                    drawables.set(index, ((BitmapDrawable) getContext().getResources().getDrawable(identifier)));
                                }
                            }
                        }

                        // The slot width comes from the widest icon, so every pin gets an equal
                        // slot.
                        int maxWidth = 0;

                        for(BitmapDrawable drawable : drawables)
                        {
                            maxWidth = Math.max(maxWidth, drawable != null ? drawable.getIntrinsicWidth() : 0);
                        }

                        // pin images are drawn at 56% of their intrinsic size
                        int slotWidth = ((int) (maxWidth * 0.56F));
                        int columns = row.row;
                        // The gap spreads row.row slots evenly across the width inside padding.
                        // For example, width 360, padding 16, 4 columns and a widest icon of 100
                        // give slot 56 and gap (360 - 32 - 224) / 3 = 34. A single column gets no
                        // gap.
                        int gap = columns == 1 ? 0 : (getBounds().width - padding * 2 - columns * slotWidth) / (columns - 1);
                        int pinX = padding;
                        // Used only to give each animated pin a random start delay.
                        Random random = new Random();

                        for(int index = 0 ; index < pins.size() ; index = index + 1)
                        {
                            BitmapDrawable drawable = drawables.get(index);

                            if(drawable != null)
                            {
                                ContainerPin pin = ((ContainerPin) pins.get(index));
                                ImageView view;

                                // Takes the head of the image pool if there is one, else a new
                                // view. Only new views get the click listener, because pooled
                                // views were created with it.
                                if(((ArrayList) imageView).size() > 0)
                                {
                                    view = ((ImageView) ((ArrayList) imageView).get(0));
                                }
                                else
                                {
                                    view = new ImageView(getContext());
                                }

                                ((ArrayList) badgeView).add(view);
                                view.setTag(pin);

                                if(((ArrayList) imageView).size() > 0)
                                {
                                    ((ArrayList) imageView).remove(0);
                                }
                                else
                                {
                                    view.setOnClickListener(this);
                                }

                                addView(view);
                                // Each image is drawn at 56% and centred in its slot. For example,
                                // slot 56 and intrinsic width 80 give a width of 44 and a left
                                // edge of pinX + (int) 11.2 / 2 = pinX + 5.
                                view.setLayoutParams(new FrameParams(((int) (slotWidth - drawable.getIntrinsicWidth() * 0.56F)) / 2 + pinX,
                                        0,
                                        ((int) (drawable.getIntrinsicWidth() * 0.56F)),
                                        ((int) (drawable.getIntrinsicHeight() * 0.56F))));
                                // Alpha is reset because a pooled view may have been dimmed while
                                // showing a locked pin.
                                view.setAlpha(1.0F);
                                view.setImageBitmap(drawable.getBitmap());
                                FrameParams frame = FrameParams.frameOf(view);

                                TextView label;

                                // Pooled labels were detached, so they are re-added with addView.
                                // New labels are attached by addText.
                                if(((ArrayList) subtitleView).size() > 0)
                                {
                                    label = ((TextView) ((ArrayList) subtitleView).get(0));
                                }
                                else
                                {
                                    TextParams labelParams = new TextParams();
                                    labelParams.textSize = ThemeResources.textSize9;
                                    labelParams.gravity = Gravity.CENTER;
                                    labelParams.color = ThemeResources.colorWhite;
                                    label = FramedView.addText(getContext(), this, labelParams);
                                }

                                ((ArrayList) titleView).add(label);

                                if(((ArrayList) subtitleView).size() > 0)
                                {
                                    ((ArrayList) subtitleView).remove(0);
                                    addView(label);
                                }

                                // The label is fitted to the image width less spacing8 and centred
                                // under the image, spacing8 / 4 below its bottom edge.
                                setTextFitted(label, pin.title, view.getLayoutParams().width - ThemeResources.spacing8);
                                int centerX = frame.centerX();
                                int bottom = frame.bottom();
                                int labelTop = ThemeResources.spacing8 / 4 + bottom;
                                FrameParams.centerViewAt(label, centerX, label.getLayoutParams().height / 2 + labelTop);
                                label.setAlpha(1.0F);

                                // An earned pin, one with achievedOn set, loses any white tint
                                // left over from an earlier locked use.
                                if(pin.achievedOn != null)
                                {
                                    view.clearColorFilter();
                                }
                                else
                                {
                                    // pin not earned yet: dim it and show a lock icon
                                    View lock;

                                    // Lock icons follow the same pooling as images and labels:
                                    // take from headerView if possible, record in borderView,
                                    // re-add pooled ones.
                                    if(((ArrayList) headerView).size() > 0)
                                    {
                                        lock = ((View) ((ArrayList) headerView).get(0));
                                    }
                                    else
                                    {
                                        TextParams lockParams = new TextParams();
                                        lockParams.text = IconTypefaces.glyphFor(IconName.lock);
                                        lockParams.typeface = IconTypefaces.typefaceFor(IconName.lock);
                                        lockParams.textSize = ThemeResources.textSize24;
                                        lockParams.color = ThemeResources.colorWhiteAlpha60;
                                        lock = FramedView.addText(getContext(), this, lockParams);
                                    }

                                    ((ArrayList) borderView).add(lock);

                                    if(((ArrayList) headerView).size() > 0)
                                    {
                                        ((ArrayList) headerView).remove(0);
                                        addView(lock);
                                    }

                                    // Places the lock so its bottom-right corner meets the image's
                                    // bottom-right corner.
                                    FrameParams.centerViewAt(lock,
                                            frame.right() - lock.getLayoutParams().width / 2,
                                            frame.bottom() - lock.getLayoutParams().height / 2);
                                    // The white tint and 30% alpha on both image and label mark
                                    // the pin as not yet earned.
                                    view.setColorFilter(ThemeResources.colorWhite);
                                    view.setAlpha(0.3F);
                                    label.setAlpha(0.3F);
                                }

                                if(pin.animated)
                                {
                                    // Animated pins pulse between 90% and 100% scale around their
                                    // centre, 300 ms each way, without end. A random start delay
                                    // of 0 to 200 ms keeps the pins in a row out of step.
                                    int startOffset = ((int) (random.nextFloat() * 200.0F));
                                    Animation animation = new ScaleAnimation(0.9F, 1.0F, 0.9F, 1.0F,
                                            view.getLayoutParams().width / 2.0F,
                                            view.getLayoutParams().height / 2.0F);
                                    animation.setRepeatMode(Animation.REVERSE);
                                    animation.setRepeatCount(Animation.INFINITE);
                                    animation.setStartOffset(startOffset);
                                    animation.setDuration(300L);
                                    view.startAnimation(animation);
                                }

                                // Only pins with a drawable move pinX forward, so a pin without an
                                // icon takes no slot.
                                pinX = pinX + slotWidth + gap;
                            }
                        }
                        return;
                    }
                }
                return;
            }
        }
    }

    @SuppressWarnings({"ConstantConditions", "UnnecessaryLocalVariable"})
    @Override
    public void onViewClick(View view)
    {
        switch(mode)
        {
            case 1:
                // Only a tap on the tap frame fires the profile action. In mode 1,
                // dispatchTouchEvent is what delivers those taps.
                TrainingSession data = this.container;
                if(data instanceof ContainerFeedsNotification)
                {
                    ContainerFeedsNotification notification = (ContainerFeedsNotification) data;
                    FramedView borderView2 = (FramedView) this.borderView;
                    if (view == borderView2)
                    {
                        FramedView.notifyCallback(notification.profileAction, null);
                    }
                } break;
            case 2:
                if(((ArrayList) badgeView).contains(view))
                {
                    // The pin shown by the tapped image is kept as the image's tag.
                    // The pin's own callback is notified, but only when the row has a callback
                    // set.
                    if(getContainer() instanceof ContainerPinsRow)
                    {
                        ContainerPinsRow logbook = ((ContainerPinsRow) getContainer());

                        if(logbook.onStop != null)
                        {
                            List pins = logbook.pins;

                            // The tag must still be one of the row's pins, so an image tagged with
                            // a pin the row no longer holds fires nothing.
                            if((pins != null) && (pins.size() > 0) && pins.contains(view.getTag()))
                            {
                                FramedView.notifyCallback((((ContainerPin) view.getTag())).onStop, view);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

    }
}
