/*
 * Holds one module's settings together with the widgets of its row in the settings screen.
 * takeChangesAndSave first runs valid(), then copies the widget text into the public fields. It
 * builds the protocol string and works out ip and port from the selected connection type. addRow,
 * editRow and deleteRow wrap this row, or just its module_id, in a database command and send it
 * through the shared ServerConnection instance. The fields sent are whatever the row holds at that
 * moment, so takeChangesAndSave must return true first for edits to reach the server.
 */
package com.weltaTra.Setting.Module;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.Tools;
import com.weltaTra.Setting.SettingActivity;

public class ModuleRow {
    /**
     * Transient fields hold editing state and the row's widgets, while the non-transient ones
     * carry the module's data.
     */
    public transient boolean adding = false;
    public transient boolean changed = false;
    public String module_name = "New Module";
    public String protocol = "";
    public String ip = "";
    public String port = "";
    public String sub_protocol = "";
    transient String sub_protocol_key;
    public transient String protocol_key = "hmm";
    transient String protocol_id;
    public int module_id;
    transient boolean status;
    transient String port_key;
    transient TextView txtModuleNameTitle;
    transient TextView moduleName;
    transient EditText txtModuleName;
    transient EditText txtModuleID;
    transient EditText txtIP;
    transient EditText txtPort;
    transient TextView moduleID;
    transient ImageButton btnStatus;
    transient ImageButton btnDeleteModule;
    transient ImageButton btnEditModule;
    transient ImageButton btnConfirmNext;
    transient ImageButton btnBack;
    transient ImageButton btnCancel;
    transient TextView spinModuleType;
    transient TextView spinModuleSubType;
    transient TextView spinSecModule;
    transient TextView spinPort;
    transient LinearLayout rowSecModule;
    transient TextView spinConnectionType;
    transient ViewSwitcher viewSwitcherContainer;
    transient ViewSwitcher viewSwitcherOfMainModuleAndNetworkLayout;
    transient ViewSwitcher viewSwitcherOfSerialLayout;
    transient LinearLayout linearLayoutSingleRow;
    transient String sub_protocol_secHardware = "";
    transient TextView moduleType;

    public ModuleRow() {
    }

    /**
     * Looks up protocol_key in the cached moduleProtocols map and returns that entry's
     * protocol_name, or an empty string when the key has no entry.
     */
    public String protocol_key_display() {
        if (ServerConnection.getInstance().cache.settingActivity.modules.moduleProtocols.get(protocol_key) != null)
            return ServerConnection.getInstance().cache.settingActivity.modules.moduleProtocols.get(protocol_key).protocol_name;
        else
            return "";
    }

    /**
     * Returns false and leaves every field unchanged when validation fails.
     */
    boolean takeChangesAndSave() {
        if (!valid()) return false;
        module_name = txtModuleName.getText().toString();
        // The key and id are joined with a dash, so key "A" and id "3" give "A-3".
        protocol = protocol_key + "-" + protocol_id;
        sub_protocol = spinModuleSubType.getText().toString();
        // Only the "GC Security" subtype, matched in any case, gets the selected secondary module
        // appended, for example "GC Security&X".
        if (sub_protocol.equalsIgnoreCase("GC Security"))
            sub_protocol += "&" + spinSecModule.getText().toString();
        // Serial stores the literal "Serial" as ip and takes the port from the port selector.
        // Local clears the port. Any other type reads the IP and port text fields.
        if (spinConnectionType.getText().toString().equalsIgnoreCase("Serial")) {
            ip = "Serial";
            port = spinPort.getText().toString();
        } else if (spinConnectionType.getText().toString().equalsIgnoreCase("Local")) {
            ip = "Local";
            port = "";
        } else {
            ip = txtIP.getText().toString();
            port = txtPort.getText().toString();
        }
        return true;
    }

    void editRow() {
        // Sends an update command carrying this whole row.
        JsonCommandClasses.DatabaseAddUpdateCommand command = new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.update, Enums.ModuleDB.module, Enums.SubModuleDB.setting, this);
        ServerConnection.getInstance().send(command.jsonCommand);
    }

    void addRow() {
        JsonCommandClasses.DatabaseAddUpdateCommand command = new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.add, Enums.ModuleDB.module, Enums.SubModuleDB.setting, this);
        ServerConnection.getInstance().send(command.jsonCommand);
    }

    void deleteRow() {
        // Deletion identifies the module only by module_id, sent as a string.
        JsonCommandClasses.DatabaseDeleteCommand command = new JsonCommandClasses.DatabaseDeleteCommand(Enums.ModuleDB.module, Enums.SubModuleDB.setting, String.valueOf(module_id));
        ServerConnection.getInstance().send(command.jsonCommand);
    }

    /**
     * Only network connections are checked, so Serial and Local always pass.
     */
    boolean valid() {
        if (!spinConnectionType.getText().toString().equalsIgnoreCase("Serial") && !spinConnectionType.getText().toString().equalsIgnoreCase("Local")) {
            // Clears any earlier yellow highlight before re-checking, so a corrected field loses
            // its mark.
            txtIP.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
            if (!Tools.isValidIP(txtIP.getText().toString())) {
                // The toast and the highlight run through SettingActivity.runOnUI.
                SettingActivity.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), "IP Address is not valid", Toast.LENGTH_LONG).show();
                        txtIP.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                    }
                });
                // Returns before the port is checked, so at most one error is reported per call.
                return false;
            }
            txtPort.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
            // The port must parse and lie in 1..65535. "8080" passes, while "0", "70000" and "abc"
            // fail. Short-circuiting means parseInt runs only after tryParseInt succeeds.
            if (!(Tools.tryParseInt(txtPort.getText().toString()) && (Integer.parseInt(txtPort.getText().toString()) > 0 && Integer.parseInt(txtPort.getText().toString()) <= 65535))) {
                SettingActivity.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), "Port is not valid", Toast.LENGTH_LONG).show();
                        txtPort.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                    }
                });
                return false;
            }
        }
        return true;
    }
}
