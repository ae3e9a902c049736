/*
 * Describes a change to the often-used mini app list: an action code and the MiniAppInfo it
 * applies to, fixed at construction since there are no setters.
 */
package com.elretia.rig.bean;

import com.elretia.rig.bean.database.MiniAppInfo;

/**
 * 修改常用小程序的Event事件。
 */

public class ModifyOftenMiniAppEvent {

    /**
     * 向常用应用添加应用。
     */
    public static final int ACTION_ADD = 0;

    /**
     * 从常用应用移除应用。
     */
    public static final int ACTION_REMOVE = 1;

    /**
     * Meant to be ACTION_ADD or ACTION_REMOVE, but the constructor accepts any int; the no-arg
     * constructor leaves it 0, which equals ACTION_ADD.
     */
    private int action;
    private MiniAppInfo miniAppInfo;

    public ModifyOftenMiniAppEvent() {
    }

    public ModifyOftenMiniAppEvent(int action, MiniAppInfo miniAppInfo) {
        this.action = action;
        this.miniAppInfo = miniAppInfo;
    }

    public int getAction() {
        return action;
    }

    public MiniAppInfo getMiniAppInfo() {
        return miniAppInfo;
    }
}
