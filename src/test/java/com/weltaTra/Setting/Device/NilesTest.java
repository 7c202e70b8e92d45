/*
 * Edits the Whole-home audio device, whose maker is Niles Audio. Zone 2 is renamed Cook and the
 * source types of inputs 3 and 4 are changed, and the save sends each source as an image number
 * along with the zone names.
 */
package com.weltaTra.Setting.Device;

import static com.weltaTra.Setting.SettingTest.unlocked;

import com.weltaTra.JobTest;

import org.junit.Test;

public class NilesTest extends JobTest {

    @Test
    public void namesTheZonesAndSourcesOfNilesAudio() {
        loggedIn();
        unlocked(tablet);
        tablet.tap("btnDevicSetting");
        assertShows("\"Whole-home audio\"");
        tablet.tap("Whole-home audio");
        tablet.tap("btnConfirmNext");
        tablet.tap("btnConfirmNext");
        assertShows("#spinManufacturer \"Niles Audio\"");
        tablet.tap("btnConfirmNext");
        assertShows("#spinCodeSet \"0\"");
        tablet.tap("btnZoneNames");
        tablet.type("txtZone2", "Cook");
        tablet.tap("btnConfirm");
        tablet.tap("btnSourceTypes");
        assertShows("#spinSource3 \"FM\"");
        tablet.tap("spinSource3");
        tablet.tap("iPod");
        tablet.tap("spinSource4");
        tablet.tap("FM");
        // FM shows source image 1, and in the message below FM goes out as 1 and iPod as 2, so
        // source 3 is sent as 2 and source 4 as 1.
        assertShows("#btnIMG_Source4 bg=remote_niles_source1_focus");
        tablet.tap("btnConfirm");
        tablet.tap("btnConfirmNext");
        tablet.tap("btnSave");
        assertShows("toast: Device has been updated.");
        assertSent("\"source_img3\":2,\"source_img4\":1,\"source_img5\":3,\"source_img6\":4,\"zone_name1\":\"Living\",\"zone_name2\":\"Cook\"");
    }
}
