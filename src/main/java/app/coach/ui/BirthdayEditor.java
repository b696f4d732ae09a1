/*
 * Profile page that lets the user pick a birthday on a date picker limited to the container's
 * minimum and maximum dates. onData keeps the ContainerProfileBirthday, initListeners builds a
 * title and the picker under the base page content, and markLoaded sets the picker from the stored
 * date. Each later picker change is written back to the container, which is then notified before
 * the page refreshes.
 */
package app.coach.ui;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.TextView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerProfileBirthday;

import java.util.Calendar;
import java.util.Date;

import app.util.Strings;
import app.ui.theme.ThemeResources;
import app.util.TextFormatter;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Point2;
import app.widget.TextParams;

public final class BirthdayEditor extends ProfileStartPage implements DatePicker.OnDateChangedListener {
    public ContainerProfileBirthday birthday;
    public DatePicker picker;

    @Override
    public String getSubtitleText() {
        return Strings.get(R.string.profile_birthday_text);
    }

    @Override
    public String getHintText() {
        return Strings.get(R.string.profile_birthday_title);
    }

    public BirthdayEditor(Context context, FrameParams bounds, Object data) {
        super(context, bounds, data);
    }

    @Override
    public void onData(Object data) {
        super.onData(data);
        birthday = (ContainerProfileBirthday) data;
    }

    @Override
    public void markLoaded() {
        super.markLoaded();
        // without a chosen date the picker starts at the latest allowed date
        Calendar cal = TextFormatter.toCalendar(birthday.birthday != null ? birthday.birthday : birthday.maxDate);
        // init also registers this page as the change listener, so onDateChanged only fires after
        // markLoaded; it needs picker from initListeners and birthday from onData to be set
        // already.
        picker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), this);
    }

    @Override
    public void initListeners() {
        super.initListeners();

        int y = getContentBottom();

        FramedView c = contentView;

        TextParams param = new TextParams();
        param.text = Strings.get(R.string.profile_birthday_birthday);
        param.top = y;
        param.typeface = ThemeResources.fontTitle;
        param.gravity = Gravity.CENTER;
        param.textColor = ThemeResources.colorWhite;

        TextView t1 = createTextView(c, param);
        y = FrameParams.frameOf(t1).bottom() + ThemeResources.gridUnit;

        // The Holo-themed context, together with hiding the calendar view below, gives the picker
        // its spinner look whatever the page theme is.
        picker = new DatePicker(new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo));
        contentView.addView(picker);

        picker.setMinDate(birthday.minDate.getTime());
        picker.setMaxDate(birthday.maxDate.getTime());
        picker.setCalendarViewShown(false);

        // The picker is measured against the content width less one grid unit on each side, then
        // centred horizontally with its top at y, one grid unit under the title.
        picker.setLayoutParams(new FrameParams(Point2.origin(), FramedView.measureSize(picker, contentView.getBounds().width - ThemeResources.gridUnit * 2)));
        FrameParams.centerViewAt(picker, contentView.getBounds().width / 2, y + picker.getLayoutParams().height / 2);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The calendar starts from the current moment and only year, month and day are
        // overwritten, so the stored date keeps the current time of day; monthOfYear is
        // zero-based, as Calendar expects.
        Calendar cal = TextFormatter.toCalendar(new Date());
        cal.set(year, monthOfYear, dayOfMonth);
        birthday.birthday = cal.getTime();
        birthday.notifyChange("date");
        onUpdate();
    }
}
