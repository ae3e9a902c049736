/*
 * Receives a Uri result; failures arrive through the inherited resultException.
 */
package cn.com.britevel.rabimagebaselib.icallback;

import android.net.Uri;

/**
 * 返回Uri
 */

public interface ResultUriCallback extends IResultCallback {
    void resultUri(Uri uri);
}
