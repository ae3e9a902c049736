/*
 * Keeps one shared printer manager that lets the user pick a Bluetooth printer, opens a connection
 * to it in slot `id` of `DeviceConnFactoryManager`, and prints receipts built from `PrintDataBean`
 * lists. `blueToothConn` stores the chosen device name, which later decides the line width used by
 * `getPrintText`. `printReceipt` checks the connection and then, on a worker thread, `printData`
 * turns each bean into ESC commands: text is wrapped and filtered to GB2312, and images are
 * decoded from Base64 into raster bytes. The whole command is sent in one call. `init` must run
 * before any method that uses `application`, such as toasts, connecting or registering the
 * receiver. The receiver and `mHandler` react to connection-failure and disconnect broadcasts.
 */
package com.elretia.bluetoothprinter;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.elretia.bluetoothprinter.util.BCConvert;
import com.gprinter.command.EscCommand;
import com.gprinter.command.EscCommand.HEIGHT_ZOOM;
import com.gprinter.command.EscCommand.WIDTH_ZOOM;
import com.gprinter.command.GpUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

public class BluetoothPrintManager {

    /**
     * Print result callbacks. `onSuccess` and the command-type failure are posted to the main
     * looper. The not-connected failure is called on the caller's thread, and the empty-list
     * failure on the print worker thread.
     */
    public interface PrintListener {
        int PRINTER_UN_CONNECT = 1;
        /**
         * The call sites that report this case pass the literal 2 rather than this constant.
         */
        int OTHER_ERROR = 2;

        void onSuccess();

        /**
         * 打印失败
         * @param code 错误码，见 PRINTER_UN_CONNECT、OTHER_ERROR
         * @param msg 错误信息
         */
        void onFail(int code, String msg);
    }

    public static final String ACTION_QUERY_PRINTER_STATE = "action_query_printer_state";
    private static final int MESSAGE_UPDATE_PARAMETER = 0x0009;
    private static final int PRINTER_COMMAND_ERROR = 0x0008;
    private static final int CONN_STATE_DISCONN = 0x007;
    private static final int CONN_PRINTER = 0x12;
    public static final int CONN_STATE_FAILED = 0X240;
    public static final int CONN_STATE_DISCONNECT = 0X90;
    private static final int CONN_MOST_DEVICES = 0x11;
    /**
     * Charset names are passed to `String.getBytes` or stored in `mCharSet`. The two printer names
     * must equal the selected Bluetooth device name exactly.
     */
    private static final String GBK = "GBK";
    private static final String UTF_8 = "utf-8";
    private static final String GB2312 = "gb2312";
    private static final String PRINT_TYPE_NAME_MHT = "MHT-P16";
    private static final String PRINT_TYPE_NAME_GP = "Printer_A56D";
    private Application application;
    /**
     * Index into the `DeviceConnFactoryManager` array. It stays 0 because nothing here assigns it.
     */
    private int id = 0;
    /**
     * Guards against registering or unregistering the receiver twice.
     */
    private boolean receiverRegistered;

    private String mCharSet;//支持的字符集
    /**
     * Indexed directly by the bean's width size: 0 and 1 both give MUL_1 and n from 2 to 8 gives
     * MULn. Any index outside 0..8 throws ArrayIndexOutOfBoundsException in `printData`.
     */
    private static final WIDTH_ZOOM[] widthZooms = {WIDTH_ZOOM.MUL_1, WIDTH_ZOOM.MUL_1,
            WIDTH_ZOOM.MUL_2, WIDTH_ZOOM.MUL_3, WIDTH_ZOOM.MUL_4, WIDTH_ZOOM.MUL_5,
            WIDTH_ZOOM.MUL_6, WIDTH_ZOOM.MUL_7, WIDTH_ZOOM.MUL_8};
    /**
     * Same 0..8 mapping as `widthZooms`, indexed by the bean's height size.
     */
    private static final HEIGHT_ZOOM[] heightZooms = {HEIGHT_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1,
            HEIGHT_ZOOM.MUL_2, HEIGHT_ZOOM.MUL_3, HEIGHT_ZOOM.MUL_4, HEIGHT_ZOOM.MUL_5,
            HEIGHT_ZOOM.MUL_6, HEIGHT_ZOOM.MUL_7, HEIGHT_ZOOM.MUL_8};

    private static BluetoothPrintManager mPrintManager;

    private String mBluetoothName;//蓝牙名称

    private BluetoothPrintManager() {
    }

    /**
     * Double-checked lock, so only the first call creates the instance. The instance also creates
     * `mHandler`, so the first call must come from a thread that has a Looper.
     */
    public static BluetoothPrintManager getInstance() {
        if (mPrintManager == null) {
            synchronized (BluetoothPrintManager.class) {
                if (mPrintManager == null) {
                    mPrintManager = new BluetoothPrintManager();
                }
            }
        }
        return mPrintManager;
    }

    /**
     * 初始化蓝牙打印管理工具
     *
     * @param application
     */
    public void init(Application application) {
        this.application = application;
    }

    /**
     * 判断是否可以正常打印
     *
     * @return
     */
    public boolean canPrint() {
        // The checks short-circuit in order, so the array slot is read only when Bluetooth is on,
        // and `getConnState` runs only when the slot is non-null.
        return bluetoothEnabled()//蓝牙是否开启
                && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null//蓝牙对象是否建立，即蓝牙是否连接过打印机
                && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState();//蓝牙是否连接正常
    }

    /**
     * A two-byte GB2312 character counts as valid when its first byte is 0xA1..0xF7 and its second
     * byte is 0xA1..0xFE.
     */
    private static int GB2312_HIGH_END = 0xf7;
    private static int GB2312_LOW_END = 0xfe;
    private static int GB2312_START = 0xa1;

    /**
     * @param item
     * @return true 是中文字符，false 不是中文字符
     */
    private boolean isGB2312Char(String item) {
        if (TextUtils.isEmpty(item)) {
            return false;
        }
        byte[] bytes;
        try {
            bytes = item.getBytes(GB2312);
            if (bytes == null) {
                return false;
            }
            if (bytes.length < 2) {
                return true;
            } else if (bytes.length > 2) {
                return false;
            }

            // Turns a signed byte into its unsigned value: 0xB0 becomes "b0" and then 176, so the
            // range tests compare 0..255 rather than negative numbers.
            int first = Integer.parseInt(byteToHex(bytes[0]), 16);
            int second = Integer.parseInt(byteToHex(bytes[1]), 16);
            if (first >= GB2312_START && first <= GB2312_HIGH_END) {
                if (second >= GB2312_START && second <= GB2312_LOW_END) {
                    return true;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    private String byteToHex(byte b) {
        // The `& 0xFF` stops sign extension, and the padding keeps two digits, so 0x0A gives "0a".
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * 将不在GB2312字符集内的给替换掉
     *
     * @param ret
     * @return
     */
    private String transString(String ret) {
        if (TextUtils.isEmpty(ret)) {
            return ret;
        }
        StringBuilder builder = new StringBuilder(ret);
        for (int i = 0; i < builder.length(); i++) {
            String item = builder.substring(i, i + 1);
            boolean gb2312Char = isGB2312Char(item);
            if (!gb2312Char) {
                builder.replace(i, i + 1, "?");
            }
        }
        return builder.toString();
    }

    /**
     * 获取每行最大可打印字符长度
     *
     * @return
     */
    public int getMaxChartLength() {
        if (TextUtils.isEmpty(mBluetoothName)) {
            return 0;
        }
        int maxLength = 0;
        switch (mBluetoothName) {
            case PRINT_TYPE_NAME_GP:
                maxLength = 48;
                break;
            case PRINT_TYPE_NAME_MHT:
                maxLength = 32;
                break;
            default:
                break;
        }
        return maxLength;
    }

    /**
     * 选择支持的打印机字符集
     */
    private void printSupportChart(String mBluetoothName) {
        switch (mBluetoothName) {
            case PRINT_TYPE_NAME_GP:
                mCharSet = UTF_8;
                break;
            case PRINT_TYPE_NAME_MHT:
                mCharSet = GB2312;
                break;
            default:
                break;
        }
    }

    /**
     * 得到打印的内容分行
     *
     * @param s
     * @return
     */
    private String getPrintText(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        StringBuilder printText = new StringBuilder();

        int maxLength = getMaxChartLength();
        int halfMax = maxLength / 2;
        // This check comes after halfMax is computed but before any slicing, so an unknown printer
        // gets the text unwrapped.
        if (maxLength == 0) {
            printText.append(s);
            return printText.toString();
        }
        try {
            s = BCConvert.halfWidthToFullWidth(s);
            final int newMax = halfMax - 2;//续行前的缩进占用两个字符
            // The first line holds halfMax characters and each continuation line newMax.
            final int number = s.length() <= halfMax ? 1 : 1 + (int) Math.ceil((float) (s.length() - halfMax) / newMax);
            for (int i = 0; i < number; i++) {
                String item;
                // The +2 shifts every slice after the first because the first line took two more
                // characters than newMax.
                if (s.length() > (newMax * (i + 1) + 2)) {
                    if (i > 0) {
                        item = s.substring(newMax * i + 2, newMax * (i + 1) + 2);
                    } else {
                        item = s.substring(newMax * i, newMax * (i + 1) + 2);
                    }
                } else {
                    if (number > 1) {
                        item = s.substring(newMax * i + 2);
                    } else {
                        item = s.substring(newMax * i);
                    }
                }
                if (i > 0) {
                    printText.append("\n");
                    // Four half-width spaces take up the two characters that newMax leaves free
                    // for the indent.
                    for (int j = 0; j < 4; j++) {
                        printText.append(" ");
                    }
                }
                printText.append(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return printText.toString();
    }

    /**
     * 开始打印文本内容
     *
     * @param listener
     */
    public void printReceipt(final List<PrintDataBean> printDataBeans, final PrintListener listener) {
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] == null
                || !DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
            if (listener != null) {
                listener.onFail(PrintListener.PRINTER_UN_CONNECT, "请先连接打印机");
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand() == PrinterCommand.ESC) {
                    printData(printDataBeans, listener);
                } else {
                    //其他类型的打印机文本逻辑
                    if (listener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFail(2, "请选择正确的打印机指令");
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /* 打印图片 */
    private void printBitmap(EscCommand escCommand, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        byte[] bytes = GpUtils.printEscDraw(bitmap);
        escCommand.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        try {
            // Appends the raster bytes by calling `addArrayToCommand(byte[])` reflectively. If the
            // lookup or call fails, the error is only logged and the image is left out, while the
            // justification and line feed are still added.
            Method method = EscCommand.class.getDeclaredMethod("addArrayToCommand", bytes.getClass());
            method.setAccessible(true);
            method.invoke(escCommand, bytes);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        escCommand.addPrintAndFeedLines((byte) 1);
    }

    /**
     * 打印信息
     *
     * @param printDataBeans
     * @param listener
     */
    private void printData(List<PrintDataBean> printDataBeans, final PrintListener listener) {
        if (printDataBeans == null || printDataBeans.size() <= 0) {
            if (listener != null) {
                listener.onFail(2, "打印内容为空");
            }
            return;
        }
        EscCommand escCommand = new EscCommand();
        escCommand.addInitializePrinter();
        escCommand.addPrintAndFeedLines((byte) 1);
        for (PrintDataBean dataBean : printDataBeans) {
            if (dataBean == null) {
                continue;
            }
            String data = dataBean.getText();
            int type = dataBean.getType();
            switch (type) {
                case PrintDataBean.TYPE_TEXT://文本
                    // Wrapping runs before filtering, so the inserted newlines and spaces pass
                    // through `transString` as single bytes and are kept.
                    data = transString(getPrintText(data));
                    if (TextUtils.isEmpty(data)) {
                        continue;
                    }
                    //设置对齐方式，默认居左
                    escCommand.addSelectJustification(EscCommand.JUSTIFICATION.valueOf(TextUtils.isEmpty(dataBean.getTextJustification()) ? "LEFT" : dataBean.getTextJustification()));
                    //设置字体大小，根据实际字体大小设值，值小于等于原始字体大小
                    escCommand.addSetCharcterSize(widthZooms[dataBean.getTextWidthSize()], heightZooms[dataBean.getTextHeightSize()]);
                    //设置文本加粗
                    escCommand.addTurnEmphasizedModeOnOrOff(dataBean.isTextBold() ? EscCommand.ENABLE.ON : EscCommand.ENABLE.OFF);
                    // 打印文字
                    escCommand.addText(data + "\n");
                    break;
                case PrintDataBean.TYPE_IMAGE://图片
                    String imageContent = dataBean.getImageContent();
                    if (TextUtils.isEmpty(imageContent)) {
                        continue;
                    }
                    // `Base64.decode` throws IllegalArgumentException on malformed input. Nothing
                    // here catches it, so the exception would end the worker thread before the
                    // send.
                    byte[] bytes = Base64.decode(imageContent, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        //图片解析失败时打印换行
                        escCommand.addPrintAndFeedLines((byte) 3);
                        continue;
                    }
                    printBitmap(escCommand, bitmap);
                    break;
                case PrintDataBean.TYPE_NEWLINE://换行
                    //添加换行
                    escCommand.addPrintAndFeedLines((byte) dataBean.getLineCount());
                    break;
                default:
                    break;
            }
        }

        //打印换行
        escCommand.addPrintAndFeedLines((byte) 3);
        //查询打印机状态
        escCommand.addQueryPrinterStatus();
        // After the final three-line feed, the printer status query is appended last, so it is
        // sent after all the print data.
        Vector<Byte> bytes = escCommand.getCommand();
        //发送数据
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(bytes);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    /**
     * 判断是否支持蓝牙
     *
     * @return
     */
    private boolean bluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(application, "该设备不支持蓝牙功能！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return bluetoothAdapter.isEnabled();
        }
    }

    /**
     * 获取蓝牙名称
     *
     * @return
     */
    public String getBluetoothName() {
        return mBluetoothName;
    }

    /**
     * 蓝牙连接
     *
     * @param activity       activity
     * @param deviceListener 设备选中监听
     */
    public void blueToothConn(Activity activity, final BluetoothDeviceList.DeviceSelectListener deviceListener) {
        BluetoothDeviceList.selectDevice(activity, new BluetoothDeviceList.DeviceSelectListener() {
            @Override
            public void onDeviceSelect(final String name, final String address) {
                mBluetoothName = name;
                //获取支持字符集
                printSupportChart(name);
                new DeviceConnFactoryManager.Build()
                        .setId(id)
                        //设置连接方式
                        .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                        //设置连接的蓝牙mac地址
                        .setMacAddress(address)
                        .setContext(application)
                        .build();
                //打开端口
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
                if (deviceListener != null) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deviceListener.onDeviceSelect(name, address);
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that built the singleton. Messages
     * therefore run on that thread, and construction throws if that thread has no Looper.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONN_PRINTER://请先连接打印机
                    Toast.makeText(application, "请先连接打印机", Toast.LENGTH_SHORT).show();
                    break;

                case PRINTER_COMMAND_ERROR://选择正确的打印机指令
                    Toast.makeText(application, "请选择正确的打印机指令", Toast.LENGTH_SHORT).show();
                    break;
                // Reached from the ACL-disconnect broadcast. It closes the port only when slot
                // `id` holds a manager.
                case CONN_STATE_DISCONN://断开连接
                    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null) {
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].closePort(id);
                    }
                    break;
                // Rebuilds slot `id` as a WIFI connection from the bundle's "Ip" and "Port"
                // strings. `Integer.parseInt` throws if Port is missing or not a number. The port
                // is opened on a new thread so the network work stays off the handler's thread.
                case MESSAGE_UPDATE_PARAMETER:
                    String strIp = msg.getData().getString("Ip");
                    String strPort = msg.getData().getString("Port");
                    new DeviceConnFactoryManager.Build()
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI)                   //设置连接方式
                            .setIp(strIp)  //设置端口IP地址
                            .setId(id)                                              //设置连接端口ID
                            .setPort(Integer.parseInt(strPort)) //设置端口号
                            .setContext(application)
                            .build();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
                        }
                    }).start();
                    break;
            }
        }
    };

    /**
     * Acts on only two of the registered actions: a connection-state broadcast carrying
     * `CONN_STATE_FAILED` shows a toast, and an ACL disconnect is forwarded to `mHandler`. Every
     * other action does nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case DeviceConnFactoryManager.ACTION_CONN_STATE://连接状态
                    // A missing state extra reads as -1, which matches no case.
                    int state = intent.getIntExtra(DeviceConnFactoryManager.STATE, -1);
                    switch (state) {
                        case CONN_STATE_FAILED:
                            Toast.makeText(context, "连接失败！", Toast.LENGTH_SHORT).show();
                            break;
                    }

                    break;

                case BluetoothDevice.ACTION_ACL_DISCONNECTED://监听蓝牙断开连接
                    mHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget();
                    break;
            }
        }
    };

    /**
     * Registers only once. From Android 12 (S) on it passes `RECEIVER_NOT_EXPORTED`, which stops
     * other apps from sending to this receiver. Any exception, including a null `application`
     * before `init`, is swallowed and leaves the flag false, so a later call tries again.
     */
    public void registerReceiver() {
        try {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.android.example.USB_PERMISSION");
                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                filter.addAction(ACTION_QUERY_PRINTER_STATE);
                filter.addAction(DeviceConnFactoryManager.ACTION_CONN_STATE);
                filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    application.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    application.registerReceiver(receiver, filter);
                }
                receiverRegistered = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unregisters only when the flag is set, then clears it so `registerReceiver` can run again.
     */
    public void unregisterReceiver() {
        if (receiver != null && receiverRegistered) {
            application.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    /**
     * 获取连接设备的信息
     *
     * @return
     */
    private String getConnDeviceInfo() {
        String str = "";
        DeviceConnFactoryManager deviceConnFactoryManager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id];
        if (deviceConnFactoryManager != null && deviceConnFactoryManager.getConnState()) {
            if ("USB".equals(deviceConnFactoryManager.getConnMethod().toString())) {
                str = "USB\n" + "USB Name: " + deviceConnFactoryManager.usbDevice().getDeviceName();
            } else if ("WIFI".equals(deviceConnFactoryManager.getConnMethod().toString())) {
                str = "WIFI\n" + "IP: " + deviceConnFactoryManager.getIp() + "\t";
                str += "Port: " + deviceConnFactoryManager.getPort();
            } else if ("BLUETOOTH".equals(deviceConnFactoryManager.getConnMethod().toString())) {
                str = "BLUETOOTH\n" + "MacAddress: " + deviceConnFactoryManager.getMacAddress();
            } else if ("SERIAL_PORT".equals(deviceConnFactoryManager.getConnMethod().toString())) {
                str = "SERIAL_PORT\n" + "Path: " + deviceConnFactoryManager.getSerialPortPath() + "\t";
                str += "Baudrate: " + deviceConnFactoryManager.getBaudrate();
            }
        }
        return str;
    }

}
