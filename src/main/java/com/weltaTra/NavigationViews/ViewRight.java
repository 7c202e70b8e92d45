/*
 * Fragment that hands back a prebuilt right-hand view stored in the shared connection cache
 * instead of inflating a layout. newInstance saves the "msg" integer in the arguments and in a
 * static field common to all ViewRight instances; onCreateView refreshes that field from the
 * arguments when present and chooses the cached right view for code 2, 3, 5, 6 or 7.
 */
package com.weltaTra.NavigationViews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.weltaTra.Connection.ServerConnection;

public class ViewRight extends Fragment  {
    /**
     * Overwritten by each newInstance call with the newest fragment.
     */
    static ViewRight viewRight;
    /**
     * Static, so all instances share one code and the last writer wins.
     */
    static int mCurrentActivity;
    public View mRightView;
    public ViewRight()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no arguments, the value set by an earlier call stays in effect.
        if (getArguments() != null)
            mCurrentActivity = getArguments().getInt("msg");

        if(mCurrentActivity == 2)
            mRightView = ServerConnection.getInstance().cache.lightingActivity.lightingRightView;
        else if(mCurrentActivity == 5)
            mRightView = ServerConnection.getInstance().cache.securityActivity.securityRightView;
        else if(mCurrentActivity == 3)
            mRightView = ServerConnection.getInstance().cache.acActivity.acRightView;
        else if(mCurrentActivity == 7)
            mRightView = ServerConnection.getInstance().cache.intercomActivity.intercomRightView;
        else if(mCurrentActivity == 6)
            mRightView = ServerConnection.getInstance().cache.deviceActivity.deviceRightView;
        // Any other code returns the earlier view, null if none was chosen yet.
        return mRightView;
    }

    public static ViewRight newInstance(Bundle bundle) {
        viewRight = new ViewRight();
        viewRight.setArguments(bundle);
        // Fails on a null bundle; a missing key reads as 0 and matches no view.
        mCurrentActivity = bundle.getInt("msg");
        return viewRight;
    }
}
