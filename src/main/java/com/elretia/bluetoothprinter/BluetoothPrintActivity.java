/*
 * Screen that prints a list of PrintDataBean through the BluetoothPrintManager singleton. btPrint
 * starts it with the list serialized to JSON in the intent, and onCreate parses it back. If the
 * list is non-empty, checkPrinter runs at once. checkPrinter prints directly when the manager can
 * print; otherwise it shows a loading dialog for one second, then opens device selection and
 * prints once a device is picked. The manager's receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.elretia.bluetoothprinter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.elretia.commonlib.widget.LoadingDialogFragment;

import java.util.List;

public class BluetoothPrintActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The extra holds JSON text rather than a parcelled list.
     */
    static final String KEY_PRINT_DATA_LIST = "printDataList";
    private List<PrintDataBean> printDataBeanList;
    /**
     * Created with no looper argument, so it binds to the thread constructing the activity, and
     * the delayed picker runs there.
     */
    private final Handler handler = new Handler();

    public static void init(Application application) {
        BluetoothPrintManager.getInstance().init(application);
    }

    public static void btPrint(Context context, List<PrintDataBean> printDataBeanList) {
        Intent intent = new Intent(context, BluetoothPrintActivity.class);
        // Sending the list as a JSON string means the beans only need to be fastjson-serializable.
        intent.putExtra(KEY_PRINT_DATA_LIST, JSON.toJSONString(printDataBeanList));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_print);
        BluetoothPrintManager.getInstance().registerReceiver();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_print).setOnClickListener(this);
        printDataBeanList = JSON.parseArray(getIntent().getStringExtra(KEY_PRINT_DATA_LIST), PrintDataBean.class);
        // A missing or empty list skips the automatic check; the print button then shows a toast
        // instead.
        if (printDataBeanList != null && printDataBeanList.size() > 0) {
            checkPrinter(printDataBeanList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A device picker still waiting to open is dropped with the screen.
        handler.removeCallbacksAndMessages(null);
        BluetoothPrintManager.getInstance().unregisterReceiver();
    }

    private void checkPrinter(List<PrintDataBean> printDataBeanList) {
        if (BluetoothPrintManager.getInstance().canPrint()) {
            print(printDataBeanList);
        } else {
            LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.getInstance();
            loadingDialogFragment.show(getSupportFragmentManager(), "LoadingDialogFragment");
            // 延时1秒
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingDialogFragment.dismiss();
                    BluetoothPrintManager.getInstance().blueToothConn(BluetoothPrintActivity.this, new BluetoothDeviceList.DeviceSelectListener() {
                        @Override
                        public void onDeviceSelect(String deviceName, String deviceMac) {
                            // The selected name and MAC are ignored; the list captured by
                            // checkPrinter is printed.
                            print(printDataBeanList);
                        }
                    });
                }
            }, 1000);
        }
    }

    private void print(List<PrintDataBean> printDataBeanList) {
        BluetoothPrintManager.getInstance().printReceipt(printDataBeanList, new BluetoothPrintManager.PrintListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Only errMsg is shown; errCode is unused, and success gives no feedback.
                Toast.makeText(BluetoothPrintActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back || id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_print) {
            if (printDataBeanList != null && printDataBeanList.size() > 0) {
                // A manual retry goes through the same check, so with no printer ready the dialog
                // and picker appear again.
                checkPrinter(printDataBeanList);
            } else {
                Toast.makeText(this, "没有需要打印的数据", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
