// Stand-in for a network printer on loopback port 9100: appends what it gets to the file named, e.g. out.bin.
import java.io.*;
import java.net.*;

public class NetPrinter {
    public static void main(String[] args) throws Exception {
        try (ServerSocket server = new ServerSocket(9100, 50, InetAddress.getLoopbackAddress())) {
            while (true) {
                try (Socket client = server.accept(); OutputStream out = new FileOutputStream(args[0], true)) {
                    System.out.println(client.getInputStream().transferTo(out) + " bytes");
                }
            }
        }
    }
}
