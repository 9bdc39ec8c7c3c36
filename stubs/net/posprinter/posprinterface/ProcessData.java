// Replaces the printer SDK: gives the arrays to send, in order.
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {
    List<byte[]> processDataBeforeSend();
}
