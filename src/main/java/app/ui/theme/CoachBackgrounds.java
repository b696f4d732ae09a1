/*
 * Gives each key one of twelve background images and keeps it for fifteen minutes. pickImage
 * shares two static maps across all keys, one holding when each key's pick began and one holding
 * its image, and it prefers images that no other key holds.
 */
package app.ui.theme;

import de.belrilia.android.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public abstract class CoachBackgrounds {
    public static final Integer[] coachBackgrounds = new Integer[]{R.mipmap.coach_background_1, R.mipmap.coach_background_2, R.mipmap.coach_background_3, R.mipmap.coach_background_4, R.mipmap.coach_background_5, R.mipmap.coach_background_6, R.mipmap.coach_background_7, R.mipmap.coach_background_8, R.mipmap.coach_background_9, R.mipmap.coach_background_10, R.mipmap.coach_background_11, R.mipmap.coach_background_12};
    public static final HashMap<String, Date> pickedAtByKey = new HashMap<>();
    public static final HashMap<String, Integer> pickedImageByKey = new HashMap<>();
    public static final Random random = new Random();

    public static Integer pickImage(String key) {
        Integer pickedImage;
        // a pick expires after 15 minutes
        if (!pickedAtByKey.containsKey(key) || (new Date().getTime() - pickedAtByKey.get(key).getTime()) / 1000L > 900) {
            pickedAtByKey.put(key, new Date());
            pickedImageByKey.remove(key);
        }
        if (!pickedImageByKey.containsKey(key)) {
            // prefer an image no other key uses; the last attempt takes any image
            for (int i = 0; i < 10; i++) {
                pickedImage = coachBackgrounds[random.nextInt(coachBackgrounds.length)];
                // If other keys hold all twelve images, the tenth try accepts a duplicate.
                if (i == 9 || !pickedImageByKey.values().contains(pickedImage)) {
                    pickedImageByKey.put(key, pickedImage);
                    break;
                }
            }
        }
        return pickedImageByKey.get(key);
    }
}
