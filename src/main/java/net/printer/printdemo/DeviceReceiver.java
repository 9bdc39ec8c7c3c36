/*
 * A broadcast receiver that grows a caller-owned list of JSON device entries during a Bluetooth
 * scan. It pushes the whole list to one JavaScript callback each time a broadcast arrives. The
 * list is changed in place rather than copied, so the caller sees every entry added. setJsonArray
 * points later broadcasts at another list.
 */
package net.printer.printdemo;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

// Adds each device found to the scan's list once, isBund false; reports the list on each and when discovery ends.
public class DeviceReceiver extends BroadcastReceiver {

    /**
     * Not final because setJsonArray may replace it; onReceive always reads and adds to whichever
     * list is current at that moment.
     */
    private List<JSONObject> jsonArray;
    private final UniJSCallback callback;

    public DeviceReceiver(List<JSONObject> jsonArray, UniJSCallback callback) {
        this.jsonArray = jsonArray;
        this.callback = callback;
    }

    public void setJsonArray(List<JSONObject> jsonArray) {
        this.jsonArray = jsonArray;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onReceive(Context context, Intent intent) {
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Entries are matched by their "id" key against the device address. An entry that
            // other code put in under the same id, such as a paired device, also stops a second
            // copy.
            if (jsonArray.stream().noneMatch(listed -> device.getAddress().equals(listed.getString("id")))) {
                JSONObject json = new JSONObject();
                json.put("id", device.getAddress());
                // getName can return null for an unnamed device; the key is then kept with a null
                // value, which fastjson's default serialisation leaves out.
                json.put("name", device.getName());
                json.put("isBund", false);
                jsonArray.add(json);
            }
        }
        // Runs for every action delivered, not only ACTION_FOUND, so any other broadcast also
        // sends the current list. invokeAndKeepAlive is used because the same callback answers
        // many times.
        callback.invokeAndKeepAlive(jsonArray);
    }
}
