/*
 * Lets the user choose a start and end inside an audio file on a range seek bar, preview that
 * section, and either keep it as the saved song's selection or hand it back to the frame editor.
 * onCreate resolves the song and path, reads metadata and duration, and turns the stored
 * millisecond range into seconds. The view then works in seconds through startTime and endTime,
 * and writes them back to the song as milliseconds. A preview starts the MediaPlayer at startTime,
 * while a java.util.Timer moves the bar once a second and a Handler stops playback after the
 * section length. onDestroy cancels the timer and releases the player.
 */
package com.meltafen.pro.fragment;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.data.SavedSong;
import com.meltafen.pro.utils.RangeSeekBar;
import com.meltafen.pro.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class AudioCutterFragment extends Fragment {
    private TextView artist, title, startTimeTw, endTimeTw, startTw, endTw;
    private LinearLayout cancel, ok, preview;
    private ImageView playBtn;
    private String audioPath;
    /**
     * All three are in seconds once onCreate has run.
     */
    private long duration, startTime, endTime;
    private MediaPlayer player;
    private Timer playTimer;
    private Handler mHandler = new Handler();
    private RangeSeekBar<Long> seekbar;
    /**
     * Seconds elapsed in the current preview, reset to 0 when it stops.
     */
    private int sec = 0;
    private ImageView addAudioToVideo;
    /**
     * Opened by the frame editor for its own track, which is not the saved song.
     */
    private boolean forFrame;

    public SavedSong getSavedSong() {
        return savedSong;
    }

    public void setSavedSong(SavedSong savedSong) {
        this.savedSong = savedSong;
    }

    private SavedSong savedSong = null;

    /**
     * Calls getPath, so savedSong must not be null. It puts no "start" argument, so the cutter
     * opens in saved-song mode.
     */
    public static final Fragment getInstance(SavedSong savedSong) {
        AudioCutterFragment fragment = new AudioCutterFragment();
        fragment.setSavedSong(savedSong);
        Bundle args = new Bundle();
        args.putString("audioPath", savedSong.getPath());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs arguments with "audioPath", as getInstance and showAudioCutterFragment set.
        audioPath = getArguments().getString("audioPath");
        Log.i("onCreate" , ">>>>>>>>>>>>>>>>>>>");

        // The stored song replaces any passed one and its path wins over the argument; with none
        // stored yet the song passed to getInstance stays. The frame editor passes its own track
        // with its section in seconds (-1 for none) instead.
        forFrame = getArguments().containsKey("start");
        // getLong yields 0 for a missing key, which matters only in frame mode, where both keys
        // are set. Example: start 5 and end 20 become 5000 and 20000 ms.
        long start = getArguments().getLong("start"), end = getArguments().getLong("end");
        SavedSong stored = Utils.getSavedSong(getActivity());
        savedSong = forFrame ? new SavedSong("", "", "", audioPath, start == -1 ? -1 : start * 1000, end == -1 ? -1 : end * 1000, 0)
                : stored != null ? stored : savedSong;
        Log.i("onCreate" , savedSong.getArtist());
        if(savedSong != null) {
            audioPath = savedSong.getPath();
        }
        //get song duration
        if (audioPath != null) {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            // MediaPlayer.create returns null when the file cannot be prepared, which is why later
            // playback code checks player first.
            player = MediaPlayer.create(getActivity(), Uri.parse(audioPath));
            try {
                metaRetriever.setDataSource(audioPath);
                artistText = metaRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                titleText = metaRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                duration = Long
                        .parseLong(metaRetriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            } catch (Throwable t) {
                t.printStackTrace();
                if (player != null)
                    duration = player.getDuration();
            } finally {
                try {
                    metaRetriever.release();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // ms to whole seconds with truncation, e.g. 185432 ms becomes 185.
            duration = duration / 1000;
            long selectedTimeToStart = savedSong.getSelectedTimeToStart();
            long selectedTimeToEnd = savedSong.getSelectedTimeToEnd();
            // The stored range is used only when both ends are set; otherwise the whole track, 0
            // to duration, is selected.
            if(( selectedTimeToStart != -1) && (selectedTimeToEnd != -1)){
                startTime = selectedTimeToStart / 1000;
                endTime = selectedTimeToEnd / 1000;
            } else {
                startTime = 0;
                endTime = duration;
                Log.d("duration", duration + "");
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audio_cut_layout, container, false);
        artist = (TextView) view.findViewById(R.id.textArtist);
        // Placeholders are shown when the file has no artist or title tag.
        artist.setText((artistText == null) ? "Artist" : artistText);
        title = (TextView) view.findViewById(R.id.textTitle);
        title.setText((titleText == null) ? "Title" : titleText);
        Log.i("savedSong <<<< >>>>", "" + savedSong.getSelectedTimeToStart());

        startTimeTw = (TextView) view.findViewById(R.id.textStart);
        startTimeTw.setText(formatTime(startTime));
        endTimeTw = (TextView) view.findViewById(R.id.textEnd);
        endTimeTw.setText(formatTime(endTime));
        startTw = (TextView) view.findViewById(R.id.textS);
        startTw.setText(formatTime(startTime));
        endTw = (TextView) view.findViewById(R.id.textE);
        endTw.setText(formatTime(endTime));

        addAudioToVideo = (ImageView) view.findViewById(R.id.img_view_tempo_save_to_video);
        // The selected state mirrors the stored add-music-to-video flag.
        addAudioToVideo.setSelected(Utils.isAddMusicToVideo(getActivity()));

        addAudioToVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The inverted flag is written before the view is flipped, so both end up
                // agreeing. The current range is also saved in ms, in either mode.
                Utils.addMusicToVideo(getActivity(), !v.isSelected());
                v.setSelected(!v.isSelected());

                AudioCutterFragment.this.savedSong.setSelectedTimeToStart(startTime * 1000);
                AudioCutterFragment.this.savedSong.setSelectedTimeToEnd(endTime * 1000);

                Utils.setSavedSong(getActivity(), AudioCutterFragment.this.savedSong);

                Log.i("savedSong <<<< >>>> setOnClickListener", "" + AudioCutterFragment.this.savedSong.getSelectedTimeToStart());
            }
        });
        playBtn = (ImageView) view.findViewById(R.id.button_play);
        preview = (LinearLayout) view.findViewById(R.id.preview);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview length is the section in seconds, e.g. 10 to 30 plays for 20 s.
                playSoundForXSeconds((int) (endTime - startTime));
            }
        });

        seekbar = (RangeSeekBar) view.findViewById(R.id.rangeSeekBar1);
        // The bar spans 0 to duration in seconds, with the thumbs placed on the current section.
        seekbar.setNewRanges(0L, duration);
        seekbar.setSelectedMinValue(startTime);
        seekbar.setSelectedMaxValue(endTime);

        seekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> rangeSeekBar, Long minValue, Long maxValue) {
                // The thumbs report seconds, which the song stores as ms.
                startTime = minValue;
                endTime = maxValue;
                savedSong.setSelectedTimeToEnd(endTime * 1000);
                savedSong.setSelectedTimeToStart(startTime * 1000);
                startTimeTw.setText(formatTime(startTime));
                endTimeTw.setText(formatTime(endTime));
                startTw.setText(formatTime(startTime));
                endTw.setText(formatTime(endTime));
                // Every drag persists the saved song's new range immediately; the editor keeps its own.
                if (!forFrame)
                    Utils.setSavedSong(getActivity(), savedSong);
                Log.i("savedSong <<<< >>>> setOnRangeSeekBarChangeListener", "" + savedSong.getSelectedTimeToStart());

            }
        });

        // Done hands the section to the frame editor and closes the cutter.
        ok = (LinearLayout) view.findViewById(R.id.ok);
        // The Done button is only visible in frame mode.
        ok.setVisibility(forFrame ? View.VISIBLE : View.GONE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).hideAudioCutterFragment(startTime, endTime);
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Copies the range back onto the song object as ms without persisting it.
        savedSong.setSelectedTimeToStart(startTime * 1000);
        savedSong.setSelectedTimeToEnd(endTime * 1000);
    }

    /**
     * Splits the seconds into two-digit minutes and seconds, e.g. 125 gives "02:05". 6000 s gives
     * "100:00", since min1 is not limited to one digit.
     */
    public String formatTime(long totalSeconds) {
        long seconds = totalSeconds % 60;
        long sec2 = seconds % 10;
        long sec1 = seconds / 10;
        long minutes = totalSeconds / 60;
        long min2 = minutes % 10;
        long min1 = minutes / 10;
        return min1 + "" + min2 + ":" + sec1 + "" + sec2;
    }

    private void playSoundForXSeconds(final int time) {
        // play a sound for X seconds and stop.
        if (player != null) {
            // A press while audio is playing acts as a stop.
            if (!player.isPlaying()) {
                startPlayBack();
                // A stop still pending from an earlier preview would cut this one short.
                mHandler.removeCallbacksAndMessages(null);
                // The stop is scheduled for the section length converted to ms.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopPlayBack();
                    }
                }, time * 1000);
            } else {
                stopPlayBack();
            }
        }
    }

    private void stopPlayBack() {
        if (player != null && player.isPlaying()) {
            try {
                playTimer.cancel();
                player.pause();
                seekbar.setEnabled(true);
                playBtn.setImageResource(R.drawable.play_preview_btn);
                // Resets the elapsed counter and the start label so the next preview begins from
                // startTime.
                sec = 0;
                seekbar.setPreview(false);
                startTw.setText(formatTime(startTime));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void startPlayBack() {
        try {
            // Starts, then seeks to the section start in ms.
            player.start();
            player.seekTo((int) (startTime * 1000));
            seekbar.setEnabled(false);
            playBtn.setImageResource(R.drawable.pause_preview_btn);
            seekbar.setPreviewValue(startTime);
            seekbar.setPreview(true);
            // The timer fires at once and then every second. Each run shows startTime + sec and
            // then increments it, so with startTime 10 the labels read 11, 12 and so on.
            sec = 1;
            playTimer = new Timer();
            playTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on a background thread, so view updates are posted to the
                    // seek bar's UI thread.
                    seekbar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekbar.setPreviewValue(startTime + sec);
                            startTw.setText(formatTime(startTime + sec));
                            sec++;
                        }
                    });
                }
            }, 0, 1000);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown errors are swallowed so super.onDestroy still runs.
        try {
            if (playTimer != null)
                playTimer.cancel();
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Throwable t) {

        }
        super.onDestroy();
    }

    /**
     * Filled from metadata in onCreate, and left null when the file has no such tag.
     */
    private String artistText;
    private String titleText;

}
