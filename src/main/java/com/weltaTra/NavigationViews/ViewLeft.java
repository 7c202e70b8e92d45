/*
 * Fragment that returns a prebuilt left-hand view held in the shared connection cache rather than
 * inflating one. newInstance stores the "msg" integer in the arguments and in a static field
 * shared by all ViewLeft instances, and onCreateView uses the arguments, when present, to pick the
 * cached left view for code 2, 3, 5, 6 or 7.
 */
package com.weltaTra.NavigationViews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.weltaTra.Connection.ServerConnection;

public class ViewLeft extends Fragment {

    /**
     * Holds only the fragment made by the latest newInstance call.
     */
    static ViewLeft viewLeft;
    /**
     * Shared across instances: whichever call sets it last decides the view every ViewLeft
     * returns.
     */
    static int mCurrentActivity;
    public View mLeftView;
    public ViewLeft()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without arguments the code left by an earlier call is reused.
        if(getArguments() != null)
            mCurrentActivity = getArguments().getInt("msg");
        if(mCurrentActivity == 2)
            mLeftView = ServerConnection.getInstance().cache.lightingActivity.lightingLeftView;
        else if(mCurrentActivity == 5)
            mLeftView = ServerConnection.getInstance().cache.securityActivity.securityLeftView;
        else if(mCurrentActivity == 3)
            mLeftView = ServerConnection.getInstance().cache.acActivity.acLeftView;
        else if(mCurrentActivity == 7)
            mLeftView = ServerConnection.getInstance().cache.intercomActivity.intercomLeftView;
        else if(mCurrentActivity == 6)
            mLeftView = ServerConnection.getInstance().cache.deviceActivity.deviceLeftView;
        // Unmatched codes return the previous view, or null for a fresh fragment.
        return mLeftView;
    }
    public static ViewLeft newInstance(Bundle bundle) {
        viewLeft = new ViewLeft();
        viewLeft.setArguments(bundle);
        // A null bundle throws here; a missing "msg" key gives 0, which matches no branch.
        mCurrentActivity = bundle.getInt("msg");
        return viewLeft;
    }
}
