/*
 * Immutable summary of a key event for the H5 page: the key code and the action.
 */
package com.elretia.rig.bean.js;

import android.view.KeyEvent;

/**
 * 按键事件，发给 H5
 */
public class OnKeyDownCall {
    private final int keyCode;
    private final int action;

    public OnKeyDownCall(int keyCode, KeyEvent event) {
        this.keyCode = keyCode;
        // A null event is treated as a key press, so action falls back to ACTION_DOWN.
        this.action = event == null ? KeyEvent.ACTION_DOWN : event.getAction();
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getAction() {
        return action;
    }
}
