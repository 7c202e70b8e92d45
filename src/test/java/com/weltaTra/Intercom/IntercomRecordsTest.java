package com.weltaTra.Intercom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.weltaTra.JobTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class IntercomRecordsTest extends JobTest {

    private static final String OLDER = "Gate\nTue, Nov 14, 2023, 10:13 PM\n";

    @Test
    @Config(qualifiers = "land")
    public void recordsAreSeenWhenOpenedAndDeletedAtTheControllerAndACallStillRingsThenVisitorsOpenAtOnce() {
        loggedIn();
        tablet.tap("btnTabIntercom");
        tablet.tap("btnVisitors");
        // the newest record opens by itself; the older one is still unseen
        assertShows("#seenImage img=unseen_icon");
        assertShows("#btnMissedVisits bg=missed_call");
        tablet.tap(OLDER);
        // its snapshot look-up fails and drops the selection: let it end first
        tablet.waitFor(1000);
        assertShows("#btnMissedVisits bg=received_call");
        assertFalse(tablet.show().contains("unseen_icon"));

        tablet.swipe(OLDER, true);
        tablet.tap("btnDelete");
        tablet.tap("Delete");
        for (int i = 0; i < 50 && tablet.show().contains(OLDER); i++) tablet.waitFor(100);
        assertFalse(tablet.show().contains(OLDER));
        assertEquals(1, controller.callRecords("101").size());

        // a call while the visitors are shown switches to the monitor and rings
        controller.call("101");
        assertShows("#answer img=intercom_accept_active_oncall");
        assertShows("#btnMonitor \"Monitor\" checked");
        // a call while the monitor is shown: after it, the first tap on Visitors shows them
        tablet.tap("reject");
        controller.call("101");
        assertShows("#answer img=intercom_accept_active_oncall");
        tablet.tap("reject");
        tablet.tap("btnVisitors");
        assertShows("#missedVisitsLLO");
    }
}
