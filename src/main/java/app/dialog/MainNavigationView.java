/*
 * Presents a stack of screen views that mirrors the model's session queue, with a top bar, a
 * navigation content area, a tab bar, a mute button and a shared background image. Queue pushes
 * and pops arrive through onPush and onPop and are batched by scheduleUpdate. switchScreens then
 * compares the queue with visibleScreens by position, creates views for new sessions and moves
 * dropped ones to discardedScreens, and either slides them with a ViewTransition or applies bars,
 * navigation items and background at once. cleanupScreens detaches discarded screens and leaves
 * only the top screen shown and loaded. onData must run before initListeners, because
 * initListeners fills the tabButtons list that onData creates.
 */
package app.dialog;

import app.model.ObservableStack;
import app.model.Observable;
import app.model.Section;
import app.model.StackListener;
import app.model.StateListener;
import app.model.TrainingSession;

import app.coach.ui.CellSpec;
import app.coach.ui.FormPageView;

import app.database.AppState;

import app.fitness.codes.WorkoutCodes;

import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;

import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.ViewSpec;
import app.widget.ViewTransition;

import input.ViewClickHandler;

import app.media.ImageDecoder;

import factory.TextFormatter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.M_2;

import de.belrilia.android.MainActivity;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.Navigation;

import java.util.ArrayList;

/**
 * Root view that shows the navigation bar, the tab bar and a stack of screens
 */
public final class MainNavigationView extends DialogViewBase implements StackListener, StateListener, ViewClickHandler
{

	public MainNavigationView(Context context, FrameParams frame, Object model)
	{
		super(context, frame, model);
	}
	/**
	 * Looks in the activity's content frame for this view, first as the content view itself and
	 * then as its first child. Returns null for a context that is not an Activity, or when neither
	 * candidate is a MainNavigationView.
	 */
	public static MainNavigationView fromContext(Context context)
	{
		if (!(context instanceof Activity))
			return null;
		View contentView = ((Activity)context).findViewById(android.R.id.content);
		if (!(contentView instanceof MainNavigationView))
		{
			if (!(contentView instanceof ViewGroup))
				return null;
			if (((ViewGroup)contentView).getChildCount() > 0)
				contentView = ((ViewGroup)contentView).getChildAt(0);
		}
		return contentView instanceof MainNavigationView ? (MainNavigationView)contentView : null;
	}

	
	/** Helper Methods */
	
	public Handler updateHandler;
	/**
	 * Batches stack changes so that a burst of pushes and pops leads to one delayed post of a
	 * ViewRunnable instead of one per change. While this view is not visible there is no delay:
	 * the screens are switched straight away.
	 */
	public void scheduleUpdate()
	{
		if (updateHandler != null)
		{
			// Passing null cancels every pending post on the old handler, so only the newest
			// request survives.
			updateHandler.removeCallbacksAndMessages(null);
			updateHandler = null;
		}
		if(!getIsVisible())
		{
			updateTransitionState();
			return;
		}
		updateHandler = new Handler();
		updateHandler.postDelayed(new ViewRunnable(this, 2), 10);
	}
	public void updateTransitionState()
	{
		// The switch animates while visible with more than one queued session, or whenever exactly
		// two screens are currently shown. Example: a visible view with queue size 1 and one
		// screen shown gets no fade.
		boolean animate = (getIsVisible() && model.queue.size() > 1) || visibleScreens.size() == 2;
		switchScreens(animate);
	}

	/**
	 * Returns 0 whenever layoutModeF is positive. Otherwise it measures the top of the window's
	 * visible display frame and caches it. A measured 0 is not cached, so the next call measures
	 * again. Negative results are clamped to 0.
	 */
	private int getStatusBarHeight()
	{
		if (ThemeResources.layoutModeF > 0)
			return 0;
		if (statusBarHeight == 0)
		{
			Rect rectangle = new Rect();
			Window window = MainActivity.instance.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			statusBarHeight = rectangle.top;
		}
		return Math.max(statusBarHeight,0);
	}
	/**
	 * Cached status bar height in pixels; 0 means not measured yet.
	 */
	public int statusBarHeight;
	/**
	 * Switches the window's fullscreen flag and resizes this view to match. Showing the status bar
	 * restores initialFrame. Hiding it keeps the origin and adds the status bar height to the
	 * height, e.g. 1800 + 63 = 1863. homeScreen is then resized to the new bounds.
	 */
	public void setStatusBarVisible(boolean visible)
	{
		Window window = MainActivity.instance.getWindow();
		if (window == null)
			return;
		boolean statusBarVisible = false;
		Window currentWindow = MainActivity.instance.getWindow();
		if (currentWindow != null)
		{
			WindowManager.LayoutParams attributes = currentWindow.getAttributes();
			// The status bar counts as visible only when FLAG_FULLSCREEN is absent. Missing
			// attributes count as hidden.
			if (attributes != null && (attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN)
				statusBarVisible = true;
		}
		// Returning early when the state already matches keeps repeated calls from resetting the
		// frame.
		if (statusBarVisible == visible)
			return;
		if(visible)
		{
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setFrame(initialFrame);
		}
		else
		{
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setFrameBounds(initialFrame.leftMargin,initialFrame.topMargin,initialFrame.width,initialFrame.height + getStatusBarHeight());
		}
		homeScreen.setFrame(getBounds());
	}
	
	
	/** Layout, Build and Update Views */
	
	public void switchScreens(boolean fade)
	{
		FormPageView from = null;
		int queueIndex = model.queue.size();
		int screenIndex = visibleScreens.size();
		for (int i = 0; i < model.queue.size(); i++)
		{
			if (visibleScreens.size() > i && ((FormPageView)visibleScreens.get(i)).getContainer() == (TrainingSession)model.queue.get(i))
				continue;
			queueIndex = i;
			break;
		}
		for (int i = 0; i < visibleScreens.size(); i++)
		{
			if (model.queue.size() > i && model.queue.get(i) == ((FormPageView)visibleScreens.get(i)).getContainer())
				continue;
			screenIndex = i;
			break;
		}
		// Queue and screens agree, so only visibility and load state are refreshed.
		if (queueIndex >= model.queue.size() && screenIndex >= visibleScreens.size())
		{
			cleanupScreens();
			return;
		}
		// from is the top screen before any change, i.e. the outgoing one. After a push it stays
		// in visibleScreens.
		if (visibleScreens.size() > 0)
			from = (FormPageView)WorkoutCodes.getFromEnd(1, visibleScreens);
		// Screens from screenIndex upward leave the stack but stay attached until cleanupScreens
		// detaches them.
		while (visibleScreens.size() > screenIndex)
		{
			FormPageView screen = (FormPageView)visibleScreens.get(screenIndex);
			visibleScreens.remove(screen);
			discardedScreens.add(screen);
		}
		if (queueIndex < model.queue.size())
		{
			while (queueIndex < model.queue.size())
			{
				TrainingSession session = (TrainingSession)model.queue.get(queueIndex);
				// Runs for each new session before getBounds is read below, so phase 3 sessions
				// switch to fullscreen first.
				updateStatusBarForScreen(session);
				FrameParams frame = FrameParams.empty();
				switch (session.phase)
				{
					// Phase 0 fills the gap between the content area and the tab bar, phase 1 runs
					// from the content area to the bottom of the view, and phases 2 and 3 cover
					// the whole view. A phase 4 step starts from the whole view too and then fits
					// its height to its content, as where a settings page embeds it.
					case 0:
						frame = new FrameParams(0,contentArea.getFrame().bottom(),getBounds().width, 0);
						frame.height = tabBar.getFrame().topMargin - frame.topMargin;
						break;
					case 1:
						frame = new FrameParams(0, this.contentArea.getFrame().bottom(), this.getBounds().width, 0);
						frame.height = this.getBounds().height - frame.topMargin;
						break;
					case 2:
						frame = this.getBounds();
						break;
					case 3:
						frame = this.getBounds();
						break;
					case 4:
						frame = this.getBounds();
						break;
				}
				// A phase outside 0 to 4 leaves the frame as FrameParams.empty().
				View screen = TextFormatter.createView(session, frame, getContext());
				visibleScreens.add(screen);
				// Inserted at contentArea's index, so the screen is drawn beneath contentArea and
				// every child added after it.
				this.addView(screen,this.indexOfChild2(contentArea));
				// New screens start GONE. Only the top one is revealed later, by the transition or
				// by cleanupScreens.
				screen.setVisibility(View.GONE);
				queueIndex++;
			}
			if (fade)
			{
				// Forward slide: clicks are switched off, the incoming top screen is made visible
				// and loaded, and the outgoing one is hidden. Both are positioned for stage 1
				// before the 300 ms accelerate-decelerate transition is built with SwapRunnable
				// and TransitionRunnable.
				this.setClickable(false);
				FormPageView toScreen = (FormPageView)WorkoutCodes.getFromEnd(1, visibleScreens);
				ViewRunnable onTransitionEnd = new ViewRunnable(this, 0);
				if (toScreen.getVisibility() != View.VISIBLE)
					toScreen.setVisibility(View.VISIBLE);
				if (from != null && from.getIsVisible())
					from.setHidden();
				if (!toScreen.getIsLoaded())
					toScreen.markLoaded();
				layoutSlide(toScreen, from, false, 1);
				applyNavigationItems(toScreen, from, 1);
				applyBackground(toScreen, 1);
				ViewTransition transition = new ViewTransition();
				transition.recordViews(toScreen, toScreen.getNavigationItem().leftIcon, toScreen.getNavigationItem().view, toScreen.getNavigationItem().container);
				if (from != null)
					transition.recordViews(from, from.getNavigationItem().leftIcon, from.getNavigationItem().view, from.getNavigationItem().container);
				transition.duration = 300;
				transition.interpolator = new AccelerateDecelerateInterpolator();
				TransitionRunnable transtion = new TransitionRunnable(this, from, toScreen, onTransitionEnd, 1);
				transition.endAction = transtion;
				SwapRunnable swapper = new SwapRunnable(this, toScreen, from, 1);
				transition.animate(swapper);
			}
			else
			{
				// Without animation the top screen may be null on an empty queue. Cleanup runs
				// first, so discarded screens are gone before bars, navigation items for stages 1,
				// 2 and 3, status bar and background are applied.
				FormPageView screen = visibleScreens.size() > 0 ? (FormPageView)WorkoutCodes.getFromEnd(1, visibleScreens) : null;
				cleanupScreens();
				updateBarVisibility(screen);
				applyNavigationItems(screen, from, 1);
				applyNavigationItems(screen, from, 2);
				applyNavigationItems(screen, from, 3);
				updateStatusBarForScreen(screen != null ? screen.getContainer() : null);
				applyBackground(screen, 1);
				applyBackground(screen, 2);
				applyBackground(screen, 3);
			}
		}
		else if (discardedScreens.size() > 0)
		{
			// from is never null here. Reaching this branch means screenIndex was below the screen
			// count, so at least one screen existed when from was taken. The fade also needs a
			// remaining screen to slide back to.
			if (fade && visibleScreens.size() > 0)
			{
				this.setClickable(false);
				FormPageView toScreen = (FormPageView)WorkoutCodes.getFromEnd(1, visibleScreens);
				ViewRunnable onTransitionEnd = new ViewRunnable(this, 1);
				if (from.getIsVisible())
					from.setHidden();
				if (toScreen != null)
				{
					if (toScreen.getVisibility() != View.VISIBLE)
						toScreen.setVisibility(View.VISIBLE);
					if (!toScreen.getIsLoaded())
						toScreen.markLoaded();
				}
				// Reverse direction: the returning screen comes in from the left.
				layoutSlide(toScreen,from,true,1);
				applyNavigationItems(toScreen, from, 1);
				applyBackground(toScreen, 1);
				ViewTransition transition = new ViewTransition();
				transition.recordViews(toScreen, toScreen.getNavigationItem().leftIcon, toScreen.getNavigationItem().view, toScreen.getNavigationItem().container);
				transition.recordViews(from, from.getNavigationItem().leftIcon, from.getNavigationItem().view, from.getNavigationItem().container);
				transition.duration = 300;
				transition.interpolator = new AccelerateDecelerateInterpolator();
				TransitionRunnable transtion = new TransitionRunnable(this, from, toScreen, onTransitionEnd, 0);
				transition.endAction = transtion;
				SwapRunnable swapper = new SwapRunnable(this, toScreen, from, 0);
				transition.animate(swapper);
			}
			else
			{
				FormPageView screen = this.visibleScreens.size() > 0 ? (FormPageView)WorkoutCodes.getFromEnd(1, this.visibleScreens) : null;
				this.cleanupScreens();
				this.updateBarVisibility(screen);
				this.applyNavigationItems(screen, from, 1);
				this.applyNavigationItems(screen, from, 2);
				this.applyNavigationItems(screen, from, 3);
				this.updateStatusBarForScreen(screen != null ? screen.getContainer() : null);
				this.applyBackground(screen, 1);
				this.applyBackground(screen, 2);
				this.applyBackground(screen, 3);
			}
		}
	}
	/**
	 * reverse stays false only when it is passed as false and the target is null or its
	 * container's round is not 2. Otherwise it becomes true, so a round-2 target always slides
	 * reversed. The case is chosen by M_2.b of stage.
	 */
	public void layoutSlide(FormPageView to, FormPageView from, boolean reverse, int stage)
	{
		if (!reverse && (to == null || to.getContainer().round != 2))
			reverse = false;
		else
			reverse = true;
		switch (M_2.b(stage))
		{
			case 0:
				if (to != null)
				{
					// The incoming screen starts one full view width off to the right, or to the
					// left when reversed. from and backgroundImage are then passed to
					// bringSiblingsToFront.
					if (!reverse)
						to.setFrame(to.getBounds().offset(this.getBounds().width,to.getFrame().topMargin));
					else
						to.setFrame(to.getBounds().offset(-this.getBounds().width,to.getFrame().topMargin));
					if (from != null)
					{
						FramedView.bringSiblingsToFront(from);
						FramedView.bringSiblingsToFront(backgroundImage);
					}
				}
				break;
			case 1:
				if (to != null)
					to.setFrame(to.getBounds().offset(0,to.getFrame().topMargin));
				if (from != null)
				{
					// The outgoing screen moves half the width, or the full width when the target
					// has its own background image. Example: width 1080 gives -540 forward, or
					// -1080 with an image. Reverse flips the sign.
					double distance = 0.5;
					if (to != null && to.getBackgroundImageResId() != null)
						distance = 1;
						
					if (!reverse)
						from.setFrame(from.getBounds().offset((int)(-this.getBounds().width * distance),from.getFrame().topMargin));
					else
						from.setFrame(from.getBounds().offset((int)(this.getBounds().width * distance),from.getFrame().topMargin));
				}
				break;
		}
	}
	public void cleanupScreens()
	{
		// Each discarded screen is hidden, unloaded, detached and reset, in that order, until the
		// list is empty.
		while (discardedScreens.size() > 0)
		{
			FormPageView screen = (FormPageView)discardedScreens.get(0);
			if (screen.getIsVisible())
				screen.setHidden();
			if (screen.getIsLoaded())
				screen.unload();
			FramedView.detachFromParent(screen);
			screen.resetState();
			discardedScreens.remove(screen);
		}
		// The top screen may be shown only while this view is visible and no dialog is open.
		boolean lastVisible = getIsVisible() && model.dialog == null;
		for (int i = 0; i < visibleScreens.size(); i++)
		{
			FormPageView screen = (FormPageView)visibleScreens.get(i);
			// Every screen below the top is hidden and unloaded. The top is hidden as well when
			// lastVisible is false.
			if (screen.getIsVisible() && (!lastVisible || i < visibleScreens.size() - 1))
				screen.setHidden();
			if (i < visibleScreens.size())
			{
				if (screen.getVisibility() != View.GONE)
					screen.setVisibility(View.GONE);
			}
			if (screen.getIsLoaded() && (!getIsLoaded() || i < visibleScreens.size() - 1))
				screen.unload();
			// The top screen ends VISIBLE and follows this view's load state, being marked loaded
			// when this view is loaded. It is shown when lastVisible.
			if (i == visibleScreens.size() - 1)
			{
				if (getIsLoaded() && !screen.getIsLoaded())
					screen.markLoaded();
				if (screen.getVisibility() == View.GONE)
					screen.setVisibility(View.VISIBLE);
				if (lastVisible && !screen.getIsVisible())
					screen.show();
			}
		}
	}
	/**
	 * Case 1 puts the incoming items at their resting places: the left icon at spacing16 minus
	 * titleId, the title centred, and the container at the right edge. With a content width of
	 * 1080 and a title 400 wide, the title sits at x = 340. Items not yet attached are added to
	 * contentArea first.
	 */
	public void applyNavigationItems(FormPageView to, FormPageView from, int stage)
	{
		// Either side may be null, e.g. no outgoing screen on the first push. The matching item is
		// then null and its block is skipped.
		CellSpec toItem = to != null ? to.getNavigationItem() : null;
		CellSpec fromItem = from != null ? from.getNavigationItem() : null;
		switch (M_2.b(stage))
		{
			case 0:
				// Calls itself with the two screens swapped and stage 2.
				applyNavigationItems(from, to, 2);
				break;
			case 1:
				/** Reposition views and persist reused navigation items */
				if (toItem != null)
				{
					if (toItem.leftIcon != null)
					{
						if (toItem.leftIcon.getParent() == null)
							contentArea.addView(toItem.leftIcon);
						FrameParams.setViewFrame(toItem.leftIcon,
							FrameParams.fromView(toItem.leftIcon).offset(
							ThemeResources.spacing16 - toItem.titleId,
							(contentArea.getBounds().height - toItem.leftIcon.getLayoutParams().height) / 2));
					}
					if (toItem.view != null)
					{
						if (toItem.view.getParent() == null)
							contentArea.addView(toItem.view);
						FrameParams.setViewFrame(toItem.view,
							FrameParams.fromView(toItem.view).offset(
							(contentArea.getBounds().width - toItem.view.getLayoutParams().width) / 2,
							(contentArea.getBounds().height - toItem.view.getLayoutParams().height) / 2));
						toItem.view.setAlpha(1);
					}
					if (toItem.container != null)
					{
						if (toItem.container.getParent() == null)
							contentArea.addView(toItem.container);
						FrameParams.setViewFrame(toItem.container,
							FrameParams.fromView(toItem.container).offset(
							contentArea.getBounds().width - ThemeResources.spacing16 - toItem.container.getLayoutParams().width + toItem.height,
							(contentArea.getBounds().height - toItem.container.getLayoutParams().height) / 2));
					}
				}
				if (fromItem != null)
				{
					if (fromItem.leftIcon != null)
					{
						// An outgoing left icon whose title equals the incoming title is laid at
						// the resting position so a shared item stays put. Otherwise it is parked
						// just past the left edge, e.g. an icon 96 wide at x = -96.
						if (fromItem.title != null && fromItem.title.equals(toItem != null ? toItem.title : null))
						{
							FrameParams.setViewFrame(fromItem.leftIcon,
								FrameParams.fromView(fromItem.leftIcon).offset(
								ThemeResources.spacing16 - fromItem.titleId,
								(contentArea.getBounds().height - fromItem.leftIcon.getLayoutParams().height) / 2));
						}
						else
						{
							if (fromItem.leftIcon.getParent() == null)
								contentArea.addView(fromItem.leftIcon);
							FrameParams.setViewFrame(fromItem.leftIcon,
								FrameParams.fromView(fromItem.leftIcon).offset(
								-fromItem.leftIcon.getLayoutParams().width,
								(contentArea.getBounds().height - fromItem.leftIcon.getLayoutParams().height) / 2));
						}
					}
					if (fromItem.view != null)
					{
						// A title view sharing the subtitle stays centred and opaque. A different
						// one is centred at alpha 0 so it can fade out.
						if (fromItem.subtitle != null && fromItem.subtitle.equals(toItem != null ? toItem.subtitle : null))
						{
							FrameParams.setViewFrame(fromItem.view,
								FrameParams.fromView(fromItem.view).offset(
								(contentArea.getBounds().width - fromItem.view.getLayoutParams().width) / 2,
								(contentArea.getBounds().height - fromItem.view.getLayoutParams().height) / 2));
						}
						else
						{
							if (fromItem.view.getParent() == null)
								contentArea.addView(fromItem.view);
							FrameParams.setViewFrame(fromItem.view,
								FrameParams.fromView(fromItem.view).offset(
								(contentArea.getBounds().width - fromItem.view.getLayoutParams().width) / 2,
								(contentArea.getBounds().height - fromItem.view.getLayoutParams().height) / 2));
							fromItem.view.setAlpha(0);
						}
					}
					if (fromItem.container != null)
					{
						// A container sharing the tag rests at the right edge. Otherwise it goes
						// past the right edge by its own width, e.g. 1080 + 120 = 1200.
						if (fromItem.tag != null && fromItem.tag.equals(toItem != null ? toItem.tag : null))
						{
							FrameParams.setViewFrame(fromItem.container,
								FrameParams.fromView(fromItem.container).offset(
								contentArea.getBounds().width - ThemeResources.spacing16 - fromItem.container.getLayoutParams().width + fromItem.height,
								(contentArea.getBounds().height - fromItem.container.getLayoutParams().height) / 2));
						}
						else
						{
							if (fromItem.container.getParent() == null)
								contentArea.addView(fromItem.container);
							FrameParams.setViewFrame(fromItem.container,
								FrameParams.fromView(fromItem.container).offset(
								contentArea.getBounds().width + fromItem.container.getLayoutParams().width,
								(contentArea.getBounds().height - fromItem.container.getLayoutParams().height) / 2));
						}
					}
				}
				break;
			case 2:
				/** Remove not required navigation items */
				if (fromItem != null)
				{
					// Detaches all three outgoing items whether or not they were shared.
					FramedView.detachFromParent(fromItem.leftIcon);
					FramedView.detachFromParent(fromItem.view);
					FramedView.detachFromParent(fromItem.container);
				}
				break;
		}
	}
	/**
	 * A null screen counts as phase 0. Phase 0 shows all bars, phase 1 hides only the tab bar, and
	 * any other phase hides all three. topBar is null when marginH was not positive.
	 */
	public void updateBarVisibility(FormPageView screen)
	{
		int visibilityPhase = screen != null ? screen.getContainer().phase : 0;
		boolean topBarVisible = true;
		boolean contentVisible = true;
		boolean bottomBarVisible = true;
		switch (visibilityPhase)
		{
			case 0:
				break;
			case 1:
				bottomBarVisible = false;
				break;
			default:
				topBarVisible = false;
				contentVisible = false;
				bottomBarVisible = false;
				break;
		}
		if (topBar != null)
			topBar.setVisibility(topBarVisible ? VISIBLE : GONE);
		contentArea.setVisibility(contentVisible ? VISIBLE : GONE);
		tabBar.setVisibility(bottomBarVisible ? VISIBLE : GONE);
	}
	public void updateStatusBarForScreen(TrainingSession session)
	{
		// Only phase 3 hides the status bar. A null session counts as phase 0.
		int phase = session != null ? session.phase : 0;
		if (phase == 3)
			setStatusBarVisible(false);
		else
			setStatusBarVisible(true);
	}
	public void applyBackground(FormPageView screen, int stage)
	{
		switch (M_2.b(stage))
		{
			case 1:
				// With a background image the bars turn translucent (colorDarkAlpha20) over a
				// fully opaque image. Without one the image goes transparent and the bars use the
				// opaque colorDark.
				backgroundImage.setImageAlpha(screen != null && screen.getBackgroundImageResId() != null ? 255 : 0);
				int color = screen != null && screen.getBackgroundImageResId() != null ? ThemeResources.colorDarkAlpha20 : ThemeResources.colorDark;
				if (topBar != null)
					topBar.setBackgroundColor(color);
				contentArea.setBackgroundColor(color);
				break;
			case 2:
				// Drops the cached image once the current screen has none, so the next image is
				// decoded fresh.
				if (backgroundImageResId != null && (screen == null || screen.getBackgroundImageResId() == null))
				{
					backgroundImageResId = null;
					backgroundImage.setImageResource(android.R.color.transparent);
				}
				break;
			case 0:
				if (screen != null && screen.getBackgroundImageResId() != null)
				{
					// Decodes only when the id differs from the cached one. The id is stored
					// before decoding, so a failed decode is not retried until the id changes.
					if (!screen.getBackgroundImageResId().equals(backgroundImageResId))
					{
						backgroundImageResId = screen.getBackgroundImageResId();
						Bitmap bitmap = ImageDecoder.decode(null, screen.getBackgroundImageResId(), getBounds().toSize());
						if (bitmap != null)
						{
							// Scales to the view width and bottom-aligns a shorter image. Example:
							// bounds 1080×1920 with a 540×800 bitmap scale by 2 to 1080×1600, so
							// topMargin is 320.
							float scaleValue = (float) getBounds().width / (float) bitmap.getWidth();
							FrameParams layout = new FrameParams(0, 0, (int) (bitmap.getWidth() * scaleValue), (int) (bitmap.getHeight() * scaleValue));
							if (layout.height < getBounds().height)
								layout.topMargin = getBounds().height - layout.height;
							backgroundImage.setLayoutParams(layout);
							backgroundImage.setImageBitmap(bitmap);
						}
					}
					// Clears the screen's own background so the shared image shows through.
					screen.setBackgroundColor(0);
				}
				break;
		}
	}
	@Override
	public void onUpdate()
	{
		// tabButtons and sections share indices, since initListeners creates one button per
		// section in order. The selected section gets full alpha and the accent colour, the others
		// alpha 0.3 and white. A section missing from the extra map gets no badge.
		for (int i = 0; i < tabButtons.size(); i++)
		{
			Section tab = model.navigation.sections[i];
			TabButton button = (TabButton)tabButtons.get(i);
			if (tab == model.navigation.section)
			{
				button.setAlpha(1);
				button.setTitleColor(ThemeResources.colorAccent);
			}
			else
			{
				button.setAlpha(0.3F);
				button.setTitleColor(ThemeResources.colorWhite);
			}
			button.setBadge(model.navigation.getExtraMap().containsKey(tab) ? (String)model.navigation.getExtraMap().get(tab) : null);
		}
		// The mute button shows only when an action exists and perform(null, true) returns true.
		// The glyph follows soundEnabled: volume when selected, volumeSlash otherwise.
		this.muteButton.setVisibility(model.navigation.action != null && model.navigation.action.perform(null,true) ? View.VISIBLE : View.GONE);
		this.muteButton.setSelected(model.navigation.soundEnabled);
		this.muteButton.setTitle(IconTypefaces.glyphFor(this.muteButton.isSelected() ? IconName.volume : IconName.volumeSlash));
	}


	/** Managed Subviews */
	
	public DialogHostView homeScreen;
	public ExerciseDialogView mainScreen;
	/**
	 * One TabButton per navigation section, in section order; the position picks the section on
	 * click.
	 */
	public ArrayList tabButtons;
	/**
	 * Screens for the queued sessions. The top screen is last, and the matching prefix lines up
	 * index by index with model.queue.
	 */
	public ArrayList visibleScreens;
	/**
	 * Screens already removed from the stack but still attached until cleanupScreens.
	 */
	public ArrayList discardedScreens;
	public ImageView backgroundImage;
	/**
	 * Resource id of the decoded background, or null; used to skip repeated decoding.
	 */
	public Integer backgroundImageResId;
	public FramedView topBar;
	public FramedView contentArea;
	public FramedView tabBar;
	public ButtonView muteButton;
	/**
	 * Frame captured in onData and restored when the status bar is shown again.
	 */
	public FrameParams initialFrame;
	/**
	 * Kept together with keyboardRootView so markLoaded and unload can register and remove the
	 * same listener.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
	private View keyboardRootView;
	
	
	/**
	 * Forwards the new width to every FramedView that collectChildViews gathers from this view.
	 */
	@Override
	public void onWidthChanged(int value)
	{
		ArrayList<FramedView> subviews = new ArrayList<>();
		collectChildViews(this, subviews);
		for (FramedView child : subviews)
		{
			child.onWidthChanged(value);
		}
	}
	@Override
	public void onHeightChanged(int value)
	{
		ArrayList<FramedView> subviews = new ArrayList<>();
		collectChildViews(this, subviews);
		for (FramedView child : subviews)
		{
			child.onHeightChanged(value);
		}
	}
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		// Ignores params whose width or height is not positive, so MATCH_PARENT (-1), WRAP_CONTENT
		// (-2) or 0 never replace the frame.
		if (params.width > 0 && params.height > 0)
			super.setLayoutParams(params);
	}
	
	
	/** Lifecycle */
	
	@Override
	public void initListeners()
	{
		// Children are added in drawing order: background image, optional top bar, contentArea
		// with a shadow strip along its bottom, mute button, tab bar with shadow and buttons, then
		// homeScreen and mainScreen on top.
		super.initListeners();
		this.setBackgroundColor(ThemeResources.colorBackgroundDark);
		this.addView(this.backgroundImage = new ImageView(this.getContext()));
		this.backgroundImage.setImageAlpha(0);
		if (ThemeResources.marginH > 0)
		{
			this.addView(this.topBar = new FramedView(this.getContext(), null, null));
			this.topBar.setFrame(new FrameParams(0,0,this.getBounds().width,ThemeResources.marginH));
			this.topBar.setBackgroundColor(ThemeResources.colorDark);
		}
		this.addView(this.contentArea = new FramedView(this.getContext(), null, null));
		this.contentArea.setFrame(new FrameParams(0,topBar != null ? topBar.getFrame().bottom() : 0,this.getBounds().width,ThemeResources.marginI));
		this.contentArea.setBackgroundColor(ThemeResources.colorDark);
		this.contentArea.setClipChildren(false);
		FramedView contentBarShadow = new FramedView(this.getContext(), null, null);
		this.contentArea.addView(contentBarShadow);
		contentBarShadow.setFrame(new FrameParams(0,this.contentArea.getBounds().height - ThemeResources.cornerRadiusG0,this.contentArea.getBounds().width,ThemeResources.cornerRadiusG0));
		contentBarShadow.setBackgroundColor(ThemeResources.colorDefaultOverlay);
		ViewSpec button = new ViewSpec();
		button.parent = this;
		button.shape = ShapeKind.icon;
		button.alignment = IconName.volumeSlash;
		button.cornerRadius = ThemeResources.scaledTextSizeB;
		button.marginStart = button.marginTop = ThemeResources.spacing8;
		this.muteButton = this.addBadge(button);
		this.muteButton.moveCenter(this.getBounds().width - this.muteButton.getFrame().width / 2 - ThemeResources.spacing16 + this.muteButton.getParameters().marginTop, this.contentArea.getCenter().y);
		this.setClipChildren(false);
		// Example: with sizeScale 1.5 the value 72 is handed to dpToPx. layoutModeG is added to
		// the frame but not to the button height.
		int tabBarHeight = ThemeResources.dpToPx((int)(48 * ThemeResources.sizeScale));
		this.addView(this.tabBar = new FramedView(this.getContext(), null, null));
		this.tabBar.setFrame(new FrameParams(0,0,this.getBounds().width,tabBarHeight + ThemeResources.layoutModeG));
		// The second setFrame drops the bar to the bottom edge, e.g. bounds height 1920 and bar
		// height 150 put it at y 1770.
		this.tabBar.setFrame(this.tabBar.getFrame().offset(0,this.getBounds().height - this.tabBar.getFrame().height));
		this.tabBar.setBackgroundColor(ThemeResources.colorDark);
		FramedView tabBarShadow = new FramedView(this.getContext(), null, null);
		this.tabBar.addView(tabBarShadow);
		tabBarShadow.setFrame(new FrameParams(0,0,this.tabBar.getBounds().width, ThemeResources.cornerRadiusG0));
		tabBarShadow.setBackgroundColor(ThemeResources.colorDefaultOverlay);
		if (model.navigation.sections != null && model.navigation.sections.length > 0)
		{
			// Integer division leaves any remainder unused at the right edge, e.g. 1080 / 7 = 154,
			// leaving 2 pixels.
			int buttonWidth = this.tabBar.getBounds().width / model.navigation.sections.length;
			for (int i = 0; i < model.navigation.sections.length; i++)
			{
				IconName icon = IconName.unknown;
				int title = 0;
				// Ordinals 0 and above 5 keep IconName.unknown and title 0.
				switch (model.navigation.sections[i].ordinal())
				{
					case 1:
						icon = IconName.messageLines;
						title = R.string.tab_button_feeds;
						break;
					case 2:
						icon = IconName.listCheck;
						title = R.string.tab_button_tests;
						break;
					case 3:
						icon = IconName.circleDot;
						title = R.string.tab_button_state;
						break;
					case 4:
						icon = IconName.dumbbell;
						title = R.string.tab_button_coach;
						break;
					case 5:
						icon = IconName.users;
						title = R.string.tab_button_challenges;
						break;
				}
				TabButton tabItem = new TabButton(title,icon,new FrameParams(i*buttonWidth,0,buttonWidth,tabBarHeight - tabBarShadow.getFrame().bottom()), this.getContext());
				this.tabBar.addView(tabItem);
				this.tabButtons.add(tabItem);
				tabItem.setOnClickListener(this);
			}
		}

		this.addView(this.homeScreen = new DialogHostView(this.getContext(), this.getBounds(), model));
		this.addView(this.mainScreen = new ExerciseDialogView(this.getContext(), this.getBounds(), model));
		
		// Listens on the decor view's layout pass. The view is kept so the same observer can be
		// reached again later.
		final View activityRootView = MainActivity.instance.getWindow().getDecorView();
		ViewTreeObserver viewTreeObserver = activityRootView.getViewTreeObserver();
		this.keyboardRootView = activityRootView;
		this.keyboardListener = new KeyboardLayoutListener(this, activityRootView);
		viewTreeObserver.addOnGlobalLayoutListener(this.keyboardListener);
		
	}
	@Override
	public void onData(Object model)
	{
		// The model must be an AppState or the cast throws. The frame is recorded here for
		// setStatusBarVisible, and the lists must exist before initListeners fills tabButtons.
		this.model = (AppState)model;
		this.initialFrame = this.getFrame();
		this.tabButtons = new ArrayList();
		this.visibleScreens = new ArrayList();
		this.discardedScreens = new ArrayList();
	}
	@Override
	public void markLoaded()
	{
		super.markLoaded();
		model.addListener(this);
		// The contains check stops a repeated markLoaded from adding this listener twice, which
		// would double every push and pop.
		if (!model.queue.listeners.contains(this))
			model.queue.listeners.add(this);
		model.navigation.addListener(this);
		if (model.navigation.action != null)
			model.navigation.action.listener = this;
		if (keyboardListener != null && keyboardRootView != null)
		{
			ViewTreeObserver observer = keyboardRootView.getViewTreeObserver();
			// Removing before adding leaves exactly one registration of the keyboard listener on
			// repeated calls.
			observer.removeOnGlobalLayoutListener(keyboardListener);
			observer.addOnGlobalLayoutListener(keyboardListener);
		}
		homeScreen.markLoaded();
		mainScreen.markLoaded();
		// Builds screens for sessions queued while unloaded without animating. cleanupScreens then
		// applies the new loaded state to the top screen.
		switchScreens(false);
		cleanupScreens();
		onUpdate();
	}
	@Override
	public void unload()
	{
		// isLoaded is cleared before cleanupScreens so that, with this view unloaded, the top
		// screen is unloaded as well as those beneath it.
		isLoaded = false;
		model.removeListener(this);
		if (model.queue.listeners.contains(this))
			model.queue.listeners.remove(this);
		model.navigation.removeListener(this);
		if (model.navigation.action != null)
			model.navigation.action.listener = null;
		if (keyboardListener != null && keyboardRootView != null)
			keyboardRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
		homeScreen.unload();
		mainScreen.unload();
		cleanupScreens();
	}
	
	
	@Override
	public void show()
	{
		isVisible = true;
		homeScreen.show();
		// mainScreen only gets its flag. cleanupScreens then shows the top screen if no dialog is
		// open.
		mainScreen.isVisible = true;
		cleanupScreens();
	}
	@Override
	public void setHidden()
	{
		// Mirror of show: clearing isVisible makes cleanupScreens hide every screen, including the
		// top.
		isVisible = false;
		homeScreen.setHidden();
		mainScreen.isVisible = false;
		cleanupScreens();
	}
	
	/** Events */
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Only ACTION_UP is intercepted, and only when no busy state or dialog is active. The top
		// screen's phase must be 0 or 1; with no screens it counts as 0.
		if (event.getAction() != MotionEvent.ACTION_UP)
			return super.dispatchTouchEvent(event);
		if (model.busyState != null || model.dialog != null)
			return super.dispatchTouchEvent(event);
		int scrollPhase = 0;
		if (visibleScreens.size() > 0)
			scrollPhase = ((FormPageView)WorkoutCodes.getFromEnd(1, visibleScreens)).getContainer().phase;
		if (scrollPhase == 0 || scrollPhase == 1)
		{
			int coordX = (int)event.getX();
			int coordY = (int)event.getY();
			for (int i = 0; i < contentArea.getChildCount(); i++)
			{
				View view = contentArea.getChildAt(i);
				// Faded-out items (alpha 0) are skipped. A clickable item whose frame holds the
				// point, edges included, receives the event directly and the event is consumed.
				if (view.getAlpha() == 1 && view.isClickable())
				{
					FrameParams frame = FrameParams.frameOf(view);
					if(coordX >= frame.leftMargin && coordX <= frame.right())
					{
						if(coordY >= frame.topMargin && coordY <= frame.bottom())
						{
							view.dispatchTouchEvent(event);
							return true;
						}
					}
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}
	@Override
	public void onViewClick(View sender)
	{
		// A tab's list position selects the section, which is passed to navigation.onStop with
		// false.
		if (tabButtons.contains(sender))
		{
			int index = tabButtons.indexOf(sender);
			Navigation navigation = model.navigation;
			Section destination = navigation.sections[index];
			navigation.onStop.perform(destination, false);
		}
		else if (sender == muteButton)
		{
			// The mute button is visible only when action exists, so action is not null when it is
			// tapped here. onUpdate refreshes the selected state and glyph.
			model.navigation.action.execute();
			onUpdate();
		}
	}
	
	
	/** State and Stack Listeners */
	
	@Override
	public void onStateChanged(Observable sender, String propertyName, Object oldValue, Object newValue)
	{
		if (sender == model)
		{
			// lastVisible in cleanupScreens depends on model.dialog, so opening or closing a
			// dialog hides or shows the top screen.
			if (propertyName.equals("dialog"))
				cleanupScreens();
		}
		else if (sender == model.navigation)
		{
			if (propertyName.equals("tabsBadges"))
				onUpdate();
			else if (propertyName.equals("tabSelected"))
				onUpdate();
		}
	}
	@Override
	public void onPush(ObservableStack sender, Object item)
	{
		TrainingSession session = (TrainingSession)item;
		// The screen switch is batched through scheduleUpdate, while the tab and mute state
		// refresh at once.
		scheduleUpdate();
		onUpdate();
	}
	@Override
	public void onPop(ObservableStack sender, Object item)
	{
		TrainingSession session = (TrainingSession)item;
		// Same handling as onPush: the screen switch is batched and the bars are refreshed
		// immediately.
		scheduleUpdate();
		onUpdate();
	}

}
