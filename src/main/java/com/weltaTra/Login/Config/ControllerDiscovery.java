/*
 * Shows a dialog listing controllers found on the local network through a multicast probe and
 * reply exchange. startContDiscoveryDialog builds the dialog, takes a Wi-Fi multicast lock and
 * calls startDiscovery. startDiscovery starts a thread listening on UDP port 5001 and a Handler
 * timer that calls sendProbe every 5000 ms; each probe goes from a fresh socket to port 5000 of
 * the configured group. Received datagrams pass through analyzMessage and getJSONValid, which
 * split them into whole JSON objects, and processMessage keeps the first reply per MAC address and
 * adds a row on the UI thread. Cancelling or picking a row clears discoveryRunning and releases
 * the lock, and the next timer tick closes the shared socket.
 */
package com.weltaTra.Login.Config;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.Tools;
import com.weltaTra.Login.LoginActivity;

import weltaTra.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class ControllerDiscovery
{
	/**
	 * Static, so it is shared by every ControllerDiscovery instance and refers to the dialog
	 * opened most recently; processMessage builds its rows from this dialog's context.
	 */
	private static Dialog dialogDiscovery;
	/**
	 * Released and set to null by whichever close path runs first; the cancel listener checks for
	 * null so the release is not repeated.
	 */
	private WifiManager.MulticastLock	multicastLock;
	/**
	 * Stop flag written from the UI thread and read by both the receive loop and the timer.
	 */
	private boolean	discoveryRunning=true;
	/**
	 * Replies keyed by MAC address, recreated empty by each startDiscovery, so a controller that
	 * answers every probe still gets only one row.
	 */
	private Map<String, FoundedSolace> discoveryResult;
	private LinearLayout layoutListOfButtons;
	/**
	 * Set by the receive thread so the timer can close it and unblock the pending receive.
	 */
	private MulticastSocket discoverySocket;

	/**
	 * Created on the thread that constructs this object, so its posted runnables run on that
	 * thread's looper.
	 */
	private Handler disoverTimer = new Handler();
    private Runnable disoverTimerThread = new Runnable()
    { 
    	// Once the flag is false it stops rescheduling and closes the listening socket, which
    	// makes the blocked receive throw and lets the receive thread finish.
    	public void run() 
    	{ 
    		if (discoveryRunning==false)
    		{
    			disoverTimer.removeCallbacks(disoverTimerThread);
    			if (discoverySocket != null) discoverySocket.close();
    			return;
    		}
    		else
    		{
    			sendProbe();
    			disoverTimer.postDelayed(this, 5000);
    		}
         } 
    };	

	/**
	 * The new dialog takes its context from the given dialog, so that dialog's context must still
	 * be valid; the lock is taken before startDiscovery so multicast replies reach the socket.
	 */
	public void startContDiscoveryDialog(
				Dialog currentDialogConfig
				)
	{

		LoginActivity.setLANConfiguration();
		dialogDiscovery = new Dialog(currentDialogConfig.getContext());
		dialogDiscovery.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogDiscovery.setContentView(R.layout.discovery_result_layout);
		layoutListOfButtons = (LinearLayout)dialogDiscovery.findViewById(R.id.layoutListOfButtons);
		layoutListOfButtons.removeAllViews();

		Context context = LoginActivity.loginActivityContext.getApplicationContext();
		WifiManager theWifiReceiver = (WifiManager) context.getSystemService(LoginActivity.loginActivityContext.getApplicationContext().WIFI_SERVICE);
		multicastLock = theWifiReceiver.createMulticastLock("multicastLock");
		// With reference counting on, the one acquire here is balanced by the single release done
		// on cancel, cancel button or row selection.
		multicastLock.setReferenceCounted(true);
		multicastLock.acquire();
		
		// Set up the cancel button
		final ImageButton btnCancel = (ImageButton) dialogDiscovery.findViewById(R.id.btnCancel);
		// Consumes every touch and swaps the background on press and release to show a pressed
		// state; only the release stops discovery and closes the dialog.
		btnCancel.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
					discoveryRunning=false;
					multicastLock.release();
					multicastLock=null;
					dialogDiscovery.dismiss();
				}
				else if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL) 
				{
					btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
				}
				return true;
			}
		});

		// Touching outside does not close the dialog, so it ends only through the cancel button, a
		// row selection, or a cancel such as the back key.
		dialogDiscovery.setCanceledOnTouchOutside(false);
		dialogDiscovery.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			// dismiss() does not fire this listener, so it covers the back-key path, where the
			// lock is still held.
			public void onCancel(DialogInterface dialog)
			{
				discoveryRunning=false;
				if (multicastLock != null)
				{
					multicastLock.release();
					multicastLock=null;
				}
			}
		});
		dialogDiscovery.show(); 
		dialogDiscovery.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // make the window itself (ie, the stuff outside the white area) transparent

		startDiscovery();
	}


	void startDiscovery()
	{
		// Reset before the thread starts; a flag left false by an earlier close would make the
		// loop exit before its first receive.
		discoveryRunning=true;
		
		// Clean the buffer of found Solace
		discoveryResult = new HashMap<String, FoundedSolace>();

		new Thread(new Runnable()
		{
			public void run() 
			{
				// A datagram longer than 1024 bytes is cut to its first 1024, leaving getJSONValid
				// with an incomplete object.
				byte[] lmessage = new byte[1024];
				MulticastSocket socket = null;
				DatagramPacket packet;
				InetAddress group = null;
				try 
				{
					/*
					 * Start the Discovery session
					 *
					 * So we have to listen on the UDP port 5001
					 */
					group = InetAddress.getByName(LoginActivity.saveCurrentValues.getString("DiscoveryGroup", "224.100.100.1"));
					// The address here only fills the constructor; receive overwrites the packet's
					// sender address and length.
					packet = new DatagramPacket(lmessage, lmessage.length, group, 5001);
					// Bound to port 5001, where replies arrive, while probes are sent to port
					// 5000.
					socket = new MulticastSocket(5001);
					discoverySocket = socket;
					// For a unicast address no group is joined, and only datagrams sent to this
					// device on port 5001 arrive.
					if (group.isMulticastAddress()) socket.joinGroup(group);

					// Send the first probe
					sendProbe();
					
					// The flag is checked only between datagrams. Because receive blocks, the
					// thread ends when one more datagram arrives or the timer closes the socket.
					while (discoveryRunning==true)
					{
						socket.receive(packet);
						// Decodes only the bytes received, not the whole buffer.
						String msg = new String(packet.getData(), 0,packet.getLength());
						Log.d("DISCOVER", "Found : " + msg);
						analyzMessage(msg);
					}
				} 
				catch (UnknownHostException e) 
				{
					Log.d("DISCOVER", "startDiscovery error : " + e.getMessage());
				} 
				catch (IOException e) 
				{
					Log.d("DISCOVER", "startDiscovery error : " + e.getMessage());
				}
				// Null when the address lookup or the socket constructor failed, leaving nothing
				// to close.
				if (socket == null)
				{
					return;
				}
				try 
				{
					// If the timer already closed the socket, leaveGroup throws and is logged
					// below, and the final close has no further effect.
					socket.disconnect();
					if (group.isMulticastAddress()) socket.leaveGroup(group);
				} 
				catch (IOException e) 
				{
					Log.d("DISCOVER", "startDiscovery error : " + e.getMessage());
				}
				socket.close();
			}
		}).start();
		
		if (disoverTimer==null)
		{
			disoverTimer = new Handler();
			disoverTimer.postDelayed(disoverTimerThread, 5000);
		}
		else
		{
			// Removing pending callbacks first keeps a single probe chain when discovery restarts;
			// the first timed probe comes 5000 ms after the immediate one sent by the receive
			// thread.
			disoverTimer.removeCallbacks(disoverTimerThread);
			disoverTimer.postDelayed(disoverTimerThread, 5000);
		}
	}

	/**
	 * Runs on its own short-lived thread so the network work stays off the handler's thread; each
	 * call opens, uses and closes its own socket bound to port 5000.
	 */
	private void sendProbe()
	{
		new Thread(new Runnable()
		{
			public void run() 
			{
				JsonCommandClasses.DiscoveryDiscoverCommand jsonMessage = new JsonCommandClasses.DiscoveryDiscoverCommand();
				InetAddress group = null;
				DatagramPacket packet;
				MulticastSocket socket = null;
				try 
				{
					group = InetAddress.getByName(LoginActivity.saveCurrentValues.getString("DiscoveryGroup", "224.100.100.1"));
					packet = new DatagramPacket(jsonMessage.jsonCommand.getBytes(), jsonMessage.jsonCommand.getBytes().length, group, 5000);
					socket = new MulticastSocket(5000);
					
					Log.d("DISCOVER", jsonMessage.jsonCommand);
					
					// A connected socket may only send to the same address and port, which the
					// packet matches.
					socket.connect(group, 5000);
					if (group.isMulticastAddress()) socket.joinGroup(group);
					socket.send(packet);
					if (group.isMulticastAddress()) socket.leaveGroup(group);
					socket.disconnect();
				}
				catch (UnknownHostException e) 
				{
					Log.d("DISCOVER", "startDiscovery error : " + e.getMessage());
				} 
				catch (IOException e) 
				{
					Log.d("DISCOVER", "startDiscovery error : " + e.getMessage());
				}
				finally
				{
					// Closes the socket on every path, including when joining or sending throws.
					if (socket != null) socket.close();
				}
			}
		}).start();
	}

	private void analyzMessage(String message)
	{
		/* Each datagram carries its own json, nothing is kept from the previous one */
		jsonBufferArray = "";
		getJSONValid(message);
	}

	
	/**
	 * Text received but not yet split into objects; analyzMessage empties it first, so only a
	 * partial object from the same datagram can remain here.
	 */
	String jsonBufferArray="";
	/**
	 * Counts braces outside string literals from the start until the count returns to zero, cuts
	 * that prefix off as one object and repeats while text remains. Example: for {"n":"}"}x the
	 * quote turns inString on so the inner } is skipped, the last } brings the count from 1 to 0
	 * at index 8, the first 9 characters go to processMessage, and the next pass cuts off x alone.
	 */
	public void getJSONValid(String buffer) 
	{
		int currentPos = 0;
		int accolade = 0;
		int lastPos = 0;
		boolean inString = false;
		boolean escape;

		/* Add the buffer to the end of our jsonBufferArray */
		jsonBufferArray += buffer;

		/**
		 * We add a condition that is at least true for the 1st loop but false the 2nd if there is no json inside the jsonBufferArray
		 */
		do  
		{
			/**
			 * Reinitialization of our variable  
			 */
			accolade = 0;
			inString = false;
			escape = false;

			/**
			 * Braces inside a string are ignored, so a } in a string does not end the current json
			 */    
			for (currentPos = 0; (currentPos < jsonBufferArray.length() && accolade > 0) || (currentPos == 0 && jsonBufferArray.length() > 0); currentPos++)
			{
				if (inString == false && jsonBufferArray.charAt(currentPos) == '{')
				{
					accolade++;
				}
				else if (inString == false && jsonBufferArray.charAt(currentPos) == '}')
				{
					accolade--;
				}
				else if (inString == false && jsonBufferArray.charAt(currentPos) == '"')
				{
					inString = true;
				}
				else if (inString == true && escape == false && jsonBufferArray.charAt(currentPos) == '"')
				{
					inString = false;
				}
				else if (inString == true && escape == false && jsonBufferArray.charAt(currentPos) == '\\')
				{
					// The next character clears escape, so a quote right after a backslash does
					// not close the string.
					escape = true;
				}
				else
				{
					escape = false;
				}
			}

			// A count above zero means the object is incomplete and the outer loop stops; a
			// leading } drives the count to -1 and also stops it with the text kept.
			if (accolade==0)
			{
				// A prefix of length 1 is one stray character and is dropped without parsing,
				// which is how text before the first { is skipped.
				lastPos = currentPos;
				/* Stock into message the first json found in jsonBufferArray */
				String message = jsonBufferArray.substring(0, lastPos);

				/* 
				 * Find the new value for jsonBufferArray, this code supress the first json 
				 * in the jsonBufferArray, in this precise case we may delete the old string
				 * but try to not delete the original object because we do the change only in 
				 * String class, some other source can use this original object...
				 */
				jsonBufferArray = jsonBufferArray.substring(lastPos);

				/* Analyz the message, but only if we have a real message */
				if (lastPos > 1)
				{
					/* Make the json be analyzed */
					processMessage(message);
				}
			}
		} 
		while (!jsonBufferArray.equalsIgnoreCase("") && accolade == 0);
	}

	public Gson gson = new Gson();
	/**
	 * A malformed object is logged and ignored, as is a null result such as Gson gives for empty
	 * input; the map is updated on the receive thread before the row is posted to the UI thread.
	 */
	void processMessage(String message)
	{
		FoundedSolace foundedSolace;

		JsonCommandClasses.DiscoveryResponseCommand reponse;
		try
		{
			reponse = gson.fromJson(message, JsonCommandClasses.DiscoveryResponseCommand.class);
		}
		catch (JsonParseException e)
		{
			Log.d("DISCOVER", "processMessage error : " + e.getMessage());
			return;
		}
		if (reponse == null)
		{
			return;
		}
		// HashMap accepts a null key, so the first reply without macAddress gets a row and later
		// ones count as duplicates.
		if (discoveryResult.containsKey(reponse.macAddress)==false)	 
		{
			foundedSolace = new FoundedSolace();
			foundedSolace.macAddress=reponse.macAddress;
			foundedSolace.model=reponse.model;
			foundedSolace.ipAddress=reponse.ipAddress;
			foundedSolace.netmaskAddress=reponse.netmaskAddress;
			discoveryResult.put(foundedSolace.macAddress, foundedSolace);

			LoginActivity.runOnUI(new Runnable()
			{
				public void run() 
				{
					LinearLayout.LayoutParams	rowParameters;
					LinearLayout.LayoutParams	parameters;

					rowParameters = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT);

					// Only the MAC column width goes through Tools.convertSizesToDPUnit; the other
					// widths and the button size are passed as plain numbers.
					int macOrigin = Tools.convertSizesToDPUnit(LoginActivity.loginActivityContext, 150);
					parameters = new LinearLayout.LayoutParams(
							160,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					LinearLayout.LayoutParams	parameters1 = new LinearLayout.LayoutParams(
							macOrigin,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams	parameters2 = new LinearLayout.LayoutParams(
							170,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams	parameters3 = new LinearLayout.LayoutParams(
							200,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams	parameters4 = new LinearLayout.LayoutParams(
							50,
							50);

					foundedSolace.linearLayoutSingleRow = new LinearLayout(dialogDiscovery.getContext());

					foundedSolace.txtModel = new TextView(dialogDiscovery.getContext());
					foundedSolace.txtMacAddress = new TextView(dialogDiscovery.getContext());
					foundedSolace.txtIpAddress = new TextView(dialogDiscovery.getContext());
					foundedSolace.txtNetmaskAddress = new TextView(dialogDiscovery.getContext());
					foundedSolace.btnSelectSolace = new ImageButton(dialogDiscovery.getContext());

					parameters.gravity=Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
					parameters1.gravity=Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
					parameters2.gravity=Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
					parameters3.gravity=Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
					parameters4.gravity=Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

					rowParameters.setMargins(0,0,0, 0);

					parameters.setMargins(10,0, 0, 0);

					parameters4.setMargins(5,5,5,5);

					foundedSolace.linearLayoutSingleRow.setLayoutParams(rowParameters);

					foundedSolace.txtModel.setTextColor(Color.WHITE);
					foundedSolace.txtMacAddress.setTextColor(Color.WHITE);
					foundedSolace.txtIpAddress.setTextColor(Color.WHITE);
					foundedSolace.txtNetmaskAddress.setTextColor(Color.WHITE);

					foundedSolace.txtModel.setTextSize(18);
					foundedSolace.txtMacAddress.setTextSize(18);
					foundedSolace.txtIpAddress.setTextSize(18);
					foundedSolace.txtNetmaskAddress.setTextSize(18);

					foundedSolace.txtModel.setText("Model: " + foundedSolace.model);
					foundedSolace.txtMacAddress.setText("MAC: " + foundedSolace.macAddress);
					foundedSolace.txtIpAddress.setText("IP: " + foundedSolace.ipAddress);
					foundedSolace.txtNetmaskAddress.setText("MASK: " + foundedSolace.netmaskAddress);

					foundedSolace.btnSelectSolace.setBackgroundResource(R.drawable.set_ip);
					foundedSolace.linearLayoutSingleRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);

					foundedSolace.linearLayoutSingleRow.addView(foundedSolace.txtModel, parameters);
					foundedSolace.linearLayoutSingleRow.addView(foundedSolace.txtMacAddress, parameters1);
					foundedSolace.linearLayoutSingleRow.addView(foundedSolace.txtIpAddress, parameters2);
					foundedSolace.linearLayoutSingleRow.addView(foundedSolace.txtNetmaskAddress, parameters3);
					foundedSolace.linearLayoutSingleRow.addView(foundedSolace.btnSelectSolace, parameters4);

					// Rows are added only while the list view reference is set.
					if (layoutListOfButtons!=null)
						layoutListOfButtons.addView(foundedSolace.linearLayoutSingleRow);

					/* On the level of the button */
					foundedSolace.btnSelectSolace.setOnTouchListener(new View.OnTouchListener()
					{
						// Returning false leaves the event unconsumed so the button's own handling
						// also runs. Release copies the IP into
						// ControllerConfig.txtLocalControllerIP and closes discovery the same way
						// as the cancel button.
						public boolean onTouch(View v, MotionEvent event) 
						{
							if (event.getAction() == MotionEvent.ACTION_UP) 
							{
								foundedSolace.btnSelectSolace.setBackgroundResource(R.drawable.set_ip);
								ControllerConfig.txtLocalControllerIP.setText(foundedSolace.ipAddress);

								discoveryRunning=false;
								multicastLock.release();

								multicastLock = null;
								dialogDiscovery.dismiss();
							}
							else if (event.getAction() == MotionEvent.ACTION_DOWN) 
							{
								foundedSolace.btnSelectSolace.setBackgroundResource(R.drawable.set_ip_tra);
							}
							else if (event.getAction() == MotionEvent.ACTION_CANCEL) 
							{
								foundedSolace.btnSelectSolace.setBackgroundResource(R.drawable.set_ip);
							}
							return false;
						}
					});
					
					/* On the level of the linearLayout */
					foundedSolace.linearLayoutSingleRow.setOnTouchListener(new View.OnTouchListener()
					{
						// Touching anywhere on the row selects it the same way, but the row
						// consumes every event and shows no pressed state.
						public boolean onTouch(View v, MotionEvent event) 
						{
							if (event.getAction() == MotionEvent.ACTION_UP) 
							{
								ControllerConfig.txtLocalControllerIP.setText(foundedSolace.ipAddress);

								discoveryRunning=false;
								multicastLock.release();

								multicastLock = null;
								dialogDiscovery.dismiss();
							}
							return true;
						}
					});
				}
			});
		}
	}
}
