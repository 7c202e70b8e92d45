// Stand-in for the controller's answer to the app's discovery probe, which can't be had here. It
// listens on the loopback address and UDP port given to it (default 127.0.0.2:5000, where a run
// points the app's discovery group) and answers the sender on port 5001. It never sends to a
// multicast group. Not 127.0.0.1: the app's probe socket is connected to the group address from
// its own port 5000, and on 127.0.0.1 it would take its own probe.
package standin.controller;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class Discovery extends Thread {

    final DatagramSocket socket;

    public Discovery(String host, int port) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        if (!address.isLoopbackAddress())
            throw new IllegalArgumentException("loopback only: " + host);
        // the app binds its probe socket to port 5000 as well
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, port));
        setDaemon(true);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        byte[] reply = Controller.gson.toJson(Controller.obj("protocol", "discovery", "type", "response", "model", "stand-in",
                "ipAddress", "127.0.0.1", "netmaskAddress", "255.0.0.0", "macAddress", "00:00:00:00:00:01")).getBytes(StandardCharsets.UTF_8);
        while (true) {
            DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(probe);
                JsonObject m = new JsonParser().parse(new String(buffer, 0, probe.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (Controller.str(m, "type").equals("discover") && Controller.str(m, "protocol").equals("discovery"))
                    socket.send(new DatagramPacket(reply, reply.length, probe.getAddress(), 5001));
            } catch (IOException e) {
                return;
            }
        }
    }

    public void close() {
        socket.close();
    }
}
