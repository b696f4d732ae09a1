package app.widget;

/**
 * Shape choices for created views, as passed to createButton.
 */
public enum ShapeKind {
    empty,
    image,
    rounded,
    roundedBorder,
    text,
    textDefault,
    circle,
    action,
    badge,
    icon,
    border,
    maxImageWithItalicLabel,
    iconWithLabel,
    iconButton,
}
