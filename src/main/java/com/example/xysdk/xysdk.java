/*
 * Exposes printer operations to a uni-app JavaScript page. It turns Base64 image data URLs into
 * TSC or POS raster command bytes and returns them as Base64, finds Bluetooth devices, connects to
 * a printer over Bluetooth, network or USB, and writes Base64 payloads to the connected port.
 * Connecting, disconnecting and writing all go through the binder from the PrinterUtil singleton;
 * while that binder is null, those methods return without invoking any callback. Bluetooth
 * scanning relies on state shared across calls: openBLE stores the adapter,
 * addFindBluetoothDeviceCallback stores the callback that startScanBluetooth reports to, and one
 * DeviceReceiver is created on the first scan and reused after that.
 */
package com.example.xysdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.StatusCallBack;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.BitmapProcess;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;
import net.posprinter.utils.DataForSendToPrinterTSC;
import net.posprinter.utils.PosPrinterDev;
import net.printer.printdemo.DeviceReceiver;
import net.printer.printdemo.PrinterUtil;

public class xysdk extends UniModule {

    /**
     * Set by addCallback and read only by disconnect, which reports its result through this field
     * rather than through a callback passed with the call.
     */
    private UniJSCallback callback;

    // 注册回调
    @UniJSMethod(uiThread = false)
    public void addCallback(UniJSCallback callback) {
        this.callback = callback;
    }

    // 初始化打印SDK
    @UniJSMethod
    public void init() {
        // The connect, disconnect and send methods below read the binder from this same
        // PrinterUtil singleton and return early while it is null.
        PrinterUtil.getInstance().init(mUniSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = false)
    public void createTSCImageSendData(JSONObject image, UniJSCallback callback) {
        // getInteger returns a boxed value that is unboxed into an int, so a missing key throws a
        // NullPointerException before anything is sent back.
        int x = image.getInteger("x");
        int y = image.getInteger("y");
        int mode = image.getInteger("mode");
        int bitmapType = image.getInteger("bitmapType");
        // A bitmapType of 0 selects dithering, and any other value selects threshold conversion.
        // The image is placed at x,y with the given mode as one TSC bitmap command.
        byte[] data = DataForSendToPrinterTSC.bitmap(x, y, mode,
                stringToBitmap(image.getString("imageData")),
                bitmapType == 0 ? BitmapToByteData.BmpType.Dithering : BitmapToByteData.BmpType.Threshold);
        // NO_WRAP keeps the Base64 on one line, so the page receives one unbroken string.
        String base = Base64.encodeToString(data, Base64.NO_WRAP);
        callback.invoke(base);
    }

    @UniJSMethod(uiThread = false)
    public void create80ImageSendData(JSONObject image, UniJSCallback callback) {
        int mode = image.getInteger("mode");
        int bitmapType = image.getInteger("bitmapType");

        // Starts empty, so the first merge just copies the first slice's bytes.
        byte[] allData = {};
        // cutBitmap splits the decoded image into a list of bitmaps, using a parameter of 150.
        // Each slice becomes its own raster command, and the commands are appended in list order.
        List<Bitmap> blist = BitmapProcess.cutBitmap(150, stringToBitmap(image.getString("imageData")));
        for (int i = 0; i < blist.size(); i++) {
            byte[] bData = DataForSendToPrinterPos80.printRasterBmpFast(mode, blist.get(i));
            // Each merge copies everything built so far into a new array: slices of 100, 120 and
            // 80 bytes grow it 0→100→220→300.
            allData = byteMerger(allData, bData);
        }
        String base = Base64.encodeToString(allData, Base64.NO_WRAP);
        callback.invoke(base);
    }

    @UniJSMethod(uiThread = false)
    public void create58ImageSendData(JSONObject image, UniJSCallback callback) {
        int mode = image.getInteger("mode");
        int bitmapType = image.getInteger("bitmapType");

        byte[] allData = {};
        // Same slicing as create80ImageSendData but with a parameter of 50. Each slice goes
        // through printRasterBmp, which also takes the dithering or threshold choice, centre
        // alignment and a width argument of 384.
        List<Bitmap> blist = BitmapProcess.cutBitmap(50, stringToBitmap(image.getString("imageData")));
        for (int i = 0; i < blist.size(); i++) {
            byte[] bData = DataForSendToPrinterPos80.printRasterBmp(mode, blist.get(i),
                    bitmapType == 0 ? BitmapToByteData.BmpType.Dithering : BitmapToByteData.BmpType.Threshold, BitmapToByteData.AlignType.Center, 384);
            allData = byteMerger(allData, bData);
        }
        String base = Base64.encodeToString(allData, Base64.NO_WRAP);
        byte[] yuan = Base64.decode(base, Base64.NO_WRAP);
        System.out.println(yuan + "");
        callback.invoke(base);
    }

    /**
     * Expects a data URL such as "data:image/png;base64,<data>", and decodes only the part after
     * the first comma. Returns null when there is no comma or the string is null, because the
     * resulting exception is caught, and also when BitmapFactory cannot decode the bytes.
     */
    public Bitmap stringToBitmap(String string) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode(string.split(",")[1], Base64.NO_WRAP);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns a new array holding bt1 followed by bt2, leaving both inputs unchanged. For example,
     * lengths 3 and 2 give 5 bytes, with bt2 starting at index 3.
     */
    public byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    // 打开蓝牙
    private BluetoothAdapter bluetoothAdapter;

    @UniJSMethod(uiThread = false)
    @SuppressLint("MissingPermission")
    public void openBLE(UniJSCallback callback) {
        // Stores the adapter for the scan methods, which use it without a null check, so openBLE
        // must run before startScanBluetooth or stopScanBluetooth.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 判断是否打开蓝牙
        if (!bluetoothAdapter.isEnabled()) {
            // When Bluetooth is off, asks the system to enable it with request code 1. The cast
            // requires the instance context to be an Activity.
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 1);
        }
    }

    // 开始扫描可连接蓝牙设备
    @UniJSMethod(uiThread = false)
    @SuppressLint("MissingPermission")
    public void startScanBluetooth(UniJSCallback callback) {
        // Discovery starts only when it is not already running, so repeated calls do not restart
        // it.
        if (!bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.startDiscovery();
        }
        List<JSONObject> jsons = new ArrayList<>();
        // Already bonded devices are listed at once with isBund true, because devices found by
        // discovery arrive later through the receiver.
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        if (devices.size() > 0) {
            //存在已经配对过的蓝牙设备
            for (Iterator<BluetoothDevice> it = devices.iterator(); it.hasNext(); ) {
                BluetoothDevice btd = it.next();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", btd.getAddress());
                    jsonObject.put("name", btd.getName());
                    jsonObject.put("isBund", true);
                    jsons.add(jsonObject);
                    Log.d("废物1", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Sends the bonded list through the callback stored by addFindBluetoothDeviceCallback and
        // keeps that callback alive. That method must run first, or findDeviceCallback is null
        // here.
        findDeviceCallback.invokeAndKeepAlive(jsons);

        // Only the first scan creates the receiver and registers it for found-device and
        // discovery-finished broadcasts. Later scans just hand it the fresh list, so the callback
        // given at creation stays in use.
        if (btReceiver == null) {
            btReceiver = new DeviceReceiver(jsons, findDeviceCallback);

            IntentFilter filterStart = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            IntentFilter filterEnd = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

            mWXSDKInstance.getContext().registerReceiver(btReceiver, filterStart);
            mWXSDKInstance.getContext().registerReceiver(btReceiver, filterEnd);
        } else {
            btReceiver.setJsonArray(jsons);
        }
    }

    // 停止扫描可连接蓝牙设备
    @UniJSMethod(uiThread = false)
    @SuppressLint("MissingPermission")
    public void stopScanBluetooth() {
        // Only cancels discovery; the receiver stays registered, and results already sent are
        // unaffected.
        bluetoothAdapter.cancelDiscovery();
    }

    // 连接蓝牙
    @UniJSMethod(uiThread = false)
    public void connectBluetooth(JSONObject bluetooth, final UniJSCallback callback) {
        // Without a binder the method returns without calling back, so the page gets no result.
        if (PrinterUtil.getInstance().getMyBinder() == null) {
            Log.i("mytest", "getMyBinder() = null");
            return;
        }
        String id = bluetooth.getString("id");
        // id is the device address, the same value startScanBluetooth reports as id. The
        // TaskCallback answers true or false. The StatusCallBack later reuses the same callback to
        // report a disconnect as an object with actionCode CONN_STATE_DISCONN and info.type 1.
        PrinterUtil.getInstance().getMyBinder().ConnectBtPort(id, mWXSDKInstance.getContext(), new TaskCallback() {
            @Override
            public void OnSucceed() {
                callback.invoke(true);
            }

            @Override
            public void OnFailed() {
                callback.invoke(false);
            }
        }, new StatusCallBack() {
            @Override
            public void onDsiconnect() {
                final JSONObject data = new JSONObject();
                JSONObject info = new JSONObject();
                try {
                    data.put("actionCode", "CONN_STATE_DISCONN");
                    info.put("type", 1);
                    data.put("info", info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.invoke(data);
            }
        });
    }

    // 寻找蓝牙设备
    private DeviceReceiver btReceiver;
    private UniJSCallback findDeviceCallback;

    @UniJSMethod(uiThread = false)
    public void addFindBluetoothDeviceCallback(UniJSCallback callback) {
        this.findDeviceCallback = callback;
        // Replies at once with a fixed string and keeps the callback alive, so startScanBluetooth
        // and the receiver can keep posting device lists to it.
        callback.invokeAndKeepAlive("1234567890");
    }

    // 连接wifi
    @UniJSMethod(uiThread = true)
    public void connectWifi(JSONObject data, final UniJSCallback callback) throws JSONException {
        String ip = data.getString("ip");
        if (PrinterUtil.getInstance().getMyBinder() == null) {
            return;
        }
        // Connects to the given IP on fixed TCP port 9100 and answers true or false through the
        // callback; runs on the UI thread.
        PrinterUtil.getInstance().getMyBinder().ConnectNetPort(ip, 9100, new TaskCallback() {
            @Override
            public void OnSucceed() {
                callback.invoke(true);
            }

            @Override
            public void OnFailed() {
                callback.invoke(false);
            }
        });
    }

    // 查当前USB打印机列表
    @UniJSMethod(uiThread = true)
    public void getUSBList(UniJSCallback callback) {
        // A null result is replaced by an empty list, so the page always receives an array.
        List<String> list = PosPrinterDev.GetUsbPathNames(mWXSDKInstance.getContext());
        if (list == null) {
            list = new ArrayList<>();
        }
        callback.invoke(list);
    }

    // 连接usb
    @UniJSMethod(uiThread = true)
    public void connectUSB(JSONObject usb, final UniJSCallback callback) {
        String key = usb.getString("key");
        if (PrinterUtil.getInstance().getMyBinder() == null) {
            return;
        }
        // Runs on the UI thread like connectWifi and getUSBList, and answers true or false.
        PrinterUtil.getInstance().getMyBinder().ConnectUsbPort(mWXSDKInstance.getContext(), key, new TaskCallback() {
            @Override
            public void OnSucceed() {
                callback.invoke(true);
            }

            @Override
            public void OnFailed() {
                callback.invoke(false);
            }
        });
    }

    // 断开连接
    @UniJSMethod(uiThread = false)
    public void disconnect(String connectType) {
        if (PrinterUtil.getInstance().getMyBinder() == null) {
            return;
        }
        // The same object is filled in by whichever TaskCallback branch fires. It is then sent
        // through the callback stored by addCallback, so addCallback must be called before
        // disconnect.
        final JSONObject data1 = new JSONObject();
        PrinterUtil.getInstance().getMyBinder().DisconnectCurrentPort(new TaskCallback() {
            @Override
            public void OnSucceed() {
                try {
                    data1.put("isSuccess", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.invoke(data1);
            }

            @Override
            public void OnFailed() {
                try {
                    data1.put("isSuccess", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.invoke(data1);
            }
        });
    }

    // 打印
    @UniJSMethod(uiThread = false)
    public void sendData(JSONObject resource, final UniJSCallback callback) {
        String data = resource.getString("data");
        int connectType = resource.getInteger("connectType");

        // Removes CRLF pairs before decoding. Invalid Base64 throws IllegalArgumentException here,
        // before the binder check, so no callback fires.
        byte[] bytes = Base64.decode(data.replace("\r\n", ""), Base64.NO_WRAP);
        if (PrinterUtil.getInstance().getMyBinder() == null) {
            return;
        }
        PrinterUtil.getInstance().getMyBinder().WriteSendData(new TaskCallback() {
            @Override
            public void OnSucceed() {
                callback.invoke(true);
            }

            @Override
            public void OnFailed() {
                callback.invoke(false);
            }
        }, new ProcessData() {
            @Override
            public List<byte[]> processDataBeforeSend() {
                // The whole decoded payload is sent as a single chunk.
                List<byte[]> list = new ArrayList<>();
                list.add(bytes);
                return list;
            }
        });
    }

    // 打印
    @UniJSMethod(uiThread = false)
    public void sendDataWithCallback(JSONObject resource, int timeout, final UniJSCallback callback) {
        String data = resource.getString("data");
        int connectType = resource.getInteger("connectType");

        // Decoding and sending follow sendData: CRLF pairs are removed, the payload goes out as
        // one chunk, and the callback reports true or false.
        byte[] bytes = Base64.decode(data.replace("\r\n", ""), Base64.NO_WRAP);
        if (PrinterUtil.getInstance().getMyBinder() == null) {
            return;
        }
        PrinterUtil.getInstance().getMyBinder().WriteSendData(new TaskCallback() {
            @Override
            public void OnSucceed() {
                callback.invoke(true);
            }

            @Override
            public void OnFailed() {
                callback.invoke(false);
            }
        }, new ProcessData() {
            @Override
            public List<byte[]> processDataBeforeSend() {
                List<byte[]> list = new ArrayList<>();
                list.add(bytes);
                return list;
            }
        });
    }

}
