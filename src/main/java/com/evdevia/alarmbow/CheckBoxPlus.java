/*
 * A checkbox whose indicator is replaced by the alarm_indicator drawable in every constructor; the
 * two-argument constructor, used when inflating from layout, also passes the AppCompat checkbox
 * style attribute.
 */
package com.evdevia.alarmbow;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Checkbox view.
 */
public class CheckBoxPlus extends AppCompatCheckBox {

	public CheckBoxPlus(Context context, AttributeSet attrs) {
		super(context, attrs, androidx.appcompat.R.attr.checkboxStyle);
		setButtonDrawable(R.drawable.alarm_indicator);
	}

	public CheckBoxPlus(Context context) {
		super(context);
		setButtonDrawable(R.drawable.alarm_indicator);
	}

	public CheckBoxPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setButtonDrawable(R.drawable.alarm_indicator);
	}

}
