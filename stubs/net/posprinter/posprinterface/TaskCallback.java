// Replaces the printer SDK: the answer to one printer task.
package net.posprinter.posprinterface;

public interface TaskCallback {
    void OnSucceed();

    void OnFailed();
}
