package com.weltaTra.Setting.Intercom;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.Tools;
import com.weltaTra.Setting.SettingActivity;

//This class hold intercom information and the views that show it on the screen
//Moreover it provide functions for add edit delete or save this row

public class IntercomRow{
    /**
     * Transient marks the views and edit flags so that Java serialization, and serializers that
     * honor the modifier, skip them; only id and the setting strings travel with the row.
     */
    transient LinearLayout linearLayoutSingleRow;
    transient TextView txtIntercomNameTitle;
    transient TextView txtIntercomName;
    transient EditText txtIntercomNameEdit;
    transient EditText txtIntercomIP;
    transient EditText txtIntercomExtension;
    transient EditText txtIntercomUsername;
    transient EditText txtIntercomPassword;
    transient EditText txtIntercomMaxRingTime;
    transient ImageButton btnIntercomDeleteButton;
    transient ImageButton btnIntercomEditButton;
    transient boolean adding=false;
    transient boolean changed=false;
    int id;
    /**
     * These defaults fill a freshly created row until the user edits it.
     */
    String name="New Intercom";
    String ip ="192.168.0.1";
    String extension ="6601";
    String username="admin";
    String password="admin";
    String maxRingTime="30";

    IntercomRow() {}

    //when hit save button at the end of edit, copy the edited values into this row if they are valid
    boolean takeChangesAndSave()
    {
        // Only the IP is checked; on failure nothing is copied, so the row keeps its previous
        // values.
        if(!valid())
            return false;

        name=txtIntercomNameEdit.getText().toString();
        ip=txtIntercomIP.getText().toString();
        extension=txtIntercomExtension.getText().toString();
        username=txtIntercomUsername.getText().toString();
        password=txtIntercomPassword.getText().toString();
        maxRingTime=txtIntercomMaxRingTime.getText().toString();
        return true;
    }

    //send changes to server and edit them
    void editRow()
    {
        // The row's fields are sent, not the edit boxes, so takeChangesAndSave must run first or
        // old values go to the server.
        JsonCommandClasses.DatabaseAddUpdateCommand dbCommand= new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.update, Enums.ModuleDB.intercom, Enums.SubModuleDB.setting,this);
        ServerConnection.getInstance().send(dbCommand.jsonCommand);
    }

    //send this row to server to be added
    void addRow()
    {
        JsonCommandClasses.DatabaseAddUpdateCommand dbCommand= new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.add, Enums.ModuleDB.intercom, Enums.SubModuleDB.setting,this);
        ServerConnection.getInstance().send(dbCommand.jsonCommand);
    }

    //ask server to delete this row
    void deleteRow()
    {
        // Only the id identifies the row for deletion.
        JsonCommandClasses.DatabaseDeleteCommand dbCommand= new JsonCommandClasses.DatabaseDeleteCommand(Enums.ModuleDB.intercom, Enums.SubModuleDB.setting,String.valueOf(id));
        ServerConnection.getInstance().send(dbCommand.jsonCommand);
    }

    //verify intercom row information
    boolean valid()
    {
        // Clear any earlier yellow highlight so a corrected IP is no longer marked.
        txtIntercomIP.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
        if(!Tools.isValidIP(txtIntercomIP.getText().toString()))
        {
            SettingActivity.runOnUI(new Runnable() {
                @Override
                public void run() {
                Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(),"Intercom IP Address is not valid",Toast.LENGTH_LONG).show();
                //highlight the invalid intercom IP field
                txtIntercomIP.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                }
            });
            return false;
        }


        return true;
    }
}
