/*
 * Builds one slide per position for a SlideshowPage, with lastPageIndex + 1 slides in total. d
 * creates a FramedView, adds it to the container and fills it with an image and text whose
 * resources are looked up by name. a removes that view again, and e matches a view to the returned
 * object by identity. The last position gets a centered image with text and an author line below
 * it. Every other position gets a title at the top, text pinned to the bottom and the image fitted
 * into the gap between them.
 */
package app.coach.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.Strings;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.TextParams;
import de.belrilia.android.R;

import java.util.Locale;

import static app.ui.theme.ThemeResources.colorWhite;
import static app.ui.theme.ThemeResources.colorWhiteAlpha80;
import static app.ui.theme.ThemeResources.spacing8;
import static app.ui.theme.ThemeResources.spacing16;
import static app.ui.theme.ThemeResources.blackTypeface;
import static app.ui.theme.ThemeResources.textSize18;
import static app.ui.theme.ThemeResources.textSize24;
import static app.ui.theme.ThemeResources.italicTypeface;

public final class WizardPagerAdapter extends U.a_2
{
    public final SlideshowPage wizard;
    public final Context context;

    @Override
    public final void a(ViewGroup container, Object object)
    {
        // Removes the page view that d returned for this position.
        container.removeView((View)object);
    }

    @Override
    public final int b()
    {
        // Positions run from 0 through lastPageIndex; for example, a lastPageIndex of 4 gives 5
        // pages.
        return wizard.lastPageIndex + 1;
    }

    @Override
    public final Object d(ViewGroup container, int position)
    {
        final Context context = this.context;
        final FramedView page = new FramedView(context, null, null);

        container.addView(page);
        page.setLayoutParams(FrameParams.frameOf(container));

        // The text is found by building a resource name, so position 2 looks up the string
        // infos_2_text. getIdentifier returns 0 when no resource has that name.
        final String text = Strings.get(context.getResources().getIdentifier(
                String.format(Locale.US, "infos_%d_text", Integer.valueOf(position)), "string", context.getPackageName()));

        // Image names are 1-based and zero-padded, so position 0 maps to wizard_01. The name then
        // goes through String.format again with the position, which leaves it unchanged because it
        // contains no format specifier.
        final String imageName = String.format(Locale.US, "wizard_%02d", Integer.valueOf(position + 1));
        final ImageView imageView = FramedView.addImage(context, page,
            context.getResources().getIdentifier(String.format(Locale.getDefault(), imageName, Integer.valueOf(position)),
                "mipmap", context.getPackageName()));

        if(position == wizard.lastPageIndex)
        {
            final FrameParams imageFrame = FrameParams.frameOf(imageView);

            // Letzte Seite: Bild horizontal zentrieren.
            imageFrame.leftMargin = (page.getBounds().width - imageFrame.width) / 2;
            imageView.setLayoutParams(imageFrame);

            final TextParams textParams = new TextParams();
            textParams.text = text;
            textParams.typeface = italicTypeface;
            textParams.textSize = textSize18;
            textParams.gravity = Gravity.CENTER;
            textParams.textColor = colorWhite;
            textParams.padding = spacing16;
            // The text starts two spacing8 steps below the image, and the author line starts three
            // steps below the text.
            textParams.top = spacing8 * 2 + imageFrame.bottom();

            final TextView textView = FramedView.addText(context, page, textParams);

            final TextParams authorParams = new TextParams();
            authorParams.text = Strings.get(R.string.infos_5_author);
            authorParams.gravity = Gravity.CENTER;
            authorParams.textColor = colorWhite;
            authorParams.padding = spacing16;
            authorParams.top = spacing8 * 3 + FrameParams.frameOf(textView).bottom();

            FramedView.addText(context, page, authorParams);
        }
        else
        {
            // Text der ersten Ebene hinzufügen
            final String titleText = Strings.get(context.getResources().getIdentifier(
                    String.format(Locale.US, "infos_%d_title", Integer.valueOf(position)), "string", context.getPackageName()));

            final TextParams titleParams = new TextParams();
            titleParams.text = titleText;
            titleParams.typeface = blackTypeface;
            titleParams.textSize = textSize24;
            titleParams.gravity = Gravity.CENTER;
            titleParams.textColor = colorWhiteAlpha80;
            titleParams.padding = spacing16;

            // The title keeps its default top position. Only its frame is kept, so the image can
            // be placed under it.
            final FrameParams titleFrame = FrameParams.frameOf(FramedView.addText(context, page, titleParams));

            // Sekundären Text hinzufügen
            final TextParams textParams = new TextParams();
            textParams.text = text;
            textParams.typeface = italicTypeface;
            textParams.textSize = textSize18;
            textParams.gravity = Gravity.CENTER;
            textParams.textColor = colorWhite;
            textParams.padding = spacing16;

            final View textView = FramedView.addText(context, page, textParams);

            final FrameLayout.LayoutParams textFrame = FrameParams.frameOf(textView);
            // Pins the text to the bottom: its top margin is the page height minus the text's own
            // height.
            textFrame.topMargin = page.getBounds().height - textFrame.height;
            textView.setLayoutParams(textFrame);

            // Positionieren Sie das Bild. Es sollte zwischen dem ersten und dem zweiten Text zentriert sein und so groß wie möglich sein.
            final FrameLayout.LayoutParams frame = new FrameParams(0, titleFrame.bottom() + spacing8,
                page.getBounds().width, 0);

            // The image area runs from spacing8 below the title to spacing8 above the bottom text.
            frame.height = textFrame.topMargin - frame.topMargin - spacing8;

            // Das Bild skalieren.
            final float imageHeight = FrameParams.fromView(imageView).height;
            final int height = frame.height;
            final float availableHeight = height;
            final float ratio = imageHeight / availableHeight;
            // If the image's natural height is smaller than the area, the spare height is split
            // evenly above and below the image; a taller image gets no offset and is shrunk by
            // FIT_CENTER. For example, a 300 px image in a 500 px area gives a ratio of 0.6 and an
            // offset of 200, so the frame moves down 100 and becomes 300 high.
            final int offset = (int)((1.0F - (ratio > 1.0F ? 1.0F : ratio)) * availableHeight);
            final int topMargin = frame.topMargin;

            frame.topMargin = offset / 2 + topMargin;
            frame.height = height - offset;

            imageView.setLayoutParams(frame);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // Set last, after every child has been placed using the page's bounds.
        page.setLayoutParams(new U.e_2());

        return page;
    }

    @Override
    public final boolean e(Object object, View view)
    {
        // Identity match, because d returns the page view itself as the key object.
        return view == object;
    }

    /**
     * Constructor.
     */
    public WizardPagerAdapter(SlideshowPage wizard, Context context)
    {
        super();

        this.wizard = wizard;
        this.context = context;
    }
}
