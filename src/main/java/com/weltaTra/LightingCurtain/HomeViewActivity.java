/*
 * Shows the cached rooms as cards in three horizontal two-row grids: category 1 under rooms, 2
 * under facilities and 3 under gardens and basements. Each card sends light, AC and curtain
 * commands through the ServerConnection singleton. onCreateView inflates the layout and links the
 * views, which sets the layout managers and builds each grid's key list and adapter. The adapters
 * keep only roomArray keys and read the current Room from the shared cache on every bind, so
 * calling notifyDataSetChanged refreshes the card states. Tapping a room name flips that card to
 * its curtain panel, and one shared Timer flips it back five seconds after the last tap by posting
 * to the main thread.
 */
package com.weltaTra.LightingCurtain;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.MainActivity;

import weltaTra.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A Fragment, despite its name, meant to be hosted by a pager that reports visibility through
 * setUserVisibleHint.
 */
public class HomeViewActivity extends Fragment {
    /**
     * Set in onCreateView; linkVariablesToXmlResources reads it, so it must be assigned before
     * that call.
     */
    private View rootView;

    private TextView textViewGroup1, textViewGroup2, textViewGroup3;
    /**
     * Null until onCreateView runs; callWhenVisible tests only the rooms view and assumes the
     * other two were created with it.
     */
    public RecyclerView recyclerViewHomeScreenRooms, recyclerViewHomeScreenFacilities, recyclerViewHomeScreenGardens;
    /**
     * Each AC button tap appends the tapped room's sys_zone_id, duplicates included; nothing in
     * this class reads or removes entries.
     */
    public List<Integer> lastSelectedACSysZoneID = new ArrayList<>();
    private SnapHelper snapHelper;

    /**
     * Each holds roomArray keys, not Room objects, in the order the cache map iterated them;
     * adapter position n maps to the key at index n.
     */
    private List roomMap2List, facilityMap2List, gardenMap2List;
    /**
     * Each adapter is created in loadRecyclerView and set on its recycler view there;
     * callWhenVisible reaches it again through getAdapter().
     */
    private RecyclerView.Adapter roomAdapter, facilityAdapter, gardenAdapter;

    /**
     * Static and bound to the main looper, so any instance or any thread can post work that runs
     * on the UI thread.
     */
    private static Handler UIHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as fields so that each recycler view has its own manager; a layout manager cannot be
     * shared by two recycler views.
     */
    private GridLayoutManager gridLayoutManagerRooms, gridLayoutManagerFacilities, gridLayoutManagerGardens;
    private Context mContext;
    /**
     * One timer runs every restore task; a new tap on a card replaces that card's pending task.
     */
    private Timer timer;
    /**
     * Keyed by a card's lighting layout view, so the key follows the recycled view rather than a
     * room; an entry is replaced on each tap and is not removed when its task runs.
     */
    private final Map<LinearLayout, TimerTask> pendingRestoreTasks = new HashMap<>();

    // Tag
    private String TAG = "HomeViewActivity";

    /**
     * Returns at once and runs r later on the main thread; TimerTask bodies use it because they
     * run on the Timer's own thread.
     */
    public static void runOnUI(Runnable r) {
        UIHandler.post(r);
    }

    /**
     * The visible branch rebinds the recycler views only once onCreateView has created them.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The framework may call this before onCreateView has run, which is why callWhenVisible
        // checks for a null view before touching adapters.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            callWhenVisible();

        } else {
            callWhenInvisible();


        }
    }

    /**
     * Inflates without attaching to the container, then links the views, which also builds and
     * sets all three adapters before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("Fragment", "onCreateView: HomeViewActivity");
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_home_view, container, false);
        // Has to follow the inflate call, because every lookup in linkVariablesToXmlResources goes
        // through rootView.
        linkVariablesToXmlResources();
        return rootView;
    }

    void callWhenVisible() {
        Log.d("Fragment", "callWhenVisible: HomeViewActivity");
        MainActivity mainActivity = ServerConnection.getInstance().cache.mainActivity;
        // Records the tab before the null check, so the tab is marked even when the views do not
        // exist yet.
        MainActivity.lastSelectedTab = 1;
        // Covers the case where the fragment becomes visible before onCreateView has created the
        // recycler views.
        if (recyclerViewHomeScreenRooms == null)
            return;
        // Rebinds the cards from the existing key lists, so light, AC and curtain states follow
        // the current cache; which rooms appear is not recomputed here, only in loadRecyclerView.
        recyclerViewHomeScreenRooms.getAdapter().notifyDataSetChanged();
        recyclerViewHomeScreenFacilities.getAdapter().notifyDataSetChanged();
        recyclerViewHomeScreenGardens.getAdapter().notifyDataSetChanged();
    }

    /**
     * Only logs; no state is saved or cleared when the fragment is hidden.
     */
    void callWhenInvisible() {
        Log.d("Fragment", "callWhenInvisible: HomeViewActivity");
    }

    /**
     * Helper to connect the Java objects to the XML ids
     */
    void linkVariablesToXmlResources() {
        // Text view
        textViewGroup1 = (TextView) rootView.findViewById(R.id.txtRooms);
        textViewGroup2 = (TextView) rootView.findViewById(R.id.txtFacilities);
        textViewGroup3 = (TextView) rootView.findViewById(R.id.txtGardensAndBasements);

        // Recycler views
        recyclerViewHomeScreenRooms = (RecyclerView) rootView.findViewById(R.id.recyclerViewHomeScreenRooms);
        recyclerViewHomeScreenFacilities = (RecyclerView) rootView.findViewById(R.id.recyclerViewHomeScreenFacilities);
        recyclerViewHomeScreenGardens = (RecyclerView) rootView.findViewById(R.id.recyclerViewHomeScreenGardens);

        // Snap helper
        // To scroll the recycler view in group
        snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerViewHomeScreenRooms);
        snapHelper.attachToRecyclerView(recyclerViewHomeScreenFacilities);
        snapHelper.attachToRecyclerView(recyclerViewHomeScreenGardens);

        // Set the recyclerView
        setupRecyclerView();
    }

    /**
     * Create grid layout for each recycler view
     * Set grid layout for each recycler view
     * Set the room map to lists
     * Assign view holder of the recycler view
     */
    private void setupRecyclerView() {
        // Grid manager
        gridLayoutManagerRooms = new GridLayoutManager(getActivity(), 2, RecyclerView.HORIZONTAL, false);
        // A span count of 2 with horizontal orientation gives two rows that scroll sideways,
        // filled column by column: positions 0 and 1 form the first column, 2 and 3 the second.
        gridLayoutManagerFacilities = new GridLayoutManager(getActivity(), 2, RecyclerView.HORIZONTAL, false);
        gridLayoutManagerGardens = new GridLayoutManager(getActivity(), 2, RecyclerView.HORIZONTAL, false);

        // Declares that the recycler view's own size does not change with adapter contents, so
        // data changes do not trigger a full relayout of it.
        recyclerViewHomeScreenRooms.setHasFixedSize(true);
        recyclerViewHomeScreenRooms.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerViewHomeScreenRooms.setLayoutManager(gridLayoutManagerRooms);
        recyclerViewHomeScreenFacilities.setHasFixedSize(true);
        recyclerViewHomeScreenFacilities.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerViewHomeScreenFacilities.setLayoutManager(gridLayoutManagerFacilities);
        recyclerViewHomeScreenGardens.setHasFixedSize(true);
        recyclerViewHomeScreenGardens.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerViewHomeScreenGardens.setLayoutManager(gridLayoutManagerGardens);

        // Set the recycler view
        loadRecyclerView();
    }

    /**
     * Load recycler view
     */
    private void loadRecyclerView() {
        // All rooms for each category are added into their recyclerView
        // Recycler view for rooms group
        // Convert room Map to List
        roomMap2List = new ArrayList();
        // With a null roomArray, roomMap2List stays empty and RoomAdapter reports zero cards.
        if (ServerConnection.getInstance().cache.roomArray != null)
            for (Map.Entry roomArrayVector : ServerConnection.getInstance().cache.roomArray.entrySet()) {
                // Keeps only rooms with a non-zero room_position and category 1; a room with
                // room_position 0 is left out whatever its category.
                if ((((Room) ((Map.Entry) roomArrayVector).getValue()).room_position != 0) && (((Room) ((Map.Entry) roomArrayVector).getValue()).type_cats_cat_id == 1))
                    roomMap2List.add(((Map.Entry) roomArrayVector).getKey());
            }
        // Assign adapter of the view holder
        roomAdapter = new RoomAdapter();
        // Adapter is set into recyclerView
        recyclerViewHomeScreenRooms.setAdapter(roomAdapter);

        // Recycler view for facility group
        // Convert room Map to List
        facilityMap2List = new ArrayList();
        // Same filter as the rooms grid, with the same null handling, but for category 2.
        if (ServerConnection.getInstance().cache.roomArray != null)
            for (Map.Entry roomArrayVector : ServerConnection.getInstance().cache.roomArray.entrySet()) {
                if ((((Room) ((Map.Entry) roomArrayVector).getValue()).room_position != 0) && (((Room) ((Map.Entry) roomArrayVector).getValue()).type_cats_cat_id == 2))
                    facilityMap2List.add(((Map.Entry) roomArrayVector).getKey());
            }
        // Assign adapter of the view holder
        facilityAdapter = new FacilityAdapter();
        // Adapter is set into recyclerView
        recyclerViewHomeScreenFacilities.setAdapter(facilityAdapter);

        // Recycler view for garden and basement group
        // Convert room Map to List
        gardenMap2List = new ArrayList();
        // Same filter again for category 3; a room whose category is not 1, 2 or 3 shows in none
        // of the grids.
        if (ServerConnection.getInstance().cache.roomArray != null)
            for (Map.Entry roomArrayVector : ServerConnection.getInstance().cache.roomArray.entrySet()) {
                if ((((Room) ((Map.Entry) roomArrayVector).getValue()).room_position != 0) && ((Room) ((Map.Entry) roomArrayVector).getValue()).type_cats_cat_id == 3)
                    gardenMap2List.add(((Map.Entry) roomArrayVector).getKey());
            }
        // Assign adapter of the view holder
        gardenAdapter = new GardenAdapter();
        // Adapter is set into recyclerView
        recyclerViewHomeScreenGardens.setAdapter(gardenAdapter);
    }

    /**
     * Toggle between the lighting/AC and the curtain part of the card,
     * returning to the lighting/AC part after five seconds
     *
     * @param linearLayoutOfLighting
     * @param linearLayoutOfCurtain
     */
    private void changeViewTimer(final LinearLayout linearLayoutOfLighting, final LinearLayout linearLayoutOfCurtain) {
        // Anything other than VISIBLE on the lighting panel, such as GONE, counts as showing the
        // curtain panel, so the next tap flips back to lighting.
        if (linearLayoutOfLighting.getVisibility() == View.VISIBLE) {
            linearLayoutOfLighting.setVisibility(View.GONE);
            linearLayoutOfCurtain.setVisibility(View.VISIBLE);
        }
        else {
            linearLayoutOfLighting.setVisibility(View.VISIBLE);
            linearLayoutOfCurtain.setVisibility(View.GONE);
        }

        // Timer startup
        if (timer == null)
            timer = new Timer();
        // One Timer is shared by all cards. A new tap cancels that card's pending task, so the
        // card flips back five seconds after its last tap.
        TimerTask previousTask = pendingRestoreTasks.get(linearLayoutOfLighting);
        // Example: a tap at 0 s schedules a restore at 5 s; a second tap at 3 s flips the card
        // back at once, cancels the first task and schedules a new restore at 8 s.
        if (previousTask != null)
            previousTask.cancel();
        // The task runs on the Timer's background thread, so the view changes it makes have to be
        // posted to the main thread.
        TimerTask restoreTask = new TimerTask() {
            @Override
            public void run() {
                // Posting instead of setting visibility here keeps view changes on the UI thread;
                // the change happens after the post is handled, not at the exact timer instant.
                HomeViewActivity.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // Change to original view
                        linearLayoutOfLighting.setVisibility(View.VISIBLE);
                        // Forces the lighting panel shown whatever the current state, so a restore
                        // that fires after a manual flip back makes no visible change.
                        linearLayoutOfCurtain.setVisibility(View.GONE);
                    }
                });
            }
        };
        // Replaces any earlier entry for this card, so only the newest task can be cancelled by
        // the next tap.
        pendingRestoreTasks.put(linearLayoutOfLighting, restoreTask);
        // A delay of 5000 ms; tasks for all cards share the single Timer thread and run one after
        // another.
        timer.schedule(restoreTask, 5000);
    }

    /**
     * Send a light control command for the room
     */
    void sendLightControl(int _sys_room_id, int lightBrightnessTemp, String lightOnOffCommand) {
        // Both the room id and the level go into the command as strings. Example from a light
        // button tap: with averageState 3 it sends level "0" and command "0"; with averageState 0
        // it sends level "0" and command "10".
        JsonCommandClasses.HMMSolaceCommand tempHmmSolaceCommand = new JsonCommandClasses.HMMSolaceCommand(
                Enums.TypeHmm.light,
                String.valueOf(_sys_room_id),
                String.valueOf(lightBrightnessTemp),
                lightOnOffCommand,
                Enums.QueryHmm.control
        );
        ServerConnection.getInstance().send(tempHmmSolaceCommand.jsonCommand);
    }

    /**
     * Send a curtain control command for the room
     */
    void sendCurtainControl(int _sys_room_id, int lightBrightnessTemp, String curtainOnOffCommand) {
        // Uses the curtain type with the same HMMSolaceCommand layout; every caller in this class
        // passes 0 as the level and "up", "down" or "stop" as the command.
        JsonCommandClasses.HMMSolaceCommand tempHmmSolaceCommand = new JsonCommandClasses.HMMSolaceCommand(
                Enums.TypeHmm.curtain,
                String.valueOf(_sys_room_id),
                String.valueOf(lightBrightnessTemp),
                curtainOnOffCommand,
                Enums.QueryHmm.control
        );
        ServerConnection.getInstance().send(tempHmmSolaceCommand.jsonCommand);
    }

    /**
     * Send an AC command for the zone
     */
    void sendACState(int _sys_zone_id, String updatedTempValue) {
        // Carries the zone id as a string and the given value as-is; the AC buttons in this class
        // pass "on" or "off" as that value.
        JsonCommandClasses.ACCarrierCommand tempACCloudCommand = new JsonCommandClasses.ACCarrierCommand(
                Enums.TypeACUniversal.setTemp,
                String.valueOf(_sys_zone_id),
                updatedTempValue);

        ServerConnection.getInstance().send(tempACCloudCommand.jsonCommand);
    }

    // Adapter (Garden and basement)
    class GardenAdapter extends RecyclerView.Adapter<GardenAdapter.ViewHolder> {
        /**
         * Left empty because all binding happens in the payload overload below; the super call
         * there reaches this method and does nothing.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position, List<Object> payloads) {
            // Overriding this overload makes RecyclerView call it on every bind, with or without
            // payloads; the payloads themselves are ignored.
            super.onBindViewHolder(holder, position, payloads);
            // Reads the Room from the cache at bind time by the stored key, so the card shows the
            // cache's current values for that room.
            final Room currentRoom = ServerConnection.getInstance().cache.roomArray.get(gardenMap2List.get(position));
            // The ViewHolder caches nothing, so each bind looks up all child views again by id.
            LinearLayout lloLightAC = (LinearLayout) holder.itemView.findViewById(R.id.lloLightAC);
            LinearLayout lloCurtain = (LinearLayout) holder.itemView.findViewById(R.id.lloCurtain);
            TextView txtHomeViewRoomName = (TextView) holder.itemView.findViewById(R.id.txtHomeViewRoomName);
            ImageButton ibtnHomeViewLight = (ImageButton) holder.itemView.findViewById(R.id.ibtnHomeViewLight);
            ImageButton ibtnHomeViewAC = (ImageButton) holder.itemView.findViewById(R.id.ibtnHomeViewAC);
            TextView txtHomeViewAcTemp = (TextView) holder.itemView.findViewById(R.id.txtHomeViewAcTemp);
            ImageButton ibtnHomeViewCurtainOpen = (ImageButton) holder.itemView.findViewById(R.id.ibtnHomeViewCurtainOpen);
            ImageButton ibtnHomeViewCurtainClose = (ImageButton) holder.itemView.findViewById(R.id.ibtnHomeViewCurtainClose);
            ImageButton ibtnHomeViewCurtainStop = (ImageButton) holder.itemView.findViewById(R.id.ibtnHomeViewCurtainStop);

            // Curtain
            if (currentRoom.roomHasCurtains) {
                // The open, close and stop images come from the cache's activitiesDrawable map;
                // rooms without curtains get fixed grey images and disabled buttons.
                ibtnHomeViewCurtainOpen.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("curtainOnUp"));
                ibtnHomeViewCurtainOpen.setEnabled(true);
                ibtnHomeViewCurtainClose.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("curtainOffUp"));
                ibtnHomeViewCurtainClose.setEnabled(true);
                ibtnHomeViewCurtainStop.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("curtainStopUp"));
                ibtnHomeViewCurtainStop.setEnabled(true);
            } else {
                ibtnHomeViewCurtainOpen.setImageResource(R.drawable.home_curtopen_bw);
                ibtnHomeViewCurtainOpen.setEnabled(false);
                ibtnHomeViewCurtainClose.setImageResource(R.drawable.home_curtclose_bw);
                ibtnHomeViewCurtainClose.setEnabled(false);
                ibtnHomeViewCurtainStop.setImageResource(R.drawable.home_curtstop_bw);
                ibtnHomeViewCurtainStop.setEnabled(false);
            }
            // Room name
            txtHomeViewRoomName.setText(currentRoom.room_name);
            // Listeners are replaced on every bind, so a recycled card always acts on the room it
            // now shows.
            txtHomeViewRoomName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle between the lighting/AC and curtain layouts
                    changeViewTimer(lloLightAC, lloCurtain);
                }
            });

            // AC
            if (currentRoom.acZone != null) {
                // With an AC zone the button is enabled at full opacity; without one it is
                // disabled at half opacity and the temperature reads "--".
                ibtnHomeViewAC.setEnabled(true);
                ibtnHomeViewAC.setAlpha(1.0f);
                txtHomeViewAcTemp.setText(currentRoom.acZone.getIndoorTemp());

                // System status (On/Off)
                if (currentRoom.acZone.getSystemStatus() == Enums.SystemStatusUniversal.off) {
                    ibtnHomeViewAC.setImageResource(R.drawable.home_cool_off);
                } else {
                    ibtnHomeViewAC.setImageResource(R.drawable.home_cool);
                }
            } else {
                // A disabled button gets no taps, so the AC click handler below only runs for
                // rooms that have an acZone.
                txtHomeViewAcTemp.setText("--");
                ibtnHomeViewAC.setEnabled(false);
                ibtnHomeViewAC.setAlpha(0.5f);
                ibtnHomeViewAC.setImageResource(R.drawable.home_cool_off);
            }

            // Light state
            Log.d(TAG, "Light image name: " + currentRoom.averageState);
            // The drawable name is built from averageState: averageState 4 asks for
            // "home_grpbuttonfocus4"; getIdentifier returns 0 when no drawable has that name.
            ibtnHomeViewLight.setImageResource(getResources().getIdentifier("drawable/home_grpbuttonfocus" + currentRoom.averageState, null, getActivity().getPackageName()));
            ibtnHomeViewLight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "RoomAdapter --> onBindViewHolder() --> Room status: " + currentRoom.averageState);
                    // The choice uses averageState as it was when the card was last bound, not a
                    // fresh value read at tap time.
                    if (currentRoom.averageState > 0) {
                        int bulbControlStatus = 0;
                        sendLightControl(currentRoom.sys_room_id, bulbControlStatus, String.valueOf(bulbControlStatus));
                    } else {
                        int bulbControlStatus = 10;
                        sendLightControl(currentRoom.sys_room_id, 0, String.valueOf(bulbControlStatus));
                    }
                }
            });

            // AC
            ibtnHomeViewAC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the room's sys_zone_id, while the command below is sent with
                    // acZone.sys_zone_id.
                    lastSelectedACSysZoneID.add(currentRoom.sys_zone_id);
                    // Nothing on the card changes here; the icon updates only when the card is
                    // bound again.
                    if (currentRoom.acZone.getSystemStatus() == Enums.SystemStatusUniversal.off) {
                        // Turn on
                        sendACState(currentRoom.acZone.sys_zone_id, "on");
                    } else {
                        // turn OFF
                        sendACState(currentRoom.acZone.sys_zone_id, "off");
                    }
                }
            });

            // Curtain Open
            ibtnHomeViewCurtainOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three curtain buttons share one command form and differ only in the
                    // direction string.
                    sendCurtainControl(currentRoom.sys_room_id, 0, "up");
                }
            });

            // Curtain close
            ibtnHomeViewCurtainClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCurtainControl(currentRoom.sys_room_id, 0, "down");
                }
            });

            // Curtain stop
            ibtnHomeViewCurtainStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCurtainControl(currentRoom.sys_room_id, 0, "stop");
                }
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // All three adapters inflate this same card layout; passing false leaves adding the
            // card to the parent to RecyclerView.
            View roomItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_room_row_for_home_view, parent, false);
            return new ViewHolder(roomItemView);
        }

        @Override
        public int getItemCount() {
            // The size of the key list built in loadRecyclerView; it stays the same until that
            // method runs again.
            return gardenMap2List.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    // Adapter (Facility)
    class FacilityAdapter extends RecyclerView.Adapter<FacilityAdapter.ViewHolder> {
        /**
         * Empty for the same reason as in GardenAdapter; binding is done by the payload overload.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position, List<Object> payloads) {
            super.onBindViewHolder(holder, position, payloads);
            // The position indexes facilityMap2List, which holds only keys from category 2.
            final Room currentRoom = ServerConnection.getInstance().cache.roomArray.get(facilityMap2List.get(position));
            LinearLayout lloLightAC = (LinearLayout) holder.itemView.findViewById(R.id.lloLightAC);
            LinearLayout lloCurtain = (LinearLayout) holder.itemView.findViewById(R.id.lloCurtain);
            TextView txtHomeViewRoomName = (TextView) holder.itemView.findViewById(R.id.txtHomeViewRoomName);
            ImageButton ibtnHomeViewLight = (ImageButton) holder.itemView.findViewById(R.id.ibtnHomeViewLight);
            ImageButton ibtnHomeViewAC = (ImageButton) holder.itemView.findViewById(R.id.ibtnHomeViewAC);
            TextView txtHomeViewAcTemp = (TextView) holder.itemView.findViewById(R.id.txtHomeViewAcTemp);
            ImageButton ibtnHomeViewCurtainOpen = (ImageButton) holder.itemView.findViewById(R.id.ibtnHomeViewCurtainOpen);
            ImageButton ibtnHomeViewCurtainClose = (ImageButton) holder.itemView.findViewById(R.id.ibtnHomeViewCurtainClose);
            ImageButton ibtnHomeViewCurtainStop = (ImageButton) holder.itemView.findViewById(R.id.ibtnHomeViewCurtainStop);

            // Curtain
            if (currentRoom.roomHasCurtains) {
                ibtnHomeViewCurtainOpen.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("curtainOnUp"));
                ibtnHomeViewCurtainOpen.setEnabled(true);
                ibtnHomeViewCurtainClose.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("curtainOffUp"));
                ibtnHomeViewCurtainClose.setEnabled(true);
                ibtnHomeViewCurtainStop.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("curtainStopUp"));
                ibtnHomeViewCurtainStop.setEnabled(true);
            } else {
                ibtnHomeViewCurtainOpen.setImageResource(R.drawable.home_curtopen_bw);
                ibtnHomeViewCurtainOpen.setEnabled(false);
                ibtnHomeViewCurtainClose.setImageResource(R.drawable.home_curtclose_bw);
                ibtnHomeViewCurtainClose.setEnabled(false);
                ibtnHomeViewCurtainStop.setImageResource(R.drawable.home_curtstop_bw);
                ibtnHomeViewCurtainStop.setEnabled(false);
            }
            // Room name
            txtHomeViewRoomName.setText(currentRoom.room_name);
            // The flip and its five-second restore go through the same shared Timer and task map
            // as the other grids.
            txtHomeViewRoomName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle between the lighting/AC and curtain layouts
                    changeViewTimer(lloLightAC, lloCurtain);
                }
            });

            // AC
            if (currentRoom.acZone != null) {
                ibtnHomeViewAC.setEnabled(true);
                ibtnHomeViewAC.setAlpha(1.0f);
                // Shows the zone's indoor temperature as the card's temperature text.
                txtHomeViewAcTemp.setText(currentRoom.acZone.getIndoorTemp());

                // System status (On/Off)
                if (currentRoom.acZone.getSystemStatus() == Enums.SystemStatusUniversal.off) {
                    ibtnHomeViewAC.setImageResource(R.drawable.home_cool_off);
                } else {
                    ibtnHomeViewAC.setImageResource(R.drawable.home_cool);
                }
            } else {
                txtHomeViewAcTemp.setText("--");
                ibtnHomeViewAC.setEnabled(false);
                ibtnHomeViewAC.setAlpha(0.5f);
                ibtnHomeViewAC.setImageResource(R.drawable.home_cool_off);
            }

            // Light state
            ibtnHomeViewLight.setImageResource(getResources().getIdentifier("drawable/home_grpbuttonfocus" + currentRoom.averageState, null, getActivity().getPackageName()));
            ibtnHomeViewLight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "RoomAdapter --> onBindViewHolder() --> Room status: " + currentRoom.averageState);
                    // Any positive averageState sends an off command; zero or below sends the "10"
                    // command.
                    if (currentRoom.averageState > 0) {
                        int bulbControlStatus = 0;
                        sendLightControl(currentRoom.sys_room_id, bulbControlStatus, String.valueOf(bulbControlStatus));
                    } else {
                        int bulbControlStatus = 10;
                        sendLightControl(currentRoom.sys_room_id, 0, String.valueOf(bulbControlStatus));
                    }
                }
            });

            // AC
            ibtnHomeViewAC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Appends on every tap, so repeated taps on one card add the same zone id
                    // again.
                    lastSelectedACSysZoneID.add(currentRoom.sys_zone_id);
                    // Unlike GardenAdapter, this swaps the icon at tap time by name: a status that
                    // prints as off selects the "acButtonoffUp" entry of activitiesDrawable.
                    ibtnHomeViewAC.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("acButton" + currentRoom.acZone.getSystemStatus() + "Up"));
                    // The status used to choose the command is the cached one, read once more
                    // after the icon swap.
                    if (currentRoom.acZone.getSystemStatus() == Enums.SystemStatusUniversal.off) {
                        // Turn on
                        sendACState(currentRoom.acZone.sys_zone_id, "on");
                    } else {
                        // turn OFF
                        sendACState(currentRoom.acZone.sys_zone_id, "off");
                    }
                }
            });

            // Curtain Open
            ibtnHomeViewCurtainOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the open command for this room's sys_room_id with a level of 0.
                    sendCurtainControl(currentRoom.sys_room_id, 0, "up");
                }
            });

            // Curtain close
            ibtnHomeViewCurtainClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCurtainControl(currentRoom.sys_room_id, 0, "down");
                }
            });

            // Curtain stop
            ibtnHomeViewCurtainStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCurtainControl(currentRoom.sys_room_id, 0, "stop");
                }
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates the shared card layout for each new holder.
            View roomItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_room_row_for_home_view, parent, false);
            return new ViewHolder(roomItemView);
        }

        @Override
        public int getItemCount() {
            // The number of cards equals the number of category 2 keys collected.
            return facilityMap2List.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    // Adapter (Rooms)
    class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.ViewHolder> {
        /**
         * Empty on purpose; RoomAdapter also binds in the payload overload.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position, List<Object> payloads) {
            // Calls the base overload, which delegates to the empty two-argument method above.
            super.onBindViewHolder(holder, position, payloads);

            // The position indexes roomMap2List, whose keys all have category 1 and a non-zero
            // room_position.
            final Room currentRoom = ServerConnection.getInstance().cache.roomArray.get(roomMap2List.get(position));
            LinearLayout lloLightAC = (LinearLayout) holder.itemView.findViewById(R.id.lloLightAC);
            LinearLayout lloCurtain = (LinearLayout) holder.itemView.findViewById(R.id.lloCurtain);
            TextView txtHomeViewRoomName = (TextView) holder.itemView.findViewById(R.id.txtHomeViewRoomName);
            ImageButton ibtnHomeViewLight = (ImageButton) holder.itemView.findViewById(R.id.ibtnHomeViewLight);
            ImageButton ibtnHomeViewAC = (ImageButton) holder.itemView.findViewById(R.id.ibtnHomeViewAC);
            TextView txtHomeViewAcTemp = (TextView) holder.itemView.findViewById(R.id.txtHomeViewAcTemp);
            ImageButton ibtnHomeViewCurtainOpen = (ImageButton) holder.itemView.findViewById(R.id.ibtnHomeViewCurtainOpen);
            ImageButton ibtnHomeViewCurtainClose = (ImageButton) holder.itemView.findViewById(R.id.ibtnHomeViewCurtainClose);
            ImageButton ibtnHomeViewCurtainStop = (ImageButton) holder.itemView.findViewById(R.id.ibtnHomeViewCurtainStop);

            // Curtain
            if (currentRoom.roomHasCurtains) {
                ibtnHomeViewCurtainOpen.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("curtainOnUp"));
                ibtnHomeViewCurtainOpen.setEnabled(true);
                ibtnHomeViewCurtainClose.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("curtainOffUp"));
                ibtnHomeViewCurtainClose.setEnabled(true);
                ibtnHomeViewCurtainStop.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("curtainStopUp"));
                ibtnHomeViewCurtainStop.setEnabled(true);
            } else {
                ibtnHomeViewCurtainOpen.setImageResource(R.drawable.home_curtopen_bw);
                ibtnHomeViewCurtainOpen.setEnabled(false);
                ibtnHomeViewCurtainClose.setImageResource(R.drawable.home_curtclose_bw);
                ibtnHomeViewCurtainClose.setEnabled(false);
                ibtnHomeViewCurtainStop.setImageResource(R.drawable.home_curtstop_bw);
                ibtnHomeViewCurtainStop.setEnabled(false);
            }
            // Room name
            txtHomeViewRoomName.setText(currentRoom.room_name);
            // The tap handler captures this bind's two panels, so the flip and the timed restore
            // act on this card's views.
            txtHomeViewRoomName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle between the lighting/AC and curtain layouts
                    changeViewTimer(lloLightAC, lloCurtain);
                }
            });

            // AC
            if (currentRoom.acZone != null) {
                ibtnHomeViewAC.setEnabled(true);
                ibtnHomeViewAC.setAlpha(1.0f);
                // Filled only when the room has an AC zone; otherwise the temperature text shows
                // "--".
                txtHomeViewAcTemp.setText(currentRoom.acZone.getIndoorTemp());

                // System status (On/Off)
                if (currentRoom.acZone.getSystemStatus() == Enums.SystemStatusUniversal.off) {
                    ibtnHomeViewAC.setImageResource(R.drawable.home_cool_off);
                } else {
                    ibtnHomeViewAC.setImageResource(R.drawable.home_cool);
                }
            } else {
                txtHomeViewAcTemp.setText("--");
                ibtnHomeViewAC.setEnabled(false);
                ibtnHomeViewAC.setAlpha(0.5f);
                ibtnHomeViewAC.setImageResource(R.drawable.home_cool_off);
            }

            // Light state
            ibtnHomeViewLight.setImageResource(getResources().getIdentifier("drawable/home_grpbuttonfocus" + currentRoom.averageState, null, getActivity().getPackageName()));
            ibtnHomeViewLight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "RoomAdapter --> onBindViewHolder() --> Room status: " + currentRoom.averageState);
                    // Example: averageState 2 sends level "0" and command "0"; averageState 0
                    // sends level "0" and command "10".
                    if (currentRoom.averageState > 0) {
                        int bulbControlStatus = 0;
                        sendLightControl(currentRoom.sys_room_id, bulbControlStatus, String.valueOf(bulbControlStatus));
                    } else {
                        int bulbControlStatus = 10;
                        sendLightControl(currentRoom.sys_room_id, 0, String.valueOf(bulbControlStatus));
                    }
                }
            });

            // AC
            ibtnHomeViewAC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds the zone id before anything else, so it is recorded even though the
                    // command follows.
                    lastSelectedACSysZoneID.add(currentRoom.sys_zone_id);
                    // Picks the icon from activitiesDrawable with a key that embeds the current
                    // system status between "acButton" and "Up".
                    ibtnHomeViewAC.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("acButton" + currentRoom.acZone.getSystemStatus() + "Up"));
                    // An off status sends "on"; any other status sends "off".
                    if (currentRoom.acZone.getSystemStatus() == Enums.SystemStatusUniversal.off) {
                        // Turn on
                        sendACState(currentRoom.acZone.sys_zone_id, "on");
                    } else {
                        // turn OFF
                        sendACState(currentRoom.acZone.sys_zone_id, "off");
                    }
                }
            });

            // Curtain Open
            ibtnHomeViewCurtainOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The open, close and stop handlers differ only in the direction string they
                    // pass.
                    sendCurtainControl(currentRoom.sys_room_id, 0, "up");
                }
            });

            // Curtain close
            ibtnHomeViewCurtainClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCurtainControl(currentRoom.sys_room_id, 0, "down");
                }
            });

            // Curtain stop
            ibtnHomeViewCurtainStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCurtainControl(currentRoom.sys_room_id, 0, "stop");
                }
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Creates a card view that is not yet attached; RecyclerView adds it to the grid.
            View roomItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_room_row_for_home_view, parent, false);
            return new ViewHolder(roomItemView);
        }

        @Override
        public int getItemCount() {
            // Returns the count of category 1 keys gathered in loadRecyclerView; zero when the
            // cache had no rooms then.
            return roomMap2List.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
