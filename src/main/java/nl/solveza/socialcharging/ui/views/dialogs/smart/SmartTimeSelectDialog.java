/*
 * Lets the user pick a time of day in quarter-hour steps with an hour picker and a minute picker,
 * and shows whether that time falls today or tomorrow. setupUI preselects the next quarter after
 * the current clock time. Each picker change then calls handleTimeChanged, which rebuilds
 * mCalendar; getSelectedTime and getSelectedDisplayTime format that calendar. setContent must be
 * called before showing, and the getters only after onCreate, because mCalendar is first set at
 * the end of setupUI.
 */
package nl.solveza.socialcharging.ui.views.dialogs.smart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.utils.DateUtils;

public class SmartTimeSelectDialog extends AppCompatDialog {
    private int mLayoutRes;

    private int mIconRes;
    private String mTitle;
    private String mAddress;
    private int mPositiveButton;
    private int mNegativeButton;
    /**
     * String resource id for the subtitle text placed above the address.
     */
    private int mSubTitle;

    /**
     * Chosen date and time, replaced by a new instance on every picker change; null until setupUI
     * has finished.
     */
    private Calendar mCalendar;
    private NumberPicker mHourNumberPicker;
    private NumberPicker mMinuteNumberPicker;
    private TextView mDayText;
    private View.OnClickListener mPositiveButtonListener;
    private View.OnClickListener mNegativeButtonListener;

    public SmartTimeSelectDialog(Context context, int layoutRes) {
        super(context);
        mLayoutRes = layoutRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutRes);
        setupUI();
    }

    public void setContent(String title, String address) {
        mTitle = title;
        mAddress = address;
        mIconRes = R.drawable.icn_smart_clock;
        mSubTitle = R.string.dialog_smart_time_select_subtitle;
        mPositiveButton = R.string.dialog_smart_positive_button;
        mNegativeButton = R.string.dialog_smart_time_select_negative_button;
    }

    /**
     * Uses the default locale and time zone. The seconds are always 00, because handleTimeChanged
     * sets them to 0.
     */
    public String getSelectedTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(mCalendar.getTime());
    }

    /**
     * For example, hour picker 9 and minute picker index 2 give "09:30".
     */
    public String getSelectedDisplayTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(mCalendar.getTime());
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        mPositiveButtonListener = listener;
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        mNegativeButtonListener = listener;
    }

    private void setupUI() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView iconIv = findViewById(R.id.icon_image);
        TextView titleTv = findViewById(R.id.title_text);
        TextView subTitleTv = findViewById(R.id.sub_title_text);
        Button negativeButton = findViewById(R.id.negative_button);
        Button positiveButton = findViewById(R.id.positive_button);
        mDayText = findViewById(R.id.day_text);
        mHourNumberPicker = findViewById(R.id.hour_number_picker);
        mMinuteNumberPicker = findViewById(R.id.minute_number_picker);

        iconIv.setImageResource(mIconRes);
        titleTv.setText(mTitle);
        // Subtitle text, then the address on its own line.
        subTitleTv.setText(getContext().getString(mSubTitle) + "\n" + mAddress);
        positiveButton.setText(mPositiveButton);
        negativeButton.setText(mNegativeButton);
        negativeButton.setPaintFlags(negativeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The hour picker value equals the hour. The minute picker value 0 to 3 is an index into
        // the quarter labels, not a minute count.
        mHourNumberPicker.setMinValue(0);
        mHourNumberPicker.setMaxValue(23);
        mMinuteNumberPicker.setMinValue(0);
        mMinuteNumberPicker.setMaxValue(3);

        String[] hours = new String[24];
        String[] minutes = new String[4];

        for (int i = 0, l = hours.length; i < l; i++) {
            // handleTimeChanged parses these labels back with Integer.valueOf, so each hour label
            // must parse to its own index.
            hours[i] = StringUtils.addLeadingZero(i);
        }

        minutes[0] = "00";
        minutes[1] = "15";
        minutes[2] = "30";
        minutes[3] = "45";

        mHourNumberPicker.setDisplayedValues(hours);
        mMinuteNumberPicker.setDisplayedValues(minutes);

        // Only the first two ':'-separated parts of the time string are read, as hour and minute.
        String[] currentTime = DateUtils.timeFormat24Hours(DateUtils.timestampInSec()).split(":");
        int currentHour = Integer.valueOf(currentTime[0]);
        int currentMinute = Integer.valueOf(currentTime[1]);

        // Preselect the next quarter after the current time, rolling over to the next hour
        for (int i = 0, l = minutes.length; i < l; i++) {
            // The test is strictly greater than. At 14:20 it picks index 2, giving 14:30; at 14:15
            // it picks 14:30, not 14:15. At 14:50 no quarter is later, so the last pass moves to
            // 15 and index 0, giving 15:00. At 23:47 the hour wraps to 0, giving 00:00.
            int minute = Integer.valueOf(minutes[i]);

            if (minute > currentMinute) {
                mMinuteNumberPicker.setValue(i);
                break;
            } else if (i == minutes.length - 1) {
                currentHour++;
                if (currentHour > 23) currentHour = 0;
                mMinuteNumberPicker.setValue(0);
            }
        }

        // Set after the loop because the loop may have moved the hour forward.
        mHourNumberPicker.setValue(currentHour);
        mHourNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                handleTimeChanged();
            }
        });

        mMinuteNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                handleTimeChanged();
            }
        });

        positiveButton.setOnClickListener(mPositiveButtonListener);

        if (mNegativeButtonListener != null) {
            negativeButton.setOnClickListener(mNegativeButtonListener);
        } else {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // Needed so that mCalendar and the day text exist before any picker change. Without it,
        // confirming without touching the pickers would leave the getters with no calendar.
        handleTimeChanged();
    }

    /**
     * Rebuilds mCalendar from the pickers on today's date and compares the pick with the current
     * clock time to choose between today and tomorrow.
     */
    private void handleTimeChanged() {
        Date now = new Date();
        String[] currentTime = DateUtils.timeFormat24Hours(DateUtils.timestampInSec()).split(":");
        int currentHour = Integer.valueOf(currentTime[0]);
        int currentMinute = Integer.valueOf(currentTime[1]);
        // The hour and minute are read from the displayed labels, not the raw values, so minute
        // index 2 becomes 30.
        int selectedHour = Integer.valueOf(mHourNumberPicker.getDisplayedValues()[mHourNumberPicker.getValue()]);
        int selectedMinute = Integer.valueOf(mMinuteNumberPicker.getDisplayedValues()[mMinuteNumberPicker.getValue()]);

        // set keeps today's year, month and day and replaces the time of day; milliseconds are
        // left over from now.
        mCalendar = Calendar.getInstance();
        mCalendar.setTime(now);
        mCalendar.set(
            mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH),
            selectedHour, selectedMinute, 0
        );

        // A time earlier than now refers to tomorrow
        if (selectedHour < currentHour || selectedHour == currentHour && selectedMinute < currentMinute) {
            // At 14:20, choosing 14:15 moves to the next day, while 14:20 itself stays today,
            // because an equal minute does not count as earlier. Calendar.add carries over month
            // and year ends.
            mDayText.setText(R.string.dialog_smart_time_select_tomorrow);
            mCalendar.add(Calendar.DATE, 1);
        } else {
            mDayText.setText(R.string.dialog_smart_time_select_today);
        }
    }
}
