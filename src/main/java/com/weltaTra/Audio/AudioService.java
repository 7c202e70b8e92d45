/*
 * Reacts to tone commands by stopping whatever is playing and, on start, rebuilding and playing a
 * Tone. A new thread posts playSound back through the Handler, so playback runs on the thread that
 * created this service, whose looper the Handler is bound to.
 */
package com.weltaTra.Audio;

import android.os.Handler;

import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;

/**
 * Implements a service that listens for tone commands and plays the audio.
 */
public class AudioService implements SendAudioToAudio {

    private Tone tone = new Tone();
    private Handler handler = new Handler();

    /**
     * Program exit method
     */
    public void cleanUp()
    {
        if(tone!=null){
            tone.stopSound();
        }
    }


    @Override
    public void OnAudioCommand(JsonCommandClasses.AudioToneCommand jsonCommand) {
        if(jsonCommand.action == Enums.audioAction.stop) {//Accommodate for continuous tone
            tone.stopSound();
        } else if(jsonCommand.action == Enums.audioAction.start){

            // Stopping first releases any track from the previous command before changeTone
            // replaces the sound; actions other than start and stop do nothing.
            tone.stopSound();
            tone.changeTone(jsonCommand.tone,jsonCommand.freq,jsonCommand.period,jsonCommand.wait,jsonCommand.iteration,jsonCommand.duration);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tone.playSound();
                        }
                    });
                }
            });
            thread.start();
        }
    }
}
