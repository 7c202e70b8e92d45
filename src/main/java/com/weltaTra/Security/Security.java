/*
 * Fragment that holds the security panel's latest status, message and flags and mirrors them onto
 * a top status button, an arming image, two arm buttons and a message label. setState stores the
 * values, calls the cache's wakeupPanel(false) on the UI thread only when the status changes into
 * an alarm state, then posts a refresh that touches only widgets already assigned. Every status
 * image is fetched by name from the cache's activitiesDrawable map. showInputAlertDialog asks for
 * a passcode, and sendSecurityCommand sends the chosen mode with the result of Tools.md5 over the
 * shared server connection.
 */
package com.weltaTra.Security;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.MainActivity;
import com.weltaTra.Global.Tools;

import weltaTra.R;

import java.util.Map;

public class Security extends Fragment {
	/**
	 * Starts as disconnected; setState compares against this value, so the alarm branch runs only
	 * on a real transition.
	 */
	public Enums.SecurityStatus status = Enums.SecurityStatus.disconnected;
	public Map<Integer, SecurityZone> securityZoneArray;
	public String message = "Security Disconnected";
	public boolean acPresent = false;
	public boolean bypass = false;
	public boolean chime = false;
	public boolean fire = false;
	public boolean lowBattery = false;
	public boolean systemTrouble = false;
	/**
	 * These widget references stay null until assigned elsewhere; the UI refresh in setState
	 * checks them before drawing.
	 */
	public ImageButton securityStatusTopButton;
	public ImageView armingImageView;
	public ImageButton offButton;
	public ImageButton btnArmAway;
	public ImageButton btnArmStay;
	public TextView messageTextView;
	public void setState(Enums.SecurityStatus status, String message, boolean acPresent, boolean bypass, boolean chime, boolean fire, boolean lowBattery, boolean systemTrouble){
		// Repeating the same status, even an alarm, skips this block, so wakeupPanel is called
		// once per transition into an alarm.
		if(this.status != status){
			this.status = status;
			switch (this.status) {
				case alarmEmergency:
			case alarmFire:
			case alarmIntruder:
			case alarmSilence:
				// Posted through the main activity's UI runner; alarmSilence is handled like the
				// other three alarm states here.
				MainActivity.runOnUI(new Runnable() {
					@Override
					public void run() {
						ServerConnection.getInstance().cache.wakeupPanel(false);
					}
				});
					break;
			default:
				break;

			}
		}
		// Message and flags are overwritten on every call, even when the status did not change.
		this.message = message;
		this.acPresent = acPresent;
		this.bypass = bypass;
		this.chime = chime;
		this.fire = fire;
		this.lowBattery = lowBattery;
		this.systemTrouble = systemTrouble;
		// If the views do not exist yet, the new state is only stored and a later setState draws
		// it.
		SecurityActivity.runOnUI(new Runnable() {
			@Override
			public void run() {
				// setSecurityResources also uses btnArmAway and btnArmStay, so those must be
				// assigned whenever these two are.
				if(armingImageView != null && messageTextView != null){
					setSecurityResources();
				}
				if(securityStatusTopButton != null){
					setTopResources();
				}
			}
		});
	}

	/**
	 * Maps each status to a "Top"-prefixed drawable name; for example armingExitDelay looks up
	 * "TopArmingExitDelay".
	 */
	public void setTopResources(){
		// A null status leaves the button image as it was.
		if(status != null) {
			switch (status) {
				case alarmEmergency:
					securityStatusTopButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("TopAlarmEmergency"));
					break;
				case alarmFire:
					securityStatusTopButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("TopAlarmFire"));

					break;
				case alarmIntruder:
					securityStatusTopButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("TopAlarmIntruder"));

					break;
				// alarmSilence has no image of its own and shows the emergency one.
				case alarmSilence:
					securityStatusTopButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("TopAlarmEmergency"));

					break;
				case ready:
					securityStatusTopButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("TopAlarmReady"));

					break;
				case notReady:
					securityStatusTopButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("TopAlarmNotReady"));

					break;
				case armedStay:
					securityStatusTopButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("TopAlarmArmedStay"));
					break;
				case armedAway:
					securityStatusTopButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("TopAlarmArmedAway"));

					break;
				case armed:
					securityStatusTopButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("TopAlarmArmed"));
					break;
				case armingExitDelay:
					securityStatusTopButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("TopArmingExitDelay"));

					break;
				case disarmingEnteryDelay:
					securityStatusTopButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("TopDisarmingEnteryDelay"));

					break;
				case disconnected:
					securityStatusTopButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("TopDisconnected"));

					break;
				case initiating:
					securityStatusTopButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("TopInitiating"));

					break;
				case disarmed:
					securityStatusTopButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("TopDisarmed"));

					break;
				default:
					break;
			}
		}

	}
	/**
	 * Uses the same status-to-name mapping as setTopResources but with unprefixed names for the
	 * large arming image, then updates the arm buttons and message.
	 */
	public void setSecurityResources(){
		if(status != null) {
			switch (status) {
				case alarmEmergency:
					armingImageView.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("alarmEmergency"));
					break;
				case alarmFire:
					armingImageView.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("alarmFire"));

					break;
				case alarmIntruder:
					armingImageView.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("alarmIntruder"));

					break;
				case alarmSilence:
					armingImageView.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("alarmEmergency"));

					break;
				case ready:
					armingImageView.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("ready"));

					break;
				case notReady:
					armingImageView.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("notReady"));
					break;
				case armedStay:
					armingImageView.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("armedStay"));

					break;
				case armedAway:
					armingImageView.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("armedAway"));

					break;
				case armed:
					armingImageView.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("armed"));

					break;
				case armingExitDelay:
					armingImageView.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("armingExitDelay"));

					break;
				case disarmingEnteryDelay:
					armingImageView.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("disarmingEnteryDelay"));

					break;
				case disconnected:
					armingImageView.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("disconnected"));

					break;
				case initiating:
					armingImageView.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("initiating"));

					break;
				case disarmed:
					armingImageView.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("disarmed"));

					break;
				default:
					break;
			}
		}
		// At most one arm button is highlighted: armedAway activates away and disables stay,
		// armedStay does the reverse, and every other status, including plain armed, restores both
		// normal images.
		if(status == Enums.SecurityStatus.armedAway){
			btnArmAway.setImageResource(R.drawable.away_activated);
			btnArmStay.setImageResource(R.drawable.stay_disabled);
		}else if(status == Enums.SecurityStatus.armedStay){
			btnArmAway.setImageResource(R.drawable.away_disabled);
			btnArmStay.setImageResource(R.drawable.stay_activated);
		}else{
			btnArmAway.setImageResource(R.drawable.away);
			btnArmStay.setImageResource(R.drawable.stay);
		}

		// A null message leaves the label's earlier text in place.
		if(message != null)
			messageTextView.setText(message);

	}

	/**
	 * Builds a title-less passcode dialog on the cached main activity with the soft keyboard
	 * requested visible; after OK, parentDialog, if given, is dismissed too.
	 */
	public void showInputAlertDialog(final Enums.SecurityMode mode, final Dialog parentDialog) {


		final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.mainActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_security_dialog);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		final Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
		final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		final EditText inputPasscode = (EditText)dialog.findViewById(R.id.ip_address_field);

		//Touch handling of the dialog buttons
		btnOK.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press shows the alternate background, release or cancel restores the normal one,
				// and only release acts.
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					btnOK.setBackgroundResource(R.drawable.button_left_focus);
					// An empty passcode is still sent; only a null Editable skips sending, while
					// the dialog closes either way.
					if(inputPasscode.getText() != null){
						sendSecurityCommand(mode, inputPasscode.getText().toString());
					}
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					dialog.dismiss();
					if(parentDialog != null){
						parentDialog.dismiss();
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					btnOK.setBackgroundResource(R.drawable.button_left_focus_tra);
				}
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					btnOK.setBackgroundResource(R.drawable.button_left_focus);
				}
				// Returning false leaves the touch unconsumed, so the button's own default
				// handling still receives it.
				return false;
			}
		});
		btnCancel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					btnCancel.setBackgroundResource(R.drawable.button_left_focus);
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					// Cancel closes only this dialog; parentDialog stays open.
					dialog.cancel();
				}
				else if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					btnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);
				}
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					btnCancel.setBackgroundResource(R.drawable.button_left_focus);
				}
				return false;
			}
		});
		// Size and transparent background are applied after show(), making the window wrap its
		// content.
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	void sendSecurityCommand(final Enums.SecurityMode mode, String pinCode){
		// Only the Tools.md5 value of the PIN goes into the command; the third argument is passed
		// as null.
		JsonCommandClasses.SecuritySetModeCommand command = new JsonCommandClasses.SecuritySetModeCommand(mode, Tools.md5(pinCode), null);

		ServerConnection.getInstance().send(command.jsonCommand);
	}
}
