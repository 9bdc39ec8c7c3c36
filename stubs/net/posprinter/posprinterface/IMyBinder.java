// Replaces the printer SDK: what the printer service's binder does.
package net.posprinter.posprinterface;

import android.content.Context;

public interface IMyBinder {
    void ConnectNetPort(String ip, int port, TaskCallback callback);

    void ConnectBtPort(String address, Context context, TaskCallback callback, StatusCallBack status);

    void ConnectUsbPort(Context context, String key, TaskCallback callback);

    void WriteSendData(TaskCallback callback, ProcessData data);

    void DisconnectCurrentPort(TaskCallback callback);
}
