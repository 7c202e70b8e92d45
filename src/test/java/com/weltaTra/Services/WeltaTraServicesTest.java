/*
 * Starts the tablet as a separate Java process holding a saved login and talks to it over standard
 * input and output as a line-based console. It checks that a call arriving while the app is closed
 * is posted as a notification, and that tapping it opens the ringing call screen. The controller's
 * connection count shows which of the app and the service are connected.
 */
package com.weltaTra.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltaTra.JobTest;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;

/** The tablet run as the README starts it, one Java process for each process of the app. */
public class WeltaTraServicesTest extends JobTest {
    private Process host;
    private BufferedReader screen;
    private Writer keys;

    private String command(String line) throws IOException {
        keys.write(line + "\n");
        keys.flush();
        return prompt();
    }

    /** What the tablet prints up to its next prompt. */
    private String prompt() throws IOException {
        // Starting with a newline lets a prompt at the very beginning of the output match the same
        // "\n> " ending; at end of stream the text read so far is returned.
        StringBuilder out = new StringBuilder("\n");
        while (!out.toString().endsWith("\n> ")) {
            int c = screen.read();
            if (c < 0) return out.toString();
            out.append((char) c);
        }
        return out.toString();
    }

    private String waitFor(String text) throws IOException {
        String shown = command("show");
        // Repeats "wait 500" for up to 30000 ms, then asserts once, putting the last screen in the
        // failure message.
        for (long end = System.currentTimeMillis() + 30000; !shown.contains(text) && System.currentTimeMillis() < end; ) shown = command("wait 500");
        assertTrue(text + " not in\n" + shown, shown.contains(text));
        return shown;
    }

    @Test
    public void callWhileTheAppIsClosedIsNotifiedAndOpensRinging() throws Exception {
        // a login saved by an earlier run
        File storage = Files.createTempDirectory("tablet-storage").toFile();
        Files.writeString(new File(storage, "SaveValues.xml").toPath(), "<map><string name=\"LocalIP\">127.0.0.1</string>"
                + "<string name=\"UserName\">master</string><string name=\"Password\">1234</string><boolean name=\"AutoConnect\" value=\"true\" /></map>");
        host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Drobolectric.usePreinstrumentedJars=false",
                "-Dtablet.storage=" + storage, "-cp", System.getProperty("java.class.path"), "standin.host.Start")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        screen = new BufferedReader(new InputStreamReader(host.getInputStream()));
        keys = new java.io.OutputStreamWriter(host.getOutputStream());
        // Reads the start-up output up to the first prompt before any command is sent.
        prompt();
        try {
            waitFor("screen: MainActivity");
            String closed = command("close");
            assertTrue(closed, closed.contains("screen: none"));
            // the app's process is gone; the system started the sticky service in a new one
            waitFor("screen: none");
            command("wait 1000");
            assertEquals(1, controller.getConnections().size());

            controller.call("101");
            waitFor("notification: Intercom: Incoming Call...");
            command("notification \"Incoming Call...\"");
            waitFor("screen: MainActivity");
            waitFor("#answer img=intercom_accept_active_oncall");
            // waitFor returns the screen it matched, so this check sees in that same snapshot that
            // the notification is gone.
            assertFalse(waitFor("sound: doorbell").contains("notification:"));
            // the main screen in front stops the service: only the app's connection is left
            command("wait 500");
            assertEquals(1, controller.getConnections().size());

            command("home");
            command("wait 1000");
            // Back at home, the service runs again beside the app, so the controller sees two
            // connections.
            assertEquals(2, controller.getConnections().size());
        } finally {
            // Child processes are killed before the host, so none outlives the test.
            host.descendants().forEach(ProcessHandle::destroyForcibly);
            host.destroyForcibly();
        }
    }
}
