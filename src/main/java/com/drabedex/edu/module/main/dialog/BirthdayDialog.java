/*
 * A month-and-year picker dialog. It takes a starting "year-month" string through its arguments,
 * limits the DatePicker to about twenty years either side of now, hides the day column, and
 * reports the confirmed value through OnDateSetListener.
 */
package com.drabedex.edu.module.main.dialog;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.drabedex.edu.module.main.R;
import com.drabedex.module.common.dialog.BaseDialog;
import com.drabedex.module.common.dialog.DialogViewHolder;
import com.drabedex.module.common.utils.StringUtils;
import com.drabedex.module.common.utils.TimeUtils;

import java.lang.reflect.Field;

public class BirthdayDialog extends BaseDialog {

    private String selectedDate;

    private OnDateSetListener listener;

    public static BirthdayDialog newInstance(String date) {
        BirthdayDialog dialog = new BirthdayDialog();
        Bundle bundle = new Bundle();
        bundle.putString("date", date);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the dialog was given arguments, as newInstance
        // does.
        selectedDate = getArguments().getString("date");
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_birthday_date;
    }

    @Override
    public void onBindView(DialogViewHolder holder, final BaseDialog dialog) {
        final TextView dateView = (TextView) holder.getView(R.id.tv_date);
        final DatePicker datePicker = (DatePicker) holder.getView(R.id.date_picker);
        // The limits are worked in seconds and turned back into milliseconds. 20 * 365 * 24 * 60 *
        // 60 is 630,720,000, which fits in an int, and leap days are ignored.
        long minYearLimited = TimeUtils.getCurrentTime() / 1000 - 20 * 365 * 24 * 60 * 60;
        long maxYearLimited = TimeUtils.getCurrentTime() / 1000 + 20 * 365 * 24 * 60 * 60;
        datePicker.setMinDate(minYearLimited * 1000);
        datePicker.setMaxDate(maxYearLimited * 1000);
        hideDayField(datePicker);

        if (!StringUtils.isEmpty(selectedDate)) {
            dateView.setText(selectedDate);
            String[] array = selectedDate.split("-");
            // Only a string that splits into exactly two parts moves the picker. A month part of
            // 07 becomes 6 because DatePicker months are zero-based, the day is fixed at 1, and a
            // non-numeric part makes parseInt throw.
            if (array != null && array.length == 2) {
                datePicker.updateDate(Integer.parseInt(array[0]), Integer.parseInt(array[1]) - 1, 1);
            }
        }

        // Before Android O no change listener is set, so the label updates only when OK is
        // pressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            datePicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                    String tempDate = String.format("%d-%02d", datePicker.getYear(), datePicker.getMonth() + 1);
                    dateView.setText(tempDate);
                }
            });
        }

        TextView button = (TextView) holder.getView(R.id.tv_btn_no);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        button = (TextView) holder.getView(R.id.tv_btn_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value comes from the picker, not the label; month + 1 undoes zero-basing and
                // %02d pads it, so month 0 gives "-01". The dialog is dismissed before the
                // listener runs.
                String date = String.format("%d-%02d", datePicker.getYear(), datePicker.getMonth() + 1);
                dateView.setText(date);
                dismiss();
                if (listener != null) {
                    listener.onDateSet(date);
                }
            }
        });
    }

    /**
     * From Lollipop on, the day column is found by the framework's "day" id; earlier versions use
     * reflection on the picker's day field. Any failure is caught and printed, and the day column
     * stays visible.
     */
    private void hideDayField(DatePicker datePicker) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
                if (dayId != 0) {
                    View dayView = datePicker.findViewById(dayId);
                    if (dayView != null) {
                        dayView.setVisibility(View.GONE);
                    }
                }
            } else {
                Field[] datePickerfFields = datePicker.getClass().getDeclaredFields();
                // 设置日不显示
                for (Field datePickerField : datePickerfFields) {
                    if ("mDaySpinner".equals(datePickerField.getName()) ||
                            "mDayPicker".equals(datePickerField.getName())) {
                        datePickerField.setAccessible(true);
                        Object dayPicker = new Object();
                        try {
                            dayPicker = datePickerField.get(datePicker);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        ((View) dayPicker).setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    public interface OnDateSetListener {
        void onDateSet(String date);
    }
}
