package app.widget;


import app.model.Download;
import app.model.Observable;
import app.model.StateListener;

import app.util.Strings;

import app.training.AudioFocusMode;
import app.training.PlaybackTask;
import app.training.SoundPlayer;
import app.training.SoundRequest;

import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;

import app.util.TextFormatter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerBaseFile;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class VideoPlayerView extends FramedView implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, StateListener, SeekBar.OnSeekBarChangeListener
{
  ////////////////////////////////////////////////////////////////////////////////
  // Static methods

  public static String formatTime(int millis)
  {
    // Splits into whole minutes and leftover seconds, dropping milliseconds: 125400 ms gives 125
    // s, then 2 min and 5 s, shown as 02:05. Minutes are not wrapped into hours, so 3600000 ms
    // shows as 60:00.
    int secs = millis / 1000;
    int mins = secs / 60;
    secs -= mins * 60;
    return String.format(Locale.getDefault(), "%1$02d:%2$02d", mins, secs);
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Overrides (FramedView)

  @Override public final void initListeners()
  {
    // Call super
    super.initListeners();

    // Style
    this.setBackgroundColor(ThemeResources.colorBackgroundDark);

    // Create background copyright label
    if (this.displayMode == DisplayMode.max)
    {
      TextParams params = new TextParams();
      // Fills the format-string resource with the current calendar year.
      params.text = String.format(Locale.getDefault(), Strings.get(R.string.copyright), TextFormatter.toCalendar(new Date()).get(Calendar.YEAR));
      params.typeface = ThemeResources.boldTypeface;
      params.gravity = Gravity.CENTER;
      params.textColor = ThemeResources.colorWhite;
      // Only max mode builds this label; in min mode it stays null, and onUpdate and
      // updateProgress check for that.
      this.copyrightLabel = this.addTextView(this, params);
      this.copyrightLabel.setBackgroundColor(ThemeResources.colorBlack);
    }

    // Create loading container
    this.loadingContainer = new FramedView(this.getContext(), null, null);
    this.addView(this.loadingContainer);
    this.loadingContainer.setBackgroundColor(ThemeResources.colorBlack);

    // Create error label
    TextParams params = new TextParams();
    params.text = TextFormatter.join("\n\n", Strings.get(R.string.server_error_app_title), Strings.get(R.string.server_error_app_text));
    params.gravity = Gravity.CENTER;
    params.textColor = ThemeResources.colorWhite;
    this.errorText = this.addTextView(this.loadingContainer, params);

    // Create loading indicator
    this.loadingIndicator = new LoadingView(this.getContext(), null, null);
    this.loadingContainer.addView(this.loadingIndicator);
    // Zero is fully transparent, so the loading container's black shows behind the spinner.
    this.loadingIndicator.setBackgroundColor(0);

    // Create outer play and pause buttons
    this.playOverlay = new FramedView(this.getContext(), null, null);
    this.addView(this.playOverlay);
    this.playOverlay.setBackgroundColor(ThemeResources.colorBlackAlpha20);
    this.playOverlay.setClickable(true);
    // Taps on the overlay itself reach onViewClick, which restarts the fade-out timer and so
    // brings faded controls back.
    this.playOverlay.setOnClickListener(this);

    ViewSpec viewSpec = new ViewSpec();
    viewSpec.parent = this.playOverlay;
    viewSpec.shape = ShapeKind.circle;
    viewSpec.alignment = IconName.play;
    // Play and pause share one center; onUpdate shows only the one matching playing or paused.
    this.playButton = this.addBadge(viewSpec);

    viewSpec = new ViewSpec();
    viewSpec.parent = this.playOverlay;
    viewSpec.shape = ShapeKind.circle;
    viewSpec.alignment = IconName.pauseSolid;
    this.pauseButton = this.addBadge(viewSpec);

    // Create controls bar
    this.controlsBar = new FramedView(this.getContext(), null, null);
    this.playOverlay.addView(this.controlsBar);
    this.controlsBar.setBackgroundColor(ThemeResources.colorBlackAlpha60);

    // Create rewind button
    viewSpec = new ViewSpec();
    viewSpec.parent = this.controlsBar;
    viewSpec.shape = ShapeKind.icon;
    viewSpec.alignment = IconName.arrowRotateRight;
    viewSpec.marginStart = ThemeResources.spacing8;
    viewSpec.marginTop = ThemeResources.spacing8;
    this.rewindButton = this.addBadge(viewSpec);

    // Create current time label
    params = new TextParams();
    params.text = "00:00";
    params.textSize = ThemeResources.textSize13;
    params.textColor = ThemeResources.colorWhite;
    this.currentTimeLabel = this.addTextView(this.controlsBar, params);

    // Create mute button
    viewSpec = new ViewSpec();
    viewSpec.parent = this.controlsBar;
    viewSpec.shape = ShapeKind.icon;
    viewSpec.alignment = IconName.volumeSlash;
    viewSpec.marginStart = ThemeResources.spacing8;
    viewSpec.marginTop = ThemeResources.spacing8;
    this.muteButton = this.addBadge(viewSpec);

    // Create remaining time label
    params = new TextParams();
    params.text = "00:00";
    params.textSize = ThemeResources.textSize13;
    params.textColor = ThemeResources.colorWhite;
    this.remainingTimeLabel = this.addTextView(this.controlsBar, params);

    // Create seek bar (after all other views)
    this.seekBar = new SeekBar(this.getContext());
    this.controlsBar.addView(this.seekBar);

    LayerDrawable layerDrawable = (LayerDrawable) this.seekBar.getProgressDrawable();
    Drawable seekBackgroundDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
    // Tints only the played part of the default seek bar drawable; the cast relies on that
    // drawable being layered.
    seekBackgroundDrawable.setColorFilter(ThemeResources.colorAccent, PorterDuff.Mode.SRC_IN);

    // Measured at width 0 to get the natural height that relayout uses for the controls bar.
    this.seekBar.setLayoutParams(new FrameParams(Point2.origin(), FramedView.measureSize(this.seekBar, 0)));
    // onProgressChanged reacts only to user drags, and the touch start and stop callbacks set
    // seeking.
    this.seekBar.setOnSeekBarChangeListener(this);

    // Create close button (after all other views)
    viewSpec = new ViewSpec();
    viewSpec.parent = this;
    viewSpec.shape = ShapeKind.icon;
    viewSpec.alignment = IconName.xmark;
    // relayout subtracts each margin twice from the badge frame to find the visible size it
    // positions.
    viewSpec.marginStart = ThemeResources.spacing8 * 5;
    viewSpec.marginTop = ThemeResources.spacing8 * 5;
    viewSpec.cornerRadius = ThemeResources.textSize28;
    // Parented to this view rather than the overlay, so hiding the overlay does not hide it;
    // onUpdate sets its alpha separately when fading.
    this.closeButton = this.addBadge(viewSpec);

    // Remove close button and overlay if mode is 'min'
    if (this.displayMode == DisplayMode.min)
    {
      // Only removed from the hierarchy: the fields stay set, so relayout and onUpdate keep sizing
      // and fading these views.
      FramedView.detachFromParent(this.closeButton);
      FramedView.detachFromParent(this.playOverlay);
    }
  }

  @Override public final void onData(Object data)
  {
    // Indexes follow the constructor's array: mode at 0, container at 1. initListeners branches on
    // displayMode, so this must run before it.
    Object[] d = (Object[]) data;
    this.displayMode = (DisplayMode) d[0];

    // Get container
    ContainerBaseFile container = (ContainerBaseFile) d[1];

    // If file container has no download action, start it
    ContainerBaseFile fileContainer = this.fileContainer = container;
    if (fileContainer.onRetry == null && fileContainer.onPause != null)
    {
      fileContainer.onPause.execute();
    }

    // Initialize other associations
    this.setState(PlaybackState.unknown);

    // Initialize 'muted'
    if (this.displayMode == DisplayMode.max)
    {
      // The mute choice is read as "1" under extras key "c", the key the mute button sends back;
      // min mode ignores it and always starts muted.
      this.muted = "1".equals(this.fileContainer.extras.get("c"));
    }
    else
    {
      this.muted = true;
    }
  }

  @Override public final void relayout()
  {
    // Loading layer, spinner and overlay all fill this view; play and pause are centered in the
    // overlay.
    this.loadingContainer.setFrame(this.getBounds());
    this.loadingIndicator.setFrame(this.loadingContainer.getBounds());
    this.playOverlay.setFrame(this.getBounds());
    this.playButton.setCenter(this.playOverlay.getBounds().center());
    this.pauseButton.setCenter(this.playOverlay.getBounds().center());

    // Calculate controls bar frame
    FrameParams controlsBarFrame = new FrameParams(0, 0, this.playOverlay.getBounds().width, 0);
    // Bar height is the tallest child, with buttons counted without their top and bottom margins,
    // plus spacing8 padding above and below. The bar is pinned to the bottom of the overlay.
    controlsBarFrame.height = Math.max(controlsBarFrame.height, this.rewindButton.getFrame().height - this.rewindButton.getParameters().marginTop * 2);
    controlsBarFrame.height = Math.max(controlsBarFrame.height, this.currentTimeLabel.getLayoutParams().height);
    controlsBarFrame.height = Math.max(controlsBarFrame.height, this.muteButton.getFrame().height - this.muteButton.getParameters().marginTop * 2);
    controlsBarFrame.height = Math.max(controlsBarFrame.height, this.remainingTimeLabel.getLayoutParams().height);
    controlsBarFrame.height = Math.max(controlsBarFrame.height, this.seekBar.getLayoutParams().height);
    // Example with spacing8 of 8: badges 40 high with top margins of 8 count as 24, labels 16,
    // seek bar 32, so the bar is 32 + 16 = 48 high and starts 48 above the overlay's bottom.
    controlsBarFrame.height = controlsBarFrame.height + ThemeResources.spacing8 * 2;
    controlsBarFrame.topMargin = this.playOverlay.getBounds().height - controlsBarFrame.height;

    this.controlsBar.setFrame(controlsBarFrame);

    // Calculate corner
    int corner = Math.max(Math.max(ThemeResources.layoutModeF, ThemeResources.layoutModeG), ThemeResources.spacing16);

    // Calculate frames
    this.closeButton.moveCenter
    (
      (this.closeButton.getFrame().width - this.closeButton.getParameters().marginStart * 2) / 2 + corner + ThemeResources.spacing8,
      (this.closeButton.getFrame().height - this.closeButton.getParameters().marginTop * 2) / 2 + ThemeResources.spacing16 - ThemeResources.spacing8
    );
    // corner, the largest of the two layout-mode values and spacing16, is the side inset; onUpdate
    // uses the same formula for the error text in max mode. The close button's visible left edge
    // thus lands at corner + spacing8 and its top at spacing16 - spacing8, and the rewind button
    // gets the same left inset, centered in the bar's own coordinates.
    this.rewindButton.moveCenter
    (
      (this.rewindButton.getFrame().width - this.rewindButton.getParameters().marginStart * 2) / 2 + corner + ThemeResources.spacing8,
      this.controlsBar.getBounds().centerY()
    );

    FrameParams currentTimeFrame = FrameParams.frameOf(this.currentTimeLabel);
    // The current-time label begins where the rewind frame ends and is centered on the bar's
    // middle.
    currentTimeFrame.leftMargin = this.rewindButton.getFrame().right();
    currentTimeFrame.topMargin = this.controlsBar.getBounds().centerY() - currentTimeFrame.height / 2;
    this.currentTimeLabel.setLayoutParams(currentTimeFrame);

    // Mirror of the rewind placement: the mute button's visible right edge sits corner + spacing8
    // from the bar's right edge.
    this.muteButton.moveCenter
    (
      this.controlsBar.getBounds().width - corner - (this.muteButton.getFrame().width - this.muteButton.getParameters().marginStart * 2) / 2 - ThemeResources.spacing8,
      this.controlsBar.getBounds().centerY()
    );

    FrameLayout.LayoutParams layoutParams = FrameParams.frameOf(this.remainingTimeLabel);
    // Right-aligns the remaining-time label against the mute frame's left margin.
    layoutParams.leftMargin = this.muteButton.getFrame().leftMargin - layoutParams.width;
    layoutParams.topMargin = this.controlsBar.getBounds().centerY() - layoutParams.height / 2;
    this.remainingTimeLabel.setLayoutParams(layoutParams);

    FrameLayout.LayoutParams seekBarFrame = FrameParams.frameOf(this.seekBar);
    seekBarFrame.leftMargin = currentTimeFrame.right() + ThemeResources.spacing8;
    // The seek bar fills the gap between the two labels with spacing8 on each side: current label
    // ending at 100, remaining label starting at 300 and spacing8 of 8 give left 108 and width
    // 184.
    seekBarFrame.width = layoutParams.leftMargin - ThemeResources.spacing8 - seekBarFrame.leftMargin;
    seekBarFrame.topMargin = this.controlsBar.getBounds().centerY() - seekBarFrame.height / 2;
    this.seekBar.setLayoutParams(seekBarFrame);
  }

  /**
   * Reconciles the views with the state and may recurse: creating a download, requesting playing,
   * and download or prepare callbacks all call back in. Each resource is created only while its
   * field is null and torn down with the field reset, so repeated passes do not duplicate
   * handlers, views or focus requests.
   */
  @Override public final void onUpdate()
  {
    // Do not update if no layout exists yet
    if (!this.notifyResize)
    {
      return;
    }

    // Download & show file
    if (this.state != PlaybackState.loading)
    {
      // Stop listening for progress
      if (this.download != null)
      {
        // Outside loading the download no longer drives updates; the preview's unload clears its
        // image and drops its download.
        this.download.removeListener(this);
      }

      // Hide overlay
      this.loadingContainer.setVisibility(GONE);
      this.errorText.setVisibility(GONE);
      this.loadingIndicator.setAnimating(false);

      // Hide preview
      if (this.previewView != null)
      {
        if (this.previewView.getIsLoaded())
        {
          this.previewView.unload();
        }

        this.previewView.setVisibility(GONE);
      }
    }
    else
    {
      // Activate loading
      this.loadingContainer.setVisibility(VISIBLE);
      this.loadingIndicator.setAnimating(true);

      // Check download object
      if (this.download != null && this.download.file != null)
      {
        // With the file present, loading moves on to playing; requestState turns that into paused
        // while hidden. Its nested onUpdate has already run when this call continues with the new
        // state.
        this.requestState(PlaybackState.playing);
      }
      else if (this.download == null)
      {
        // Create download
        this.download = new Download(this.fileContainer.width, (double) this.getBounds().width);
        // Created once per player from the container's width and this view's width; nothing here
        // sets it back to null, so after unload the next load reuses it. The recursive call below
        // then lands in one of the other branches.
        this.download.addListener(this);

        // Start download
        this.fileContainer.onRetry.perform(this.download, false);

        // Update again now that the download exists
        this.onUpdate();
      }
      else if (this.download.state == 4)
      {
        // Check if fallback file exists
        if (this.fallbackImageContainer != null)
        {
          // Check if preview file is the wrong one
          if (this.previewView != null && this.previewView.getFileContainer() != this.fallbackImageContainer)
          {
            // Reset preview
            if (this.previewView.getIsLoaded())
            {
              this.previewView.unload();
            }

            FramedView.detachFromParent(this.previewView);
            this.previewView = null;
          }

          // Create preview
          if (this.previewView == null)
          {
            // On download state 4 with a fallback set, a preview of that image stands in for the
            // video; an existing preview for another container is replaced first.
            this.previewView = new VideoPreviewView(this.fallbackImageContainer, false, this.getContext());
            this.addView(this.previewView);
            this.previewView.setFrame(this.loadingContainer.getBounds());
          }

          // Activate preview
          if (!this.previewView.getIsLoaded())
          {
            this.previewView.markLoaded();
          }

          this.previewView.setVisibility(VISIBLE);
        }
        else
        {
          int corner;
          if (this.displayMode == DisplayMode.max)
          {
            corner = Math.max(Math.max(ThemeResources.layoutModeF, ThemeResources.layoutModeG), ThemeResources.spacing16);
          }
          else
          {
            corner = ThemeResources.spacing8;
          }

          // Without a fallback the error text fills the loading area inset by corner in max mode
          // or spacing8 in min mode, and the spinner stops.
          FrameParams.setViewFrame(this.errorText, this.loadingContainer.getBounds().inset(corner, corner));
          this.errorText.setVisibility(VISIBLE);
          this.loadingIndicator.setAnimating(false);
        }
      }
      else
      {
        // Still downloading: stay registered so each download state change calls onUpdate again.
        this.download.addListener(this);
      }
    }

    // Timer management
    if (this.state != PlaybackState.playing || this.seeking)
    {
      // The fade-out timer only runs while playing and not seeking; clearing it here means the
      // next playing pass schedules a fresh 2000 ms delay.
      if (this.hideControlsHandler != null)
      {
        this.hideControlsHandler.removeCallbacksAndMessages(null);
        this.hideControlsHandler = null;
      }
    }

    // Stop video progress handler
    if (this.state != PlaybackState.playing && this.state != PlaybackState.paused)
    {
      // Unknown, loading and completed all tear playback down: progress loop stopped, video view
      // released, audio focus returned, overlay hidden.
      if (this.progressHandler != null)
      {
        this.progressHandler.removeCallbacksAndMessages(null);
        this.progressHandler = null;
      }

      if (this.videoView != null)
      {
        FramedView.detachFromParent(this.blackBackground);
        this.blackBackground = null;

        // mediaPlayer came from this view's onPrepared, so it is dropped with the view; a new view
        // sets it again when prepared.
        this.mediaPlayer = null;
        this.videoView.setOnCompletionListener(null);
        this.videoView.release();
        this.removeView(this.videoView);
        this.videoView = null;
      }

      SoundPlayer.INSTANCE.stopAsync(this.audioFocus);
      this.audioFocus = null;

      this.playOverlay.setAlpha(0);
      this.playOverlay.setVisibility(GONE);
      this.updateProgress();
      return;
    }

    // Show overlay
    this.playOverlay.setAlpha(1);
    this.playOverlay.setVisibility(VISIBLE);
    this.closeButton.setAlpha(1);
    this.playButton.setVisibility(this.state == PlaybackState.paused ? VISIBLE : GONE);
    this.pauseButton.setVisibility(this.state == PlaybackState.playing ? VISIBLE : GONE);
    this.muteButton.setSelected(this.muted);
    // The mute badge shows the volume glyph while muted and the slashed glyph while sound is on,
    // and is selected while muted.
    this.muteButton.setTitle(IconTypefaces.glyphFor(this.muted ? IconName.volume : IconName.volumeSlash));

    // Stop timer
    if (this.state == PlaybackState.paused)
    {
      if (this.progressHandler != null)
      {
        this.progressHandler.removeCallbacksAndMessages(null);
        this.progressHandler = null;
      }

      if (this.videoView != null)
      {
        // Pausing keeps the video view and its position; only the progress loop stops.
        this.videoView.pause();
      }
    }

    // Start timer
    if (this.state == PlaybackState.playing)
    {
      if (this.progressHandler == null)
      {
        if (this.progressHandler != null)
        {
          this.progressHandler.removeCallbacksAndMessages(null);
        }

        this.progressHandler = new Handler();
        // PlayerTask mode 1 re-posts itself every 200 ms, replacing progressHandler each time,
        // until a pass that stops playback clears it.
        this.progressHandler.postDelayed(new PlayerTask(this, 1), 200);
      }

      // Create videoView
      if (this.videoView == null && this.download.file.exists())
      {
        // The video view is built only once the downloaded file exists, with a black backdrop
        // beneath it.
        this.blackBackground = new View(this.getContext());
        this.addView(this.blackBackground);
        this.blackBackground.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.blackBackground.setBackgroundColor(ThemeResources.colorBlack);

        this.videoView = new VideoTextureView(this.getContext());
        this.addView(this.videoView);

        if (this.copyrightLabel != null)
        {
          this.bringChildToFront(this.copyrightLabel);
        }

        this.bringChildToFront(this.playOverlay);
        this.bringChildToFront(this.closeButton);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        this.videoView.setLayoutParams(layoutParams);

        this.videoView.setOnErrorListener(this);
        this.videoView.setOnPreparedListener(this);
        // Only max mode listens for completion; min mode loops instead, set in onPrepared.
        if (this.displayMode == DisplayMode.max)
        {
          this.videoView.setOnCompletionListener(this);
        }

        try
        {
          // Failures are only printed, and the view stays attached.
          this.videoView.setVideoFile(this.download.file);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }

      // Start or stop audio focus
      if (this.muted)
      {
        // Muted playback gives up audio focus; unmuting later requests it again because audioFocus
        // is then null.
        SoundPlayer.INSTANCE.stopAsync(this.audioFocus);
        this.audioFocus = null;
      }
      else if (this.audioFocus == null)
      {
        // Request audio focus, stopping other audio
        this.audioFocus = new SoundRequest(1);
        this.audioFocus.mode = AudioFocusMode.stopOthers;
        this.audioFocus.looping = true;

        // Requested once and kept in audioFocus until muted or torn down.
        SoundPlayer.executor.submit(new PlaybackTask(SoundPlayer.INSTANCE, this.audioFocus, 0));
      }

      // Set volume
      if (this.mediaPlayer != null)
      {
        // mediaPlayer is set only by onPrepared, whose onUpdate reaches this step and the start
        // below once the file is ready.
        float volume = this.muted ? 0.0F : 1.0F;
        this.mediaPlayer.setVolume(volume, volume);
      }

      // Start playback
      if (this.videoView != null && this.mediaPlayer != null)
      {
        this.videoView.start();
      }

      // Trigger progress
      this.updateProgress();

      // Start timer for fading out controls
      if (this.hideControlsHandler == null)
      {
        // Create timer
        this.hideControlsHandler = new Handler();
        // First playing pass: after 2000 ms PlayerTask mode 0 calls onUpdate, which finds the
        // handler set and lastInteraction in the past and fades the controls out.
        this.hideControlsHandler.postDelayed(new PlayerTask(this, 0), 2000);
        this.lastInteraction = new Date();
      }
      else if (!this.seeking && this.lastInteraction.compareTo(new Date()) < 0)
      {
        // Fade out overlay
        this.hideControlsHandler.removeCallbacksAndMessages(null);
        // Fading clears the handler, so the next onUpdate, such as from a tap on the overlay,
        // restores full alpha and schedules a new 2000 ms fade.
        this.hideControlsHandler = null;
        this.playOverlay.setAlpha(0);
        this.closeButton.setAlpha(0);
      }
    }

    // Update progress labels
    this.updateProgress();
  }

  /**
   * Hiding pauses a playing video, and show below resumes any paused one, including one the user
   * paused.
   */
  @Override public final void setHidden()
  {
    this.isVisible = false;

    if (this.state == PlaybackState.playing)
    {
      this.requestState(PlaybackState.paused);
    }
  }

  @Override public final void show()
  {
    this.isVisible = true;

    if (this.state == PlaybackState.paused)
    {
      this.requestState(PlaybackState.playing);
    }
  }

  /**
   * Loading starts the download through onUpdate's loading branch.
   */
  @Override public final void markLoaded()
  {
    super.markLoaded();

    // Start download
    this.requestState(PlaybackState.loading);
  }

  @Override public final void unload()
  {
    this.isLoaded = false;
    // Unknown tears playback down in onUpdate; the download object itself is kept.
    this.requestState(PlaybackState.unknown);
  }

  @Override public final void onStateChanged(Observable object, String field, Object oldValue, Object newValue)
  {
    if (object instanceof Download)
    {
      // Variables
      Download object2 = (Download) object;

      // State changed
      if (field.equals("downloadProgress"))
      {
        // Download progress drives the spinner directly, without a full onUpdate pass.
        this.loadingIndicator.setProgress(object2.progress);
      }
      else if (field.equals("state"))
      {
        this.onUpdate();
        if (object2.state == 2)
        {
          // Reset after onUpdate so the spinner starts from zero when the download enters state 2.
          this.loadingIndicator.setProgress(0.0);
        }
      }
    }
  }

  @Override public final void onViewClick(View sender)
  {
    // Trigger action for fullscreen
    if (sender == this.closeButton)
    {
      // Closing is left to videoListener, which must be set before the close button is tapped.
      this.videoListener.onFullscreenClosed(this);
    }

    // Change state of buttons
    else if (sender == this.playButton)
    {
      this.requestState(PlaybackState.playing);
    }
    else if (sender == this.pauseButton)
    {
      this.requestState(PlaybackState.paused);
    }
    else if (sender == this.rewindButton)
    {
      // Rewinds to the start and resumes a paused video; a playing one just continues from zero.
      this.videoView.seekTo(0);

      if (this.state == PlaybackState.paused)
      {
        this.requestState(PlaybackState.playing);
      }
    }
    else if (sender == this.muteButton)
    {
      // Update muted value
      this.muted = !this.muted;

      // Send option change
      Map<String, String> options = new HashMap<>();
      // Stored under the same "c" key, as "1" or "0", that onData reads when the player is
      // created.
      options.put("c", this.muted ? "1" : "0");

      this.fileContainer.onError.perform(options, false);

      // Stop fading out
      if (this.hideControlsHandler != null)
      {
        // Clearing the timer lets onUpdate show the controls again and restart the 2000 ms fade,
        // while also applying the new volume and audio focus.
        this.hideControlsHandler.removeCallbacksAndMessages(null);
        this.hideControlsHandler = null;
      }

      // Update
      this.onUpdate();
    }
    else if (sender == this.playOverlay)
    {
      // No action here required.
      // Just restart the fading out timer.
      if (this.hideControlsHandler != null)
      {
        this.hideControlsHandler.removeCallbacksAndMessages(null);
        this.hideControlsHandler = null;
      }

      // Update
      this.onUpdate();
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Linked objects

  public ContainerBaseFile fallbackImageContainer;

  ////////////////////////////////////////////////////////////////////////////////
  // Date
  public Date lastInteraction;

  ////////////////////////////////////////////////////////////////////////////////
  // Member fields

  // Handler for hiding controls with a timer
  public Handler hideControlsHandler;

  // Handler for updating the progress bar and labels
  public Handler progressHandler;

  // Data fields
  public DisplayMode displayMode;
  /**
   * Applied on each playing pass as media volume 0 or 1 and as holding or dropping audio focus.
   */
  public boolean muted;
  /**
   * Written only in setState; read throughout onUpdate to pick which views and timers exist.
   */
  public PlaybackState state;

  // Seek bar
  public boolean seeking;

  // Set once the fullscreen player has been taken down after closing
  public boolean unloaded;

  // Views
  public View blackBackground;
  /**
   * Present only while playing or paused; onUpdate releases and removes it in every other state.
   */
  public VideoTextureView videoView;
  public VideoPreviewView previewView;
  public LoadingView loadingIndicator;
  public TextView errorText;

  // Background copyright label
  public TextView copyrightLabel;

  // Layout views
  public FramedView controlsBar;
  public FramedView loadingContainer;
  public FramedView playOverlay;

  // Buttons
  public ButtonView closeButton;
  public ButtonView muteButton;
  public ButtonView pauseButton;
  public ButtonView playButton;
  public ButtonView rewindButton;

  // Seek bar
  public SeekBar seekBar;

  // Labels
  public TextView currentTimeLabel;
  public TextView remainingTimeLabel;

  // Download
  public Download download;
  /**
   * Provides the onRetry download action, the onError action used for mute changes, and the width
   * and extras read here.
   */
  public ContainerBaseFile fileContainer;

  // Video listener
  public ActionListener videoListener;

  // Media player
  public MediaPlayer mediaPlayer;

  // Audio focus
  public SoundRequest audioFocus;

  ////////////////////////////////////////////////////////////////////////////////
  // Constructor

  public VideoPlayerView(ContainerBaseFile fileContainer, DisplayMode displayMode, Context context)
  {
    // Array order must match onData: mode at index 0, container at 1.
    super(context, null, new Object[]{displayMode, fileContainer});
  }

  ////////////////////////////////////////////////////////////////////////////////
  // UI Getters

  public ContainerBaseFile getFallbackImageContainer()
  {
    return this.fallbackImageContainer;
  }

  public ContainerBaseFile getFileContainer()
  {
    return this.fileContainer;
  }

  ////////////////////////////////////////////////////////////////////////////////
  // UI Setters

  public void setFallbackImageContainer(ContainerBaseFile fallbackImageContainer)
  {
    this.fallbackImageContainer = fallbackImageContainer;
  }

  public void setVideoListener(ActionListener videoListener)
  {
    this.videoListener = videoListener;
  }

  ////////////////////////////////////////////////////////////////////////////////
  // State management

  private void setState(PlaybackState state)
  {
    this.state = state;
    // Every state change runs a full onUpdate pass.
    this.onUpdate();
  }

  public final void updateProgress()
  {
    if (this.videoView == null)
    {
      if (this.copyrightLabel != null)
      {
        this.copyrightLabel.setVisibility(GONE);
      }

      return;
    }

    // Update time indicators
    int currentTime = this.videoView.getCurrentPosition();
    int duration = this.videoView.getDuration();

    this.currentTimeLabel.setText(VideoPlayerView.formatTime(currentTime));
    // Example: position 65000 ms of 125000 shows 01:05 elapsed and 01:00 remaining.
    this.remainingTimeLabel.setText(VideoPlayerView.formatTime(duration - currentTime));

    // Update seek bar
    if (!this.seeking)
    {
      // Skipped while dragging so the loop does not pull the thumb back from the finger; the seek
      // bar's max is the duration set in onPrepared, so both use milliseconds.
      this.seekBar.setProgress(currentTime);
    }

    if (this.copyrightLabel != null)
    {
      // Show the copyright during the last 1.5 seconds of the video
      int visibility;
      // Example: duration 60000 shows the label from position 58501 on, and only once the media
      // player reports a nonzero video size.
      if (duration > 0 && currentTime > duration - 1500 && this.mediaPlayer != null && this.mediaPlayer.getVideoWidth() > 0 && this.mediaPlayer.getVideoHeight() > 0)
      {
        visibility = VISIBLE;
      }
      else
      {
        visibility = GONE;
      }

      this.copyrightLabel.setVisibility(visibility);

      if (this.copyrightLabel.getVisibility() == VISIBLE)
      {
        // Fits the video into this view keeping its aspect ratio: a 1920x1080 video in a 1080x1920
        // view scales by 0.5625 to 1080x607, centered with a top offset of 656.
        float scale = Math.min((float) this.getBounds().width / this.mediaPlayer.getVideoWidth(), (float) this.getBounds().height / this.mediaPlayer.getVideoHeight());
        FrameParams videoIntersection = new FrameParams(0, 0, (int) (this.mediaPlayer.getVideoWidth() * scale), (int) (this.mediaPlayer.getVideoHeight() * scale));
        videoIntersection.leftMargin = (this.getBounds().width - videoIntersection.width) / 2;
        videoIntersection.topMargin = (this.getBounds().height - videoIntersection.height) / 2;

        // The label covers the bottom fifth of that video rectangle: 121 high and starting at 1142
        // in the example.
        FrameParams copyrightFrame = new FrameParams(videoIntersection.leftMargin, 0, videoIntersection.width, (int) (videoIntersection.height * 0.2));
        copyrightFrame.topMargin = videoIntersection.bottom() - copyrightFrame.height;
        this.copyrightLabel.setLayoutParams(copyrightFrame);

        // Font size scales with the shown video width, 10 px at 854 px wide, so about 12.6 px at
        // 1080; it is set only on change rather than on every 200 ms tick.
        float copyrightFontSize = videoIntersection.width / 854.0F * 10.0F;
        if (this.copyrightLabel.getTextSize() != copyrightFontSize)
        {
          this.copyrightLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, copyrightFontSize);
        }
      }
    }
  }

  /**
   * Single entry for state changes after onData; it filters requests before handing them to
   * setState.
   */
  public final void requestState(PlaybackState state)
  {
    // Ignore same state
    if (state == this.state)
    {
      return;
    }

    // Deny playing if not visible
    if (state == PlaybackState.playing && !this.getIsVisible())
    {
      // Hidden views cannot play; the request is rewritten as paused, which is still subject to
      // the download check below.
      this.requestState(PlaybackState.paused);
      return;
    }

    // Can only play if the video has started to be downloaded
    if (state != PlaybackState.loading && state != PlaybackState.unknown && (this.download == null || this.download.url == null))
    {
      // Every state except loading and unknown needs a download with a url, so playing, paused and
      // completed are dropped before loading has created one.
      return;
    }

    // Reset position
    if (this.state == PlaybackState.completed && state == PlaybackState.playing && this.videoView != null)
    {
      // Replaying after completion starts again from the beginning.
      this.videoView.seekTo(0);
    }

    // Set state
    this.setState(state);

    // Notify the listener when this video completed
    if (this.videoListener != null)
    {
      // The listener closes only its current fullscreen player.
      if (this.state == PlaybackState.completed)
      {
        // Completion closes the player through the listener; only onCompletion requests completed,
        // and it is registered in max mode only.
        this.videoListener.onFullscreenClosed(this);
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  // MediaPlayer.OnCompletionListener

  @Override public final void onCompletion(MediaPlayer mp)
  {
    this.requestState(PlaybackState.completed);
  }

  ////////////////////////////////////////////////////////////////////////////////
  // OnErrorListener

  @Override public final boolean onError(MediaPlayer mp, int arg1, int arg2)
  {
    // Returning false leaves the error unhandled, so the media player then calls its completion
    // listener, which in max mode ends as completed.
    return false;
  }

  ////////////////////////////////////////////////////////////////////////////////
  // MediaPlayer.OnPreparedListener

  @Override public final void onPrepared(MediaPlayer mp)
  {
    this.mediaPlayer = mp;
    // Seek bar units become milliseconds, matching getCurrentPosition in updateProgress.
    this.seekBar.setMax(this.mediaPlayer.getDuration());
    if (this.displayMode == DisplayMode.min)
    {
      // Min mode loops, so it never reaches completed.
      this.mediaPlayer.setLooping(true);
    }

    // This pass applies the volume and starts playback now that mediaPlayer is set.
    this.onUpdate();
  }

  ////////////////////////////////////////////////////////////////////////////////
  // SeekBar.OnSeekBarChangeListener

  @Override public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // fromUser excludes the setProgress calls made by updateProgress, so those do not seek.
    if (fromUser && this.videoView != null)
    {
      this.videoView.seekTo(progress);
      this.updateProgress();
    }
  }

  @Override public final void onStartTrackingTouch(SeekBar seekBar)
  {
    // While true, updateProgress leaves the thumb alone and onUpdate does not fade the controls.
    this.seeking = true;
  }

  @Override public final void onStopTrackingTouch(SeekBar seekBar)
  {
    this.seeking = false;
  }
}
