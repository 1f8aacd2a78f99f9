package com.meltafen.pro.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.meltafen.pro.utils.BitmapManager;
import com.meltafen.pro.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One part of a FramesLayout, holding a photo or a video clip. The content is shown as a still
 * that covers the part: scaled with its sides kept, centred, cut at the part's edges. The render
 * scales the media to that same size and cuts the same window out of it, so the size and offset
 * (px of the frame) are saved with the frame and restored as they were.
 */
public class FrameView extends FrameLayout {

    /**
     * Hours, minutes and seconds with a fraction, as in "Duration: 00:01:02.50".
     */
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):([\\d.]+)");
    /**
     * The leading ", " keeps a codec tag like "0x31637661" from matching as a size.
     */
    private static final Pattern SIZE = Pattern.compile(", (\\d+)x(\\d+)");
    /**
     * Matches 90 or 270 with either sign, so "-90.00" counts and "180.00" does not.
     */
    private static final Pattern QUARTER_TURN = Pattern.compile("rotation of -?(90|270)\\.");

    public interface CorruptVideoError {
        void corruptVideo();
    }

    // the part's size and its left and top margin in the frame
    private int width;
    private int height;
    private int partLeft;
    private int partTop;
    private int frameId;
    private FramesLayout.OnSelectionListener selectionListener;

    /**
     * Empty, not null, until content is set.
     */
    private String bitmapUri = "";
    private String videoUri = "";
    private boolean isVideo = false;
    private Bitmap bitmap;
    // clockwise degrees the still is drawn turned by
    private int bitmapRotation = 0;
    // the content as shown: its size and where it starts in the part (<= 0)
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    private int leftMargin = 0;
    private int topMargin = 0;

    // ms; 0 for a photo, -1 for a restored clip not read yet
    private int videoDuration = 0;
    private boolean videoHasAudio = false;
    private float audioVolume = 1f;
    // the user's turn of the content, clockwise degrees; the render adds the file's own angle
    private int rotation = 0;
    private String extensionParam = "";
    private VideoView videoView;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public FrameView(Context context, int width, int height, BitmapManager manager) {
        super(context);
        this.width = width;
        this.height = height;
        // Needed because a FrameLayout skips onDraw otherwise, and the still is drawn there.
        setWillNotDraw(false);
    }

    public void addBitmap(String path, CorruptVideoError corruptVideoError) {
        // Decoded against the part's size. A null result is reported through the same callback as
        // a bad clip.
        Bitmap decoded = Utils.getBitmap(path, width, height);
        if (decoded == null) {
            if (corruptVideoError != null)
                corruptVideoError.corruptVideo();
            return;
        }
        // The still is turned by the file's EXIF angle plus the user's turn, kept below 360: 270 +
        // 180 gives 90.
        setContent(path, false, decoded, (exifRotation(path) + rotation) % 360);
        videoDuration = 0;
        // Only the decoded bitmap's side ratio matters, since place() scales it to cover the part.
        place(decoded.getWidth(), decoded.getHeight());
    }

    /**
     * Restore: the saved size and margins are used as they are, not worked out again, so the
     * render cuts the same window. If decoding gives null, onDraw draws nothing.
     */
    public void addBitmap(String path, int topMargin, int leftMargin, int width, int height) {
        setContent(path, false, Utils.getBitmap(path, this.width, this.height), (exifRotation(path) + rotation) % 360);
        videoDuration = 0;
        setPlacement(topMargin, leftMargin, width, height);
    }

    /**
     * A clip the file of which can't be read (no length or picture size) is reported and not
     * taken.
     */
    public void addVideo(String path, CorruptVideoError corruptVideoError) {
        int[] clip = readVideo(path);
        // Needs a length and both stored sides. The audio and quarter-turn slots may be 0.
        if (clip[0] <= 0 || clip[2] <= 0 || clip[3] <= 0) {
            if (corruptVideoError != null)
                corruptVideoError.corruptVideo();
            return;
        }
        // The still is turned only by the user's turn, since the retriever's frame already stands
        // upright.
        setContent(path, true, videoFrame(path), rotation);
        videoUri = path;
        videoDuration = clip[0];
        // A quarter turn from ffmpeg or from the file's angle swaps the stored sides below: 1920 x
        // 1080 is placed as 1080 x 1920.
        videoHasAudio = clip[1] == 1;
        // placed upright
        if (clip[4] == 1 || FramesLayout.getOrienation(path) % 180 != 0)
            place(clip[3], clip[2]);
        else
            place(clip[2], clip[3]);
    }

    /**
     * Restore: bitmapUri is the clip itself, its still is shown either way (showVideoAsBitmap),
     * playVideo plays it over the still on demand. The length is read when it is first asked for.
     */
    public void addVideo(String bitmapUri, int topMargin, int leftMargin, boolean showVideoAsBitmap, int width, int height) {
        // videoUri is not set here. playVideo and getVideoDuration read it, so after a restore it
        // has to come through setVideoUri.
        setContent(bitmapUri, true, videoFrame(bitmapUri), rotation);
        // -1 puts off the length read, which may start ffmpeg, until getVideoDuration.
        videoDuration = -1;
        setPlacement(topMargin, leftMargin, width, height);
    }

    private void setContent(String uri, boolean isVideo, Bitmap bitmap, int bitmapRotation) {
        // drops the "+" icon of an empty part
        removeAllViews();
        // The player is dropped too, so the next playVideo builds one for the new content.
        videoView = null;
        bitmapUri = uri;
        this.isVideo = isVideo;
        this.bitmap = bitmap;
        this.bitmapRotation = bitmapRotation;
        invalidate();
    }

    private void setPlacement(int topMargin, int leftMargin, int width, int height) {
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        bitmapWidth = width;
        bitmapHeight = height;
    }

    /**
     * Scales media of the given size, turned by bitmapRotation, to cover the part and centres it.
     * Example: a 400 x 800 part and a 1600 x 1200 photo give 1067 x 800 at -333, 0.
     */
    private void place(int mediaWidth, int mediaHeight) {
        // With a quarter turn the sides swap before scaling, so a turned 1600 x 1200 photo covers
        // as 1200 x 1600.
        if (bitmapRotation % 180 != 0) {
            int turned = mediaWidth;
            mediaWidth = mediaHeight;
            mediaHeight = turned;
        }
        // The larger factor makes both sides reach the part. The other side overflows and is cut.
        float scale = Math.max((float) width / mediaWidth, (float) height / mediaHeight);
        // Rounded up so the covering side never falls a pixel short of the part.
        bitmapWidth = (int) Math.ceil(mediaWidth * scale);
        bitmapHeight = (int) Math.ceil(mediaHeight * scale);
        // Java division truncates toward zero, so an overflow of 667 gives -333 and leaves the odd
        // pixel on the far side.
        leftMargin = (width - bitmapWidth) / 2;
        topMargin = (height - bitmapHeight) / 2;
    }

    private static int exifRotation(String path) {
        try {
            // Every other value, flips included, and a missing tag give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            Log.w("FrameView", "no exif in " + path);
        }
        return 0;
    }

    // The retriever hands the frame already turned upright.
    private static Bitmap videoFrame(String path) {
        Bitmap frame = null;
        // Any failure gives a null still, which onDraw skips.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            frame = retriever.getFrameAtTime();
            retriever.release();
        } catch (Exception e) {
            Log.w("FrameView", "no still of " + path);
        }
        return frame;
    }

    /**
     * Length (ms), audio track (1 or 0), stored width and height of a clip, 0 where unknown, and 1
     * where ffmpeg's report tells a quarter turn. Where the retriever gives nothing, ffmpeg's report
     * on the file is read, as FramesLayout.getOrienation does for the angle; a newer ffmpeg tells a
     * quarter turn only as "displaymatrix: rotation of -90.00 degrees".
     */
    private static int[] readVideo(String path) {
        int[] clip = new int[5];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // If the length parses but a side does not, the exception leaves the length set.
            // ffmpeg is then not asked, and addVideo reports the clip.
            if (duration != null) {
                clip[0] = Integer.parseInt(duration);
                clip[1] = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)) ? 1 : 0;
                clip[2] = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                clip[3] = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            }
            retriever.release();
        } catch (Exception e) {
            Log.w("FrameView", "retriever can't read " + path);
        }
        // ffmpeg is run only when the retriever gave no length. Its report goes to stderr, merged
        // here so one reader sees all of it.
        if (clip[0] == 0) {
            try {
                Process process = new ProcessBuilder("/data/data/com.meltafen.pro/ffmpeg", "-i", path).redirectErrorStream(true).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                // e.g. "  Duration: 00:00:05.03, start: ..." and
                // "  Stream #0:0(und): Video: h264 (avc1 / 0x31637661), yuv420p, 640x480, ..."
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = DURATION.matcher(line);
                    if (matcher.find())
                        clip[0] = (int) (1000 * (3600 * Integer.parseInt(matcher.group(1)) + 60 * Integer.parseInt(matcher.group(2)) + Float.parseFloat(matcher.group(3))));
                    // Any "Audio:" line counts, whatever stream it is on.
                    if (line.contains("Audio:"))
                        clip[1] = 1;
                    matcher = SIZE.matcher(line);
                    // Sizes come only from Video lines. A later video stream overwrites an earlier
                    // one.
                    if (line.contains("Video:") && matcher.find()) {
                        clip[2] = Integer.parseInt(matcher.group(1));
                        clip[3] = Integer.parseInt(matcher.group(2));
                    }
                    if (QUARTER_TURN.matcher(line).find())
                        clip[4] = 1;
                }
            } catch (IOException e) {
                Log.w("FrameView", "ffmpeg can't read " + path);
            }
        }
        return clip;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null)
            return;
        // The placement has the sides of the turned picture; the still is drawn turned into it.
        boolean turned = bitmapRotation % 180 != 0;
        float w = turned ? bitmapHeight : bitmapWidth;
        float h = turned ? bitmapWidth : bitmapHeight;
        canvas.save();
        // Turned about the placement's centre, so a quarter-turned still fills the same box: a
        // 1067 x 800 placement draws an 800 x 1067 still turned 90.
        canvas.translate(leftMargin + bitmapWidth / 2f, topMargin + bitmapHeight / 2f);
        canvas.rotate(bitmapRotation);
        canvas.drawBitmap(bitmap, null, new RectF(-w / 2, -h / 2, w / 2, h / 2), paint);
        canvas.restore();
    }

    /**
     * A tap on an enabled part selects it. A disabled part leaves the touch to its parents, so
     * the home grid still gets its item clicks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        if (event.getAction() == MotionEvent.ACTION_UP && selectionListener != null)
            selectionListener.onSelected(frameId);
        // Every touch is taken while enabled, since without the DOWN the UP never arrives.
        return true;
    }

    public boolean isVideoPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    public void pauseVideo() {
        if (videoView != null)
            videoView.pause();
    }

    /**
     * Plays the clip over the still, placed like it, at the part's volume. The listener is told
     * when the clip ends, the last one or not.
     */
    public void playVideo(MediaPlayer.OnCompletionListener onCompletionListener, boolean isLast) {
        // The player is made once and kept until new content is set. Later calls only start it
        // again.
        if (videoView == null) {
            videoView = new VideoView(getContext());
            // Sized and placed like the still, so the video lies exactly over it.
            LayoutParams params = new LayoutParams(bitmapWidth, bitmapHeight);
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            addView(videoView, params);
            videoView.setVideoPath(videoUri);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The volume is applied when the player is prepared. A later setAudioVolume
                    // reaches only a new player.
                    mediaPlayer.setVolume(audioVolume, audioVolume);
                }
            });
        }
        // Set on every call, so only the latest caller's listener is told.
        videoView.setOnCompletionListener(onCompletionListener);
        videoView.start();
    }

    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }

    public void setSelectionListener(FramesLayout.OnSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public int getPartLeft() {
        return partLeft;
    }

    public void setPartLeft(int partLeft) {
        this.partLeft = partLeft;
    }

    public int getPartTop() {
        return partTop;
    }

    public void setPartTop(int partTop) {
        this.partTop = partTop;
    }

    public int getWidthh() {
        return width;
    }

    public int getHeightt() {
        return height;
    }

    public int bitmapWidth() {
        return bitmapWidth;
    }

    public int bitmapHeight() {
        return bitmapHeight;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public String getBitmapUri() {
        return bitmapUri;
    }

    public String getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public int getVideoDuration() {
        // A restored clip's length is read on first ask and kept. A failed read gives 0, which is
        // kept too.
        if (videoDuration < 0)
            videoDuration = readVideo(videoUri)[0];
        return videoDuration;
    }

    public boolean isVideoHasAudio() {
        return videoHasAudio;
    }

    public void setVideoHasAudio(boolean videoHasAudio) {
        this.videoHasAudio = videoHasAudio;
    }

    public float getAudioVolume() {
        return audioVolume;
    }

    public void setAudioVolume(float audioVolume) {
        this.audioVolume = audioVolume;
    }

    public String getExtensionParam() {
        return extensionParam;
    }

    public void setExtensionParam(String extensionParam) {
        this.extensionParam = extensionParam;
    }

    // An int turn of the content only; View.setRotation(float) would turn the whole part.
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public float getRotation() {
        return rotation;
    }
}
