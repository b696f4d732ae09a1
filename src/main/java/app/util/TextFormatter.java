package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Date arithmetic, text joining and formatting, and the notification posted for a push or alarm
 * message. Calendar fields are the java.util.Calendar constants.
 */
public final class TextFormatter {
    public static final String CHANNEL_ID = "messages";

    /**
     * Joins the parts that are neither null nor empty.
     */
    public static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part);
        }
        return builder.toString();
    }

    public static String orDefault(String value, String fallback) {
        return value != null ? value : fallback;
    }

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    public static Date shiftDate(Date date, int field, int amount) {
        Calendar calendar = toCalendar(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /**
     * Midnight at the start of the date's day, in the local time zone.
     */
    public static Date truncateDate(Date date) {
        Calendar calendar = toCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Counts the whole units of the field from start to end; negative when end comes first.
     */
    public static long diffUnits(Date start, Date end, int field) {
        Calendar calendar = toCalendar(start);
        long count = 0;
        if (!end.before(start)) {
            calendar.add(field, 1);
            while (!calendar.getTime().after(end)) {
                count++;
                calendar.add(field, 1);
            }
        } else {
            calendar.add(field, -1);
            while (!calendar.getTime().before(end)) {
                count--;
                calendar.add(field, -1);
            }
        }
        return count;
    }

    /**
     * Full years from the earlier to the later date, e.g. the age at now of someone born on birth.
     */
    public static int yearsBetween(Date now, Date birth) {
        return (int) Math.abs(now.before(birth) ? diffUnits(now, birth, Calendar.YEAR) : diffUnits(birth, now, Calendar.YEAR));
    }

    /**
     * The date relative to now, e.g. "5 minutes ago"; null for no date.
     */
    public static String format(Context context, Date date) {
        if (date == null) {
            return null;
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The date in the user's short date format; null for no date.
     */
    public static String formatDate(Context context, Date date) {
        if (date == null) {
            return null;
        }
        return DateFormat.getDateFormat(context).format(date);
    }

    /**
     * Keeps the String values of the bundle; a null bundle gives an empty map.
     */
    public static HashMap<String, String> bundleToMap(Bundle bundle) {
        HashMap<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    map.put(key, (String) value);
                }
            }
        }
        return map;
    }

    /**
     * Posts a notification showing the message's "text". Tapping it opens the app with all the
     * message's values as extras. A message without text shows nothing.
     */
    public static void handleMessage(Context context, Map<String, String> message) {
        if (message == null || message.get("text") == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (manager == null || intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        for (Map.Entry<String, String> entry : message.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        int id = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
            .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
            .setContentText(message.get("text"))
            .setStyle(new Notification.BigTextStyle().bigText(message.get("text")))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
