/*
 * Uses the hardware settings, reached from the unlocked tab without opening home settings: it
 * edits the Lighting bus module through its IP and port checks, adds a Security module, and checks
 * that the new module takes the next id, shows as not connected and is offered to the security
 * zones, then that both module frames were sent.
 */
package com.weltaTra.Setting.Module;

import static com.weltaTra.Setting.SettingTest.unlock;
import static org.junit.Assert.assertEquals;

import com.weltaTra.JobTest;

import org.junit.Test;

public class ModulesTest extends JobTest {

    @Test
    public void moduleIsEditedAndASecurityModuleAdded() {
        loggedIn();
        unlock(tablet);
        tablet.tap("btnHardwareSetting");
        assertShows("TextView \"Type: Toggle board\"");
        assertShows("ImageButton bg=status_off");
        tablet.tap("Lighting bus");
        assertShows("#spinModuleSubType \"HMM\"");
        tablet.tap("btnConfirmNext");
        tablet.type("txtIP", "10.1.1");
        tablet.tap("btnConfirmNext");
        tablet.tap("Save");
        assertShows("toast: IP Address is not valid");
        tablet.type("txtIP", "10.1.1.9");
        // 70000 is above 65535, the highest TCP port, so the port check fails even though the IP
        // is now valid.
        tablet.type("txtPort", "70000");
        tablet.tap("btnConfirmNext");
        tablet.tap("Save");
        assertShows("toast: Port is not valid");
        tablet.type("txtPort", "5101");
        tablet.tap("btnConfirmNext");
        tablet.tap("Save");
        assertShows("toast: Module has been updated.");
        assertShows("TextView \"Lighting bus\"");

        tablet.tap("btnAddNew");
        tablet.tap("spinModuleType");
        tablet.tap("Security");
        assertShows("#txtModuleID \"2\" disabled");
        assertShows("#spinModuleSubType \"GC Security\"");
        tablet.tap("btnConfirmNext");
        assertShows("#spinModule \"GC100\"");
        tablet.type("txtIP", "10.1.1.20");
        tablet.type("txtPort", "4998");
        tablet.tap("btnConfirmNext");
        tablet.tap("Save");
        assertShows("toast: Module has been added..");
        assertShows("TextView \"New Module\"");
        // a new module is not connected; the next security module id follows it
        assertEquals(2, tablet.show().split("bg=status_off", -1).length - 1);
        tablet.tap("btnAddNew");
        tablet.tap("spinModuleType");
        tablet.tap("Security");
        assertShows("#txtModuleID \"3\" disabled");
        tablet.tap("btnCancel");
        // and it is hardware for the security zones
        tablet.tap("btnHomeSetting");
        tablet.tap("btnSecuritySetting");
        tablet.tap("linearZones");
        assertShows("\"Front door\"");
        tablet.tap("Front door");
        tablet.tap("spinSecurityModule");
        assertShows("\"New Module\"");
        assertSent("{\"module_name\":\"Lighting bus\",\"protocol\":\"hmm-1\",\"ip\":\"10.1.1.9\",\"port\":\"5101\"");
        // sub_protocol joins the sub type and the hardware chosen on the second page with &, here
        // GC Security and GC100.
        assertSent("\"protocol\":\"security-2\",\"ip\":\"10.1.1.20\",\"port\":\"4998\",\"sub_protocol\":\"GC Security&GC100\"");
    }
}
