/*
 * Loads, edits and saves four SMS settings (ip, port, user, password) held on the server.
 * requestSettingFromServer shows a progress dialog, starts a 10 second timeout and sends a get
 * command. The query reply fills the four ConfigItems, and loadGUI then stops the timeout and
 * opens the edit dialog. Confirming a save sends one update per changed item and records its id in
 * sentCommandID; each update reply removes its id until the last one closes the progress dialog.
 * The flags canceled, waiting and saveFailed, the shared saveTimout and the pending-id map tie the
 * asynchronous replies to the current wait, so showProgressDialog must reset them before any
 * command is sent.
 */
package com.weltaTra.Setting.Controller.SMS;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Setting.SettingActivity;
import com.weltaTra.Setting.SettingChanged;

import weltaTra.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMS implements SettingChanged
{
	public Button btnSelect;
	/**
	 * Each of the four items gets this object as its listener in the constructor, so
	 * ConfigItem.setValue reaches onSettingChanged.
	 */
	public ConfigItem ip=new ConfigItem();
	public ConfigItem port=new ConfigItem();
	public ConfigItem user=new ConfigItem();
	public ConfigItem password=new ConfigItem();
	Button btnCancelPassword,btnConfirmPassword;
	ImageButton btnEditPassword,btnConfirm,btnCancel;
	EditText  txtIP,txtPort,txtUser,txtPassword,txtNewPassword,txtNewPasswordConfirm;
	/**
	 * Dialog-wide edit flag, set by the text watchers, the password confirm button and
	 * onSettingChanged. It is cleared only by requestSettingFromServer and decides whether Cancel
	 * asks for confirmation.
	 */
	boolean changed=false;
	/**
	 * Maps the json id of each sent update to the item's label. The insertion order kept by
	 * LinkedHashMap makes the timeout message list unsaved items in the order they were sent.
	 */
	LinkedHashMap<Long,String> sentCommandID=new LinkedHashMap<>();
	Dialog progressDialog,changePasswordDialog,editDialog;
	/**
	 * canceled is set by the progress Cancel button and makes both reply handlers ignore replies.
	 * waiting is true from showProgressDialog until resetProgressDialog, and update replies count
	 * only while it is set.
	 */
	boolean canceled=false,waiting=false;
	/**
	 * saveFailed is set when any update reply in the current wait does not report success.
	 */
	boolean saveFailed=false;
	/**
	 * One timer shared by load and save; each new schedule cancels the previous Timer first.
	 */
	Timer saveTimout;
	LinearLayout layoutOldPassword;
	SettingActivity parent;
	
	/**
	 * The progress dialog is built once here and reused for every later load and save.
	 */
	public SMS(SettingActivity parent)
	{
		this.parent=parent;
		
		ip.setListerner(this);
		port.setListerner(this);
		user.setListerner(this);
		password.setListerner(this);
		
	    progressDialog= new Dialog(parent.getContext());
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.progress_dialog_popup);	
	}
	
	
	/**
	 * Handles the reply to the get command. Entries are matched to the four items by name,
	 * ignoring case, and other names are skipped. A missing key makes getString throw, which ends
	 * the loop and skips loadGUI, so the 10 second timeout then reports the loading error.
	 */
	public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseQueryCommand jcom)
	{
		try 
		{
			if(jcom.subModule==Enums.SubModuleDB.config)
			{
				JSONArray arr=new JSONArray(jcom.query);
				  for(int i=0;i<arr.length();i++)
			       {
				       JSONObject obj=arr.optJSONObject(i);
				       if(obj.getString("name").equalsIgnoreCase("ip"))
				       {
				    	   ip.name=obj.getString("name");
				    	   ip.value=obj.getString("value");
				    	   ip.discription=obj.getString("discription");
				    	   // Freshly loaded values match the server, so the per-item flag is
				    	   // cleared.
				    	   ip.changed=false;
				       }
				       else  if(obj.getString("name").equalsIgnoreCase("port"))
				       {
				    	   port.name=obj.getString("name");
				    	   port.value=obj.getString("value");
				    	   port.discription=obj.getString("discription");
				    	   port.changed=false;
				       }
				       else  if(obj.getString("name").equalsIgnoreCase("user"))
				       {
				    	   user.name=obj.getString("name");
				    	   user.value=obj.getString("value");
				    	   user.discription=obj.getString("discription");
				    	   user.changed=false;
				       }
				       else  if(obj.getString("name").equalsIgnoreCase("password"))
				       {
				    	   password.name=obj.getString("name");
				    	   password.value=obj.getString("value");
				    	   password.discription=obj.getString("discription");
				    	   password.changed=false;
				       }
			       }
				  // loadGUI touches dialogs, so it is posted to the UI thread; it is skipped if
				  // the user pressed Cancel while loading.
				  parent.runOnUI(new Runnable() {
						
						@Override
						public void run() 
						{
							if(canceled==false)
								  loadGUI();
						}
					});
			}
			 
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Each reply removes its own id. Only when the last pending id is gone is the timeout stopped,
	 * the dialog closed and a toast shown. The toast reports success only when every reply was
	 * an update whose value parses as "true", ignoring case.
	 */
	public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseAddUpdateCommand jcom)
	{
		// Replies that arrive after a cancel, or after the timeout or a reset has cleared waiting,
		// are ignored.
		if(canceled==false && waiting==true)
		{
			if(sentCommandID.containsKey(jcom.jsonid))
				sentCommandID.remove(jcom.jsonid);
			// parseBoolean accepts only "true" in any case, so "TRUE" passes while "yes" or "1"
			// fail. For example, with ids A and B pending, A answering "true" leaves one id and
			// shows nothing. If B then answers "false", saveFailed is set and the map empties, so
			// the error toast appears.
			if(jcom.type!=Enums.TypeDB.update || Boolean.parseBoolean(jcom.value.toString())==false)
				saveFailed=true;
			
			final String txt;
			if(sentCommandID.size()==0)
			{
				// Stopping the timer here keeps the timeout toast from also firing after all
				// replies have arrived.
				saveTimout.cancel();saveTimout.purge();
				progressDialog.dismiss();
				if(saveFailed==false)
					txt="SMS Settings has been updated.";
				else
					txt="SMS Settings Update ERROR.";
				parent.runOnUI(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(parent.getContext(), txt, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	
	/**
	 * Starts a fresh load: it clears pending ids and the edit flag, shows the progress dialog and
	 * arms a 10 second timeout before sending the get command.
	 */
	public void requestSettingFromServer()
	{
		sentCommandID.clear();
		
		changed=false;
		showProgressDialog("Loading...");
		if(saveTimout!=null)
			saveTimout.cancel();
		saveTimout=new Timer();
		saveTimout.schedule(new TimerTask() {
			
			@Override
			public void run() 
			{
			     // For a one-shot task that is already running, cancel() reports false, so this
			     // error path runs whenever the timer actually fires. Only loadGUI cancelling the
			     // timer earlier prevents it.
			     if(!this.cancel())
			     {
			    	 parent.runOnUI(new Runnable() {
						
						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(parent.getContext(),"Loading Error !" , Toast.LENGTH_LONG).show();
						}
					});
			     }
			}

		}, 10000L);
		// The reply comes back through the DatabaseQueryCommand overload of
		// OnSettingsCommandRecieved.
		JsonCommandClasses.DatabaseGetCommand com=new  JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.sms,Enums.SubModuleDB.config,null);
		ServerConnection.getInstance().send(com.jsonCommand);
	}
	
	/**
	 * Relies on saveTimout having been set by requestSettingFromServer.
	 */
	void loadGUI()
	{
	    saveTimout.cancel();saveTimout.purge();
	    progressDialog.dismiss();
    	showEditAddDialog();
	}
	
	/**
	 * Returns early while the edit dialog is already showing, so a repeated load reply does not
	 * stack a second dialog.
	 */
	public void showEditAddDialog()
	{
		//show editable fields dialog
		if(editDialog!=null && editDialog.isShowing())
		 return;
		
		editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
		editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		editDialog.setContentView(R.layout.settings_sms_popup);
		
		txtIP=(EditText)editDialog.findViewById(R.id.txtIP);
		// Text is set before the watcher is attached, so filling the field does not mark it
		// changed; the same order holds for every field below.
		txtIP.setText(ip.value);
		txtIP.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				changed=true;
				ip.changed=true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{}
			
			@Override
			public void afterTextChanged(Editable s) 
			{}
		});
		
		txtPort=(EditText)editDialog.findViewById(R.id.txtPort);
		txtPort.setText(port.value);
		
		txtPort.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				changed=true;
				port.changed=true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{}
			
			@Override
			public void afterTextChanged(Editable s) 
			{}
		});
		
		txtUser=(EditText)editDialog.findViewById(R.id.txtUser);
		txtUser.setText(user.value);
		
		txtUser.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				changed=true;
				user.changed=true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{}
			
			@Override
			public void afterTextChanged(Editable s) 
			{}
		});
		
		txtPassword=(EditText)editDialog.findViewById(R.id.txtPassword);
		//masked placeholder instead of the stored password
		txtPassword.setText("1111111111");
		
		// Editing this field marks the password changed, but sendChanges reads the new password
		// only from the change-password dialog's confirm field.
		txtPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				changed=true;
				password.changed=true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{}
			
			@Override
			public void afterTextChanged(Editable s) 
			{}
		});
		
		///buttons
		btnEditPassword=(ImageButton)editDialog.findViewById(R.id.btnEditPassword);
		// Each touch listener swaps the pressed and normal backgrounds on DOWN, UP and CANCEL and
		// acts only on UP. Returning false leaves the event to the view's own handling.
		btnEditPassword.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					btnEditPassword.setBackgroundResource(R.drawable.edit_row);
					changePassword();
				}
				else if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					btnEditPassword.setBackgroundResource(R.drawable.edit_row_tra);
				}
				else if(event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					btnEditPassword.setBackgroundResource(R.drawable.edit_row);
				}
				return false;
			}});
		btnConfirm=(ImageButton)editDialog.findViewById(R.id.btnConfirm);
		btnConfirm.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					btnConfirm.setBackgroundResource(R.drawable.save);
					showDialogOnSaveChanges();
				}
				else if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					btnConfirm.setBackgroundResource(R.drawable.save_tra);
				}
				else if(event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					btnConfirm.setBackgroundResource(R.drawable.save);
				}
				return false;
			}});
		btnCancel=(ImageButton)editDialog.findViewById(R.id.btnCancel);
		btnCancel.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
					// Confirmation is asked only when something was edited; otherwise the dialog
					// just closes.
					if(changed)
						showDialogOnCancelChanges();
					else
						editDialog.dismiss();
				}
				else if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);
				}
				else if(event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
				}
				return false;
			}});
		
		///end buttons
			
		editDialog.show();
		editDialog.setCanceledOnTouchOutside(false);
		editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
	}
	
	/**
	 * Builds a new change-password dialog on every call. The new password is kept in
	 * txtNewPasswordConfirm for sendChanges rather than in the password item.
	 */
	void changePassword()
	{
		//show change password dialog
		changePasswordDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
		changePasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		changePasswordDialog.setContentView(R.layout.password_change);
		
		if(changePasswordDialog!=null && changePasswordDialog.isShowing())
			 return;
		
		layoutOldPassword=(LinearLayout)changePasswordDialog.findViewById(R.id.layoutOldPassword);
		// The old-password row in the shared layout is hidden here.
		layoutOldPassword.setVisibility(View.GONE);
		
		txtNewPassword=(EditText)changePasswordDialog.findViewById(R.id.txtNewPassword);
		txtNewPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		txtNewPasswordConfirm=(EditText)changePasswordDialog.findViewById(R.id.txtNewPasswordConfirm);
		txtNewPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		btnConfirmPassword=(Button)changePasswordDialog.findViewById(R.id.btnConfirm);
		btnConfirmPassword.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					btnConfirmPassword.setBackgroundResource(R.drawable.button_left_focus);
					
					boolean passwordConfirmed=false;
					// Clears any yellow highlight from a previous failed attempt before checking
					// again.
					txtNewPassword.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
					txtNewPasswordConfirm.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
					// Both fields must be non-empty and exactly equal.
					if( (txtNewPassword.getText().toString().equalsIgnoreCase("")==false) && (txtNewPassword.getText().toString().equals(txtNewPasswordConfirm.getText().toString())))
						passwordConfirmed=true;
					else 
					{
						// On failure both fields are highlighted yellow and a toast explains the
						// rule; the dialog stays open.
						parent.runOnUI(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), "New passwords must match and not empty.", Toast.LENGTH_LONG).show();
								txtNewPassword.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
								txtNewPasswordConfirm.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
							}
						});
					}
					
					if(passwordConfirmed)
					{
						// Only flags the password as changed. The text stays in the dialog fields
						// until sendChanges copies it.
						changed=true;
						password.changed=true;
						changePasswordDialog.dismiss();
					}
				}
				else if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					btnConfirmPassword.setBackgroundResource(R.drawable.button_left_focus_tra);
				}
				else if(event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					btnConfirmPassword.setBackgroundResource(R.drawable.button_left_focus);
				}
				return false;
			}});
		btnCancelPassword=(Button)changePasswordDialog.findViewById(R.id.btnCancel);
		btnCancelPassword.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					btnCancelPassword.setBackgroundResource(R.drawable.button_left_focus);
					changePasswordDialog.dismiss();
				}
				else if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					btnCancelPassword.setBackgroundResource(R.drawable.button_left_focus_tra);
				}
				else if(event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					btnCancelPassword.setBackgroundResource(R.drawable.button_left_focus);					
				}
				return false;
			}});
		
			changePasswordDialog.show();
			changePasswordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	/**
	 * The cancel and save confirmations share setupDialog, told apart by the mode string.
	 */
	void showDialogOnCancelChanges()
	{
		//show confirm cancel dialog
		Dialog notifyCancelDialog;
		notifyCancelDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
		notifyCancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		notifyCancelDialog.setContentView(R.layout.save_cancel_confitmation);
		
		setupDialog("showDialogOnCancelChanges", notifyCancelDialog);
	}
	
	void showDialogOnSaveChanges()
	{
		//show confirm save dialog
		Dialog notifySaveDialog;
		notifySaveDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
		notifySaveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		notifySaveDialog.setContentView(R.layout.save_add_edit_confirmation);
		
		
		setupDialog("showDialogOnSaveChanges", notifySaveDialog);
		
	}
	
	/**
	 * mode is compared ignoring case. The cancel mode wires No-Save and Cancel; any other string
	 * looks up Save, but Save gets a listener only for the exact save mode.
	 */
	void setupDialog(String mode,final Dialog dialog)
	{
		final Button btnNoSave;
		final Button btnSave;
		final Button btnCancel;
		
		if(mode.equalsIgnoreCase("showDialogOnCancelChanges"))
		{
			btnNoSave=(Button)dialog.findViewById(R.id.btnNoSave);
			btnSave=null;
		}
		else
		{
			btnNoSave=null;
			btnSave=(Button)dialog.findViewById(R.id.btnSave);
		}
		
		btnCancel=(Button)dialog.findViewById(R.id.btnCancel);
		
		if(mode.equalsIgnoreCase("showDialogOnSaveChanges"))
		 if(btnSave!=null)
		 {
			btnSave.setOnTouchListener(new View.OnTouchListener()
			{
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_UP)
					{
						btnSave.setBackgroundResource(R.drawable.button_left_focus);
						
						boolean passed=validate();
						// The confirmation dialog closes whatever the validation result; the edit
						// dialog closes only on success.
						dialog.dismiss();
						
						if(passed)
						{
							editDialog.dismiss();
							// showProgressDialog sets waiting and the timeout is scheduled before
							// sendChanges puts commands on the wire, so replies that come back
							// quickly are not dropped and cancel this timeout.
							showProgressDialog("Sending changes to server...");
							
							if(saveTimout!=null)
								saveTimout.cancel();
							saveTimout=new Timer();
							// Any ids still in sentCommandID when this fires are listed one per
							// line. resetProgressDialog clears waiting, so replies arriving later
							// are ignored.
							saveTimout.schedule(new TimerTask() {
								
								@Override
								public void run() 
								{
								     if(!this.cancel())
								     {
								    	 String text="Below values are not saved.\n";
								    	 for (Map.Entry<Long, String> entry : sentCommandID.entrySet())
								    		 text=text+entry.getValue()+". \n";
								    	 final String msg=text;
								    	 resetProgressDialog();
								    	 parent.runOnUI(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(parent.getContext(),msg , Toast.LENGTH_LONG).show();
											}
										});
								     }
								}

							}, 10000);
							sendChanges();
							// With nothing changed, no command is sent and no reply would ever
							// close the progress dialog, so it is reset straight away.
							if(sentCommandID.size()==0)
								parent.runOnUI(new Runnable() {
									
									@Override
									public void run() {
										resetProgressDialog();
									}
								});
							
							// The parent's apply button is flagged whether or not any update was
							// actually sent.
							parent.changeApplyButtonBackgroundOnChanges(true);
						}
					}
					else if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						btnSave.setBackgroundResource(R.drawable.button_left_focus_tra);
					}
					else if(event.getAction()==MotionEvent.ACTION_CANCEL)
					{
						btnSave.setBackgroundResource(R.drawable.button_left_focus);					
					}
					return false;
				}});
		 }
		
		btnCancel.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					btnCancel.setBackgroundResource(R.drawable.button_left_focus);
					dialog.dismiss();
				}
				else if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					btnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);
				}
				else if(event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					btnCancel.setBackgroundResource(R.drawable.button_left_focus);					
				}
				return false;
			}});
		
		if(mode.equalsIgnoreCase("showDialogOnCancelChanges"))
		if(btnNoSave!=null)
			btnNoSave.setOnTouchListener(new View.OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_UP)
					{
						btnNoSave.setBackgroundResource(R.drawable.button_left_focus);
						// Discarding closes both dialogs without sending. The items keep their
						// loaded values, because field text is copied into them only in
						// sendChanges.
						dialog.dismiss();
						editDialog.dismiss();
					}
					else if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						btnNoSave.setBackgroundResource(R.drawable.button_left_focus_tra);
					}
					else if(event.getAction()==MotionEvent.ACTION_CANCEL)
					{
						btnNoSave.setBackgroundResource(R.drawable.button_left_focus);					
					}
					return false;
				}});
			
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	void showProgressDialog(final String string)
	{
		// The flags are reset on the calling thread before the UI work is posted, so a reply
		// handled before the runnable runs already sees waiting true and saveFailed false.
		canceled=false;waiting=true;saveFailed=false;
		parent.runOnUI(new Runnable() {
			

			
			@Override
			public void run() 
			{
				// The single progress dialog is dismissed first, so re-showing it picks up the new
				// text. Its Cancel click listener is replaced on every call.
				progressDialog.dismiss();
				ProgressBar progressBar=(ProgressBar)progressDialog.findViewById(R.id.progressBar2);
				TextView textView2=(TextView)progressDialog.findViewById(R.id.textView2);
				textView2.setText(string);
				final Button btnCancel=(Button)progressDialog.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						// Cancelling only stops this client from waiting; the server is not told,
						// as the toast says.
						canceled=true;
						resetProgressDialog();
						parent.runOnUI(new Runnable() {
							
							@Override
							public void run() 
							{
								Toast.makeText(parent.getContext(), "Action canceled but Server may continue to finish the action.", Toast.LENGTH_LONG).show();
							}
						});
					}
				});
				
				progressBar.setIndeterminate(true);
				progressBar.setProgress(50);
				
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}});
		
	}
	
	/**
	 * Expects saveTimout to be set. It also closes the edit dialog when one exists.
	 */
	private void resetProgressDialog()
	{
		waiting=false;
		saveTimout.cancel();saveTimout.purge();
		progressDialog.dismiss();
		if(editDialog!=null)
			editDialog.dismiss();
	}
	
	boolean validate()
	{
		
		
		return true;
	}
	
	
	/**
	 * Copies field text into an item only when that item is flagged, then sends one update for it.
	 * For example, editing port and user sends two updates and leaves two pending ids.
	 */
	void sendChanges()
	{
		if(ip.changed)
		{
			ip.value=txtIP.getText().toString();
			editConfig(ip);
		}
		if(port.changed)
		{
			port.value=txtPort.getText().toString();
			editConfig(port);
		}
		if(user.changed)
		{
			user.value=txtUser.getText().toString();
			editConfig(user);
		}
		// The password is sent only if the change-password dialog was opened at least once, since
		// txtNewPasswordConfirm is null until then.
		if(password.changed && txtNewPasswordConfirm!=null)
		{
			password.value=txtNewPasswordConfirm.getText().toString();
			editConfig(password);
		}
	}
	
	 void editConfig(ConfigItem input)
	{
		JsonCommandClasses.DatabaseAddUpdateCommand jcom = new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.update,Enums.ModuleDB.sms,Enums.SubModuleDB.config, input);
		// The id is recorded before sending, so even an immediate reply finds its entry to remove.
		sentCommandID.put(jcom.jsonid,input.label);
		ServerConnection.getInstance().send(jcom.jsonCommand);
	}
	
	@Override
	public void onSettingChanged() 
	{
		// Reached through ConfigItem.setValue whenever an item's value really changes.
		changed=true;
	}
	
}
