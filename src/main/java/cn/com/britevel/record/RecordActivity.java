/*
 * Hosts RecordFragment with a save directory and group taken from the launch intent, and acts as
 * its IFragmentControl. showFileView reads the group's recordings from DBHelper into a dialog.
 * Picking one passes its path to RABRecord and closes the page, while cancelling only dismisses
 * the dialog.
 */
package cn.com.britevel.record;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.List;

/**
 * 录音页：显示 RecordFragment；文件列表以对话框显示，选中后返回该录音
 */
public class RecordActivity extends AppCompatActivity implements IFragmentControl {
    public static final String EXTRA_SAVE_DIR = "save_dir";
    public static final String EXTRA_GROUP = "group";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the fragment, and replacing it again would discard the restored one.
        if (savedInstanceState == null) {
            String saveDir = getIntent().getStringExtra(EXTRA_SAVE_DIR);
            if (saveDir == null) {
                // Without an extra, recordings go to a record folder under the app's external
                // files directory.
                saveDir = new File(getExternalFilesDir(null), "record").getAbsolutePath();
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_record_container, RecordFragment.newInstance(saveDir, getIntent().getStringExtra(EXTRA_GROUP)))
                    .commitNow();
        }
    }

    @Override
    public void showFileView(File file) {
        // Lists the intent's group, oldest first. names and recordings share indices, so which
        // maps straight back to a path.
        List<DBHelper.Recording> recordings = new DBHelper(getApplicationContext(), getIntent().getStringExtra(EXTRA_GROUP)).getRecordings();
        String[] names = new String[recordings.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = recordings.get(i).name;
        }
        new AlertDialog.Builder(this)
                .setTitle("录音文件")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RABRecord.getInstance().addSelectPath(recordings.get(which).path);
                        finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
