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
    }
}
