/*
 * Keeps the power state, source type and source port of one TV for its parent Device, and shows
 * them on remote-control widgets that other code assigns to the public fields. State changes come
 * in through Power(boolean) and setSource. Each of them posts redrawResources to the UI thread via
 * DeviceActivity.runOnUI. The three setTVButtonsAction overloads attach touch listeners that find
 * out which view was touched by comparing its id with ids looked up by name in ServerConnection's
 * cache. They swap images while a finger is down and, on release, send a command through
 * sendTVState. A press never changes the local state; only a later Power or setSource call does.
 */
package com.weltaTra.Devices;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;

import weltaTra.R;

/**
 * Holds no widgets of its own: every widget field stays null until it is assigned from outside,
 * and resourcesIsNotNull guards the redraw path against that.
 */
public class DeviceTV {

    /**
     * The circle layout is the joystick background, whose image is swapped per direction; the
     * other five layouts are the touch areas for up, left, centre (enter), right and down.
     */
    public LinearLayout tvCircleLayout, tvUpLayout, tvLeftLayout, tvCenterLayout, tvRightLayout, tvDownLayout;
    /**
     * Written on every touch of a source or switch button with the port read from the touched
     * entry's tv_state, before the action type is checked.
     */
    public int currentTVPort;
    public ImageButton btnTVRemoteLivingSwitch, btnTVPower;
    /**
     * Source type buttons; Antenna corresponds to MediaSource analog and VGA to pc, and
     * redrawResources marks at most one of them as selected.
     */
    public ImageButton btnTVAntenna, btnTVAV, btnTVComponent, btnTVHDMI, btnTVVGA;
    public TextView txtTVAddress;
    /**
     * Port buttons for ports 1 to 4; they build an input command from the current source type, so
     * they send nothing while the type is none.
     */
    public Button btnTVZoneControlOne, btnTVZoneControlTwo, btnTVZoneControlThree, btnTVZoneControlFour;
    /**
     * Channel up and down buttons; they send ch_up and ch_down and track no channel number
     * locally.
     */
    public ImageButton btnTVRemotePlus, btnTVRemoteMinus;
    public TextView txtTVPlusMinus, txtTVPlusMinusVolume;
    /**
     * Volume buttons; they reuse the same plus and minus drawables as the channel buttons.
     */
    public ImageButton btnTVRemotePlusVolume, btnTVRemoteMinusVolume;
    public ImageButton btnTVMute;

    /**
     * Supplies device_type and device_sys_id to every outgoing command built in sendTVState.
     */
    Device parent;

    /**
     * Changed only through Power(boolean); the power touch handler reads it to choose a command
     * but leaves it unchanged.
     */
    boolean _power;
    public boolean Power() {
        return _power;
    }
    /**
     * Posting the redraw through runOnUI, instead of touching the views here, keeps widget updates
     * on the UI thread whichever thread calls this setter.
     */
    public void Power(boolean power) {
        this._power = power;
        DeviceActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                redrawResources();
            }
        });
    }

    /**
     * Together with _sourcePort, starts as none and 0 and changes only through setSource.
     */
    Enums.MediaSource _sourceType;
    int _sourcePort;
    public Enums.MediaSource SourceType() {
        return this._sourceType;
    }
    public int SourcePort() {
        return this._sourcePort;
    }

    /**
     * Expects three underscore-separated parts: the middle part is a MediaSource constant name and
     * the last part is the port, e.g. "input_hdmi_2" gives hdmi and 2.
     */
    public void setSource(String source) {
        try {
            String[] splitSource = source.split("_");
            // A string with any other number of parts is ignored, with no log entry and no redraw.
            if (splitSource.length == 3) {
                _sourceType = Enums.MediaSource.valueOf(splitSource[1]);
                // If this parse fails, the type set on the previous line stays while the port
                // keeps its old value, and no redraw is posted.
                _sourcePort = Integer.parseInt(splitSource[2]);

                DeviceActivity.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        redrawResources();
                    }
                });
            }
        } catch (Exception e) {
            // Unknown type names from valueOf, non-numeric ports and a null source, which fails at
            // split, all end up here and are only logged.
            Log.d("Device","setSource: " + e);
        }
    }

    public DeviceTV(Device parent) {
        this.parent = parent;
        _power = false;
        // With type none and port 0, redrawResources selects no source or port button until the
        // first successful setSource.
        _sourceType = Enums.MediaSource.none; _sourcePort = 0;
    }

    /**
     * Checks only the power, source, switch and port widgets; the joystick, channel, volume, mute
     * and text widgets are not part of this check.
     */
    boolean resourcesIsNotNull() {
        if (this.btnTVPower != null && this.btnTVAntenna != null && this.btnTVAV != null && this.btnTVComponent != null && this.btnTVHDMI != null && this.btnTVVGA != null && this.btnTVRemoteLivingSwitch != null && this.btnTVZoneControlOne != null && this.btnTVZoneControlTwo != null && this.btnTVZoneControlThree != null && this.btnTVZoneControlFour != null && this.btnTVPower != null) {
            return true;
        }
        return false;
    }
    /**
     * Rebuilds the whole visual state from the fields each time, so repeated calls give the same
     * result.
     */
    void redrawResources() {
        if (resourcesIsNotNull()) {

                // Shows the current power state with the same pair of drawables the power touch
                // handler uses on release and cancel.
                if (Power()) btnTVPower.setImageResource(R.drawable.remote_on);
                else btnTVPower.setImageResource(R.drawable.remote_off);

                // Clearing every source button first leaves at most one selected afterwards; type
                // none leaves all of them cleared. The reset also clears the switch button, which
                // nothing here selects again.
                resetSourceTypeButtons();
                if (SourceType() == Enums.MediaSource.analog) {
                    if (btnTVAntenna.isSelected() == false) btnTVAntenna.setSelected(true);
                } else if (SourceType() == Enums.MediaSource.av) {
                    if (btnTVAV.isSelected() == false) btnTVAV.setSelected(true);
                } else if (SourceType() == Enums.MediaSource.component) {
                    if (btnTVComponent.isSelected() == false) btnTVComponent.setSelected(true);
                } else if (SourceType() == Enums.MediaSource.hdmi) {
                    if (btnTVHDMI.isSelected() == false) btnTVHDMI.setSelected(true);
                } else if (SourceType() == Enums.MediaSource.pc) {
                    if (btnTVVGA.isSelected() == false) btnTVVGA.setSelected(true);
                }

                // The same pattern applies to ports: only 1 to 4 have buttons, so port 0 or any
                // larger value leaves all four unselected.
                resetSourcePortButtons();
                if (SourcePort() == 1) {
                    if (btnTVZoneControlOne.isSelected() == false) btnTVZoneControlOne.setSelected(true);
                } else if (SourcePort() == 2) {
                    if (btnTVZoneControlTwo.isSelected() == false) btnTVZoneControlTwo.setSelected(true);
                } else if (SourcePort() == 3) {
                    if (btnTVZoneControlThree.isSelected() == false) btnTVZoneControlThree.setSelected(true);
                } else if (SourcePort() == 4) {
                    if (btnTVZoneControlFour.isSelected() == false) btnTVZoneControlFour.setSelected(true);
                }

        }
    }
    /**
     * Does nothing when any checked widget is missing, so callers need no null check of their own.
     */
    void resetSourceTypeButtons() {
        if (resourcesIsNotNull()) {
            btnTVAntenna.setSelected(false);
            btnTVAV.setSelected(false);
            btnTVComponent.setSelected(false);
            btnTVHDMI.setSelected(false);
            btnTVVGA.setSelected(false);
            btnTVRemoteLivingSwitch.setSelected(false);
        }
    }
    /**
     * Same guard as resetSourceTypeButtons; touches only the four port buttons.
     */
    void resetSourcePortButtons() {
        if (resourcesIsNotNull()) {
            btnTVZoneControlOne.setSelected(false);
            btnTVZoneControlTwo.setSelected(false);
            btnTVZoneControlThree.setSelected(false);
            btnTVZoneControlFour.setSelected(false);
        }
    }

    /**
     * Used for every ImageButton on the remote: one listener body serves them all and branches on
     * the id of the touched view. entryTV supplies the tv_state whose port is copied into
     * currentTVPort.
     */
    void setTVButtonsAction(ImageButton myButton, final Device entryTV) {
        // Each branch follows the same pattern. ACTION_DOWN shows the translucent _tra drawable,
        // ACTION_UP restores the normal drawable and sends the command, and ACTION_CANCEL only
        // restores it, so a cancelled gesture sends nothing.
        myButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Перехват нажатий на кнопку ТВ Power
                if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("TVPower")) {
                    // Other actions, such as ACTION_MOVE, match none of the inner branches and
                    // change nothing.
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        // При отпускании кнопки переключаем аппаратуру в противоположное состояние
                        if (Power()) {
                            // The image shows the state before the press, not the requested one;
                            // it changes only once Power(boolean) is called and redraws.
                            btnTVPower.setImageResource(R.drawable.remote_on);
                            sendTVState(Enums.ParamDeviceCommand.power_off);
                        } else {
                            btnTVPower.setImageResource(R.drawable.remote_off);
                            // power_on and then get_source are sent in that order, so the source
                            // is requested right after the TV is asked to switch on.
                            sendTVState(Enums.ParamDeviceCommand.power_on); sendTVState(Enums.ParamDeviceCommand.get_source);
                        }
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        // При нажатии кнопки делаем кнопку полупрозрачной, что-бы не терять фон
                        // _Power остается прежним
                        if (Power()) btnTVPower.setImageResource(R.drawable.remote_on_tra);
                        else btnTVPower.setImageResource(R.drawable.remote_off_tra);
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        // При отмене нажатия возвращаем правильную картинку
                        if (Power()) btnTVPower.setImageResource(R.drawable.remote_on);
                        else btnTVPower.setImageResource(R.drawable.remote_off);
                    }
                }
                // Перехват нажатий на кнопку ТВ Antenna
                else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("TVAntenna")) {
                    // Для сохранения текущего источника, назначаем источником текущий сорс текущий итератор-порт
                    entryTV.tv_state.currentTVPort = entryTV.tv_state.SourcePort();
                    // The port copy above runs for every action, including down and cancel, before
                    // this check.
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        btnTVAntenna.setImageResource(R.drawable.remote_living_antena);
                        // Переключение на следующий итератор-порт
                        int nextTVPort = 1;
                        // Pressing the button of the type already active steps to the next port;
                        // any other type starts at port 1. For example, analog on port 3 gives
                        // input_analog_4, analog on port 4 gives 5, which wraps to 1 below, and
                        // hdmi on port 2 gives input_analog_1.
                        if (_sourceType == Enums.MediaSource.analog) nextTVPort = _sourcePort + 1;
                        if (nextTVPort > 4) nextTVPort = 1;
                        // valueOf throws IllegalArgumentException if no input_analog_<n> constant
                        // exists, and nothing in this listener catches it.
                        sendTVState(Enums.ParamDeviceCommand.valueOf("input_analog_" + nextTVPort));
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        // Only the image changes on press; the command waits for the release.
                        btnTVAntenna.setImageResource(R.drawable.remote_living_antena_tra);
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        btnTVAntenna.setImageResource(R.drawable.remote_living_antena);
                    }
                }
                // Перехват нажатий на кнопку ТВ Av
                else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("TVAV")) {
                    // Для сохранения текущего источника, назначаем источником текущий сорс текущий итератор-порт
                    entryTV.tv_state.currentTVPort = entryTV.tv_state.SourcePort();
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        btnTVAV.setImageResource(R.drawable.remote_living_av);
                        // Переключение на следующий итератор-порт
                        int nextTVPort = 1;
                        // Same stepping as the antenna button but against MediaSource av, e.g. av
                        // on port 1 gives input_av_2.
                        if (_sourceType == Enums.MediaSource.av) nextTVPort = _sourcePort + 1;
                        if (nextTVPort > 4) nextTVPort = 1;
                        sendTVState(Enums.ParamDeviceCommand.valueOf("input_av_" + nextTVPort));
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        btnTVAV.setImageResource(R.drawable.remote_living_av_tra);
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        btnTVAV.setImageResource(R.drawable.remote_living_av);
                    }
                }
                // Перехват нажатий на кнопку ТВ Component
                else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("TVComponent")) {
                    // Для сохранения текущего источника, назначаем источником текущий сорс текущий итератор-порт
                    entryTV.tv_state.currentTVPort = entryTV.tv_state.SourcePort();
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        btnTVComponent.setImageResource(R.drawable.remote_living_components);
                        // Переключение на следующий итератор-порт
                        int nextTVPort = 1;
                        // Same stepping against MediaSource component, e.g. component on port 4
                        // becomes 5 and wraps to input_component_1.
                        if (_sourceType == Enums.MediaSource.component) nextTVPort = _sourcePort + 1;
                        if (nextTVPort > 4) nextTVPort = 1;
                        sendTVState(Enums.ParamDeviceCommand.valueOf("input_component_" + nextTVPort));
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        btnTVComponent.setImageResource(R.drawable.remote_living_components_tra);
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        btnTVComponent.setImageResource(R.drawable.remote_living_components);
                    }
                }
                // Перехват нажатий на кнопку ТВ VGA
                else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("TVVGA")) {
                    // Для сохранения текущего источника, назначаем источником текущий сорс текущий итератор-порт
                    entryTV.tv_state.currentTVPort = entryTV.tv_state.SourcePort();
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        btnTVVGA.setImageResource(R.drawable.remote_living_vga);
                        // Переключение на следующий итератор-порт
                        int nextTVPort = 1;
                        // The VGA button is compared with MediaSource pc and sends input_pc_<n>,
                        // so its cycle continues only while the reported type is pc.
                        if (_sourceType == Enums.MediaSource.pc) nextTVPort = _sourcePort + 1;
                        if (nextTVPort > 4) nextTVPort = 1;
                        sendTVState(Enums.ParamDeviceCommand.valueOf("input_pc_" + nextTVPort));
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        btnTVVGA.setImageResource(R.drawable.remote_living_vga_tra);
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        btnTVVGA.setImageResource(R.drawable.remote_living_vga);
                    }
                }
                // Перехват нажатий на кнопку ТВ HDMI
                else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("TVHDMI")) {
                    // Для сохранения текущего источника, назначаем источником текущий сорс текущий итератор-порт
                    entryTV.tv_state.currentTVPort = entryTV.tv_state.SourcePort();
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        btnTVHDMI.setImageResource(R.drawable.remote_living_hdmi);
                        // Переключение на следующий итератор-порт
                        int nextTVPort = 1;
                        // Same stepping against MediaSource hdmi; with type none the press always
                        // gives input_hdmi_1.
                        if (_sourceType == Enums.MediaSource.hdmi) nextTVPort = _sourcePort + 1;
                        if (nextTVPort > 4) nextTVPort = 1;
                        sendTVState(Enums.ParamDeviceCommand.valueOf("input_hdmi_" + nextTVPort));
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        btnTVHDMI.setImageResource(R.drawable.remote_living_hdmi_tra);
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        btnTVHDMI.setImageResource(R.drawable.remote_living_hdmi);
                    }
                }
                // Перехват нажатий на кнопку ТВ "TVRemoteLivingSwitch"
                else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("TVRemoteLivingSwitch")) {
                    // Для сохранения текущего источника, назначаем источником текущий сорс текущий итератор-порт
                    entryTV.tv_state.currentTVPort = entryTV.tv_state.SourcePort();
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        btnTVRemoteLivingSwitch.setImageResource(R.drawable.remote_living_switch);
                        // input_toggle leaves the choice of the next source to the TV, so
                        // get_source follows at once instead of a port being computed here.
                        sendTVState(Enums.ParamDeviceCommand.input_toggle); sendTVState(Enums.ParamDeviceCommand.get_source);
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        btnTVRemoteLivingSwitch.setImageResource(R.drawable.remote_living_switch_tra);
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        btnTVRemoteLivingSwitch.setImageResource(R.drawable.remote_living_switch);
                    }
                }
                // Перехват нажатий на кнопку ТВ "TVRemotePlus" - Channel Plus
                else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("TVRemotePlus")) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        btnTVRemotePlus.setImageResource(R.drawable.remote_plus);
                        // Channel and volume commands are sent on release only and update no field
                        // of this object.
                        sendTVState(Enums.ParamDeviceCommand.ch_up);
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        btnTVRemotePlus.setImageResource(R.drawable.remote_plus_tra);
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        btnTVRemotePlus.setImageResource(R.drawable.remote_plus);
                    }
                }
                // Перехват нажатий на кнопку ТВ "TVRemoteMinus" - Channel Minus
                else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("TVRemoteMinus")) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        btnTVRemoteMinus.setImageResource(R.drawable.remote_minus);
                        sendTVState(Enums.ParamDeviceCommand.ch_down);
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        btnTVRemoteMinus.setImageResource(R.drawable.remote_minus_tra);
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        btnTVRemoteMinus.setImageResource(R.drawable.remote_minus);
                    }
                }
                // Перехват нажатий на кнопку ТВ "TVRemotePlusVolume" - Volume Plus
                else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("TVRemotePlusVolume")) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        btnTVRemotePlusVolume.setImageResource(R.drawable.remote_plus);
                        sendTVState(Enums.ParamDeviceCommand.vol_up);
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        btnTVRemotePlusVolume.setImageResource(R.drawable.remote_plus_tra);
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        btnTVRemotePlusVolume.setImageResource(R.drawable.remote_plus);
                    }
                }
                // Перехват нажатий на кнопку ТВ "TVRemoteMinusVolume" - Volume Minus
                else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("TVRemoteMinusVolume")) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        btnTVRemoteMinusVolume.setImageResource(R.drawable.remote_minus);
                        sendTVState(Enums.ParamDeviceCommand.vol_down);
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        btnTVRemoteMinusVolume.setImageResource(R.drawable.remote_minus_tra);
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        btnTVRemoteMinusVolume.setImageResource(R.drawable.remote_minus);
                    }
                }
                // Перехват нажатий на кнопку ТВ Mute
                else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("TVMute")) {
                    // Mute changes no image on any action; only the release sends mute_toggle.
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        sendTVState(Enums.ParamDeviceCommand.mute_toggle);
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    }
                }
                // Returning true for every event, including events on unmatched ids, consumes the
                // gesture. The listener then keeps receiving the rest of it after ACTION_DOWN, and
                // the view's own touch and click handling does not run.
                return true;
            }
        });
    }
    /**
     * Listener for the four port buttons; unlike the image buttons, it changes no drawable and
     * acts only on ACTION_UP.
     */
    void setTVButtonsAction(Button myButton) {
        myButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Перехват нажатий на кнопки выбора порта ТВ 1-4
                if (_sourceType == Enums.MediaSource.none) return true;
                // The touched button decides only the port suffix; the type part always comes from
                // _sourceType at release time.
                if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("TVZoneControlOne")) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        // The command name is built from the current source type, e.g. hdmi with
                        // button One gives input_hdmi_1. valueOf throws IllegalArgumentException
                        // if no constant input_<type>_<port> exists; while the type is still none
                        // the port buttons send nothing.
                        sendTVState(Enums.ParamDeviceCommand.valueOf("input_" + _sourceType + "_1"));
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    }
                } else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("TVZoneControlTwo")) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        // Same as button One with suffix _2, e.g. analog gives input_analog_2.
                        sendTVState(Enums.ParamDeviceCommand.valueOf("input_" + _sourceType + "_2"));
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    }
                } else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("TVZoneControlThree")) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        sendTVState(Enums.ParamDeviceCommand.valueOf("input_" + _sourceType + "_3"));
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    }
                } else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("TVZoneControlFour")) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        sendTVState(Enums.ParamDeviceCommand.valueOf("input_" + _sourceType + "_4"));
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    }
                }
                // Presses are also consumed when the type is none, so an ignored press does not
                // fall through to other handling.
                return true;
            }
        });
    }
    /**
     * The five joystick layouts all redraw the shared tvCircleLayout background, so tvCircleLayout
     * must be assigned before any of them is touched; resourcesIsNotNull does not cover it.
     */
    void setTVButtonsAction(LinearLayout myLayout) {
        myLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Обработка пятикнопочного джойстика ТВ
                if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("tvUpLayout")) {
                    // Down shows the image for this direction, up and cancel restore
                    // remote_joystick, and only up sends a command.
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        tvCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                        sendTVState(Enums.ParamDeviceCommand.up);
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        tvCircleLayout.setBackgroundResource(R.drawable.remote_up);
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        tvCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                    }
                } else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("tvLeftLayout")) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        tvCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                        sendTVState(Enums.ParamDeviceCommand.left);
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        tvCircleLayout.setBackgroundResource(R.drawable.remote_left);
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        tvCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                    }
                } else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("tvCenterLayout")) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        tvCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                        // The centre area sends enter; its pressed image is remote_select.
                        sendTVState(Enums.ParamDeviceCommand.enter);
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        tvCircleLayout.setBackgroundResource(R.drawable.remote_select);
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        tvCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                    }
                } else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("tvRightLayout")) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        tvCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                        sendTVState(Enums.ParamDeviceCommand.right);
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        tvCircleLayout.setBackgroundResource(R.drawable.remote_right);
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        tvCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                    }
                } else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("tvDownLayout")) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        tvCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                        sendTVState(Enums.ParamDeviceCommand.down);
                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        tvCircleLayout.setBackgroundResource(R.drawable.remote_down);
                    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        tvCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                    }
                }
                return true;
            }
        });
    }
    /**
     * Each call sends exactly one message. Callers that need two commands, such as power_on
     * followed by get_source, call it twice in sequence.
     */
    private void sendTVState(Enums.ParamDeviceCommand cmd) {
        JsonCommandClasses.DeviceControlCommand retCMD =  new JsonCommandClasses.DeviceControlCommand(this.parent.device_type, this.parent.device_sys_id, cmd, null);
        // Hands the command's jsonCommand to the shared ServerConnection instance; no result is
        // checked here and no local state changes.
        ServerConnection.getInstance().send(retCMD.jsonCommand);
    }
}
