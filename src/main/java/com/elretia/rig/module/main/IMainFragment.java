/*
 * Lets a main-screen fragment react when its bottom tab is tapped again.
 */
package com.elretia.rig.module.main;

public interface IMainFragment {
    public void onBottomTabReClick();
}
