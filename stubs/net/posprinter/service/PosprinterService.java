// Replaces the printer SDK: the printer service. Its binder holds one port (TCP, Bluetooth or USB) and runs tasks
// on one thread in call order; a task that throws answers OnFailed, else OnSucceed.
package net.posprinter.service;

import android.app.Service;
import android.bluetooth.*;
import android.content.*;
import android.hardware.usb.*;
import android.os.*;

import java.io.*;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.*;

import net.posprinter.posprinterface.*;

public class PosprinterService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    private interface Task {
        void run() throws Exception;
    }

    private interface Sink {
        void write(byte[] bytes) throws IOException;
    }

    private static class MyBinder extends Binder implements IMyBinder {
        private final Executor worker = Executors.newSingleThreadExecutor();
        private volatile Closeable port;
        private Sink out;

        private void submit(TaskCallback callback, Task task) {
            worker.execute(() -> {
                try {
                    task.run();
                } catch (Exception e) {
                    callback.OnFailed();
                    return;
                }
                callback.OnSucceed();
            });
        }

        private void open(Closeable newPort, Sink newOut) throws IOException {
            Closeable old = port;
            port = newPort;
            out = newOut;
            if (old != null) {
                old.close();
            }
        }

        @Override
        public void ConnectNetPort(String ip, int portNumber, TaskCallback callback) {
            submit(callback, () -> {
                open(null, null);
                Socket socket = new Socket(ip, portNumber);
                open(socket, socket.getOutputStream()::write);
            });
        }

        @Override
        public void ConnectBtPort(String address, Context context, TaskCallback callback, StatusCallBack status) {
            submit(callback, () -> {
                open(null, null);
                BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                        .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                socket.connect();
                open(socket, socket.getOutputStream()::write);
                InputStream in = socket.getInputStream();
                new Thread(() -> {
                    try {
                        while (in.read() != -1) {
                        }
                    } catch (IOException ignored) {
                    }
                    if (port == socket) {
                        status.onDsiconnect();
                    }
                }).start();
            });
        }

        @Override
        public void ConnectUsbPort(Context context, String key, TaskCallback callback) {
            submit(callback, () -> {
                open(null, null);
                UsbManager manager = context.getSystemService(UsbManager.class);
                UsbDevice device = manager.getDeviceList().get(key);
                UsbDeviceConnection connection = device == null ? null : manager.openDevice(device);
                for (int i = 0; connection != null && i < device.getInterfaceCount(); i++) {
                    UsbInterface face = device.getInterface(i);
                    for (int j = 0; j < face.getEndpointCount(); j++) {
                        UsbEndpoint end = face.getEndpoint(j);
                        if (end.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                                && end.getDirection() == UsbConstants.USB_DIR_OUT) {
                            connection.claimInterface(face, true);
                            open(connection::close, b -> {
                                if (connection.bulkTransfer(end, b, b.length, 5000) < 0) {
                                    throw new IOException("bulkTransfer failed");
                                }
                            });
                            return;
                        }
                    }
                }
                throw new IOException("no USB printer to open at " + key);
            });
        }

        @Override
        public void WriteSendData(TaskCallback callback, ProcessData data) {
            submit(callback, () -> {
                for (byte[] bytes : data.processDataBeforeSend()) {
                    out.write(bytes);
                }
            });
        }

        @Override
        public void DisconnectCurrentPort(TaskCallback callback) {
            submit(callback, () -> {
                if (port == null) {
                    throw new IOException("no port connected");
                }
                open(null, null);
            });
        }
    }
}
