// Replaces the printer SDK: the names of the attached USB devices that have a printer-class interface.
package net.posprinter.utils;

import android.content.Context;
import android.hardware.usb.*;

import java.util.*;

public class PosPrinterDev {
    public static List<String> GetUsbPathNames(Context context) {
        List<String> names = new ArrayList<>();
        for (UsbDevice device : context.getSystemService(UsbManager.class).getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    names.add(device.getDeviceName());
                    break;
                }
            }
        }
        return names;
    }
}
