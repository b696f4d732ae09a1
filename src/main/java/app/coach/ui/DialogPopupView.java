/*
 * Shows a dialog as a page inset within the frame it was given, with a rounded black background
 * and an optional close button in its top right corner. initListeners records the starting frame
 * as originalFrame, shrinks it to contentFrame and applies it, and animateHeight later resizes the
 * page within those two frames. The setFrame override keeps the scroll view sized to the page. The
 * close button reports clicks through the dialog's onDismiss callback.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import app.model.ViewHolderSet;
import app.ui.theme.IconName;
import app.ui.theme.ThemeResources;
import app.widget.BoundsAnimation;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.ViewSpec;

import de.belrilia.android.valueObjects.DialogBase;

public class DialogPopupView extends FormPageView
{
   public ButtonView closeButton;
   public int buttonMargin;
   public FrameParams originalFrame;
   public FrameParams contentFrame;
   public DialogBase dialog;
   /**
    * False while the dialog sits inside a DialogHostView rather than on its own.
    */
   public boolean isStandalone = true;
   /**
    * The scroll view of the page, under the name the dialogs read it by.
    */
   public View containerView;


   /**
    * Relies on the frames recorded in initListeners. A height at or above contentFrame's height
    * restores contentFrame. A smaller height is centered in originalFrame, or in contentFrame when
    * that would rise above its top: with originalFrame height 1000, contentFrame top 300 and
    * height 600, a height of 500 gives top 250, which is above 300, so the top becomes (600 - 500)
    * / 2 + 300 = 350.
    */
   public final void animateHeight(int height)
   {
      FrameParams newFrame = new FrameParams(contentFrame);
      if (height < contentFrame.height)
      {
         // center vertically, but never above the content frame's top
         newFrame.height = height;
         newFrame.topMargin = (originalFrame.height - height) / 2;
         if (newFrame.topMargin < contentFrame.topMargin)
            newFrame.topMargin = (contentFrame.height - height) / 2 +
                  contentFrame.topMargin;
      }

      if (newFrame.equals(getFrame()))
         return;

      // A hidden page takes the frame at once, since there is nothing to animate.
      if (!getIsVisible())
      {
         setFrame(newFrame);
         return;
      }
      BoundsAnimation animation = new BoundsAnimation(this, newFrame);
      animation.setDuration(150);
      startAnimation(animation);
   }

   /**
    * HelpDialog instances are laid out edge to edge, with no margin, no top or bottom inset and no
    * background.
    */
   public boolean isAlternate()
   {
      return this instanceof HelpDialog;
   }

   @Override
   public void onData(Object data)
   {
      super.onData(data);
      dialog = (DialogBase)data;
      // One and a half spacing8, for example 12 when spacing8 is 8.
      buttonMargin = (int)(1.5 * ThemeResources.spacing8);
   }

   @Override
   public void initListeners()
   {
      super.initListeners();
      containerView = scrollView;

      int margin = isAlternate() ? 0 : defaultPadding();

      originalFrame = getFrame();

      // Narrows the frame by the margin on each side: a width of 400 with a margin of 16 becomes
      // left 16 and width 368.
      contentFrame = new FrameParams(
            margin, 0,
            getFrame().width - 2 * margin,
            getFrame().height
      );
      if (!isAlternate())
      {
         // The top and bottom insets are each at least spacing16.
         contentFrame.topMargin = Math.max(ThemeResources.layoutModeF, ThemeResources.spacing16);
         contentFrame.height -= contentFrame.topMargin +
               Math.max(ThemeResources.layoutModeG, ThemeResources.spacing16);
      }

      setFrame(contentFrame);
      if (contentView != null)
      {
         contentView.setFrame(getBounds());
      }

      // Only non-alternate dialogs get the rounded black background with a grey border.
      if (margin > 0)
      {
         GradientDrawable background = new GradientDrawable();
         background.setColor(ThemeResources.colorBlack);
         background.setCornerRadius(ThemeResources.cornerRadiusF0);
         background.setStroke(ThemeResources.cornerRadiusG0, ThemeResources.colorGrey);

         setBackground(background);
      }
      // The close button exists only when the dialog has an onDismiss callback and its
      // perform(null, true) returns true; otherwise closeButton stays null.
      if (dialog.onDismiss != null && dialog.onDismiss.perform(null, true))
      {
         ViewSpec spec = new ViewSpec();
         spec.parent = contentView;
         spec.shape = ShapeKind.icon;
         spec.alignment = IconName.xmark;
         spec.cornerRadius = ThemeResources.textSize38;

         spec.marginTop = buttonMargin;
         spec.marginStart = buttonMargin;
         closeButton = addBadge(spec);

         // place the close button at the top right corner, aligned to the label's text
         Paint.FontMetrics metrics = closeButton.getLabelTitle().getPaint().getFontMetrics();
         // The x puts the button's right edge on the page's right edge.
         closeButton.moveCenter(
               getBounds().width - closeButton.getFrame().width / 2,
               closeButton.getFrame().height / 2 + (int)(metrics.top - metrics.ascent - metrics.descent)
         );
      }
   }

   @Override
   public void onCreated()
   {
      super.onCreated();
      if (closeButton != null)
      {
         // Raises the close button above its siblings so the content cannot cover it.
         closeButton.getParent().bringChildToFront(closeButton);
      }

      // Clears the padding so content starts at the frame edges computed in initListeners.
      if (scrollView != null)
         scrollView.setPadding(0, 0, 0, 0);
      if (contentView != null)
         contentView.setPadding(0, 0, 0, 0);
   }

   public DialogBase getDialog()
   {
      return dialog;
   }

   @Override
   public void setFrame(FrameParams frame)
   {
      super.setFrame(frame);
      if (scrollView != null)
      {
         // Keeps the scroll view matching the page bounds after every frame change made through
         // setFrame, including the ones from initListeners and animateHeight.
         scrollView.setLayoutParams(getBounds());
      }
   }

   @Override
   public void onViewClick(View view)
   {
      super.onViewClick(view);
      if (view == closeButton)
      {
         FramedView.notifyCallback(dialog.onDismiss, null);
      }
   }

   @Override
   public final boolean isPrimaryStep()
   {
      return false;
   }

   @Override
   public ViewHolderSet createNavigationArgs()
   {
      ViewHolderSet args = super.createNavigationArgs();
      args.addView(closeButton);
      return args;
   }

   public DialogPopupView(Context context, FrameParams frame, Object data)
   {
      super(context, frame, data);
   }
}
