/*
 * Replacement for Android-PickerView (com.bigkoo.pickerview), which no reachable registry serves: a column per shown field (year to second), each a
 * NumberPicker, the chosen time kept within the range; 确认 gives it to the listener, 取消 to
 * the cancel listener. Shown as a dialog.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final TimePickerBuilder builder;
    private final Calendar selected = Calendar.getInstance();
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final Dialog dialog;
    private final LinearLayout container;

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
        if (builder.date != null) {
            selected.setTimeInMillis(builder.date.getTimeInMillis());
        }
        clampToRange();
        container = new LinearLayout(builder.context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(builder.bgColor);
        LinearLayout bar = new LinearLayout(builder.context);
        Button cancelButton = new Button(builder.context);
        cancelButton.setText(builder.cancelText);
        TextView title = new TextView(builder.context);
        title.setText(builder.titleText);
        title.setGravity(Gravity.CENTER);
        Button submitButton = new Button(builder.context);
        submitButton.setText(builder.submitText);
        bar.addView(cancelButton);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submitButton);
        container.addView(bar);
        LinearLayout columns = new LinearLayout(builder.context);
        for (int i = 0; i < 6; i++) {
            if (!builder.type[i]) {
                continue;
            }
            final int index = i;
            NumberPicker picker = new NumberPicker(builder.context);
            picker.setWrapSelectorWheel(builder.cyclic);
            picker.setOnValueChangedListener((p, oldValue, newValue) -> {
                selected.set(FIELDS[index], index == 1 ? newValue - 1 : newValue);
                clampToRange();
                refresh();
            });
            pickers[i] = picker;
            columns.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView label = new TextView(builder.context);
            label.setText(builder.labels[i]);
            columns.addView(label);
        }
        container.addView(columns);
        refresh();
        FrameLayout root = new FrameLayout(builder.context);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog = new Dialog(builder.context);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        submitButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (builder.timeSelectListener != null) {
                builder.timeSelectListener.onTimeSelect(selected.getTime(), v);
            }
        });
        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (builder.cancelListener != null) {
                builder.cancelListener.onClick(v);
            }
        });
    }

    private void clampToRange() {
        if (builder.startDate != null && selected.before(builder.startDate)) {
            selected.setTimeInMillis(builder.startDate.getTimeInMillis());
        }
        if (builder.endDate != null && selected.after(builder.endDate)) {
            selected.setTimeInMillis(builder.endDate.getTimeInMillis());
        }
    }

    private void refresh() {
        // Only the year column is bounded by startDate and endDate here, and the other columns
        // always keep their full ranges, so a pick outside the range is snapped back by
        // clampToRange; Android-PickerView instead narrows the month, day and time columns in the
        // first and last year.
        int[] min = {builder.startDate == null ? 1900 : builder.startDate.get(Calendar.YEAR), 1, 1, 0, 0, 0};
        int[] max = {builder.endDate == null ? 2100 : builder.endDate.get(Calendar.YEAR), 12,
                selected.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            if (pickers[i] == null) {
                continue;
            }
            pickers[i].setMinValue(min[i]);
            pickers[i].setMaxValue(max[i]);
            pickers[i].setValue(i == 1 ? selected.get(FIELDS[i]) + 1 : selected.get(FIELDS[i]));
        }
    }

    public Dialog getDialog() {
        return builder.dialog ? dialog : null;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    public void show() {
        // Always opens a Dialog in this stub, even when the builder's dialog flag is off;
        // Android-PickerView then adds the picker to the activity's decor view instead.
        dialog.show();
    }
}
