/*
 * Fragment that shows a prebuilt center view taken from the shared connection cache instead of
 * inflating a layout. newInstance puts the "msg" integer into the fragment's arguments and also
 * into a static field shared by every ViewCenter. onCreateView re-reads the arguments when they
 * exist and returns the cached center view for code 2, 3, 5, 6 or 7.
 */
package com.weltaTra.NavigationViews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.weltaTra.Connection.ServerConnection;

public class ViewCenter extends Fragment {
    /**
     * Replaced on each newInstance call, so it holds the most recently created fragment, not
     * necessarily the one on screen.
     */
    static ViewCenter viewCenter = new ViewCenter();
    /**
     * Static, so the latest newInstance or onCreateView call sets the code seen by every instance.
     */
    static int mCurrentActivity;
    public View mCenterView;
    public ViewCenter()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Arguments win; without them the shared static value from an earlier call is used.
        if(getArguments() != null)
            mCurrentActivity = getArguments().getInt("msg");
        if(mCurrentActivity == 2)
            mCenterView = ServerConnection.getInstance().cache.lightingActivity.lightingCenterView;
        else if(mCurrentActivity == 5)
            mCenterView = ServerConnection.getInstance().cache.securityActivity.securityCenterView;
        else if(mCurrentActivity == 3)
            mCenterView = ServerConnection.getInstance().cache.acActivity.acCenterView;
        else if(mCurrentActivity == 7)
            mCenterView = ServerConnection.getInstance().cache.intercomActivity.intercomCenterView;
        else if(mCurrentActivity == 6)
            mCenterView = ServerConnection.getInstance().cache.deviceActivity.deviceCenterView;
        // For any other code the field keeps its previous value, which is null on a new fragment.
        return mCenterView;
    }


    public static ViewCenter newInstance(Bundle bundle) {
        viewCenter = new ViewCenter();
        viewCenter.setArguments(bundle);
        // Reads the bundle directly, so a null bundle fails here; a missing key yields 0, which
        // selects no view.
        mCurrentActivity = bundle.getInt("msg");
        return viewCenter;
    }

}
