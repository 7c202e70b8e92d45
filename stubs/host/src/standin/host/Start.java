/*
 * Stand-in host: the tablet's power switch. Each run of the app's process is a Java process of its
 * own, as on a device: it starts the app on the Robolectric tablet from its launcher and reads a
 * person's commands from the terminal (see Tablet). When the app's process ends (`close`), the
 * system starts a new one for the sticky services that were started, with the tablet's storage
 * kept. Run it with `mvn -q exec:java@tablet` beside the stand-in controller.
 */
package standin.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.controller.Controller;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp") // a tablet
public class Start {

    /** The exit code of an app process the system killed. */
    static final int KILLED = 3;

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("process")) {
            System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
        }
        String classPath = System.getProperty("java.class.path");
        if (Start.class.getClassLoader() instanceof URLClassLoader) {
            List<String> urls = new ArrayList<>();
            for (URL url : ((URLClassLoader) Start.class.getClassLoader()).getURLs()) urls.add(new File(url.toURI()).getPath());
            classPath = String.join(File.pathSeparator, urls);
        }
        int code;
        do {
            List<String> command = new ArrayList<>();
            command.add(System.getProperty("java.home") + "/bin/java");
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith("robolectric.") || name.startsWith("tablet.")) command.add("-D" + name + "=" + System.getProperty(name));
            }
            command.addAll(List.of("-cp", classPath, Start.class.getName(), "process"));
            code = new ProcessBuilder(command).inheritIO().start().waitFor();
        } while (code == KILLED && new File(storage(), "sticky-services").exists());
        System.exit(code);
    }

    private static File storage() {
        return new File(System.getProperty("tablet.storage", "target/tablet-storage"));
    }

    @Test
    public void tablet() throws Exception {
        Controller.trust();
        Tablet tablet = new Tablet();
        File storage = storage();
        File sticky = new File(storage, "sticky-services");
        tablet.keepSettingsIn(storage, false);
        tablet.discoverOnThisMachine();
        standin.places.Places.start();
        tablet.placesOnThisMachine();
        tablet.weatherOnThisMachine();
        if (sticky.exists()) {
            // a new process of the app, for its sticky services only
            for (String service : Files.readAllLines(sticky.toPath())) tablet.restartService(service);
            sticky.delete();
        } else {
            tablet.start();
        }
        System.out.print(tablet.show());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.print("> ");
        System.out.flush();
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            try {
                System.out.print(tablet.command(line));
            } catch (RuntimeException e) {
                System.out.println("! " + e);
                e.printStackTrace(System.out);
            }
            tablet.keepSettingsIn(storage, true);
            if (tablet.killed()) {
                System.out.println("the app's process has ended");
                if (!tablet.stickyServices().isEmpty()) Files.write(sticky.toPath(), tablet.stickyServices(), StandardCharsets.UTF_8);
                System.exit(KILLED);
            }
            System.out.print("> ");
            System.out.flush();
        }
    }
}
