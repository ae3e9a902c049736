/*
 * Lets the user pick a Bluetooth device from a list that starts with the bonded devices and grows
 * as discovery finds new ones. selectDevice parks the listener statically and starts the page. A
 * tap stops discovery, clears the listener, finishes the page and reports the device's name and
 * MAC address once. Without a Bluetooth adapter the list stays empty and no receiver is
 * registered.
 */
package com.elretia.bluetoothprinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择蓝牙打印机：列出已配对与搜索到的设备，选中后回调名称与 MAC 地址
 */
public class BluetoothDeviceList extends Activity {
    /**
     * Holds one pending request at a time; a second selectDevice replaces the first listener.
     */
    private static DeviceSelectListener sListener;
    /**
     * Parallel to the adapter rows. Both are appended together in addDevice, so a row position
     * indexes this list.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BluetoothAdapter bluetoothAdapter;

    public static void selectDevice(Activity activity, DeviceSelectListener listener) {
        sListener = listener;
        activity.startActivity(new Intent(activity, BluetoothDeviceList.class));
    }

    /**
     * Runs for each ACTION_FOUND broadcast during discovery; addDevice drops nulls and duplicates.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                addDevice(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_device_list);
        setTitle("选择打印机");
        ListView listView = findViewById(R.id.lv_devices);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = devices.get(position);
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.cancelDiscovery();
                }
                // Clearing the listener before finish means any later tap reports nothing.
                DeviceSelectListener listener = sListener;
                sListener = null;
                finish();
                if (listener != null) {
                    // getName may be null for an unnamed device, and it is passed on as is.
                    listener.onDeviceSelect(device.getName(), device.getAddress());
                }
            }
        });
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, returning here skips registering the receiver, and onDestroy mirrors
        // this with its own null check before unregistering.
        if (bluetoothAdapter == null) {
            return;
        }
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            addDevice(device);
        }
        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        bluetoothAdapter.startDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        for (BluetoothDevice known : devices) {
            // Duplicates are matched by MAC address, so a bonded device that discovery also finds
            // appears only once.
            if (known.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
        // Each row shows the name, or 未知设备 when there is none, above the address.
        adapter.add((device.getName() == null ? "未知设备" : device.getName()) + "\n" + device.getAddress());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bluetoothAdapter != null) {
            unregisterReceiver(receiver);
        }
    }

    public interface DeviceSelectListener {
        void onDeviceSelect(String name, String address);
    }
}
