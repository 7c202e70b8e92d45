/*
 * Callback through which a received tone command reaches the audio player.
 */
package com.weltaTra.Audio;

import com.weltaTra.Global.JsonCommandClasses;

public interface SendAudioToAudio {
    void OnAudioCommand(JsonCommandClasses.AudioToneCommand jsonCommand);
}
