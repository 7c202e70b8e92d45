package com.weltaTra.Intercom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.weltaTra.JobTest;

import org.junit.Test;

import java.time.Duration;

public class IntercomTest extends JobTest {

    private String lastCall(String extension) {
        tablet.waitFor(500);
        JsonArray calls = controller.callRecords(extension);
        return calls.get(calls.size() - 1).getAsJsonObject().get("EndState").getAsString();
    }

    @Test
    public void callRingsOutThenIsAnsweredAndTheDoorOpensOrItIsRejectedOrTimesOutThenVisitsAreCleared() {
        loggedIn();
        controller.call("102");
        assertShows("#btnTabIntercom \"Intercom\" selected");
        assertShows("#answer img=intercom_accept_active_oncall");
        assertShows("sound: doorbell");
        // nobody answers: after the intercom's ring time (20 s) the ring timer refuses the call
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertShows("#answer disabled img=intercom_accept_inactive");
        assertFalse(tablet.show().contains("sound: doorbell"));
        assertEquals("Missed", lastCall("102"));

        controller.call("101");
        assertShows("sound: doorbell");
        tablet.tap("answer");
        assertShows("Call Active");
        assertShows("#talk img=intercom_mic_active_talk");
        assertFalse(tablet.show().contains("sound: doorbell"));
        tablet.tap("opendoor");
        // (assertShows reads the screen for its message first, which takes the toast)
        assertTrue(tablet.waitForText("toast: Door opened", 5000));
        assertShows("\"Call Inactive\"");
        assertEquals("Received", lastCall("101"));

        // an answered call ended with the reject button: talk is off and the next call rings
        controller.call("101");
        assertShows("#answer img=intercom_accept_active_oncall");
        tablet.tap("answer");
        assertShows("#talk img=intercom_mic_active_talk");
        tablet.tap("reject");
        tablet.waitFor(500);
        assertShows("\"Call Inactive\"");
        assertFalse(tablet.show().contains("intercom_mic_active_talk"));
        controller.call("102");
        assertShows("#answer img=intercom_accept_active_oncall");
        // an answered call ends by itself after five minutes, and the intercom is left
        tablet.tap("answer");
        assertShows("Call Active");
        controller.received.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        assertSent("\"callEnd\"");
        assertShows("#vpTabs page=0");

        tablet.tap("btnTabIntercom");
        tablet.swipe("vpIntercomMainView", false);
        tablet.tap("btnVisitors");
        assertShows("#missedVisitsLLO");
        assertShows("#btnMissedVisits bg=missed_call");
        tablet.tap("btnClear");
        tablet.tap("Clear");
        assertShows("#tvImageInfoL \"No Visitors Found\"");
        assertShows("#btnMissedVisits bg=received_call");
        assertEquals(0, controller.callRecords("101").size());

        // a call while the app is hidden on the intercom tab brings it forward ringing
        tablet.swipe("vpIntercomMainView", false);
        tablet.tap("btnMonitor_v");
        // the intercom's preview is playing when the app is hidden
        tablet.waitFor(1000);
        tablet.home();
        controller.call("102");
        assertShows("#answer img=intercom_accept_active_oncall");
        controller.received.clear();
        tablet.tap("answer");
        assertSent("\"actionCall\":\"callAccept\",\"maxRingTime\":0,\"type\":\"call\",\"telNum\":\"102\"");
        assertShows("Call Active");
    }
}
