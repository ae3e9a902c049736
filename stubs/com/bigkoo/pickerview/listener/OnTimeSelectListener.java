/*
 * Replacement for Android-PickerView (com.bigkoo.pickerview), which no reachable registry serves: told the chosen time.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
