/*
 * Hands out one lazily created LinkMovementMethod subclass for clickable links in text. It adds no
 * behaviour of its own.
 */
package com.elretia.rig.span;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Description：文本中可点击链接的移动方式
 */
public class MyLinkMovementMethod extends LinkMovementMethod {
    private static MyLinkMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new MyLinkMovementMethod();
        }
        return instance;
    }
}
