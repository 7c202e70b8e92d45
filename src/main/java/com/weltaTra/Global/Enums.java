/*
 * Holds the app's constant sets as nested enums. Nested enums are implicitly static, so each one
 * is reached as Enums.X.y with no Enums instance. Most sets end with a none constant, but
 * CacheSatus, SolaceActionCommand and SolaceAVCommand have none. Each constant's name(), valueOf()
 * match and ordinal() come from its exact spelling and its place in the list, so renaming or
 * reordering constants changes those results.
 */
package com.weltaTra.Global;

/**
 * Main Enumeration Classes List
 */

public class Enums {

    /**
     * Declared from verbose up to emergency and then none, so ordinal() and compareTo() rank
     * verbose lowest at 0, error at 4 and none highest at 6.
     */
    public enum DebugLevel{verbose,debug,info,warning,error,emergency,none};

    public enum ServerType{linux,ipv4,proxy,none};

    public enum ClientType{client,server,serverTOserver,none};

    public enum ReplyType{broadcast,unicast,none};

    public enum SolaceServerType{plain,json,server,linux,none};

    /**
     * Unlike most sets here it has no none constant, so values() yields exactly three entries:
     * nochange at 0, added at 1 and updated at 2.
     */
    public enum CacheSatus {
        nochange,
        added,
        updated
    }

    /**
     * bothDirection is its own constant rather than a union of control and response, because enum
     * values cannot be combined like bit flags.
     */
    public enum CommandDirection{control,response,bothDirection,none};

    //Control Module Enumeration Classes:

    public enum ProtocolCommand{hmm,ac,toggle,control,system,smart,database,login,loginBridge,subscribe,error,upnp,solacemedia,security,energy,sms,updater,bridge,homeServer,audio,intercom,discovery,none};
    public enum MediaType{movie,song,none};

    public enum HardwareType{ip,http,knx,serial,none};

    public enum HardwareActionType{change,delete,add,none};

    //Bridge

    public enum BridgeType{devices,connect,status,changepassword,requestStatus,none};


    /**
     * Neither this set nor SolaceAVCommand below has a placeholder constant, so any name outside
     * the three listed makes valueOf() throw IllegalArgumentException.
     */
    public enum SolaceActionCommand{volumeup,volumedown,mute};
    public enum SolaceAVCommand{stop,play,pause};

    //updater
    public enum TypeUpdater{request,response,none};
    /**
     * Written one constant per line but ordered like the others: check is ordinal 0,
     * downloadcancel is 4 and none is 5.
     */
    public enum TypeRequest{
        check,
        download,
        install,
        downloadstatus,
        downloadcancel,
        none
    }

    public enum WebRequestType{get,put,post,none};

    //HMM
    public enum TypeHmm{light,curtain,scenario,powerreturn,none};
    /**
     * QueryToggle below also has a control constant, but the two enums are separate types.
     * Enums.QueryHmm.control is therefore never equal to Enums.QueryToggle.control, even though
     * name() returns "control" for both.
     */
    public enum QueryHmm{control,request,events,none};
    public enum TypeHomeServer{config,info,none};

    //Hardwire:
    public enum SecurityHardwireType{eol,normalyClosed,normalyOpen,none};
    public enum SecurityNumatoResponse{gpio,relay,none};

    public enum SubProtocol{honeywellAC,carrierAC,tr60AC,none};

    //Toggle:
    public enum QueryToggle{control,request,none};
    /**
     * The constants are lower-case, and valueOf() is case-sensitive, so valueOf("relay") works
     * while valueOf("Relay") throws. Toggle, by contrast, compares its category to "Relay" while
     * ignoring case.
     */
    public enum TypeToggle{relay,powerreturn,none};

    //AC:
    public enum TypeACUniversal {set,setTemp,setMode,setFan,request,request_current,current,requestSched,requestProfile,requestType,requestLock,requestDate,setOutemp,setTime,setDate,setType,setProfile,setLock,setAutosend,schedule,profile,temp_type,lock_state,time,none};
    public enum ParamSystemInfo {modules,none}
    /**
     * off and none are different values here: off is ordinal 6 and none is 7, after dry at 0
     * through emergencyHeat at 5.
     */
    public enum AcModeUniversal{dry,heat,cool,fan,auto,emergencyHeat,off,none};
    //AC == FAN
    public enum FanModeUniversal{auto,manual,high,medium,low,none};
    /**
     * Holds only the three speeds plus none. auto and manual exist in FanModeUniversal but not
     * here, so FanStatusUniversal.valueOf("auto") throws.
     */
    public enum FanStatusUniversal{high,medium,low,none};
    //AC == SYSTEM
    public enum SystemStatusUniversal{on,off,none};


    public enum LockStatusTr60{locked,unlocked,none};
    public enum ProfileTr60{home,away,vacation,run,hold,none};
    public enum TempTypeTr60{c,f,none};

    public enum SystemStatusTr60{on,off,none};
    /**
     * The week starts at sat, so sat is ordinal 0 and fri is 6. This differs from
     * java.time.DayOfWeek, whose order starts at Monday, so ordinals cannot be carried across.
     */
    public enum DayTr60{sat,sun,mon,tue,wed,thu,fri,none};
    public  enum EntryTr60{morn,day,even,night,none};

    /**
     * ac, onoff and toggle sit at the end before none. Adding a constant anywhere in the middle
     * shifts the ordinal of every constant after it.
     */
    public enum TypeDevice{audio_system,tv,door,toggle,sensor,av_receiver,dvd,satellite,vcr_dvr,video_accessory,cable,cd,laser_disc,audio_amplifier,home_control,ac,onoff,none};
    public enum SubProtocolDevice{gcIR,gcRelay,serial,ip,none};
    public enum ParamDeviceRelay{open,close,getstate,none};

    /**
     * Java names cannot start with a digit, so digit-led commands carry a prefix such as num_ or
     * command_. off___ ends in three underscores, and valueOf() needs that exact spelling.
     */
    public enum ParamDeviceCommand{open,
        close,
        play,
        pause,
        stop,
        next,
        prev,
        forward,
        rewind,
        vol_up,
        vol_down,
        ch_up,
        ch_down,
        mute_toggle,
        power_on,
        power_off,
        power_toggle,
        mute_on,
        mute_off,
        vol_set,
        up,
        down,
        left,
        right,
        enter,
        menu,
        input_toggle,
        input_analog_1,
        input_analog_2,
        input_analog_3,
        input_analog_4,
        input_av_1,
        input_av_2,
        input_av_3,
        input_av_4,
        input_component_1,
        input_component_2,
        input_component_3,
        input_component_4,
        input_pc_1,
        input_pc_2,
        input_pc_3,
        input_pc_4,
        input_hdmi_1,
        input_hdmi_2,
        input_hdmi_3,
        input_hdmi_4,
        input_svideo,
        get_status,
        get_source,
        get_remote_status,
        remote_enable,
        remote_disable,
        adjust_up,
        adjust_down,
        favorite,
        av_tuner,
        aux_rgb,
        back,
        cab_sat_svideo,
        ch_enter,
        delimiter,
        num_0,
        num_1,
        num_2,
        num_3,
        num_4,
        num_5,
        num_6,
        num_7,
        num_8,
        num_9,
        info,
        exit,
        format,
        guide,
        ch_last,
        menu_audio,
        menu_picture,
        pip_ch_down,
        pip_ch_up,
        pip_freeze,
        pip_input,
        pip_move,
        pip_multi,
        pip_off,
        pip_on,
        pip_swap,
        record,
        sap_cc,
        slow,
        surround_toggle,
        input_component_toggle,
        input_av_toggle,
        input_1,
        input_2,
        input_3,
        input_4,
        input_5,
        input_6,
        command_100,
        on_fanlow,
        on23coollow,
        on28coolhigh,
        on_fanhigh,
        on19heathigh,
        on20heathigh,
        on20heatlow,
        on22heatlow,
        on25heatmedium,
        on23coolhigh,
        on29coollow,
        on18coollow,
        on18coolmedium,
        on21coollow,
        on21heatmedium,
        on23coolmedium,
        on24heathigh,
        on25coolhigh,
        on26coolhigh,
        on26coollow,
        on27heathigh,
        on19coolhigh,
        on23heatlow,
        on26heatlow,
        on27coollow,
        on29coolmedium,
        on18heathigh,
        on19coolmedium,
        on20coollow,
        on20heatmedium,
        on21coolhigh,
        on22coolhigh,
        on22heatmedium,
        on24coollow,
        on24heatmedium,
        on25coollow,
        on25heatlow,
        on26coolmedium,
        on27coolmedium,
        on27heatlow,
        on27heatmedium,
        on28coollow,
        on28coolmedium,
        on28heathigh,
        on28heatlow,
        on29coolhigh,
        on_fanmedium,
        on19coollow,
        on20coolhigh,
        on23heathigh,
        on25heathigh,
        on28heatmedium,
        on21coolmedium,
        on21heatlow,
        on22coollow,
        on22heathigh,
        on23heatmedium,
        on24coolhigh,
        on24heatlow,
        on27coolhigh,
        on29heatlow,
        off___,
        on18coolhigh,
        on18heatlow,
        on18heatmedium,
        on20coolmedium,
        on21heathigh,
        on22coolmedium,
        on24coolmedium,
        on25coolmedium,
        on26heathigh,
        on26heatmedium,
        on29heathigh,
        on29heatmedium,
        on19heatlow,
        on19heatmedium,
        tv,
        none
    };


    public enum SubTypeDeviceAudio{
        request,
        set,
        reply,
        add,
        delete,
        none};

    public enum ParamDeviceAudio{
        power_off,
        volume_mute,
        none};

    //Niles:
    public enum SubTypeNiles{set_source,set_vol,set_power,set_play,request,set,reply,none};
    /**
     * Set and reply parameters are separate sets with different members. mute exists only here and
     * volume_mute only in ParamReplyNiles, so ParamSetNiles.valueOf("volume_mute") throws.
     */
    public enum ParamSetNiles{source,volume,power,transport,mute,none};
    public enum ParamReplyNiles{source,power,volume,volume_mute,transport,none};
    public enum ValuePowerNiles{on,off,none};

    public enum ValueTransportNiles{play,pause,prev,next,shuffle,stop,none};

    //Sonos:
    public enum SubTypeSonos{set,request,add,delete,reply,none};
    /**
     * Shares many names with ParamSetSonos below, such as bass, volume and mute. A constant
     * crosses to that set only by name, for example ParamSetSonos.valueOf(p.name()), which throws
     * for names found only here, such as playlistAll.
     */
    public enum ParamRequestSonos{
        playlistCurrent,
        playlistAll,
        favorites,
        playlist,
        bass,
        headphoneConnected,
        loudness,
        mute,
        supportsOutputFixed,
        treble,
        volume,
        volumeDB,
        volumeDBRange,
        audioInputAttributes,
        lineInLevel,
        crossfadeMode,
        mediaInfo,
        positionInfo,
        shuffleRepeat,
        polling,
        autoplayLinkedZones,
        autoplayRoomUUID,
        autoplayVolume,
        householdID,
        invisible,
        ledState,
        useAutoplayVolume,
        zoneAttributes,
        zoneInfo,
        none};

        public enum ParamSetSonos{
            bass,
            loudness,
            treble,
            mute,
            volume,
            audioIn,
            audioInAttr,
            lineInLevel,
            transport,
            nextRadio,
            seekTime,
            seekTrack,
            seekSection,
            currentTrack,
            crossfade,
            playMode,
            settings,
            autoplayLinkedZones,
            autoplayRoomUUID,
            autoplayVolume,
            invisible,
            ledState,
            useAutoplayVolume,
            zoneAttributes,
            none};

    public enum ValuePlayModeSonos{shuffle,repeat,none};

    public enum ValueTransportSonos{play,pause,stop,next,nextSection,previous,previousSection,rewind,none};

    public enum ValueSettingsImportSonos{id,uri,none};

    public enum ValueZoneAttrSonos{name,icon,conf,none};

        public enum ValueAudioInAttrSonos{name,icon,none};
        public enum ValueAudioInLevelSonos{left,right,none};

    public enum ParamSystemSonos{get_zones,discover,none};

    /**
     * Lists the same six targets as ParamDeleteSonos, in the same order, so a target has the same
     * ordinal in both sets. Their value sets differ: ValueAddSonos has uri, meta, index,
     * playlistID and playlistName, while ValueDeleteSonos has only trackID and playlistID.
     */
    public enum ParamAddSonos{playlist,track,polling,bondedZones,htSatellite,stereoPair,none};
    public enum ValueAddSonos{uri,meta,index,playlistID,playlistName,none};

    public enum ParamDeleteSonos{playlist,track,polling,bondedZones,htSatellite,stereoPair,none};
    public enum ValueDeleteSonos{trackID,playlistID,none};



    public enum TypeSmart{switch_remote,event_detected,none};
    public enum ParamSmartSwitch{solace,tv,audio,media_audio,media_video,none};

    public enum TypeDB{get,update,add,delete,none};

    public enum ModuleDB{category,
        device,
        gang,
        profile,
        room,
        user,
        zone,
        door,
        toggle,
        camera,
        system,
        module,
        smart,
        security,
        updater,
        bridge,
        sms,
        intercom,
        config,
        weather,
        sas,
        none};

    public enum SubModuleDB{data,
        relays,
        setting,
        version,
        type,
        mediaDetect,
        smart,
        locks,
        protocol,
        subProtocol,
        moduleProtocol,
        newDeviceID,
        newModuleID,
        manufacturer,
        codesets,
        controlModules,
        nilesSources,
        devices,
        commands,
        sysID,
        commandvars,
        variable,
        actions,
        partitions,
        zones,
        zonemap,
        config,
        secHardware,
        activeHardware,
        zoneTypes,
        relayTypes,
        cloudUrl,
        updateInterval,
        updateIntervals,
        updateMode,
        bridgeID,
        bridgedUser,
        updateModes,
        bridgeEnabled,
        bridgedStatus,
        securityUserRoles,
        authenticateSettings,
        databaseBackup,
        conditions,
        none};

    public enum KNXmessageType {events,status,none};

    public enum ProtocolHS {Security,access,telemeter,notice,config,none};
    public enum MethodHS {get_software_version,none};

    public enum TypeHS {command,response,events,none};

    /**
     * Has just two constants, none1 at ordinal 0 and none at 1. They are distinct values, so
     * valueOf("none1") and valueOf("none") return different constants.
     */
    public enum VistaField{
        none1,
        none
    }

    //security
    public enum ParamSecurity{flags,zones,partitions,hardware,sensors,relays,relayTypes,none};
    /**
     * Reuses many ProtocolCommand names such as hmm, ac and control as a separate type. tablet and
     * all appear only here, so ProtocolCommand.valueOf(x.name()) throws for those two.
     */
    public enum ParamSystemSubscribe{hmm,
        ac,
        control,
        system,smart,
        database,
        tablet,
        security,
        energy,
        loginBridge,
        bridge,
        sms,
        updater,
        all,
        none};

    public enum SystemSubscribeSubType {all,none};
    public enum SmartSubscribeSubType {all,none};
    public enum SecurityMode{disarm,away,stay,test,bypass,chime,none};
    public enum TypeSecurity{login,change,status,get,setRelay,initializeModule,none}
    public enum SecurityHardwareModuleType{FLEX,GC100,ITACHSENSOR,ITACHRELAY,none};
    public enum SecurityZoneType{notUsed,entryExit1,entryExit2,perimeter,interiorFollower,dayNight,dayHrSilent,dayHrAudible,dayHrAux,fire,gas,interiorDelay,monitorZone,carbonMonoxide,fireVerify,none}
    public enum SecurityPartitionState{ready,readyToArm,notReady,armedStay,armedAway,armedMax,exitdelay,alarm,alarmMemory,initiating,none}
    public enum SecurityIcons{armedStay,lowBattery,fire,ready,systemTrouble,alarmFire,armed,chime,bypass,acPresent,armedAway,alarmMemory,alarm,none}
    public enum SecurityStatus{ready,notReady,armedStay,armedAway,armed,alarmIntruder,alarmFire,alarmSilence,alarmEmergency,armingExitDelay,disarmingEnteryDelay,disconnected,initiating,disarmed,none}
    /**
     * A four-state subset of names that also appear in SecurityStatus. Since the types differ,
     * SecurityStatus.ready and SecurityCurrentMode.ready are never equal.
     */
    public enum SecurityCurrentMode{ready,notReady,armedStay,armedAway,none}
    public enum SecurityAlarmType{alarmFire,alarmGas,alarmEmergency,alarmSilence,alarmIntruder,none}
    public enum SecurityModuleType{sensor,relay,none}
    public enum SecurityRelayType{siren,sleepAway,none}
    /**
     * Capitalisation is mixed inside this set: InHouse starts upper-case and outHouse does not.
     * valueOf() is case-sensitive, so "inHouse" throws.
     */
    public enum SecurityUserLocation{entering,exiting,outHouse,InHouse,none}

    public enum TypeModuleEnergy{light,ac,none}
    //energy
    public  enum GroupEnergy{type,type_id,year,yearType,month,monthType,day,dayType,none};
    public enum TypeEnergy{get,reply,none};

    public  enum ParamEnergy{liveLoad,usage,none};

    //system

    public enum TypeSystem{system,av,action,notify,sonos,subscribe,unsubscribe,getInfo,none};
    public enum ParamSystemAction{vol_up,vol_down,mute,none};
    public  enum ParamSystemAV{play,pause,stop,none};
    public enum ParamSystemDBupdate{event_detect,none};

    //Audio:
    public enum audioAction{start,stop,get,none};

    //alarm:
    public enum Tone{alarmAcknowledge,alarmFire,alarmEmergency,alarmIntruder,disarmed,armed,existingDelay5sec,enteringDelay,existingDelay,bypassed,chime,none};

    //Intercom:

    public  enum TypeIntercom{call,records,none};

    public enum ActionCallIntercom{callInvite, callAccept,callRefuse,callEnd,none};

    public enum ActionRecordIntercom{request,response,remove,none};

    //xevent enums
    public enum CallEndState{Missed,Received,none};

    /**
     * Like CallEndState above, the constants are capitalised, unlike most sets here. valueOf()
     * needs the exact form, such as PlaybackPlaying, and DisConnected keeps its inner capital C.
     */
    public  enum XEventType{PlaybackStopped,PlaybackPaused,PlaybackPlaying,ConnectionFailed,ConnectionSuccessful,DisConnected,none};

    //upnp
    public enum UpnpType{getIDs,reDiscover,none};

    public enum SubscriptionType{add,remove,none};

    /**
     * Lists the same families as ParamDeviceCommand's input_ names (analog, av, component, hdmi,
     * pc) but has no svideo. There it appears only as input_svideo, with no family constant.
     */
    public enum MediaSource{analog,av,component,hdmi,pc,none};

    public enum TypeDiscovery{
        discover,
        response,
        none
    }

    /**
     * The type name is lower-case while its constants are capitalised. ChallengeRequest is ordinal
     * 0 and none is 4, so the four message kinds are numbered 0 to 3 in the order written.
     */
    public enum bridgeLoginType{
        ChallengeRequest,
        ChallengeResponse,
        LoginRequest,
        LoginResponse,
        none
    }
}
