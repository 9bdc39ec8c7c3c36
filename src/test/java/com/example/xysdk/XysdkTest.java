package com.example.xysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.content.Intent;
import android.graphics.*;
import android.hardware.usb.*;
import android.os.Binder;

import com.alibaba.fastjson.*;

import java.io.ByteArrayOutputStream;
import java.net.*;
import java.util.*;

import net.printer.printdemo.PrinterUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class XysdkTest {
    private final XysdkExample host = new XysdkExample();
    private final xysdk module = host.module;

    private static JSONObject json(String text) {
        return JSON.parseObject(text);
    }

    @Test
    public void initBindsThePrinterService() {
        host.init();
        assertSame(host.binder, PrinterUtil.getInstance().getMyBinder());
    }

    @Test
    public void wifiConnectsSendsAndDisconnects() throws Exception {
        host.init();
        module.addCallback(host);
        try (ServerSocket printer = new ServerSocket(9100)) {
            module.connectWifi(json("{ip:'127.0.0.1'}"), host);
            assertEquals(true, host.next());
            Socket peer = printer.accept();
            module.sendData(json("{data:'AQID\\r\\nBA==',connectType:1}"), host);
            assertEquals(true, host.next());
            module.sendDataWithCallback(json("{data:'BQ==',connectType:1}"), 1000, host);
            assertEquals(true, host.next());
            module.disconnect("wifi");
            assertEquals(json("{isSuccess:true}"), host.next());
            assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, peer.getInputStream().readAllBytes());
        }
        module.disconnect("wifi");
        assertEquals(json("{isSuccess:false}"), host.next());
        module.sendData(json("{data:'AQ==',connectType:1}"), host);
        assertEquals(false, host.next());
        module.connectWifi(json("{ip:'127.0.0.1'}"), host);
        assertEquals(false, host.next());
        PrinterUtil.getInstance().onServiceDisconnected(null);
        module.sendData(json("{data:'',connectType:1}"), host);
        module.sendDataWithCallback(json("{data:'',connectType:1}"), 0, host);
    }

    @Test
    public void bluetoothConnectsSendsAndReportsADroppedLink() throws Exception {
        host.init();
        module.connectBluetooth(json("{id:'00:11:22:33:44:55'}"), host);
        assertEquals(true, host.next());
        module.sendData(json("{data:'AQI=',connectType:0}"), host);
        assertEquals(true, host.next());
        // The socket that the service connected.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(null);
        assertArrayEquals(new byte[] {1, 2}, shadowOf(socket).getOutputStreamSink().readNBytes(2));
        shadowOf(socket).getInputStreamFeeder().close();
        assertEquals(json("{actionCode:'CONN_STATE_DISCONN',info:{type:1}}"), host.next());
    }

    @Implements(UsbManager.class)
    public static class OpenedUsbManager extends ShadowUsbManager {
        static UsbDeviceConnection opened;

        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            return opened = super.openDevice(device);
        }
    }

    @Test
    @Config(shadows = OpenedUsbManager.class)
    public void usbListsConnectsAndSends() throws Exception {
        host.init();
        UsbInterface printer = new UsbInterface(0, 0, "", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0, 0);
        configuration.setInterfaces(new UsbInterface[] {printer});
        String name = "/dev/bus/usb/001/002";
        shadowOf(host.activity.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(new UsbDevice.Builder(name,
                1, 2, 0, 0, 0, "", "", "1", new UsbConfiguration[] {configuration}, "", false, false, false, false, false)
                .build(IUsbSerialReader.Stub.asInterface(new Binder())), true);
        module.getUSBList(host);
        assertEquals(List.of(name), host.next());
        module.connectUSB(json("{key:'" + name + "'}"), host);
        assertEquals(true, host.next());
        module.sendData(json("{data:'AQI=',connectType:2}"), host);
        assertEquals(true, host.next());
        assertArrayEquals(new byte[] {1, 2}, shadowOf(OpenedUsbManager.opened).getOutgoingDataStream().readNBytes(2));
    }

    // A PNG: black columns, then the colour rest.
    private static JSONObject image(int mode, int bitmapType, int width, int height, int black, int rest) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < width * height; i++) {
            bitmap.setPixel(i % width, i / width, i % width < black ? Color.BLACK : rest);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return json("{x:1,y:2,mode:" + mode + ",bitmapType:" + bitmapType + "}")
                .fluentPut("imageData", "data:," + Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    private String answer() throws Exception {
        return new String(Base64.getDecoder().decode((String) host.next()), "ISO-8859-1");
    }

    @Test
    public void tscBitmapPrintsZeroBitsAsDots() throws Exception {
        // Transparent pixels count as white.
        module.createTSCImageSendData(image(0, 1, 10, 2, 3, Color.TRANSPARENT), host);
        assertEquals("BITMAP 1,2,2,2,0,\u001f\u00ff\u001f\u00ff\r\n", answer());
    }

    @Test
    public void raster80IsOneCommandPer150Rows() throws Exception {
        module.create80ImageSendData(image(1, 0, 12, 151, 12, 0), host);
        assertEquals("\u001dv0\u0001\u0002\u0000\u0096\u0000" + "\u00ff\u00f0".repeat(150)
                + "\u001dv0\u0001\u0002\u0000\u0001\u0000\u00ff\u00f0", answer());
        module.create80ImageSendData(json("{mode:1,bitmapType:0,imageData:'no comma'}"), host);
        assertEquals("", host.next());
    }

    @Test
    public void raster58IsCentredAndDithered() throws Exception {
        // Dithering (bitmapType 0) prints some of a light grey that Threshold would leave white.
        module.create58ImageSendData(image(0, 0, 8, 1, 4, Color.rgb(160, 160, 160)), host);
        // 48 bytes a row, 1 row: dots 188 to 195, 1111 0100.
        String blank = "\u0000".repeat(23);
        assertEquals("\u001dv0\u00000\u0000\u0001\u0000" + blank + "\u000f\u0040" + blank, answer());
    }

    @Test
    public void openBleAsksToEnableBluetoothWhenOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        module.openBLE(host);
        ShadowActivity.IntentForResult asked = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        assertEquals(1, asked.requestCode);
    }

    @Test
    public void scanReportsPairedThenFoundDevicesAndStops() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(paired).setName("P");
        shadowOf(adapter).setBondedDevices(Set.of(paired));
        module.openBLE(host);
        module.addFindBluetoothDeviceCallback(host);
        assertEquals("1234567890", host.next());
        module.startScanBluetooth(host);
        assertTrue(adapter.isDiscovering());
        String list = "[{id:'00:11:22:33:44:55',name:'P',isBund:true}";
        assertEquals(JSON.parseArray(list + "]"), host.next());
        // Each broadcast reports the list, which holds each id once.
        BluetoothDevice found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        for (BluetoothDevice device : new BluetoothDevice[] {found, found, paired}) {
            host.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        host.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        host.idle();
        assertEquals(4, host.size());
        assertEquals(JSON.parseArray(list + ",{id:'66:77:88:99:AA:BB',isBund:false}]").toString(), JSON.toJSONString(host.next()));
        module.stopScanBluetooth();
        assertFalse(adapter.isDiscovering());
    }
}
