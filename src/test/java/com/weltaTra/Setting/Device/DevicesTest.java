package com.weltaTra.Setting.Device;

import static com.weltaTra.Setting.SettingTest.unlocked;
import static org.junit.Assert.assertFalse;

import com.weltaTra.JobTest;

import org.junit.Test;

public class DevicesTest extends JobTest {

    @Test
    public void picksTheManufacturerAndTestsCodesetsOfADevice() {
        loggedIn();
        unlocked(tablet);
        tablet.tap("btnDevicSetting");
        assertShows("\"Type: Audio system\"");
        tablet.tap("Living TV");
        assertShows("#spinDeviceType \"TV\"");
        tablet.tap("btnConfirmNext");
        assertShows("#spinControlProtocol \"GC-IR\"");
        tablet.tap("btnConfirmNext");
        assertShows("#spinManufacturer \"Samsung\"");
        tablet.tap("spinManufacturer");
        assertShows("\"LG\"");
        assertFalse(tablet.show().contains("Sony"));
        tablet.tap("Samsung");
        tablet.tap("btnConfirmNext");
        assertShows("#spinCodeSet \"1\"");
        assertShows("#spinHardwarePort \"1\"");
        tablet.tap("btnTestCodeSet");
        assertShows("#txtCurrent_Total \"1/3\"");
        assertSent("{\"param\":\"vol_up\",\"type\":\"tv\",\"deviceID\":\"4\",\"protocol\":\"control\"");
        // down stops at the first, up at the last; next wraps round
        tablet.tap("btnDown");
        assertShows("#txtCurrent_Total \"1/3\"");
        tablet.tap("btnUp");
        tablet.tap("btnUp");
        tablet.tap("btnUp");
        assertShows("#txtCurrent_Total \"3/3\"");
        tablet.tap("btnNext");
        tablet.tap("btnNext");
        assertShows("#txtCodeset \"2\"");
        // each test saves the code set unwaited: a reply still due when Save waits is taken for Save's
        tablet.waitFor(1000);
        // cancel saves back the code set that the wizard shows
        controller.received.clear();
        tablet.tap("btnCancelCodeSet");
        assertSent("\"codeset\":1,\"device_id\":1");
        tablet.tap("btnTestCodeSet");
        tablet.type("txtCodeset", "");
        tablet.tap("btnTryAgain");
        assertShows("toast: Code set must be a number.");
        tablet.tap("btnUp");
        assertShows("#txtCodeset \"2\"");
        tablet.waitFor(1000);
        tablet.tap("btnConfirmCodeSet");
        tablet.tap("btnConfirmNext");
        tablet.tap("btnSave");
        assertShows("toast: Device has been updated.");
        assertSent("\"device_brand\":\"Samsung\",\"codeset\":2,\"device_id\":1");

        // a relay takes a module and port, no code set
        assertShows("\"Water heater\"");
        // the reload after the save resets an open wizard
        tablet.waitFor(1500);
        tablet.tap("Water heater");
        tablet.tap("btnConfirmNext");
        assertShows("#spinControlModule \"GC-Relay\"");
        tablet.tap("btnConfirmNext");
        assertShows("#spinManufacturer \"Generic\"");
        tablet.tap("btnConfirmNext");
        assertShows("#spinHardwarePort \"3\"");
        assertFalse(tablet.show().contains("btnTestCodeSet"));
        tablet.tap("btnCancel");

        // a new TV: a maker with no code sets leaves the field empty; testing one adds the
        // device and keeps the wizard open for its save
        tablet.tap("btnAddNew");
        tablet.tap("spinDeviceType");
        tablet.tap("TV");
        tablet.tap("btnConfirmNext");
        tablet.tap("btnConfirmNext");
        assertShows("#spinManufacturer \"Samsung\"");
        tablet.tap("spinManufacturer");
        tablet.tap("Philips");
        tablet.tap("btnConfirmNext");
        tablet.waitFor(1000);
        assertFalse(tablet.show().contains("#spinCodeSet \""));
        tablet.tap("btnBack");
        tablet.tap("spinManufacturer");
        tablet.tap("Samsung");
        tablet.tap("btnConfirmNext");
        assertShows("#spinCodeSet \"1\"");
        tablet.tap("btnTestCodeSet");
        assertSent("\"type\":\"add\",\"module\":\"device\"");
        tablet.waitFor(1500);
        tablet.tap("btnConfirmCodeSet");
        assertShows("#spinCodeSet \"1\"");
    }
}
