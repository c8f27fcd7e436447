package com.date.view.wheelview;

import android.view.View;
import android.widget.NumberPicker;

import com.quadalor.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 生日选择：R.layout.timepicker 里的年、月、日三个选择器，getTime() 返回 yyyy-MM-dd
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	/** 屏幕高度（调用方写入，选择器按自身大小显示，不用它） */
	public int screenheight;
	private NumberPicker yearPicker, monthPicker, dayPicker;

	public WheelMain(View view) {
		yearPicker = (NumberPicker) view.findViewById(R.id.year);
		monthPicker = (NumberPicker) view.findViewById(R.id.month);
		dayPicker = (NumberPicker) view.findViewById(R.id.day);
	}

	/** month 从 0 开始（Calendar.MONTH） */
	public void initDateTimePicker(int year, int month, int day) {
		yearPicker.setMinValue(START_YEAR);
		// The current year is the upper bound, so future years cannot be chosen.
		yearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
		yearPicker.setValue(year);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		// The picker shows months 1-12, while Calendar months are 0-11.
		monthPicker.setValue(month + 1);
		dayPicker.setMinValue(1);
		// The day maximum must be set before setValue(day). Otherwise it is still 1 and the day
		// would be clamped to 1.
		updateDays();
		dayPicker.setValue(day);
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		// The day picker has no listener, because changing the day never changes the range.
		yearPicker.setOnValueChangedListener(listener);
		monthPicker.setOnValueChangedListener(listener);
	}

	/** 按年、月设置当月天数 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// Day is fixed to 1, so the result does not depend on today's date. For example, 2000-02
		// gives 29 and 1900-02 gives 28.
		calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		// Lowering the maximum clamps the current day, e.g. 31 becomes 30 when April is picked.
		dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public String getTime() {
		// Locale.US keeps ASCII digits whatever the device locale; the month is already 1-based.
		return String.format(Locale.US, "%04d-%02d-%02d", yearPicker.getValue(), monthPicker.getValue(),
				dayPicker.getValue());
	}
}
