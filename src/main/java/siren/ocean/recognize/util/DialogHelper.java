/*
 * Shows a modal preview of a captured bitmap and, only if the user confirms, hands the given
 * embeddings to the caller's callback with an empty name.
 */
package siren.ocean.recognize.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import siren.ocean.R;

public class DialogHelper {

    public static void showDialog(Activity context, Bitmap bitmap, final float[] embeddings,final EnterCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View dialogView = View.inflate(context, R.layout.dialog_confirm_base, null);
        dialog.setView(dialogView);
        // Touches outside do not close it, though the back key still can; in that case, as with
        // cancel, the callback is not called.
        dialog.setCanceledOnTouchOutside(false);

        ImageView preview = dialogView.findViewById(R.id.preview);
        preview.setImageBitmap(bitmap);

        final TextView tvOk = dialogView.findViewById(R.id.btn_ok);
        final TextView tvCancel = dialogView.findViewById(R.id.btn_cancel);
        tvOk.setOnClickListener(v -> {
            dialog.dismiss();
            // Dismissal comes first, then the callback receives an empty realName and the same
            // embeddings array that was passed in.
            callback.onConfirm("", embeddings);
        });
        tvCancel.setOnClickListener(v -> dialog.dismiss());

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public interface EnterCallback {
        public void onConfirm(String realName, float[] embeddings);
    }
}
