package com.weltaTra.Audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;

import weltaTra.R;

/**
 * Encapsulates a sound object that can be played to phone speaker.
 */
public class Tone {
    /**
     * Samples are 16-bit mono, so each second of sound takes 16000 bytes.
     */
    private int sampleRate = 8000; // Hz
    private byte[] generatedSnd;
    private AudioTrack audioTrack = null;
    private MediaPlayer mediaTrack = null;
    private boolean playAudio = false;
    private boolean playMedia = false;

    /**
     * Change the sound to behave like a given tone.
     * @param tone Standard tone to mimic.
     * @param freq Frequency of tone.
     * @param onTime Period slice to sound.
     * @param offTime Period slice not to send.
     * @param iterations Number of iterations of period, or -1 for a continuous tone.
     * @param duration  Total duration of a continuous tone.
     */
    public void changeTone(Enums.Tone tone, int freq, int onTime, int offTime, int iterations, int duration)
    {
        // A chime plays a bundled media resource and ignores the timing arguments. It needs the
        // intercom activity in the cache to supply a context.
        if(tone == Enums.Tone.chime) {
            mediaTrack = MediaPlayer.create(ServerConnection.getInstance().cache.intercomActivity.getContext(), R.raw.chime_1);
            playMedia = true;
        }
        else {
            // onTime and offTime are in milliseconds. An iterations value of -1 switches to a
            // duration given in seconds.
            if (iterations == -1) {
                generateContinuous(freq, onTime, offTime, duration);
            } else {
                generatePeriod(freq, onTime, offTime, iterations);
            }
            playAudio = true;
        }
    }

    /**
     * Play a standard tone
     * @param tone tone to play.
     * @param duration durantion of the tone.
     */
    public void changeTone(Enums.Tone tone, int duration)
    {
        // Only rebuilds generatedSnd. Unlike the other overload it leaves playAudio unchanged, and
        // an unlisted tone keeps the previous buffer.
        switch(tone) {
            case alarmAcknowledge:
                generatePeriod(1500, 100, 150,2);  break;
            case alarmEmergency:
                generateContinuous(5000, 1000, 500, duration);   break;
            case alarmFire:
                generateContinuous(5000, 1000, 500, duration);   break;
            case alarmIntruder:
                generateContinuous(1000, 100, 150,duration);  break;
            case armed:
                generatePeriod(1500, 1000, 0,1);  break; // one long tone
            case bypassed:
                generatePeriod(1500, 500, 250,2);  break; // twice
            case disarmed:
                generatePeriod(1500, 100, 150,3);  break;// three
            case enteringDelay:
                generateContinuous(1500, 500, 500,duration); break;
            case existingDelay:
                generateContinuous(1500, 500, 500,duration); break;
            case existingDelay5sec:
                generateContinuous(1500, 100, 150,duration); break;
            default: break;
        }
    }

    /**
     * Genrate a continuous, repeated, tone with given period.
     * @param freq at this frequency.
     * @param onTime during onTime play sound.
     * @param offTime and no sound during this off time.
     * @param totalDuration for only this total duration.
     */
    private void generateContinuous(int freq, int onTime, int offTime, int totalDuration){
        byte[] periodTone = periodTone(freq, onTime, offTime);

        // Counts whole periods that fit in totalDuration seconds. For example, 10 s with 1000 ms
        // on and 500 ms off gives 10/1.5 = 6 repeats, and the remainder is dropped.
        int repeat = (int) (totalDuration/((double) (onTime+offTime)/1000.0));

        generatedSnd = new byte[((periodTone.length)*repeat)];


        for(int i =0;i <repeat; i++){
            System.arraycopy(periodTone, 0, generatedSnd, i * periodTone.length, periodTone.length);
        }
    }

    /**
     * Generate a sequence of period tones.
     * @param freq Frequency of tone.
     * @param onTime Period during which to play sound.
     * @param offTime Period during which not to play sound.
     * @param iterations Number of times to repeat the period.
     */
    private void generatePeriod(int freq, int onTime, int offTime, int iterations){
        byte[] periodTone = periodTone(freq, onTime, offTime);

        // Zero iterations gives an empty buffer, which playSound skips.
        generatedSnd = new byte[((periodTone.length)*iterations)];

        for(int i =0;i <iterations; i++){
            System.arraycopy(periodTone, 0, generatedSnd, i * periodTone.length, periodTone.length);
        }
    }

    /**
     * Generate a sound representing tone of the given frequency for the given onTime,
     * then waiting for offTime.
     * @param freq tone frequency.
     * @param onTime  period on.
     * @param offTime period off.
     * @return 16 bit PCM samples of one period.
     */
    private byte[] periodTone(int freq, int onTime, int offTime)
    {
        // At 8000 Hz, 100 ms on and 150 ms off give 800 tone samples out of 2000 in total (4000
        // bytes). The off samples stay 0, which is silence.
        int numFreqSamples = (int) ((double) onTime/ 1000.0 * sampleRate);
        int numPeriodSamples = (int) ((double) ((double) (onTime+offTime)/1000.0) * sampleRate);
        double sample[] = new double[numPeriodSamples];
        byte generatedToneSnd[] = new byte[2 * numPeriodSamples];

        for (int i = 0; i < numFreqSamples; i++) {
            // sampleRate/freq is floating point division, so the cycle length is not rounded.
            // A freq of 0 gives silence.
            sample[i] = Math.sin(2 * Math.PI * i / ((double) sampleRate/freq));
        }

        int idx = 0;
        for (final double dVal : sample) {
            final short val = (short) ((dVal * 32767));
            // in 16 bit wav PCM, first byte is the low order byte
            generatedToneSnd[idx++] = (byte) (val & 0x00ff);
            generatedToneSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
        }

        return generatedToneSnd;
    }

    private void originalgenerateTone(int freq, int onTime, int offTime, double iterations, double duration) {
        if(duration == 0) {
            duration = (double)(onTime+offTime)*iterations;
        }
        int numSamples = (int) (duration * sampleRate);
        double sample[] = new double[numSamples];
        generatedSnd = new byte[2 * numSamples];

        for (int i = 0; i < numSamples; i++) {
            sample[i] = Math.sin(2 * Math.PI * i / (sampleRate/freq));
        }

        // convert to 16 bit pcm sound array
        // assumes the sample buffer is normalised.
        int idx = 0;
        for (final double dVal : sample) {
            // scale to maximum amplitude
            final short val = (short) ((dVal * 32767));
            // in 16 bit wav PCM, first byte is the low order byte
            generatedSnd[idx++] = (byte) (val & 0x00ff);
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);

        }
    }

    /**
     * Play the sound.
     */
    void playSound(){

        // MODE_STATIC needs the whole buffer written before play. A zero-length buffer is skipped
        // because AudioTrack rejects a zero size.
        if(playAudio){
            if(generatedSnd.length>0) {
                if (audioTrack != null) {
                    audioTrack.release();
                }
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, generatedSnd.length,
                        AudioTrack.MODE_STATIC);
                try {
                    audioTrack.write(generatedSnd, 0, generatedSnd.length);
                    audioTrack.play();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } else if(playMedia){
            if(mediaTrack!=null){
                mediaTrack.start();
            }
        }
    }

    /**
     * Stop the sound.
     */
    void stopSound(){
        // stop is followed by release, and the finally block drops the reference even if stop
        // throws. Both flags are cleared, so playSound does nothing until changeTone runs again.
        if (audioTrack!=null) {
            try {
                audioTrack.stop();
                audioTrack.release();
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
            finally {
                audioTrack = null;
            }
        }
        if (mediaTrack!=null) {
            try {
                mediaTrack.stop();
                mediaTrack.release();
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
            finally {
                mediaTrack = null;
            }
        }
        playAudio = false;
        playMedia = false;
        System.gc();
    }
}
