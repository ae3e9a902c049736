/*
 * Tests Bluetooth receipt printing through BluetoothPrintActivity, BluetoothPrintManager and the
 * BluetoothDeviceList chooser, using Robolectric's Bluetooth shadows. A test registers one bonded
 * printer, asks to print or connect, and picks the printer on the list screen. It then reads the
 * bytes written to the shadow socket until the trailing status query and searches them for the
 * expected command and text bytes. The printed buffer and results list are shared across the calls
 * within a test.
 */
package com.elretia.bluetoothprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;

import com.elretia.rig.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    /**
     * The three bytes written at the end of each receipt; receipt() uses them to know where one
     * print job ends.
     */
    private static final byte[] QUERY_STATUS = {0x10, 0x04, 0x01};
    /**
     * Collects socket bytes across polls and is reset after each complete receipt, so consecutive
     * receipts don't mix.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Synchronized so the test thread can read the list while listener callbacks add to it.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        TestSupport.grantAll();
        // Emptying slot 0 stops a connection from an earlier test being reused.
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0] = null;
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    private BluetoothDevice printer(String name, String mac) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // Replacing the bonded set means the device list shows only this printer.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    private static PrintDataBean text(String text, boolean bold) {
        PrintDataBean bean = new PrintDataBean();
        bean.setType(PrintDataBean.TYPE_TEXT);
        bean.setText(text);
        bean.setTextBold(bold);
        // Text width size 2 and height size 1, as every text bean in these tests uses.
        bean.setTextWidthSize(2);
        bean.setTextHeightSize(1);
        return bean;
    }

    /** Picks the only listed printer on the device list screen, as the user does. */
    private void chooseListedPrinter(Activity from, String shown) {
        Intent list = shadowOf(from).getNextStartedActivity();
        assertEquals(BluetoothDeviceList.class.getName(), list.getComponent().getClassName());
        BluetoothDeviceList screen = Robolectric.buildActivity(BluetoothDeviceList.class, list).setup().get();
        ListView devices = screen.findViewById(R.id.lv_devices);
        // The list shows each device as "name\nmac".
        assertEquals(shown, devices.getAdapter().getItem(0));
        devices.performItemClick(null, 0, 0);
        assertTrue(screen.isFinishing());
    }

    /** Reads what the printer received until the status query that ends each receipt. */
    private byte[] receipt() throws Exception {
        // The manager in slot 0 owns the connected socket; whatever is written to the socket comes
        // out of its output-stream sink.
        BluetoothSocket socket = ReflectionHelpers.getField(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0], "bluetoothSocket");
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Polls up to 200 × 20 ms (four seconds), idling the main looper each pass so posted print
        // work can run. It returns everything up to and including the status query.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            while (sink.available() > 0) {
                printed.write(sink.read());
            }
            byte[] bytes = printed.toByteArray();
            if (bytes.length >= 3 && Arrays.equals(QUERY_STATUS, Arrays.copyOfRange(bytes, bytes.length - 3, bytes.length))) {
                printed.reset();
                return bytes;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing printed");
    }

    private static boolean contains(byte[] data, byte[] part) {
        // Tries every start offset at which part still fits, comparing one slice at a time.
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(part, Arrays.copyOfRange(data, i, i + part.length))) {
                return true;
            }
        }
        return false;
    }

    private static byte[] gb2312(String s) {
        // Expected text is encoded as GB2312 so it can be compared with the printer bytes.
        return s.getBytes(Charset.forName("GB2312"));
    }

    @Test
    public void theReceiptPrintsAfterAPrinterIsChosenAndAgainOnRetry() throws Exception {
        printer("MHT-P16", "00:11:22:33:44:55");
        Activity host = Robolectric.setupActivity(Activity.class);
        String line = "巡检记录：燃气管道阀门正常压力稳定无泄漏已复核请签字确认谢谢。";
        BluetoothPrintActivity.btPrint(host, Arrays.asList(text(line, true)));
        BluetoothPrintActivity screen = Robolectric.buildActivity(BluetoothPrintActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // One second of looper time lets the print screen open the device list before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chooseListedPrinter(screen, "MHT-P16\n00:11:22:33:44:55");
        assertTrue(BluetoothPrintManager.getInstance().canPrint());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        byte[] receipt = receipt();
        // Every receipt must begin with these two bytes.
        assertArrayEquals(new byte[]{0x1B, 0x40}, Arrays.copyOf(receipt, 2));
        // The byte run expected ahead of this bean's bold text with its width and height settings.
        assertTrue(contains(receipt, new byte[]{0x1D, 0x21, 0x10, 0x1B, 0x45, 1}));
        // 32 columns: 16 full-width characters on the first line, then 14 a line after a four-space indent.
        assertEquals(31, line.length());
        // A full-width character takes two columns, so the first line fits 32 / 2 = 16 characters.
        // After the four-space indent, (32 − 4) / 2 = 14 fit per line. 31 characters therefore
        // split as 16, 14 and 1.
        assertTrue(contains(receipt, gb2312(line.substring(0, 16) + "\n    " + line.substring(16, 30) + "\n    " + line.substring(30) + "\n")));

        // The print button sends the same data again as a second receipt.
        screen.findViewById(R.id.btn_print).performClick();
        assertTrue(contains(receipt(), gb2312(line.substring(0, 16))));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_connect_state")
                .putExtra("state", BluetoothPrintManager.CONN_STATE_FAILED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("连接失败！", ShadowToast.getTextOfLatestToast());
        // An ACL disconnect broadcast clears the connection, so canPrint() becomes false.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BluetoothPrintManager.getInstance().canPrint());
    }

    @Test
    public void aWidePrinterPrintsTextFullWidthAndPrintsImagesAndFeeds() throws Exception {
        printer("Printer_A56D", "00:11:22:33:44:66");
        Activity host = Robolectric.setupActivity(Activity.class);
        // The connect callback reports the chosen printer's name and MAC, which the test records
        // as one string.
        BluetoothPrintManager.getInstance().blueToothConn(host, (name, mac) -> results.add(name + " " + mac));
        chooseListedPrinter(host, "Printer_A56D\n00:11:22:33:44:66");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("Printer_A56D 00:11:22:33:44:66"), results);

        Bitmap dot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        dot.eraseColor(0xff000000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        dot.compress(Bitmap.CompressFormat.PNG, 100, png);
        PrintDataBean image = new PrintDataBean();
        image.setType(PrintDataBean.TYPE_IMAGE);
        // An 8×8 black PNG, Base64-encoded, is used as the image content.
        image.setImageContent(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        PrintDataBean feed = new PrintDataBean();
        feed.setType(PrintDataBean.TYPE_NEWLINE);
        feed.setLineCount(2);
        String line = "Order 2026-12-15 pipeline check No.7 passed";
        BluetoothPrintManager.getInstance().printReceipt(Arrays.asList(text(line, false), image, feed), listener());
        byte[] receipt = receipt();
        // Each ASCII character of the line is printed as its full-width form; only the first 24 of
        // those characters are checked in GB2312.
        String wide = "Ｏｒｄｅｒ　２０２６－１２－１５　ｐｉｐｅｌｉｎｅ　ｃｈｅｃｋ　Ｎｏ．７　ｐａｓｓｅｄ"; // printed full-width
        assertTrue(contains(receipt, gb2312(wide.substring(0, 24))));
        assertTrue(contains(receipt, new byte[]{0x1B, 0x61, 1}));
        // The image and the two-line feed each leave the byte runs asserted in these two checks.
        assertTrue(contains(receipt, new byte[]{0x1B, 0x64, 2, 0x1B, 0x64, 3}));
        TestSupport.waitFor(() -> results.contains("ok"));

        // An empty list fails with "打印内容为空" ("print content is empty"). The failure is reported
        // asynchronously, hence the wait.
        BluetoothPrintManager.getInstance().printReceipt(new ArrayList<>(), listener());
        TestSupport.waitFor(() -> results.contains("fail 打印内容为空"));
        assertTrue(results.toString(), results.contains("fail 打印内容为空"));
    }

    @Test
    public void nothingPrintsWithoutAPrinterOrData() {
        ReflectionHelpers.setField(BluetoothPrintManager.getInstance(), "receiverRegistered", false); // earlier tests' screens stay open
        BluetoothPrintManager.getInstance().printReceipt(Arrays.asList(text("x", false)), listener());
        // With no printer connected the failure "请先连接打印机" ("connect a printer first") is reported
        // before printReceipt returns, and it is the only entry.
        assertEquals(Arrays.asList("fail 请先连接打印机"), results);

        Activity host = Robolectric.setupActivity(Activity.class);
        BluetoothPrintActivity.btPrint(host, new ArrayList<>());
        BluetoothPrintActivity screen = Robolectric.buildActivity(BluetoothPrintActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.btn_print).performClick();
        // With an empty list the print button only shows the toast "没有需要打印的数据" ("no data to
        // print").
        assertEquals("没有需要打印的数据", ShadowToast.getTextOfLatestToast());

        BluetoothPrintActivity.btPrint(host, Arrays.asList(text("x", false)));
        ActivityController<BluetoothPrintActivity> left = Robolectric.buildActivity(BluetoothPrintActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        left.pause().stop().destroy(); // left before the device list opens
        // Two seconds of looper time run the delayed work queued before destruction; any exception
        // from that work would fail the test here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(left.get().isDestroyed());
    }

    private BluetoothPrintManager.PrintListener listener() {
        // Records "ok" on success and "fail " plus the message on failure; the error code is not
        // kept.
        return new BluetoothPrintManager.PrintListener() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                results.add("fail " + errMsg);
            }
        };
    }
}
