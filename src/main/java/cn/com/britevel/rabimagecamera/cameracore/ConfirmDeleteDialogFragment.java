/*
 * Asks the user to confirm deleting one image and reports the choice by its position. The position
 * is read from the fragment arguments under FILE_POSITION, so arguments must be set before the
 * dialog is created. Only the delete button calls the OnDeleteClick listener; cancel just closes
 * the dialog.
 */
package cn.com.britevel.rabimagecamera.cameracore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.com.britevel.rabimagepreview2.R;

public class ConfirmDeleteDialogFragment extends DialogFragment {

    public static final String FILE_POSITION = "file_position";
    private OnDeleteClick onDeleteClick;
    private int position;

    public void setOnDeleteClick(OnDeleteClick onDeleteClick) {
        this.onDeleteClick = onDeleteClick;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing key falls back to 0. The message counts from one, so position 2 is shown as 3,
        // while the listener still receives the zero-based 2.
        position = getArguments().getInt(FILE_POSITION, 0);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.delete_dialog_title))
                .setMessage(getString(R.string.delete_dialog_message, position + 1))
                .setPositiveButton(getString(R.string.delete_dialog_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onDeleteClick != null)
                            onDeleteClick.onDeleteClick(position);
                    }
                })
                .setNegativeButton(getString(R.string.delete_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
    }

    public interface OnDeleteClick {
        void onDeleteClick(int position);
    }
}
