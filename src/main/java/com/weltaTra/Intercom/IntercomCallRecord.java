package com.weltaTra.Intercom;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.Tools;

import weltaTra.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One visitor call of an intercom, stored in the cache under timeStamp + intercomExtension and in
 * the IntercomRecords table.
 */
public class IntercomCallRecord {
    public String intercomExtension;
    public long timeStamp; // seconds
    public Date CreateTime;
    public Enums.CallEndState EndState;
    public int RecNo;
    public int TalkTime; // seconds
    public String CallType;
    public String ftpPath;
    public String localPath;
    public boolean selected;
    public Button btnCallRecord;

    private boolean seen;
    private VisitorsMissed listener;

    public void setListener(VisitorsMissed listener) {
        this.listener = listener;
    }

    public boolean seen() {
        return seen;
    }

    /**
     * Every call tells the listener, so a new unseen record shows up as a missed visit. Turning
     * seen on is also saved to the record's row and shown on its button.
     */
    public void seen(boolean seen) {
        boolean nowSeen = !this.seen && seen;
        this.seen = seen;
        if (listener != null) listener.OnVisitorMissedChange();
        if (nowSeen) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (ServerConnection.dateBaseLock) {
                        SQLiteDatabase db = ServerConnection.getInstance().loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);
                        db.execSQL("UPDATE IntercomRecords SET seen = ? WHERE timeStamp = ? AND intercomExtension = ?;",
                                new Object[]{String.valueOf(true), timeStamp, String.valueOf(intercomExtension)});
                        db.close();
                    }
                }
            }).start();
            applyGUI();
        }
    }

    /**
     * Shows date and talk time on the record's button, with the seen or unseen icon.
     */
    public void applyGUI() {
        if (btnCallRecord == null) return;
        SimpleDateFormat format = new SimpleDateFormat("MMM d, h:mm a");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        btnCallRecord.setText(format.format(CreateTime) + "\nTalk time " + String.format("%02d:%02d", TalkTime / 60, TalkTime % 60));
        btnCallRecord.setTextColor(Color.WHITE);
        btnCallRecord.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.convertSizesToDPUnit(btnCallRecord.getContext(), 18));
        btnCallRecord.setAllCaps(false);
        btnCallRecord.setBackgroundResource(R.drawable.a_drawable_button_drawable);
        btnCallRecord.setCompoundDrawablesWithIntrinsicBounds(seen ? R.drawable.seen_icon : R.drawable.unseen_icon, 0, 0, 0);
        btnCallRecord.setSelected(selected);
    }

    /**
     * Removes the record's row, its downloaded snapshot and its button. The caller removes it
     * from the cache.
     */
    public void cleanDelete() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (ServerConnection.dateBaseLock) {
                    SQLiteDatabase db = ServerConnection.getInstance().loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);
                    db.execSQL("DELETE FROM IntercomRecords WHERE timeStamp = ? AND intercomExtension = ?;",
                            new Object[]{timeStamp, String.valueOf(intercomExtension)});
                    db.close();
                }
            }
        }).start();
        if (localPath != null) {
            new File(localPath).delete();
        }
        final Button button = btnCallRecord;
        if (button != null) {
            IntercomActivity.runOnUI(new Runnable() {
                @Override
                public void run() {
                    if (button.getParent() != null) ((ViewGroup) button.getParent()).removeView(button);
                }
            });
        }
    }
}
