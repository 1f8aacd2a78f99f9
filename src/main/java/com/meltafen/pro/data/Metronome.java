/*
 * Plays a click track through a SoundPool with two loaded samples, timed by a CountDownTimer whose
 * tick interval comes from the beats per minute. Time signature and bpm are read from the
 * "Metronome" preferences file when the object is built, and each setter writes its value back at
 * once. The public type index is zero-based, while the stored value is one-based and doubles as
 * beats per bar: the first beat of each bar plays soundID1 and the others play soundID2. The load
 * listener reports the zero-based type and bpm each time a sample finishes loading.
 */
package com.meltafen.pro.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.util.Log;

import com.meltafen.pro.R;

public class Metronome {
    public static final String ACTIVATED_FIELD = "is_activated";

    public static final class TimeSignature {
        public static final int oneFour = 1;
        public static final int twoFour = 2;
        public static final int threeFour = 3;
        public static final int fourFour = 4;
    }

    public interface OnSourceLoaded {
        void onSourceLoaded(int index, int bpm);
    }

    public Metronome(Context context, OnSourceLoaded onSourceLoaded) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Getting the user sound settings
        actVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Ratio of current to maximum music volume, for example 7 / 15 ≈ 0.47; the play calls
        // below pass 1f instead.
        volume = actVolume / maxVolume;

        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        type = getTimeSignature(context);
        bpm = getBpm(context);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Null-checked because the listener field is assigned only after both load calls
                // have been issued.
                if (onSourceLoadedListener != null)
                    onSourceLoadedListener.onSourceLoaded(type - 1, (int) bpm);
            }
        });
        soundID1 = soundPool.load(context, R.raw.second_tick, 1);
        soundID2 = soundPool.load(context, R.raw.first_tick, 2);
        onSourceLoadedListener = onSourceLoaded;
    }

    AudioManager audioManager;
    float actVolume, maxVolume, volume;
    private int type = TimeSignature.oneFour;
    private double bpm = 60;
    private SoundPool soundPool;
    private int soundID1;
    private int soundID2;


    /**
     * Converts the stored one-based value to a zero-based index, e.g. stored 4 (fourFour) returns
     * 3.
     */
    public int getType() {
        return type - 1;
    }

    /**
     * Takes a zero-based index and stores and persists it as one-based, e.g. 2 becomes threeFour
     * (3).
     */
    public void setType(Context context, int type) {
        this.type = type + 1;
        setTimeSignature(context, this.type);
    }

    public double getBpm() {
        return bpm;
    }

    /**
     * The timer's interval is fixed when it is created, so a new bpm takes effect only on the next
     * startTimer call.
     */
    public void setBpm(Context context, double bpm) {
        this.bpm = bpm;
        saveBpm(context, (float) bpm);
    }

    public void startTimer() {
        // Cancels any running timer first so two timers never tick at once.
        if (timer != null) {
            timer.cancel();
            timer = null;
            Log.i("metronome", "startTimer");
        }
        // Interval in ms is 1000 / (bpm / 60): 120 bpm gives 500 ms, and the stored default of 1
        // bpm gives 60000 ms; the 100000 ms total only bounds one run of the timer.
        timer = new CountDownTimer(100000, (long) ((1000) / (bpm / 60))) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (type == TimeSignature.oneFour)
                    soundPool.play(soundID1, 1f, 1f, 1, 0, 1f);
                else {
                    if (beatIndex == 0) {
                        soundPool.play(soundID1, 1f, 1f, 1, 0, 1f);
                        Log.i("sound", "first");
                    } else {
                        soundPool.play(soundID2, 1f, 1f, 1, 0, 1f);
                        Log.i("sound", "second");
                    }
                }
                // beatIndex cycles 0 to type - 1; in threeFour ticks play ID1, ID2, ID2, ID1 and
                // so on. It is not reset by startTimer, so a restart carries on mid-bar.
                beatIndex++;
                if (beatIndex >= type)
                    beatIndex = 0;
            }

            @Override
            public void onFinish() {
                // Restarting the same timer on finish keeps the ticks going until stopTimer
                // cancels it.
                timer.start();
            }
        };
        timer.start();
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            Log.i("metronome", "stopTimer");
        }
    }

    /**
     * Stops the ticks and frees the sound pool; the metronome plays no more after this.
     */
    public void release() {
        stopTimer();
        soundPool.release();
    }

    public boolean isPlaying() {
        // Playing means a timer object exists, which startTimer sets and stopTimer clears.
        return timer != null;
    }

    int beatIndex = 0;
    private CountDownTimer metronomeTimer = null;
    private OnSourceLoaded onSourceLoadedListener = null;
    private CountDownTimer timer = null;
    private final String TIME_SIGNATURE_FIELD = "time_signature";
    private final String BPM_FIELD = "bpm";

    private int getTimeSignature(Context context) {
        // Falls back to oneFour when nothing has been stored yet.
        return context.getSharedPreferences("Metronome", Context.MODE_PRIVATE).getInt(TIME_SIGNATURE_FIELD, TimeSignature.oneFour);
    }

    private void setTimeSignature(Context context, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Metronome", Context.MODE_PRIVATE).edit();
        editor.putInt(TIME_SIGNATURE_FIELD, value);
        // commit writes synchronously and returns only after the value is saved.
        editor.commit();
    }

    private double getBpm(Context context) {
        // Falls back to 1 bpm when nothing has been stored, which overrides the field's initial
        // 60.
        return context.getSharedPreferences("Metronome", Context.MODE_PRIVATE).getFloat(BPM_FIELD, 1);
    }

    private void saveBpm(Context context, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Metronome", Context.MODE_PRIVATE).edit();
        editor.putFloat(BPM_FIELD, value);
        editor.commit();
    }

    /**
     * Static flag in the same preferences file, independent of any Metronome instance.
     */
    public static void enableMetronom(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Metronome", Context.MODE_PRIVATE).edit();
        editor.putBoolean(ACTIVATED_FIELD, value);
        editor.commit();
        Log.i("metronome  enableMetronomr", value + "");
    }

    public static boolean isEnableMetronom(Context context) {
        SharedPreferences sp = context.getSharedPreferences("Metronome", Context.MODE_PRIVATE);
        Log.i("metronome  isEnableMetronomr", sp.getBoolean(ACTIVATED_FIELD, false) + "");
        return sp.getBoolean(ACTIVATED_FIELD, false);
    }
}
