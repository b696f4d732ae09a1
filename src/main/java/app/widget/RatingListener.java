/*
 * Callback that receives the star row and its new one-based rating.
 */
package app.widget;

public interface RatingListener {

    void onRatingChanged(StarRating view, Integer value);
}
