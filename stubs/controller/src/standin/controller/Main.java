// Stand-in for the home-automation controller, which can't be had here, run as its own process:
// Main [port] [discovery address:port], then commands at a plain prompt.
package standin.controller;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Main {

    static final String HELP = "call <extension>  intercom call from that extension\n"
            + "hangup            end the intercom call\n"
            + "tone <name>       play a tone (chime, alarmFire, ...); tone stop\n"
            + "sensor <port>     the sensor toggle on that port goes off\n"
            + "alarm             security alarm (intruder)\n"
            + "zone <n> open|close  the security zone with that number opens or closes\n"
            + "help, quit";

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9443;
        String[] udp = (args.length > 1 ? args[1] : "127.0.0.2:5000").split(":");
        Controller controller = Controller.start(port);
        Discovery discovery = new Discovery(udp[0], Integer.parseInt(udp[1]));
        discovery.start();
        System.out.println("stand-in controller on wss://127.0.0.1:" + port + ", discovery on " + udp[0] + ":" + udp[1] + "; type help");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.print("> ");
        System.out.flush();
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("quit"))
                break;
            else if (w[0].equals("call") && w.length == 2)
                controller.call(w[1]);
            else if (w[0].equals("hangup"))
                controller.hangup();
            else if (w[0].equals("tone") && w.length == 2)
                controller.tone(w[1]);
            else if (w[0].equals("sensor") && w.length == 2)
                controller.sensor(Integer.parseInt(w[1]));
            else if (w[0].equals("alarm"))
                controller.alarm();
            else if (w[0].equals("zone") && w.length == 3)
                controller.zone(w[1], w[2].equals("open"));
            else if (!w[0].isEmpty())
                System.out.println(HELP);
            System.out.print("> ");
            System.out.flush();
        }
        discovery.close();
        controller.stop();
    }
}
