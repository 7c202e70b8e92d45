/*
 * Shows a page of scenario buttons and, when one is tapped, asks the server to run that scenario
 * in the room cached for it. onCreateView inflates the layout, binds the nine image buttons and
 * then attaches a touch listener to each. Every listener swaps the button image from the shared
 * ServerConnection drawable cache while the button is pressed. On a release inside the button, it
 * calls SendScenarioControl with that button's fixed scenario id. Visibility hints go to
 * callWhenVisible or callWhenInvisible.
 */
package com.weltaTra.LightingCurtain;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.MainActivity;

import weltaTra.R;

/**
 * Apart from the root view and the button fields, it holds no state, and all of these are set in
 * onCreateView.
 */
public class ProfilesActivity extends Fragment {

    /**
     * Each field is null until linkVariablesToXmlResources runs. Each id must resolve to an
     * ImageButton in activity_profiles, otherwise the cast or the later setOnTouchListener call
     * throws.
     */
    private ImageButton backButton, leaveButton, morningButton, nightButton, moviesButton, partyButton, relaxingButton,
            sleepButton, myScenarioButton;
    /**
     * Inflated layout kept so the lookup method can search it. It is replaced on each
     * onCreateView.
     */
    private View rootView;

    /**
     * The super call keeps the Fragment's own hint bookkeeping, then true routes to
     * callWhenVisible and false to callWhenInvisible. callWhenVisible touches no views, so it
     * works even if the hint arrives before rootView exists.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible)
            callWhenVisible();

        else
            callWhenInvisible();

    }

    /**
     * Inflates with attachToRoot false because the framework adds the returned view to container
     * itself. Attaching here as well would give the view two parents.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("Fragment", "onCreateView: ProfilesActivity");
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_profiles, container, false);

        // Binding must come before wiring, because actionButtonOfProfileActivity dereferences the
        // button fields, which stay null until this call fills them.
        linkVariablesToXmlResources();
        actionButtonOfProfileActivity();

        return rootView;
    }

    /**
     * Runs every time the page is reported visible, so lastSelectedTab is rewritten to 4 on each
     * return to this page.
     */
    void callWhenVisible() {
        Log.d("Fragment", "callWhenVisible: ProfilesActivity");
        MainActivity.lastSelectedTab = 4;
    }

    /**
     * Only logs. Hiding the page sends nothing and leaves lastSelectedTab unchanged.
     */
    void callWhenInvisible() {
        Log.d("Fragment", "callWhenInvisible: ProfilesActivity");
    }

    /**
     * Searches rootView rather than the activity, so it finds only views from this fragment's
     * layout and must run after inflation.
     */
    void linkVariablesToXmlResources() {
        backButton = (ImageButton) rootView.findViewById(R.id.back);
        leaveButton = (ImageButton) rootView.findViewById(R.id.leave);
        morningButton = (ImageButton) rootView.findViewById(R.id.morning);
        nightButton = (ImageButton) rootView.findViewById(R.id.night);
        moviesButton = (ImageButton) rootView.findViewById(R.id.movies);
        partyButton = (ImageButton) rootView.findViewById(R.id.party);
        relaxingButton = (ImageButton) rootView.findViewById(R.id.relaxing);
        sleepButton = (ImageButton) rootView.findViewById(R.id.sleep);
        myScenarioButton = (ImageButton) rootView.findViewById(R.id.myscenario);
    }

    void actionButtonOfProfileActivity() {
        // All nine listeners follow one pattern. ACTION_DOWN shows the pressed drawable (the name
        // plus Tra), ACTION_UP and ACTION_CANCEL restore the plain one, and other actions such as
        // MOVE leave the image unchanged. Only an UP inside the button sends a command, so
        // dragging off before lifting abandons the tap.
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The image is restored before the bounds check, so the button returns to normal
                // whether or not a command is sent.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    backButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("back").intValue());
                    if (isInside(v, event)) SendScenarioControl(1);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    backButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("backTra").intValue());
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // CANCEL arrives when a parent takes over the gesture. Without this branch,
                    // the pressed image would stay on screen.
                    backButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("back").intValue());
                }
                // Returning false leaves the event unconsumed, so the ImageButton's own
                // onTouchEvent still runs. Because the button is clickable, it claims the gesture,
                // which keeps the later UP and CANCEL events coming to this listener.
                return false;
            }
        });

        // Same pattern, using leave and leaveTra. A completed tap sends scenario 2.
        leaveButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    leaveButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("leave").intValue());
                    if (isInside(v, event)) SendScenarioControl(2);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    leaveButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("leaveTra").intValue());
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    leaveButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("leave").intValue());
                }
                return false;
            }
        });

        // Morning sends 5, not 3: the ids are fixed per scenario and do not follow the order in
        // which the buttons are wired.
        morningButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    morningButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("morning").intValue());
                    if (isInside(v, event)) SendScenarioControl(5);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    morningButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("morningTra").intValue());
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    morningButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("morning").intValue());
                }
                return false;
            }
        });

        // Night uses night and nightTra and sends 4.
        nightButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    nightButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("night").intValue());
                    if (isInside(v, event)) SendScenarioControl(4);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    nightButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("nightTra").intValue());
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    nightButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("night").intValue());
                }
                return false;
            }
        });

        // Movies sends 3.
        moviesButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    moviesButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("movies").intValue());
                    if (isInside(v, event)) SendScenarioControl(3);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moviesButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("moviesTra").intValue());
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    moviesButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("movies").intValue());
                }
                return false;
            }
        });

        // Party sends 6.
        partyButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    partyButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("party").intValue());
                    if (isInside(v, event)) SendScenarioControl(6);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    partyButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("partyTra").intValue());
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    partyButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("party").intValue());
                }
                return false;
            }
        });

        // Relaxing sends 7.
        relaxingButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    relaxingButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("relaxing").intValue());
                    if (isInside(v, event)) SendScenarioControl(7);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    relaxingButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("relaxingTra").intValue());
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    relaxingButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("relaxing").intValue());
                }
                return false;
            }
        });

        // Sleep sends 8.
        sleepButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sleepButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("sleep").intValue());
                    if (isInside(v, event)) SendScenarioControl(8);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sleepButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("sleepTra").intValue());
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    sleepButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("sleep").intValue());
                }
                return false;
            }
        });

        // The custom scenario uses myScenario and myScenarioTra, with a capital S, as cache keys
        // and sends 9.
        myScenarioButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    myScenarioButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("myScenario").intValue());
                    if (isInside(v, event)) SendScenarioControl(9);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    myScenarioButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("myScenarioTra").intValue());
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    myScenarioButton.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("myScenario").intValue());
                }
                return false;
            }
        });
    }

    /**
     * Checks that the event point lies within the view's own coordinates, from 0 inclusive up to
     * the width or height exclusive. Example: on a 120 by 80 button, an UP at x=119.5, y=40 is
     * inside, while x=120 or y=-1 is outside and sends nothing.
     */
    private static boolean isInside(View v, MotionEvent event) {
        return event.getX() >= 0 && event.getX() < v.getWidth()
                && event.getY() >= 0 && event.getY() < v.getHeight();
    }

    /**
     * Builds a scenario control command that carries the cached room id and the profile id as
     * strings, with the action run. It then hands the command's jsonCommand to the shared
     * ServerConnection. The profileId must have an entry in profileArray, since sys_room_id is
     * read from that entry without a check. Example: a tap on night passes 4, so the room comes
     * from profile 4's sys_room_id and the id field is "4".
     */
    void SendScenarioControl(int profileId) {
        JsonCommandClasses.HMMSolaceCommand lightingScenarioCommand = new JsonCommandClasses.HMMSolaceCommand
                (Enums.TypeHmm.scenario, String.valueOf(ServerConnection.getInstance().cache.profileArray.get(Integer.valueOf(profileId)).sys_room_id),
                        String.valueOf(profileId), "run", Enums.QueryHmm.control);
        ServerConnection.getInstance().send(lightingScenarioCommand.jsonCommand);
    }

}
