/*
 * Shows a preview image for a file container, optionally circular, from a file set directly or
 * from a download started when the view is loaded. onData takes the container and shape from the
 * constructor array before initListeners builds the image and spinner views. markLoaded starts or
 * rejoins the download and registers for its state; onStateChanged redraws when downloading starts
 * or stops; unload drops the download. updateImage picks what to show each time: nothing when not
 * loaded, the direct file, the spinner during download state 2, the decoded download file, or the
 * placeholder.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import app.core.Action;
import app.media.ImageDecoder;
import app.model.Download;
import app.model.Observable;
import app.model.StateListener;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerBaseFile;

import java.io.File;

public final class VideoPreviewView extends FramedView implements StateListener
{
  ////////////////////////////////////////////////////////////////////////////////
  // Associations

  // Input objects
  public ContainerBaseFile fileContainer;
  public boolean circular;

  // Download
  public Download download;

  // Local file
  public File fileImage;

  // Placeholder
  public int placeholderImageResId;

  // Subviews
  public ImageView imageView;
  public LoadingView loadingIndicator;

  ////////////////////////////////////////////////////////////////////////////////
  // Constructor

  public VideoPreviewView(ContainerBaseFile fileContainer, boolean circular, Context context)
  {
    // Order must match onData: container at index 0, circular at 1. initListeners reads circular,
    // so onData has to run first.
    super(context, null, new Object[]{fileContainer, circular});
  }

  ////////////////////////////////////////////////////////////////////////////////
  // UI Construction

  @Override public final void initListeners()
  {
    super.initListeners();

    setClickable(false);

    if (circular)
    {
      this.imageView = new CircularImageView(getContext());
    }
    else
    {
      this.imageView = new ImageView(getContext());
    }

    this.addView(this.imageView);
    this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    this.imageView.setClickable(false);

    this.loadingIndicator = new LoadingView(getContext(), null, null);
    // Added after the image so the spinner draws on top of it.
    this.addView(this.loadingIndicator);
    this.loadingIndicator.setClickable(false);

    this.updateImage();
  }

  @Override public final void onData(Object data)
  {
    Object[] d = (Object[]) data;
    // Each onData resets the placeholder, overriding any earlier setPlaceholderImageResId.
    this.placeholderImageResId = R.mipmap.placeholder_videopreview;
    this.circular = (boolean) d[1];
    this.setFileContainer((ContainerBaseFile) d[0]);
  }

  @Override public final void markLoaded()
  {
    super.markLoaded();

    // Start download
    if (this.download == null && this.fileContainer != null && this.fileContainer.height != null)
    {
      // Created once, sized from the container's height field and this view's width, and only when
      // height is set; without an onRetry action the download object exists but is not started
      // here.
      this.download = new Download(this.fileContainer.height, (double) this.getBounds().width);

      Action action = this.fileContainer.onRetry;
      if (action != null)
      {
        action.perform(this.download, false);
      }
    }

    if (this.download != null)
    {
      // Registers on every markLoaded call, including when the download already existed.
      this.download.addListener(this);
    }

    // Update image
    this.updateImage();
  }

  public final void updateImage()
  {
    // Deactivate loading indicator
    this.loadingIndicator.setAnimating(false);

    // Reset imageView
    this.imageView.setImageResource(android.R.color.transparent);
    // Every call starts from a cleared, hidden image and a stopped spinner, so each branch below
    // only turns on what it needs.
    this.imageView.setVisibility(GONE);

    // If not loaded, exit
    if (!this.getIsLoaded())
    {
      return;
    }

    // Assign directly set file
    if (this.fileImage != null)
    {
      this.imageView.setVisibility(VISIBLE);
      // A directly set file wins over any download and is decoded to this view's size.
      Bitmap bitmap = ImageDecoder.decodeFile(this.fileImage, null, this.getBounds().toSize());
      this.imageView.setImageBitmap(bitmap);
      return;
    }

    // Check if downloading
    if (this.download != null && this.download.state == 2)
    {
      // Download state 2 shows only the spinner, with the image still hidden.
      this.loadingIndicator.setAnimating(true);
      return;
    }

    // Get preview image
    this.imageView.setVisibility(VISIBLE);

    Bitmap bitmap = null;
    if (this.download != null && this.download.file != null)
    {
      bitmap = ImageDecoder.decodeFile(this.download.file, null, FrameParams.fromView(this.imageView).toSize());
    }

    if (bitmap != null)
    {
      this.imageView.setImageBitmap(bitmap);
    }
    else
    {
      // Falls back to the placeholder when there is no download file or no bitmap comes back from
      // decoding.
      this.imageView.setImageResource(this.placeholderImageResId);
    }
  }

  @Override public final void relayout()
  {
    this.imageView.setLayoutParams(this.getBounds());
    this.loadingIndicator.setFrame(this.getBounds());

    if (this.circular)
    {
      GradientDrawable gradientDrawable = new GradientDrawable();
      // A radius of the full width rounds the spinner's background into a circle or pill matching
      // the circular image.
      gradientDrawable.setCornerRadius(this.loadingIndicator.getFrame().width);
      gradientDrawable.setColor(this.loadingIndicator.getBackgroundColorDefault());
      this.loadingIndicator.setBackgroundDrawable(gradientDrawable);
    }
  }

  @Override public final void unload()
  {
    this.isLoaded = false;

    if (this.download != null)
    {
      this.download.removeListener(this);
      // Dropping the download makes the next markLoaded create and start a new one.
      this.download = null;
    }

    this.updateImage();
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Properties

  // region Getters

  public ContainerBaseFile getFileContainer()
  {
    return this.fileContainer;
  }

  // File that has been set directly with 'setFileImage'.
  public File getFileImage()
  {
    return this.fileImage;
  }

  public int getPlaceholderImageResId()
  {
    return this.placeholderImageResId;
  }

  // endregion

  // region Setters

  // Used to draw a simple background of the same shape as this view.
  @Override public void setBackgroundColor(int color)
  {
    if (this.circular)
    {
      GradientDrawable gradientDrawable = new GradientDrawable();
      // The radius comes from the bounds at call time; relayout does not redo it for this view's
      // own background.
      gradientDrawable.setCornerRadius(this.getBounds().width / 2);
      gradientDrawable.setColor(color);
      this.setBackgroundDrawable(gradientDrawable);
    }
    else
    {
      super.setBackgroundColor(color);
    }
  }

  public void setFileContainer(ContainerBaseFile fileContainer)
  {
    this.fileContainer = fileContainer;

    if (fileContainer != null)
    {
      // Runs onPause only when the container has no onRetry action; a null container is stored
      // without this.
      if (fileContainer.onRetry == null && fileContainer.onPause != null)
      {
        fileContainer.onPause.execute();
      }
    }
  }

  public void setFileImage(File fileImage)
  {
    this.fileImage = fileImage;
    // Redraws right away; updateImage still shows nothing while not loaded.
    this.updateImage();
  }

  public void setPlaceholderImageResId(int placeholderImageResId)
  {
    // Takes effect on the next updateImage, and a later onData resets it.
    this.placeholderImageResId = placeholderImageResId;
  }

  // endregion

  ////////////////////////////////////////////////////////////////////////////////
  // StateListener

  @Override public final void onStateChanged(Observable object, String field, Object oldValue, Object newValue)
  {
    if (object == this.download && field.equals("state"))
    {
      boolean downloading = this.download.state == 2;
      // Redraws only when downloading starts or stops relative to the spinner, not on every state
      // report.
      if (downloading != this.loadingIndicator.animating)
      {
        this.updateImage();
      }
    }
  }
}
