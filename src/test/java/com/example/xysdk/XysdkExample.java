/*
 * Extends a blocking queue so that every answer the module gives through either callback method
 * lands in arrival order. next() then takes the answers one at a time, with a timeout. Tests reuse
 * the activity, service binder and module that this class builds. init must run before any module
 * call that needs the printer binder.
 */
package com.example.xysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.*;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.nio.file.*;
import java.util.Base64;
import java.util.concurrent.*;

import net.posprinter.service.PosprinterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

// The start: plays the runtime and Android for the module, and the tests, queueing answers as the JS callback;
// run() calls the module as JavaScript would and prints the answers.
@RunWith(RobolectricTestRunner.class)
public class XysdkExample extends LinkedBlockingQueue<Object> implements UniJSCallback {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * onBind is called directly to get the one binder that the shadow hands to every bindService
     * for PosprinterService.
     */
    final IBinder binder = Robolectric.setupService(PosprinterService.class).onBind(null);
    final xysdk module = new xysdk();

    public XysdkExample() {
        // Else Robolectric's bindService gives a null binder.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, PosprinterService.class), binder);
        // Sets both instance fields that the runtime would set, to a single instance whose Context
        // is the activity.
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(activity);
    }

    void init() {
        module.init();
        // Robolectric delivers onServiceConnected through the main looper, so idling it here is
        // what sets PrinterUtil's binder.
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void invoke(Object data) {
        add(data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        add(data);
    }

    Object next() throws InterruptedException {
        // Returns null after five seconds with no answer, so a missing answer shows as null or a
        // failed assert instead of a hang.
        return poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void run() throws Exception {
        init();
        module.addCallback(this);
        // The printer address comes from the ip system property and defaults to loopback, where
        // NetPrinter listens on port 9100.
        module.connectWifi(new JSONObject().fluentPut("ip", System.getProperty("ip", "127.0.0.1")), this);
        System.out.println("connectWifi: " + next());
        // The image system property must name a PNG file; if it is unset, Paths.get receives null
        // and throws.
        byte[] png = Files.readAllBytes(Paths.get(System.getProperty("image")));
        module.create80ImageSendData(new JSONObject().fluentPut("mode", 0).fluentPut("bitmapType", 0)
                .fluentPut("imageData", "data:image/png;base64," + Base64.getEncoder().encodeToString(png)), this);
        // The answer is kept because it goes back in as sendData's data, with connectType 1, the
        // port that connectWifi opened in the tests.
        Object data = next();
        System.out.println("create80ImageSendData: " + data);
        module.sendData(new JSONObject().fluentPut("data", data).fluentPut("connectType", 1), this);
        System.out.println("sendData: " + next());
        // disconnect takes no callback here; its answer arrives through the callback given to
        // addCallback.
        module.disconnect("wifi");
        System.out.println("disconnect: " + next());
    }
}
