package app.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import java.util.HashMap;

public abstract class ThemeResources {
    public static float defaultPadding;
    public static int largeCornerRadius;
    public static int smallCornerRadius;
    public static int defaultMargin;
    public static float textSizeHuge;
    public static float textSizeExtraLarge;
    public static float textSizeLarge;
    public static float textSizeSmall;
    public static float textSizeMedium;
    public static float textSizeTitle;
    public static float textSizeHeadline;
    public static float textSizeSubheadline;
    public static float textSizeDisplay;
    public static float textSizeDisplayLarge;
    public static float textSizeHero;
    public static float textSizeTimer;
    public static float textSizeCountdown;
    public static float textSizeHeader;
    public static float textSizeSectionTitle;
    public static float textSizeBody;
    public static float textSizeCaption;
    public static float scaledTextSizeTitle;
    public static float scaledTextSizeBody;
    public static int gridColumns;
    public static int compactGridColumns;
    public static int listSpacing;
    public static int layoutMode = 0;
    public static int orientationMode = 0;
    /**
     * Must be set before dpToPx or spToPx is called, because both dereference it.
     */
    public static Context context = null;
    public static final int colorBackgroundDark = Color.rgb(26, 28, 34);
    /**
     * Static fields initialize in declaration order, so each derived color must stay below its
     * base color.
     */
    public static final int colorBackgroundDarkOverlay = withAlpha(colorBackgroundDark, 0.85f);
    public static final int colorDark = Color.rgb(10, 11, 13);
    public static final int colorDarkAlpha20 = withAlpha(colorDark, 0.2f);
    public static final int colorDarkAlpha50 = withAlpha(colorDark, 0.5f);
    public static final int colorGrey = Color.rgb(96, 98, 99);
    public static final int colorWhite = Color.rgb(255, 255, 255);
    public static final int colorWhiteAlpha20 = withAlpha(colorWhite, 0.2f);
    public static final int colorWhiteAlpha50 = withAlpha(colorWhite, 0.5f);
    public static final int colorWhiteAlpha60 = withAlpha(colorWhite, 0.6f);
    public static final int colorWhiteAlpha80 = withAlpha(colorWhite, 0.8f);
    public static final int colorBlack = Color.rgb(0, 0, 0);
    public static final int colorBlackAlpha20 = withAlpha(colorBlack, 0.2f);
    public static final int colorBlackAlpha25 = withAlpha(colorBlack, 0.25f);
    public static final int colorBlackAlpha40 = withAlpha(colorBlack, 0.4f);
    public static final int colorBlackAlpha50 = withAlpha(colorBlack, 0.5f);
    public static final int colorBlackAlpha60 = withAlpha(colorBlack, 0.6f);
    public static final int colorBlackAlpha90 = withAlpha(colorBlack, 0.9f);
    public static final int colorGreyDark = Color.rgb(70, 70, 70);
    public static final int colorRed = Color.rgb(253, 50, 50);
    public static final int colorYellow = Color.rgb(255, 235, 0);
    /**
     * Not final, so it can be reassigned. colorYellow is only its starting value.
     */
    public static int colorAccent = colorYellow;
    public static final int colorDefaultOverlay = colorWhiteAlpha20;
    public static Typeface regularTypeface, italicTypeface, boldTypeface, blackTypeface, lightTypeface = null;
    /**
     * This is height per unit width, 0.5625. A width of 1600 times this gives 900.
     */
    public static final float aspectRatio16By9 = 9.0f / 16.0f;

    static {
        // allocated but never stored
        new HashMap<>();
    }

    public static int navigationMode = 0;
    public static int playerMode = 0;

    /**
     * Scale of the sizes set at start: 1 on phones, 1.25 on tablets.
     */
    public static float sizeScale;
    /**
     * Text sizes in px, each named by its sp value and scaled by sizeScale at start;
     * scaledTextSizeA is textSize16 and scaledTextSizeB is textSize24.
     */
    public static float textSize6, textSize8, textSize9, textSize10, textSize12, textSize13, textSize14, textSize16, textSize18, textSize20, textSize22, textSize24, textSize25, textSize28, textSize38, textSize55, textSize80, scaledTextSizeA, scaledTextSizeB;
    /**
     * Sizes in px set at start. maxContentWidth is the widest content column; spacing8 is the
     * base gap, spacing16 twice and spacing40 five times it; cornerRadiusG0 is the width
     * of dividers and strokes.
     */
    public static int maxContentWidth, spacing8, spacing16, spacing40, tableCellHeight, cornerRadiusF0, cornerRadiusG0;
    /**
     * Other names the screens read for the sizes above, set together with them at start: spacing
     * and SPACING are spacing8, sideMargin spacing16, scaleFactor and HEIGHT_SCALE sizeScale,
     * textSizeA scaledTextSizeA, textSizeB and gridColumnsB scaledTextSizeB, textDefaultN
     * textSize12. iconSize, an icon's text size, is not set yet.
     */
    public static int spacing, SPACING, sideMargin;
    public static float iconSize, scaleFactor, HEIGHT_SCALE, textSizeA, textSizeB, gridColumnsB, textDefaultN;
    public static final int WHITE = colorWhite, WHITE_ALPHA_80 = colorWhiteAlpha80, BLACK_ALPHA_50 = colorBlackAlpha50, defaultColor = colorYellow;
    /**
     * Insets and bar heights in px: layoutModeF above and layoutModeG below the content, marginH
     * the top bar (none when 0), marginI the content bar.
     */
    public static int layoutModeF, layoutModeG, marginH, marginI;
    /**
     * Read by the screens. Set at start from the sizes above: headerHeight, dividerWidth,
     * spacingLarge, buttonRadius, smallButtonRadius, valueTextSize, labelTextSize, titleTextSize
     * and smallTextSize (MainController), bottomInset (LayoutListener); the others not yet.
     */
    public static int gridSpacing, margin, gridUnit, bottomInset, videoMargin, keyboardSpacing, dividerWidth, sharePadding, videoTop, topInset, topBarHeight, spacingLarge, iconSizeSmall, horizontalPadding, headerHeight, buttonSpacing, bottomPadding, bottomBarHeight;
    public static float buttonRadius, smallButtonRadius, cornerRadius, navigationIconSize, warmupCheckSize, overlayLockSize, overlayCheckSize, textSizeTiny, iconTextSize, TEXT_SIZE_SYMBOL, textSizeNormal, valueTextSize, textSize, subtitleTextSize, labelTextSize, scaledTextSize, textSizeButton, videoAspectRatio, colorIcon;
    public static int colorText, colorBackground, colorTextInverse, highlightColor, colorWarning;
    public static Typeface titleTypeface, labelTypeface, hintTypeface, subtitleTypeface, fontDefault, fontCompact, fontDetail;
    public static float smallTextSize, TEXT_SIZE_SMALL, titleTextSize, TEXT_SIZE_TITLE, largeTextSize, bodyTextSize, captionTextSize, TEXT_SIZE_SECTION, ICON_TEXT_SIZE, textSizeIcon;
    public static Typeface fontTitle;

    /**
     * Replaces any existing alpha with alpha scaled to 0-255 and truncated, so 0.85 becomes 216
     * and 0.5 becomes 127. The alpha argument is expected in 0..1.
     */
    public static int withAlpha(final int color, final float alpha) {
        final int basic = color & 0x00ffffff;
        final int integerAlpha = (int) (alpha * 255.0f);
        return basic | (integerAlpha << 24);
    }

    /**
     * Rounds up, so 10 dp at density 2.625 gives 26.25 and returns 27.
     */
    public static int dpToPx(float dp) {
        return (int) Math.ceil(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Left unrounded. scaledDensity includes the user's font scale.
     */
    public static float spToPx(float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
