/*
 * Holds one user's account data together with the views of that user's settings row, and turns
 * edits into server commands. valid() checks the form and hands any warning toast and tint to
 * SettingActivity.runOnUI. takeChangesAndSave() runs that check and copies the form text into the
 * data fields only if it passes. addRow(), editRow() and deleteRow() each build a database command
 * and send its jsonCommand through the ServerConnection singleton.
 */
package com.weltaTra.Setting.Users;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Setting.SettingActivity;

public class UserRow
{
    public int user_id;
    public String user_name = "new user";
    String user_email = "";
    String user_role = "super";
    String user_phone = "";
    String user_newpassword = "";
    String user_oldpassword ="";
    String security_newpassword = "";
    String security_oldpassword = "";
    UserLocks user_locks;

    /**
     * The row's views and UI flags are declared transient, so serializers that honour the modifier
     * leave them out of the user's data.
     */
    transient Button btnLocks;
    transient Button btnSecurityPassword ;
    transient Button btnPassword;
    transient ImageButton btnUserEditButton;
    transient ImageButton btnUserDeleteButton;
    transient LinearLayout linearLayoutSingleRow;
    transient TextView txtUserNameTitle;
    transient TextView txtUserNameRow;
    transient TextView spinSecurityRole;
    transient TextView txtEmail;
    transient TextView txtUserName;
    transient TextView txtPhoneNumber;
    transient ImageButton btnCancel;
    transient ImageButton btnConfirm;
    /**
     * True while this row is a user being created; in that case valid() also demands a new
     * password.
     */
    transient boolean adding = false;
    transient boolean changed = false;

    /**
     * Returns false and leaves every data field unchanged when valid() fails. It sends nothing
     * itself; only addRow(), editRow() and deleteRow() talk to the server.
     */
    boolean takeChangesAndSave(){
        if(!valid())
            return false;
        user_name = txtUserName.getText().toString();
        user_email  = txtEmail.getText().toString();
        user_role = spinSecurityRole.getText().toString();
        user_phone = txtPhoneNumber.getText().toString();

        return true;
    }
    void editRow(){
        // The whole row is handed to the command, and the command's jsonCommand is what gets sent.
        JsonCommandClasses.DatabaseAddUpdateCommand c = new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.update, Enums.ModuleDB.user, Enums.SubModuleDB.setting,this);
        ServerConnection.getInstance().send(c.jsonCommand);
    }
    void addRow(){
        JsonCommandClasses.DatabaseAddUpdateCommand c = new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.add, Enums.ModuleDB.user, Enums.SubModuleDB.setting,this);
        ServerConnection.getInstance().send(c.jsonCommand);
    }
    void deleteRow(){
        // Delete needs only the id, sent as text; for example, user_id 7 becomes "7".
        JsonCommandClasses.DatabaseDeleteCommand c = new JsonCommandClasses.DatabaseDeleteCommand(Enums.ModuleDB.user, Enums.SubModuleDB.setting,String.valueOf(user_id));
        ServerConnection.getInstance().send(c.jsonCommand);
    }
    boolean valid(){
        // Clears any yellow tint left by an earlier failed check before testing again.
        txtUserName.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
        // Only a completely empty name fails this test; a name made only of spaces passes.
        if(txtUserName.getText().toString().equalsIgnoreCase("")){
            // The toast and the yellow tint touch views, so they go through
            // SettingActivity.runOnUI instead of being applied directly.
            SettingActivity.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(),"'Username' cannot be empty .",Toast.LENGTH_LONG).show();
                    txtUserName.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                }
            });
            return false;
        }
        if(adding){
            // Resets the warning colour that a previous failed attempt may have left on the
            // button.
            btnPassword.setTextColor(Color.WHITE);
            // user_newpassword is not read from any view here, so it must already have been set on
            // the row; otherwise adding fails.
            if(user_newpassword.equalsIgnoreCase("")) {
                SettingActivity.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), "You need to set User Password.", Toast.LENGTH_LONG).show();
                        btnPassword.setTextColor(Color.YELLOW);

                    }
                });
                return false;
            }
        }
        return true;
    }

}
