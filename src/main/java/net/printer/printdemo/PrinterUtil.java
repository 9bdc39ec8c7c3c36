/*
 * Holds one process-wide binding to the printer service. init starts the binding. Android's
 * onServiceConnected and onServiceDisconnected then set and clear the binder that getMyBinder
 * returns. That binder is null before the connection arrives and again after a disconnect.
 */
package net.printer.printdemo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.service.PosprinterService;

// Binds the printer service for the app's life; its binder is null until bound.
public class PrinterUtil implements ServiceConnection {

    private static final PrinterUtil INSTANCE = new PrinterUtil();

    private IMyBinder myBinder;

    public static PrinterUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context ties the binding to the process rather than to the lifetime of
        // the Activity or page that passed the context in.
        Context app = context.getApplicationContext();
        app.bindService(new Intent(app, PosprinterService.class), this, Context.BIND_AUTO_CREATE);
    }

    public IMyBinder getMyBinder() {
        return myBinder;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only because the bound service's binder implements IMyBinder.
        myBinder = (IMyBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        myBinder = null;
    }
}
