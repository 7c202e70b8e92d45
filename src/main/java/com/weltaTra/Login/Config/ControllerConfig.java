/*
 * Builds the controller settings dialog in code, without a layout file. Each field starts with the
 * value saved in preferences under its key. Save writes all four values back and closes the
 * dialog, Cancel closes it without saving, and Discover opens the discovery dialog on top of it.
 */
package com.weltaTra.Login.Config;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaTra.Login.LoginActivity;

/**
 * Controller settings dialog: the local controller IP that login connects to, and the remote
 * login fields. Discover fills the IP from ControllerDiscovery; Save stores the values.
 */
public class ControllerConfig
{
    /**
     * Public and static, so it can be reached without this instance; it refers to the field of the
     * dialog opened last.
     */
    public static EditText txtLocalControllerIP;
    private EditText txtRemoteIP, txtRemoteUsername, txtRemotePassword;
    private Dialog dialogConfig;

    public void startContConfigDialog()
    {
        // LoginActivity.loginActivityContext must already be set, or the dialog cannot be built.
        Context context = LoginActivity.loginActivityContext;
        dialogConfig = new Dialog(context);
        dialogConfig.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor("#303030"));
        // Padding is given in raw pixels, not dp.
        layout.setPadding(30, 30, 30, 30);

        txtLocalControllerIP = addField(layout, "Controller IP", "LocalIP");
        txtRemoteIP = addField(layout, "Remote IP", "RemoteIP");
        txtRemoteUsername = addField(layout, "Remote Username", "RemoteUsername");
        txtRemotePassword = addField(layout, "Remote Password", "RemotePassword");
        // The password variation masks the characters as they are typed.
        txtRemotePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        LinearLayout buttons = new LinearLayout(context);
        layout.addView(buttons);
        Button btnDiscover = addButton(buttons, "Discover");
        Button btnSave = addButton(buttons, "Save");
        Button btnCancel = addButton(buttons, "Cancel");

        btnDiscover.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The open config dialog is handed to the discovery dialog.
                new ControllerDiscovery().startContDiscoveryDialog(dialogConfig);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The two IPs are trimmed, while the username and password are stored exactly as
                // typed, spaces included.
                LoginActivity.saveValuesIntoSharedPreferences("LocalIP", txtLocalControllerIP.getText().toString().trim());
                LoginActivity.saveValuesIntoSharedPreferences("RemoteIP", txtRemoteIP.getText().toString().trim());
                LoginActivity.saveValuesIntoSharedPreferences("RemoteUsername", txtRemoteUsername.getText().toString());
                LoginActivity.saveValuesIntoSharedPreferences("RemotePassword", txtRemotePassword.getText().toString());
                dialogConfig.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialogConfig.dismiss();
            }
        });

        dialogConfig.setContentView(layout);
        dialogConfig.show();
    }

    private EditText addField(LinearLayout layout, String label, String key)
    {
        TextView txtLabel = new TextView(layout.getContext());
        txtLabel.setText(label);
        txtLabel.setTextColor(Color.WHITE);
        layout.addView(txtLabel);

        EditText txtValue = new EditText(layout.getContext());
        txtValue.setSingleLine(true);
        txtValue.setHint(label);
        txtValue.setTextColor(Color.WHITE);
        // A key that was never saved shows an empty field with the label as hint.
        txtValue.setText(LoginActivity.saveCurrentValues.getString(key, ""));
        layout.addView(txtValue);
        return txtValue;
    }

    private Button addButton(LinearLayout buttons, String text)
    {
        Button button = new Button(buttons.getContext());
        button.setText(text);
        // Width 0 with weight 1 splits the row equally among the three buttons.
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }
}
