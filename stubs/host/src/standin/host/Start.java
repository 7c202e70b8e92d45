/*
 * Stand-in host: starts the app on the Robolectric tablet from its launcher and reads a person's
 * commands from the terminal (see Tablet). Run it with `mvn -q exec:java@tablet` beside the
 * stand-in controller.
 */
package standin.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.controller.Controller;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp") // a tablet
public class Start {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void tablet() throws Exception {
        Controller.trust();
        Tablet tablet = new Tablet();
        java.io.File storage = new java.io.File("target/tablet-storage");
        tablet.keepSettingsIn(storage, false);
        tablet.discoverOnThisMachine();
        standin.places.Places.start();
        tablet.placesOnThisMachine();
        tablet.weatherOnThisMachine();
        tablet.start();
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
            System.out.print("> ");
            System.out.flush();
            tablet.keepSettingsIn(storage, true);
        }
    }
}
