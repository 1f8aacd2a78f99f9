package com.meltafen.pro.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meltafen.pro.R;
import com.meltafen.pro.data.RecordFrameVideoEvent;
import com.meltafen.pro.data.VideoFrameData;
import com.meltafen.pro.fragment.FinishFragment;
import com.meltafen.pro.utils.BitmapManager;
import com.meltafen.pro.utils.Size;
import com.meltafen.pro.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FramesLayout extends RelativeLayout {
    public int watermarkWidthRes=400;
    public int watermarkHeighRes=130;
    /**
     * Source geometry: its width, height and part corners are treated as percentages, 0 to 100, of
     * the parent size and of the frame size. initView, setBorderColor and dispatchDraw all scale
     * them with the same formulas, so changing the rounding in one place and not the others makes
     * holes, bands and cells disagree.
     */
    private Frame frame;
    /**
     * Pixel width of the frame area: the frame's percentage of parentWidth, rounded up, then
     * raised by one if odd. The height field follows the same rule with parentHeight, and
     * setBorderColor recomputes both the same way.
     */
    private int width;
    private int parentWidth;
    private int parentHeight;
    private int watermarkWidthForCaalc = 0;
    private int watermarkHeightForCaalc = 0;
    private int height;
    /**
     * Border thickness in pixels. setBorderWidth takes a percentage of parentWidth and
     * getBorderWidth converts back to a percentage, while getBorderWidthh returns these raw
     * pixels; writeVideo and dispatchDraw use the pixels.
     */
    private int borderWidth;
    private BitmapManager manager;
    /**
     * Bitmap in the border color with a transparent hole for each part; as the container's
     * background, its color shows only in the gaps between cells. setBorderColor recycles it and
     * builds a replacement.
     */
    private Bitmap background;
    /**
     * The paint's color is the single record of the border color: it fills the background bitmap,
     * paints the bands in dispatchDraw, is what getBorderColor returns to saveDatas and what
     * writeVideo formats for ffmpeg.
     */
    private Paint borderPaint = new Paint();
    /**
     * Index into the container's children and framesList that the selected-cell addBitmap and
     * addVideo write to; the selection listener updates it through setSelectedFrame, and
     * isSelectedVideo reads it.
     */
    private int selectedFrame = 0;
    private Context context;
    /**
     * The same FrameViews as the container's children in the same order, part views first and the
     * watermark view last. removeAllViews clears it together with the children so indexes keep
     * matching.
     */
    private ArrayList<FrameView> framesList = new ArrayList<>();
    private boolean isWithSelection;
    private int frameID;
    private boolean isFillable;
    /**
     * Passed to FrameView.addVideo when saved videos are restored; setDatas calls
     * setupPlayPauseButton only when this is false and at least one video was restored.
     */
    private boolean showVideoAsBitmap = true;
    private String audioPath = "";
    private boolean isSequentially = false;
    /**
     * Space-separated cell indexes such as "1 0 2"; renderVideo plays the cells one after another
     * when it holds two or more indexes. The selected-cell addBitmap and both public addVideo
     * variants for new media clear it together with isSequentially.
     */
    private String order = "";
    /**
     * Volume of the separate audio track at audioPath, written into that input's volume filter;
     * each cell's own volume lives on its FrameView.
     */
    private float audioVolume = 1;
    /**
     * When true, renderVideo ignores the media durations and makes the output videoDuration
     * seconds long.
     */
    private boolean isOverride = false;
    /**
     * Output length in seconds used when no media length is known or isOverride is set: 5 gives a
     * 5000 ms render.
     */
    private int videoDuration = 5;
    private Button playBtn;
    private boolean addPlusImage;
    /**
     * A value of -1 in either of the two trim fields means no trim; renderVideo adds -ss and -t
     * for the audio input only when both are set, and setAudioPath puts both back to -1.
     */
    private long audioStartTime = -1;
    private long audioEndTime = -1;
    public String appId = "com.meltafen.pro";


    private int selectedFrameId;


    /**
     * Set only by initView, when watermarks are enabled and Utils returns a size; dispatchDraw
     * draws the watermark image only while this is true.
     */
    private boolean hasWatermark = false;

    public boolean isHasWatermark() {
        return hasWatermark;
    }

    public void setHasWatermark(boolean hasWatermark) {
        this.hasWatermark = hasWatermark;
    }

    /**
     * The XML constructors leave frame, manager and the parent sizes unset, and initView,
     * setBorderColor and dispatchDraw all read frame and the parent sizes.
     */
    public FramesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public FramesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    // create frame
    public FramesLayout(Context context, Frame frame, boolean isWithSelection, int frameID, boolean isFillable, int parentWidth, int parentHeight, BitmapManager manager, boolean showVideoAsBitmap, Button playBtn, int selectedFrameId, boolean addPlusImage) {
        super(context);

        this.frame = frame;
        this.manager = manager;
        this.selectedFrameId = selectedFrameId;
        this.addPlusImage = addPlusImage;
        setGravity(Gravity.CENTER);
        this.context = context;
        setWillNotDraw(false);
        this.isWithSelection = isWithSelection;
        this.frameID = frameID;
        this.isFillable = isFillable;
        this.showVideoAsBitmap = showVideoAsBitmap;

        // White is the starting border color, and initView fills the background bitmap with this
        // paint's color, so the paint must be set up before initView runs.
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        this.playBtn = playBtn;


        // Call order matters here: initView stores parentWidth, which setBorderWidth needs to turn
        // its percentage into pixels; setDatas fills the FrameViews that initView creates; the
        // selection is applied last. setBorderWidth(2) gives the same 2 percent that initView
        // already derived, for example 20 px on a 1000 px parent.
        initView(parentWidth, parentHeight);
        setBorderWidth(2);

        setDatas();


        // Selection is applied only for layouts built for selection; other layouts keep
        // selectedFrame at 0.
        if (isWithSelection)
            setSelectedFrame(selectedFrameId);

        // With the drawing cache on, the overridden getDrawingCache below can capture the whole
        // collage as one bitmap.
        setDrawingCacheEnabled(true);
        setWillNotDraw(false);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Stores the parent size and a default border of 2 percent of the parent width; on the first
     * call it also builds the container, the part views, the watermark view and the background
     * bitmap. The getChildCount guard keeps later calls from adding a second container.
     */
    public void initView(int parentWidth, int parentHeight) {

        this.parentHeight = parentHeight;
        this.parentWidth = parentWidth;
        watermarkWidthForCaalc = parentWidth;
        watermarkHeightForCaalc = parentHeight;
        // Truncated to whole pixels: a 1080 px parent gives 21.6, stored as 21.
        borderWidth = (int) (parentWidth * 0.02f);

        if (getChildCount() == 0) {

            RelativeLayout frames = new RelativeLayout(getContext());

            // Example: parentWidth 1081 and a frame width of 100 give 1081, which the check below
            // raises to 1082. Even sizes suit the yuv420p output that renderVideo requests, whose
            // colour planes are half size in each direction.
            width = (int) Math.ceil(parentWidth * (frame.getWidth() / 100.0f));
            height = (int) Math.ceil(parentHeight * (frame.getHeight() / 100.0f));

            if (width % 2 != 0)
                width = width + 1;
            if (height % 2 != 0)
                height = height + 1;

            // The whole bitmap starts in the border color; the loop below cuts one transparent
            // hole per part.
            background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            background.eraseColor(borderPaint.getColor());

            // These container params are also captured by every selection listener and sent out in
            // each RecordFrameVideoEvent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            addView(frames, params);

            ArrayList<FramePart> parts = frame.getParts();
            for (int i = 0; i < parts.size(); i++) {


                final FramePart part = parts.get(i);


                // Part sizes are rounded up while margins are rounded down, so each cell reaches
                // at least its exact right and bottom edge and neighbours meet without a seam.
                // Example on a width of 998: a part from 25 to 75 is ceil(499) = 499 wide at
                // floor(249.5) = 249, ending at 748, and the next part from 75 starts at
                // floor(748.5) = 748.
                int elemWidth = (int) Math.ceil(width * ((part.getEnd().x - part.getStart().x) / 100.0f));
                int elemHeight = (int) Math.ceil(height * ((part.getEnd().y - part.getStart().y) / 100.0f));

                FrameView view = new FrameView(getContext(), elemWidth, elemHeight, manager);
                // Cells react only when the layout was built for selection.
                view.setEnabled(isWithSelection);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(elemWidth, elemHeight);
                params2.topMargin = (int) Math.floor(height * (part.getStart().y / 100.0f));
                params2.leftMargin = (int) Math.floor(width * (part.getStart().x / 100.0f));


                // The selection listener treats the position it receives as an index into
                // framesList and frame.getParts(), so the part index and the view's place in both
                // lists have to agree.
                view.setFrameId(i);
                view.setSelectionListener(new OnSelectionListener() {
                    @Override
                    public void onSelected(int position) {
                        // Records the selection and posts a RecordFrameVideoEvent on the default
                        // EventBus, carrying the selected index, the part count, the container
                        // params and, for every part, its view's layout params, current bitmap URI
                        // and FramePart. The loop stops at the part count, so the trailing
                        // watermark view is never included.
                        setSelectedFrame(position);
                        RecordFrameVideoEvent recordFrameVideoEvent = new RecordFrameVideoEvent();
                        recordFrameVideoEvent.setSelectedFrame(position);
                        recordFrameVideoEvent.setFrameChildsNumber(frame.getParts().size());
                        recordFrameVideoEvent.setParentLayoutParams(params);
                        ArrayList<VideoFrameData> videoFrameDatasList = new ArrayList<>();
                        for (int k = 0; k < frame.getParts().size(); k++) {
                            VideoFrameData videoFrameData = new VideoFrameData();
                            videoFrameData.setLayoutParams((RelativeLayout.LayoutParams) framesList.get(k).getLayoutParams());
                            videoFrameData.setBitmapUri(framesList.get(k).getBitmapUri());
                            videoFrameData.setFramePart(frame.getParts().get(k));
                            videoFrameDatasList.add(videoFrameData);
                        }
                        recordFrameVideoEvent.setVideoFramesList(videoFrameDatasList);
                        EventBus.getDefault().post(recordFrameVideoEvent);
                    }
                });

                view.setLayoutParams(params2);

                // writeVideo reads these margins back to place the part in the video.
                view.setPartLeft(params2.leftMargin);
                view.setPartTop(params2.topMargin);

                frames.addView(view);

                framesList.add(view);

                // A block of fully transparent pixels the size of the part; setPixels replaces the
                // bitmap's pixels in that rectangle with it, which is what opens the hole.
                int[] pixels = new int[elemWidth * elemHeight];
                Arrays.fill(pixels, Color.TRANSPARENT);

                // setPixels throws if the rectangle reaches past the bitmap, so a part whose
                // rounded margin plus rounded size overshoots is moved back inside. Example: top
                // 500 with elemHeight 501 on a 1000 px high bitmap is moved to 499.
                int top = params2.topMargin;
                if (params2.topMargin + elemHeight > background.getHeight()) {
                    top = top - (params2.topMargin + elemHeight - background.getHeight());
                }
                int left = params2.leftMargin;
                if (params2.leftMargin + elemWidth > background.getWidth()) {
                    left = left - (params2.leftMargin + elemWidth - background.getWidth());
                }

                // The plus icon is built for every part but attached only when addPlusImage is
                // set; its gravity centers it inside the FrameView.
                FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params4.gravity = Gravity.CENTER;
                ImageView imgViewPlusIcon = new ImageView(context);
                imgViewPlusIcon.setImageResource(R.drawable.plus_icon);
                imgViewPlusIcon.setLayoutParams(params4);
                imgViewPlusIcon.setBackgroundResource(R.drawable.shape_circle_transparent_layout);
                imgViewPlusIcon.setPadding(40, 40, 40, 40);
                if (addPlusImage) {
                    view.addView(imgViewPlusIcon);
                }

                background.setPixels(pixels, 0, elemWidth, left, top, elemWidth, elemHeight);

            }

            // Watermark size as a percentage of the frame, 0 by 0 when watermarks are off or Utils
            // returns no size. The view below is added in every case, so the container always
            // holds one child more than the frame has parts.
            Size watermarkSize = new Size(0, 0);

            if (Utils.isEnableWatermark(context)) {
                watermarkSize = Utils.getWatermarkSize(context);
                if (watermarkSize == null)
                    watermarkSize = new Size(0, 0);
                else
                    hasWatermark = true;
            }

            int elemWidth = watermarkSize.getWidth();
            int elemHeight = watermarkSize.getHeight();

            // Integer percentage of the frame size: a width of 1000 and a watermark width of 30
            // give 300 px; a 0 percent size gives a 0 px view.
            int realWidth = width * elemWidth / 100;
            int realHeight = height * elemHeight / 100;

            FrameView view = new FrameView(getContext(), realWidth, realHeight, manager);
            view.setEnabled(isWithSelection);

            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(realWidth, realHeight);
            // Bottom-right corner, pulled left by one border width, which keeps it clear of the
            // right border band.
            params3.topMargin = height - realHeight;
            params3.leftMargin = width - realWidth - borderWidth;

            view.setLayoutParams(params3);

            view.setPartLeft(params3.leftMargin);
            view.setPartTop(params3.topMargin);
            // Hidden because dispatchDraw paints the watermark image itself; the view still holds
            // the watermark's place, and writeVideo reads its part position like any other cell's.
            view.setVisibility(INVISIBLE);

            frames.addView(view);

            framesList.add(view);

            // Applied once every hole is cut; setBorderColor later swaps in a rebuilt bitmap on
            // this same container.
            frames.setBackground(new BitmapDrawable(getResources(), background));
        }

        // While a rating is still pending, a star image covers the top-right quarter of the
        // parent; both rate types show the same drawable.
        if (isWithRate()) {
            ImageView imageView = new ImageView(getContext());

            switch (frame.getRateType()) {
                case 0:
                    imageView.setImageResource(R.drawable.star);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.star);
                    break;
            }
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(parentWidth / 2, parentHeight / 2);
            params4.topMargin = 0;
            params4.leftMargin = parentWidth / 2;

            addView(imageView, params4);

        }

    }

    public int getRateType() {
        return frame.getRateType();
    }

    /**
     * Restores saved cell content for this frame. It runs only for fillable layouts and uses the
     * JSON string that Utils.getDatas returns, and it applies nothing unless the saved frameID
     * equals this layout's, so state saved for another frame layout never lands here.
     */
    private void setDatas() {
        boolean setVideo = false;
        if (isFillable) {


            String json_datas = Utils.getDatas(getContext());
            // An empty string means nothing was saved, and the whole restore is skipped.
            if (!json_datas.equals(""))
                try {
                    JSONObject obj = new JSONObject(json_datas);
                    int frameID = obj.getInt("frameID");
                    if (frameID == this.frameID) {
                        JSONArray datas = obj.getJSONArray("datas");
                        // setAudioPath resets the audio trim to -1, so it has to run before the
                        // loop restores audioStartTime and audioEndTime.
                        setAudioPath(obj.getString("audioPath"));
                        // Entry i restores container child i, the order saveDatas writes them in.
                        // An entry whose bitmap_uri is empty, an unfilled cell for example, is
                        // skipped completely, including its layout-wide values.
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject data = datas.getJSONObject(i);
                            boolean isVideo = data.getBoolean("video");
                            String bitmap_uri = data.getString("bitmap_uri");
                            if (!bitmap_uri.equals("")) {
                                int top_margin = data.getInt("top_margin");
                                int left_margin = data.getInt("left_margin");
                                // These locals hide the width and height fields inside the loop;
                                // they are the saved media size handed on to addBitmap or
                                // addVideo.
                                int width = data.getInt("width");
                                int height = data.getInt("height");
                                float audioVolume = (float) data.getDouble("audio_volume");
                                setAudioVolume(i, audioVolume);

                                // Border width, color, order, volume, duration, override and audio
                                // trim belong to the whole layout but are repeated in every entry,
                                // so every non-empty entry sets them again and the last one wins.
                                // Each setBorderColor call also rebuilds the background bitmap.
                                setBorderWidth(data.getInt("border_width"));
                                setBorderColor(data.getInt("color"));

                                setOrder(data.getString("order"));
                                setAudioVolume((float) data.getDouble("volume"));
                                setVideoDuration(data.getInt("video_duration"));
                                setOverride(data.getBoolean("override"));
                                setRotationForPosition(i, data.getInt("rotation"));
                                setVideoHasAudioForPosition(i, data.getBoolean("videoHasAudio"));
                                setExtension(i, data.getString("extension"));
                                setAudioStartTime(data.getLong("audioStartTime"));
                                setAudioEndTime(data.getLong("audioEndTime"));

                                // For a video entry, bitmap_uri goes to addVideo as the cell's
                                // still picture and the video path is attached afterwards; any
                                // video entry later triggers setupPlayPauseButton when videos are
                                // not shown as bitmaps.
                                if (isVideo) {
                                    setVideo = true;
                                    String videoPath = data.getString("video_uri");
                                    addVideo(bitmap_uri, i, top_margin, left_margin, width, height);
                                    setVideoUriForPosition(i, videoPath);
                                } else
                                    addBitmap(bitmap_uri, i, top_margin, left_margin, width, height);
                            }

                        }
                        // Read only after all entries were applied and only when the frameID
                        // matched.
                        setSequentially(obj.getBoolean("isSequentially"));
                    }
                } catch (JSONException jsone) {
                    // A missing key or a value of the wrong type stops the restore at that point;
                    // entries already applied stay, and nothing is rolled back.
                    jsone.printStackTrace();
                }

        }
        if (setVideo)
            if (!showVideoAsBitmap)
                setupPlayPauseButton();
    }

    /**
     * Like the other per-position helpers, this indexes the container's children directly, so
     * position must lie within the part views plus the trailing watermark view.
     */
    private void setExtension(int position, String extension) {
        RelativeLayout frames = (RelativeLayout) getChildAt(0);
        FrameView view = (FrameView) frames.getChildAt(position);
        view.setExtensionParam(extension);
    }

    private void setVideoHasAudioForPosition(int position, boolean videoHasAudio) {
        RelativeLayout frames = (RelativeLayout) getChildAt(0);
        FrameView view = (FrameView) frames.getChildAt(position);
        view.setVideoHasAudio(videoHasAudio);
    }

    public void setupPlayPauseButton() {
    }

    /**
     * Toggles playback of the first cell that holds a video; the break ends the search there. The
     * play button's selected state follows the toggle, and the completion listener clears it when
     * that video finishes.
     */
    public void startStopVideo() {

        final int videos = countVideos();
        RelativeLayout frames = (RelativeLayout) getChildAt(0);


        for (int i = 0; i < frames.getChildCount(); i++) {

            final FrameView view = (FrameView) frames.getChildAt(i);

            if (view.isVideo()) {
                if (view.isVideoPlaying()) {
                    view.pauseVideo();
                    playBtn.setSelected(false);
                } else {
                    playBtn.setSelected(true);

                    view.playVideo(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            playBtn.setSelected(false);
                        }
                    }, videos == i - 1);

                }
                break;
            }
        }
    }

    /**
     * Counts over the container's children; getVideoNr below counts the same views through
     * framesList.
     */
    public int countVideos() {
        int videos = 0;
        RelativeLayout frames = (RelativeLayout) getChildAt(0);


        for (int i = 0; i < frames.getChildCount(); i++) {

            FrameView view = (FrameView) frames.getChildAt(i);

            if (view.isVideo())
                videos += 1;
        }
        return videos;
    }

    /**
     * Converts the pixel border back to a percentage of parentWidth, rounded up: 21 px on a 1080
     * px parent gives ceil(1.94) = 2. saveDatas stores this value and setBorderWidth takes it
     * back, so a save and restore keeps the width.
     */
    public int getBorderWidth() {
        return (int) Math.ceil(borderWidth * 100.0f / parentWidth);
    }

    public int getBorderWidthh() {
        return (borderWidth);
    }


    /**
     * Takes a percentage of parentWidth, not pixels: 2 on a 1000 px parent gives 20 px. The new
     * width reaches the screen through invalidate and the render through writeVideo, which reads
     * the field at render time.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = (int) (parentWidth * (borderWidth / 100.0f));
        requestLayout();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the border bands painted below lie over the edges of every
        // cell's content.
        super.dispatchDraw(canvas);

        Log.d("DRAW", width + "  " + height + "  border:" + borderWidth + " CANVAS:" + canvas.getWidth() + " " + canvas.getHeight());

        // Offset of the centered frame area inside this layout, the same numbers getLeftDiff and
        // getTopDiff return. An odd difference is raised before halving: parent 1081 and width
        // 1000 give 81, then 82, then a left offset of 41.
        int differenceX = parentWidth - width;
        if (differenceX % 2 != 0)
            differenceX += 1;
        int differenceY = parentHeight - height;
        if (differenceY % 2 != 0)
            differenceY += 1;
        float leftMargin = (float) Math.ceil(differenceX / 2.0f);
        float topMargin = (float) Math.ceil(differenceY / 2.0f);


        ArrayList<FramePart> parts = frame.getParts();
        for (int i = 0; i < parts.size(); i++) {

            final FramePart part = parts.get(i);

            // Part corners in canvas pixels, rounded up and shifted by the centering offset: width
            // 1000, start x 25 and a left offset of 40 give 290.
            int startX = (int) Math.ceil(width * (part.getStart().x / 100.0f) + leftMargin);
            int startY = (int) Math.ceil(height * (part.getStart().y / 100.0f) + topMargin);
            int endX = (int) Math.ceil(width * (part.getEnd().x / 100.0f) + leftMargin);
            int endY = (int) Math.ceil(height * (part.getEnd().y / 100.0f) + topMargin);

            // Each band is one border width thick and centered on the part edge, half inside and
            // half outside: borderWidth 20 gives an offset of 10, so a top edge at y 300 gets a
            // band from 290 to 310. Two parts sharing an edge therefore paint the same band.
            int offset = (int) Math.ceil(borderWidth / 2.0f);

            // Top band. When it would start above the canvas it is drawn inside instead, from
            // startY down one full border width; that only happens when the frame touches the
            // canvas top, that is when the top offset is smaller than offset.
            canvas.drawRect(startX - offset, startY - offset < 0 ? (float) startY : startY - offset,
                    endX + offset, startY - offset < 0 ? (float) (startY + borderWidth) : startY + offset, borderPaint);

            Log.d("RECT", startX + " " + startY + " " + endY + " " + endX + " " + offset + " " + borderWidth);

            // Left band, running from the top band's start down past the bottom edge by offset,
            // and drawn fully inside when it would start left of the canvas.
            canvas.drawRect(startX - offset < 0 ? (float) startX : startX - offset, startY - offset < 0 ? (float) (startY + offset) : startY - offset,
                    startX - offset < 0 ? (float) (startX + borderWidth) : startX + offset, endY + offset, borderPaint);

            // Right band. A part ending exactly at the canvas's right edge, which is width plus
            // both side offsets, gets its band fully inside; any other part gets a band centered
            // on its right edge.
            canvas.drawRect(endX == width + 2 * leftMargin ? (float) (endX - borderWidth) : endX - offset, startY - offset < 0 ? (float) (startY + offset) : startY - offset,
                    endX == width + 2 * leftMargin ? (float) endX : endX + offset, endY + offset, borderPaint);

            // Bottom band, drawn fully inside only when the part ends exactly at the canvas
            // bottom, by the same rule as the right band.
            canvas.drawRect(startX - offset, endY == height + 2 * topMargin ? (float) (endY - borderWidth) : endY - offset,
                    endX + offset, endY == height + 2 * topMargin ? (float) endY : endY + offset, borderPaint);

            Log.d("ELEM ", startY + " " + endX + " " + endY);

        }

        // The watermark image is decoded from its stored path and scaled on every draw, sized by
        // the same percentage rule as initView's watermark view and drawn at the same numbers that
        // view was placed at; a file that fails to decode is skipped.
        if (hasWatermark) {

            if (Utils.getWatermarkPath(context) != null) {
                Log.i("Watermark not null", "onDispDraw");
                File imgFile = new File(Utils.getWatermarkPath(context));
                Bitmap bitmap;
                BitmapFactory.Options options = new BitmapFactory.Options();

                bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                Size watermarkSize = Utils.getWatermarkSize(context);


                int elemWidth = watermarkSize.getWidth();
                int elemHeight = watermarkSize.getHeight();

                int realWidth = width * elemWidth / 100;
                int realHeight = height * elemHeight / 100;


                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, realWidth, realHeight, true);
                    canvas.drawBitmap(bitmap, width - realWidth - borderWidth, height - realHeight, borderPaint);
                }
            }
        }
        setDrawingCacheEnabled(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Fills the currently selected cell. New media clears the sequential order and its flag, so a
     * later render plays all cells together until a new order is set.
     */
    public void addBitmap(String bitmap_path, FrameView.CorruptVideoError corruptVideoError) {

        RelativeLayout frames = (RelativeLayout) getChildAt(0);
        FrameView frameView = (FrameView) frames.getChildAt(selectedFrame);
        isSequentially = false;
        order = "";
        frameView.addBitmap(bitmap_path, corruptVideoError);
    }

    /**
     * Unlike the selected-cell variant, this keeps order and isSequentially and passes no error
     * callback.
     */
    public void addBitmap(String bitmap_path, int selectedFrame) {

        RelativeLayout frames = (RelativeLayout) getChildAt(0);
        FrameView frameView = (FrameView) frames.getChildAt(selectedFrame);
        frameView.addBitmap(bitmap_path, null);
    }

    public void addWatermark() {
        if (Utils.isEnableWatermark(context))
            addWatermarkFrame();

        else
            removeWatermarkFrame();
    }

    public void addWatermarkFrame() {
        if ("com.meltafen.pro".contains("free")) {
            Environment.getExternalStorageDirectory().toString();
            if (Utils.getWatermarkPath(context) != null)
                if (new File(Utils.getWatermarkPath(context)).exists()) {


                    RelativeLayout frames = (RelativeLayout) getChildAt(0);
                    FrameView frameView = (FrameView) frames.getChildAt(frames.getChildCount() - 1);

                    Size watermarkSize = Utils.getWatermarkSize(context);


                    int elemWidth = watermarkSize.getWidth();
                    int elemHeight = watermarkSize.getHeight();

                    int realWidth = width * elemWidth / 100;
                    int realHeight = height * elemHeight / 100;
                    if ("com.meltafen.pro".contains("free")) {
                        realWidth = watermarkWidthRes;
                        realHeight = watermarkHeighRes;
                    }
                    RelativeLayout.LayoutParams params3 = null;
                    if ("com.meltafen.pro".contains("free")) {
                        params3 = new RelativeLayout.LayoutParams(realWidth, realHeight);
                    } else {
                        params3 = new RelativeLayout.LayoutParams(realWidth, realHeight);
                    }
                    params3.topMargin = height - realHeight;
                    if ("com.meltafen.pro".contains("free")) {
                        params3.leftMargin = width - realWidth - getBorderWidthh();
                    } else {
                        params3.leftMargin = width - realWidth;
                    }
                    Log.i("Size : watermark", realWidth + "    " + realHeight);
                    Log.i("Size : watermark margin", params3.topMargin + "    " + params3.leftMargin);
                    frameView.setSelectionListener(new OnSelectionListener() {
                        @Override
                        public void onSelected(int position) {
                        }
                    });

                    frameView.setLayoutParams(params3);

                    frameView.setPartLeft(params3.leftMargin);
                    frameView.setPartTop(params3.topMargin);
                    if ("com.meltafen.pro".contains("free")) {
                        frameView.addBitmap(Utils.getWatermarkPath(context), height - realHeight, width - realWidth, watermarkWidthRes, watermarkHeighRes);
                    } else
                        frameView.addBitmap(Utils.getWatermarkPath(context), null);
                }
        } else {
            Environment.getExternalStorageDirectory().toString();
            if (Utils.getWatermarkPath(context) != null)
                if (new File(Utils.getWatermarkPath(context)).exists()) {


                    // Reuses the last container child, the watermark view initView appended,
                    // resizes it to the current percentage size plus one border width and moves it
                    // to the bottom-right corner. It stays invisible, its selection listener
                    // ignores every call, and it receives the watermark file as its bitmap.
                    RelativeLayout frames = (RelativeLayout) getChildAt(0);
                    FrameView frameView = (FrameView) frames.getChildAt(frames.getChildCount() - 1);

                    Size watermarkSize = Utils.getWatermarkSize(context);


                    int elemWidth = watermarkSize.getWidth();
                    int elemHeight = watermarkSize.getHeight();

                    int realWidth = width * elemWidth / 100;
                    int realHeight = height * elemHeight / 100;
                    Log.i("borderwidthh", "" + getBorderWidthh());

                    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(getBorderWidthh() + realWidth, realHeight);
                    params3.topMargin = height - realHeight;
                    params3.leftMargin = width - realWidth;

                    frameView.setSelectionListener(new OnSelectionListener() {
                        @Override
                        public void onSelected(int position) {
                        }
                    });

                    frameView.setLayoutParams(params3);

                    frameView.setPartLeft(params3.leftMargin);
                    frameView.setPartTop(params3.topMargin);
                    frameView.setVisibility(INVISIBLE);
                    frameView.addBitmap(Utils.getWatermarkPath(context), null);
                }
        }

    }

    public void removeWatermarkFrame() {
        RelativeLayout frames = (RelativeLayout) getChildAt(0);
    }

    /**
     * Restore path used by setDatas: places a bitmap in the cell at position with the saved
     * margins and size and leaves order untouched.
     */
    public void addBitmap(String bitmap_uri, int position, int top_margin, int left_margin, int width, int height) {
        RelativeLayout frames = (RelativeLayout) getChildAt(0);
        FrameView frameView = (FrameView) frames.getChildAt(position);
        frameView.addBitmap(bitmap_uri, top_margin, left_margin, width, height);
    }

    public void setAudioVolume(int position, float audioVolume) {
        RelativeLayout frames = (RelativeLayout) getChildAt(0);
        FrameView frameView = (FrameView) frames.getChildAt(position);
        frameView.setAudioVolume(audioVolume);
    }

    /**
     * Puts new video in the selected cell and clears the sequential order, as the selected-cell
     * addBitmap does.
     */
    public void addVideo(String bitmapPath, FrameView.CorruptVideoError corruptVideoError) {
        RelativeLayout frames = (RelativeLayout) getChildAt(0);
        FrameView frameView = (FrameView) frames.getChildAt(selectedFrame);
        isSequentially = false;
        order = "";
        frameView.addVideo(bitmapPath, corruptVideoError);
    }

    /**
     * Same as the variant above but for an explicit cell index instead of the current selection.
     */
    public void addVideo(String bitmapPath, FrameView.CorruptVideoError corruptVideoError, int selectedFrame) {
        RelativeLayout frames = (RelativeLayout) getChildAt(0);
        FrameView frameView = (FrameView) frames.getChildAt(selectedFrame);
        isSequentially = false;
        order = "";
        frameView.addVideo(bitmapPath, corruptVideoError);
    }

    /**
     * Restore path: passes showVideoAsBitmap so the cell shows either the still or the video, and
     * leaves order untouched.
     */
    public void addVideo(String bitmap_uri, int position, int top_margin, int left_margin, int width, int height) {
        RelativeLayout frames = (RelativeLayout) getChildAt(0);
        FrameView frameView = (FrameView) frames.getChildAt(position);
        frameView.addVideo(bitmap_uri, top_margin, left_margin, showVideoAsBitmap, width, height);
    }

    /**
     * Rebuilds the background for a new color: it recomputes the even-rounded size exactly as
     * initView does, recycles the old bitmap, fills a new one and cuts the same holes. Example:
     * color 0xFF000000 gives black bands, which writeVideo hands to ffmpeg as 0x000000.
     */
    public void setBorderColor(int color) {
        borderPaint.setColor(color);

        width = (int) Math.ceil(parentWidth * (frame.getWidth() / 100.0f));
        height = (int) Math.ceil(parentHeight * (frame.getHeight() / 100.0f));

        if (width % 2 != 0)
            width = width + 1;
        if (height % 2 != 0)
            height = height + 1;

        if (background != null && !background.isRecycled())
            background.recycle();
        background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        background.eraseColor(color);

        ArrayList<FramePart> parts = frame.getParts();
        for (int i = 0; i < parts.size(); i++) {
            FramePart part = parts.get(i);

            int elemWidth = (int) Math.ceil(width * ((part.getEnd().x - part.getStart().x) / 100.0f));
            int elemHeight = (int) Math.ceil(height * ((part.getEnd().y - part.getStart().y) / 100.0f));

            int top_margin = (int) Math.floor(height * (part.getStart().y / 100.0f));
            int left_margin = (int) Math.floor(width * (part.getStart().x / 100.0f));
            // A part that sticks out past the bitmap edge is shifted back inside, as in initView.
            if (top_margin + elemHeight > height)
                top_margin = height - elemHeight;
            if (left_margin + elemWidth > width)
                left_margin = width - elemWidth;

            int[] pixels = new int[elemWidth * elemHeight];
            Arrays.fill(pixels, Color.TRANSPARENT);
            background.setPixels(pixels, 0, elemWidth, left_margin, top_margin, elemWidth, elemHeight);
        }

        // The container is child 0, so this swaps its background; requestLayout and invalidate
        // then repaint the bands through borderPaint in the new color.
        getChildAt(0).setBackground(new BitmapDrawable(getResources(), background));
        requestLayout();
        invalidate();
    }

    public int getBorderColor() {
        return borderPaint.getColor();
    }

    /**
     * One JSON object per container child, watermark view included, in child order so setDatas can
     * restore by index. The layout-wide values are copied into every object. Only the array is
     * returned; setDatas expects it under "datas" in an object that also holds frameID, audioPath
     * and isSequentially.
     */
    public JSONArray saveDatas() throws JSONException {
        RelativeLayout frames = (RelativeLayout) getChildAt(0);

        JSONArray datas = new JSONArray();
        for (int i = 0; i < frames.getChildCount(); i++) {
            JSONObject obj = new JSONObject();

            FrameView frameView = (FrameView) frames.getChildAt(i);

            obj.put("bitmap_uri", frameView.getBitmapUri());
            obj.put("top_margin", frameView.getTopMargin());
            obj.put("left_margin", frameView.getLeftMargin());
            // Stored as a percentage so setBorderWidth can take it back directly.
            obj.put("border_width", getBorderWidth());
            obj.put("width", frameView.bitmapWidth());
            obj.put("height", frameView.bitmapHeight());
            obj.put("video", frameView.isVideo());
            // The full ARGB int, alpha included, which setDatas passes straight to setBorderColor.
            obj.put("color", getBorderColor());
            obj.put("video_uri", frameView.getVideoUri());
            obj.put("audio_volume", frameView.getAudioVolume());
            obj.put("order", order);
            obj.put("volume", audioVolume);
            obj.put("rotation", frameView.getRotation());
            obj.put("video_duration", videoDuration);
            obj.put("override", isOverride);
            obj.put("videoHasAudio", frameView.isVideoHasAudio());
            obj.put("extension", frameView.getExtensionParam());
            obj.put("audioStartTime", audioStartTime);
            obj.put("audioEndTime", audioEndTime);


            Log.i(">>>>>>", i + "   " + obj.toString());
            datas.put(obj);
        }

        return datas;

    }

    /**
     * True when any image cell, video cells aside, has a URI ending in ".gif"; the test is
     * case-sensitive, so ".GIF" does not count, and empty URIs are skipped.
     */
    public boolean isGIF() {
        boolean isGIF = false;
        for (int i = 0; i < framesList.size(); i++) {

            FrameView frameView = framesList.get(i);
            if (!frameView.isVideo()) {
                String bitmapuri = frameView.getBitmapUri();
                if (!bitmapuri.equals("")) {
                    if (bitmapuri.endsWith(".gif"))
                        isGIF = true;
                }
            }

        }
        return isGIF;
    }

    public void setVideoUriForPosition(int position, String videoUri) {
        RelativeLayout frames = (RelativeLayout) getChildAt(0);
        FrameView frameView = (FrameView) frames.getChildAt(position);
        frameView.setVideoUri(videoUri);
    }

    public void setRotationForPosition(int position, int rotation) {
        RelativeLayout frames = (RelativeLayout) getChildAt(0);
        FrameView frameView = (FrameView) frames.getChildAt(position);
        frameView.setRotation(rotation);
    }

    /**
     * Only records the index; nothing is redrawn and no view state changes here.
     */
    public void setSelectedFrame(int selectedFrame) {
        this.selectedFrame = selectedFrame;

        RelativeLayout frames = (RelativeLayout) getChildAt(0);

    }

    /**
     * Rate type 0 checks the stored rating flag and any other type the stored like flag; the badge
     * is wanted only when the frame asks for one and that flag is still false.
     */
    public boolean isWithRate() {
        boolean isAlreadyRated = false;
        if (getRateType() == 0)
            isAlreadyRated = Utils.getRate(getContext());
        else
            isAlreadyRated = Utils.getGetInstaLiked(getContext());

        if (frame.isWithRate() && !isAlreadyRated)
            return true;


        return false;
    }

    /**
     * Write end of the running ffmpeg process's standard input. renderVideo sets it when the
     * process starts and clears it once the process's output has ended, so quitRendering can only
     * reach a render that is still running.
     */
    private BufferedWriter writer;

    /**
     * Collects each cell's geometry and media into a FrameInfo and hands it to renderVideo, which
     * does all the work synchronously. Every entry of framesList is added in order, the watermark
     * view included, so FrameInfo index k is the cell that renderVideo adds as ffmpeg input k. The
     * return value is always an empty string; the video goes to file.
     */
    public String writeVideo(FinishFragment.OnProgressUpdate onProgressUpdate, File file, FinishFragment.FFMpegError ffMpegError) {

        String outterImage = "";
        FrameInfo info = new FrameInfo();
        // The output canvas takes the frame's pixel size, for example 1000 by 1000, so the
        // positions below share the container's on-screen coordinates.
        info.setScaleWidth(width);
        info.setScaleHeight(height);
        // The mask drops alpha and formats the RGB part as six hex digits: Color.WHITE,
        // 0xFFFFFFFF, becomes "0xFFFFFF", and opaque red becomes "0xFF0000".
        info.setBorderColor("0x" + String.format("%06X", (0xFFFFFF & getBorderColor())));
        info.setVideoPath(file.getAbsolutePath());


        for (int k = 0; k < framesList.size(); k++) {
            FrameView frameView = framesList.get(k);
            // Video cells pass their video URI and image cells their bitmap URI; an empty cell
            // passes an empty string.
            String url;
            if (frameView.isVideo())
                url = frameView.getVideoUri();
            else
                url = frameView.getBitmapUri();
            // ffmpeg reads a % in an image input name as a sequence pattern, so non-GIF image
            // paths get every % doubled to mean a literal one: a%1.jpg becomes a%%1.jpg. GIFs and
            // videos are passed unchanged.
            if (!frameView.isVideo() && !url.equals(""))
                if (!url.substring(url.lastIndexOf("."), url.length()).contains("gif"))
                    url = url.replace("%", "%%");

            info.addUrls(url);
            info.addBitmapHeight(frameView.bitmapHeight());
            info.addBitmapWidth(frameView.bitmapWidth());

            // The border lines an element touches come off its height. A border line shared by
            // two cells is split between them. An element touching both the top and bottom edges
            // loses 2 borders, one touching a single outer edge loses 1.5, and an inner one loses
            // 1. Example with borderWidth 20 and a full-height cell of 400: 400 - 40 = 360.
            if (frameView.getHeightt() + frameView.getPartTop() >= height) {
                if (borderWidth >= 1) {
                    if (frameView.getPartTop() <= 0)
                        info.addFrameHeight(frameView.getHeightt() - 2 * borderWidth);
                    else
                        info.addFrameHeight(frameView.getHeightt() - (int) Math.floor(1.5 * borderWidth));

                } else {
                    // With no border the cell simply runs to the bottom edge: a height of 1000 and
                    // a top of 600 give 400.
                    info.addFrameHeight(height - frameView.getPartTop());
                }
            } else {
                if (frameView.getPartTop() <= 0)
                    info.addFrameHeight(frameView.getHeightt() - (int) Math.floor(1.5 * borderWidth));
                else
                    info.addFrameHeight(frameView.getHeightt() - borderWidth);
            }


            // Widths follow the same edge rule as heights, using the left margin.
            if (frameView.getWidthh() + frameView.getPartLeft() >= width) {
                if (borderWidth >= 1) {
                    if (frameView.getPartLeft() <= 0)
                        info.addFrameWidth(frameView.getWidthh() - 2 * borderWidth);
                    else
                        info.addFrameWidth(frameView.getWidthh() - (int) Math.floor(1.5 * borderWidth));

                } else {
                    // With no border the cell runs to the right edge, by the same rule as the
                    // height above.
                    info.addFrameWidth(width - frameView.getPartLeft());
                }
            } else {

                if (frameView.getPartLeft() <= 0)
                    info.addFrameWidth(frameView.getWidthh() - (int) Math.floor(1.5 * borderWidth));
                else
                    info.addFrameWidth(frameView.getWidthh() - borderWidth);
            }


            // Content starts after the border on its left: a full border at the outer edge and
            // half of a shared one inside. With borderWidth 20, a cell at left 0 starts at 20 and
            // one at left 500 at 510; the view's left margin shrinks by the same amount, so the
            // two move together.
            if (frameView.getPartLeft() <= 0) {
                info.addLeft(frameView.getPartLeft() + borderWidth);
                info.addLeftMargins(frameView.getLeftMargin() - borderWidth);
            } else {
                info.addLeft(frameView.getPartLeft() + borderWidth / 2);
                info.addLeftMargins(frameView.getLeftMargin() - borderWidth / 2);
            }

            // Same rule vertically, with the top position and the view's top margin.
            if (frameView.getPartTop() <= 0) {
                info.addTop(frameView.getPartTop() + borderWidth);
                info.addTopMargins(frameView.getTopMargin() - borderWidth);
            } else {

                info.addTop(frameView.getPartTop() + borderWidth / 2);
                info.addTopMargins(frameView.getTopMargin() - borderWidth / 2);
            }

            // Per-cell timing, volume, rotation, audio flag and decoder name are copied in the
            // same order as the URLs, so every list in FrameInfo shares the cell index.
            info.addVideoDuration(frameView.getVideoDuration());
            info.addVideoAudioVolume(frameView.getAudioVolume());
            info.addRotations((int) frameView.getRotation());
            info.addVideoHasAudio(frameView.isVideoHasAudio());
            info.addExtension(frameView.getExtensionParam());

            Log.d("audio volume", "" + frameView.getAudioVolume());

        }
        Log.d("order", " " + order);
        // Blocks until ffmpeg exits, so calling writeVideo on the main thread would freeze the
        // interface for the whole render.
        renderVideo(info, onProgressUpdate, ffMpegError);


        return outterImage;
    }


    /**
     * True as soon as any cell holds a video.
     */
    public boolean isVideo() {

        for (int i = 0; i < framesList.size(); i++) {

            FrameView frameView = framesList.get(i);
            if (frameView.isVideo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any video cell, or a separate audio track, makes the result time-based; failing both, a GIF
     * cell still does, and only plain images return false.
     */
    public boolean isVideoOrAudio() {

        for (int i = 0; i < framesList.size(); i++) {

            FrameView frameView = framesList.get(i);
            if (frameView.isVideo()) {
                return true;
            }
        }

        if (audioPath.equals(""))
            return isGIF();

        return true;
    }

    /**
     * Same offset dispatchDraw uses for the centered frame area: parent 1080 and width 1000 give
     * 80 / 2 = 40.
     */
    public int getLeftDiff() {
        int differenceX = parentWidth - width;
        if (differenceX % 2 != 0)
            differenceX += 1;
        return (int) Math.ceil(differenceX / 2.0f);
    }

    public int getTopDiff() {
        int differenceY = parentHeight - height;
        if (differenceY % 2 != 0)
            differenceY += 1;
        return (int) Math.ceil(differenceY / 2.0f);
    }

    /**
     * URI of the first video cell in framesList order, or an empty string if no cell holds one.
     */
    public String getVideoUri() {
        for (int i = 0; i < framesList.size(); i++) {

            FrameView frameView = framesList.get(i);
            if (frameView.isVideo()) {
                return frameView.getVideoUri();
            }
        }
        return "";
    }

    /**
     * selectedFrame must index an existing view; the default of 0 is the first cell.
     */
    public boolean isSelectedVideo() {
        return framesList.get(selectedFrame).isVideo();
    }


    @Override
    public Bitmap getDrawingCache() {
        // The capture is taken with a white layout background, so transparent areas come out white
        // in the bitmap, and the background goes back to transparent afterwards.
        setBackgroundColor(Color.WHITE);
        Bitmap bitmap = super.getDrawingCache();
        setBackgroundColor(Color.TRANSPARENT);
        return bitmap;
    }

    public String getAudioPath() {
        return audioPath;
    }

    /**
     * A new track drops any earlier trim, so a trim must be set after this call.
     */
    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
        this.audioStartTime = -1;
        this.audioEndTime = -1;
    }

    public boolean isSequentially() {
        return isSequentially;
    }

    public void setSequentially(boolean sequentially) {
        isSequentially = sequentially;
    }

    /**
     * Returns a video's rotation in degrees. It first asks MediaMetadataRetriever; only when that
     * gives nothing does it run the app's ffmpeg on the file and read the number after the colon
     * on an output line containing "rotate", so "rotate : 90" gives 90. With neither source
     * reporting a value the result is 0.
     */
    public static int getOrienation(String url) {
        String[] command = {"/data/data/com.meltafen.pro/ffmpeg", "-i", url};


        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String rotation = null;
        try {
            // A path that cannot be opened only logs a warning; rotation then stays null and the
            // ffmpeg fallback runs.
            retriever.setDataSource(url);
            rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } catch (Exception e) {
            Log.w("Error", "error at setting data reciever.");
        }
        int targetRotation = 0;
        if (rotation != null) {
            targetRotation = Integer.parseInt(rotation);
        } else {
            // fall back to reading the rotate tag from the ffmpeg output
            try {
                ProcessBuilder pb = new ProcessBuilder(command);
                // ffmpeg -i prints its stream details, including the rotate tag, on standard
                // error, so that stream is merged into the one read here.
                pb.redirectErrorStream(true);

                Process process = pb.start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                Log.v("LOGTAG", "***Starting FFMPEG***");
                while ((line = reader.readLine()) != null) {

                    // Every matching line overwrites the value, so the last rotate line in the
                    // output wins.
                    if (line.indexOf("rotate") >= 0) {
                        String[] fields = line.split(":");
                        Log.w("rotationCom", "" + fields[1]);
                        targetRotation = Integer.parseInt(fields[1].trim());

                    }
                }
                Log.v("LOGTAG", "***Ending FFMPEG***");
                try {
                    process.waitFor();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                process.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The retriever is released on both paths, after the fallback too.
        try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }

        return targetRotation;
    }

    @Override
    public void removeAllViews() {
        // Clearing the list together with the children keeps framesList and the container's child
        // indexes in step.
        framesList.clear();
        super.removeAllViews();
    }

    /**
     * Callback a FrameView fires when it is selected; initView's listener uses the position as a
     * part index.
     */
    public interface OnSelectionListener {
        void onSelected(int position);
    }

    /**
     * Counts through framesList; countVideos above counts the same views through the container's
     * children.
     */
    public int getVideoNr() {
        int videos = 0;
        for (int i = 0; i < framesList.size(); i++) {
            FrameView frameView = framesList.get(i);
            if (frameView.isVideo())
                videos++;
        }
        return videos;
    }

    public ArrayList<FrameView> getFrames() {
        return framesList;
    }

    /**
     * Replaces only the list: the container's children stay as they were, and methods that index
     * the children instead of framesList keep seeing the old views.
     */
    public void setFrames(ArrayList<FrameView> framesList) {
        this.framesList = framesList;
    }

    /**
     * Builds and runs one ffmpeg command for up to seven cell inputs. It makes the binary
     * executable, works out the output length and the per-input start delays, adds each cell as an
     * input with its loop, offset and decoder options, optionally adds the separate audio track,
     * then writes a filter graph that draws a border-colored canvas and overlays each cell's
     * rotated, scaled and cropped picture at its position. Progress is parsed from ffmpeg's
     * output, and if no frame was ever reported the full log goes to ffMpegError.
     */
    public String renderVideo(FrameInfo frameInfo, FinishFragment.OnProgressUpdate onProgressUpdate, FinishFragment.FFMpegError ffMpegError) {

        boolean onlyImage = false;

        // No video cell but a separate audio track: image inputs then get -loop 1 below, so each
        // still keeps producing frames for the whole length of the output.
        if (!isVideo() && !audioPath.equals("")) {


            onlyImage = true;
        }
        Log.d("start end", audioStartTime + " " + audioEndTime);


        String audKonz = "";
        String audKonz2 = "";
        int osszIn = 0;
        try {
            // Marks the app's ffmpeg binary executable, mode 755, and waits for chmod to finish
            // before anything below runs it.
            String Command[] = new String[]{"/system/bin/chmod", "755", "/data/data/" + appId + "/ffmpeg"};
            ProcessBuilder pb = new ProcessBuilder(Command);

            Process process = pb.start();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int ffmpegLeptet;
        // Start offsets in milliseconds per input index, one slot for each of the seven inputs
        // handled below, all starting at 0.
        int[] delay = new int[7];

        delay[0] = 0;
        delay[1] = 0;
        delay[2] = 0;
        delay[3] = 0;
        delay[4] = 0;
        delay[5] = 0;
        delay[6] = 0;
        ffmpegLeptet = 0;
        String hang = audioPath;
        // Seven sets of scale, crop, position and rotation values, one per input index 0 to 6 in
        // declaration order; each set stays at 0 or empty unless outerVideos reaches its index.
        int heightLeft = 0, widthLeft = 0, cropxLeft = 0, cropyLeft = 0, cropwLeft = 0, crophLeft = 0, posLeft = 0, posTop = 0, rotateLeft = 0;
        String rotateLeftStr = "";
        int heightCenter = 0, widthCenter = 0, cropxCenter = 0, cropyCenter = 0, cropwCenter = 0, crophCenter = 0, posCenter = 0, posKozep2 = 0, rotateCenter = 0;
        String rotateCenterStr = "";
        int heightRight = 0, widthRight = 0, cropxRight = 0, cropyRight = 0, cropwRight = 0, crophRight = 0, posJobb = 0, posJobb2 = 0, rotateRight = 0;
        String rotateRightStr = "";
        int heightLeft2 = 0, widthLeft2 = 0, cropxLeft2 = 0, cropyLeft2 = 0, cropwLeft2 = 0, crophLeft2 = 0, posBal2 = 0, posBal22 = 0, rotateLeft2 = 0;
        String rotateLeft2Str = "";
        int heightCenter2 = 0, widthCenter2 = 0, cropxCenter2 = 0, cropyCenter2 = 0, cropwCenter2 = 0, crophCenter2 = 0, posKozep3 = 0, posKozep23 = 0, rotateCenter2 = 0;
        String rotateCenter2Str = "";
        int heightRight2 = 0, widthRight2 = 0, cropxRight2 = 0, cropyRight2 = 0, cropwRight2 = 0, crophRight2 = 0, posJobb3 = 0, posJobb23 = 0, rotateRight2 = 0;
        String rotateRight2Str = "";
        int heightLeft3 = 0, widthLeft3 = 0, cropxLeft3 = 0, cropyLeft3 = 0, cropwLeft3 = 0, crophLeft3 = 0, posBal4 = 0, posBal24 = 0, rotateLeft3 = 0;
        String rotateLeft3Str = "";

        // An empty order splits into a single empty token, so render_in_order needs at least two
        // indexes: "2 0 1" plays in sequence, while "" or "1" does not.
        String[] orders = getOrder().split(" ");
        Log.w("ORDERS", "" + getOrder());

        boolean render_in_order = orders.length > 1;
        int outerVideos = frameInfo.getElementSize();


        ArrayList<String> videoConv = new ArrayList<String>();
        videoConv.add("/data/data/" + appId + "/ffmpeg");
        int fileDuration = 0;
        // fileDuration adds up the listed durations in order, and every index after the first gets
        // the total before it as its delay. With order "1 0 2" and durations 3000, 5000 and 4000
        // ms for inputs 0, 1 and 2: input 1 starts at 0, input 0 at 5000, input 2 at 8000, and the
        // output lasts 12000 ms.
        if (render_in_order) {

            int videoLength = frameInfo.getDuration(Integer.parseInt(orders[0]));
            Log.w("FIRSTLENGTH", "" + videoLength);
            for (int i = 0; i < orders.length; i++) {
                int orderInt = Integer.parseInt(orders[i]);
                fileDuration += frameInfo.getDuration(orderInt);

                if (i > 0) {
                    delay[orderInt] = fileDuration - frameInfo.getDuration(orderInt);
                    Log.w("videoDelays", "[" + orderInt + "]" + delay[orderInt]);
                }
            }
        } else {
            // Otherwise all inputs play together and the output lasts as long as the longest one.
            fileDuration = frameInfo.getDuration(frameInfo.getLongestDurationIndex());
        }
        int audDuration = getAudioDuration();
        // Images report no duration; then the audio track's length sets the output, and with
        // neither known, videoDuration seconds are used. isOverride forces videoDuration even when
        // media durations exist: 5 becomes 5000 ms.
        if (fileDuration == 0 && audDuration > 0)
            fileDuration = audDuration;

        if (fileDuration == 0 || isOverride)
            fileDuration = videoDuration * 1000;

        // Each block below handles one input index and appends its input options before its -i,
        // because ffmpeg applies input options to the next -i. An input with a duration counts as
        // a video: if it carries audio, a volume filter labelled [aN] is added and osszIn counts
        // it for the mix.
        if (outerVideos > 0) {
            if ((frameInfo.getDuration(0) != 0)) {
                if (frameInfo.videoHasAudio(0)) {
                    audKonz += "[0:a]volume=" + frameInfo.getVideoAudioVolume(0) + "[a0];";
                    audKonz2 += "[a0]";
                    osszIn += 1;
                }
            }
            // Scale, crop and position values for this index, spliced into the input's overlay
            // chain in the switch further down.
            heightLeft = frameInfo.getFrameScaleHeight(0);
            widthLeft = frameInfo.getFrameScaleWidth(0);
            cropxLeft = frameInfo.getCropX(0);
            cropyLeft = frameInfo.getCropY(0);
            crophLeft = frameInfo.getCropH(0);
            cropwLeft = frameInfo.getCropW(0);
            posLeft = frameInfo.getXpos(0);
            posTop = frameInfo.getYpos(0);

            // Videos combine the rotation in their metadata with the user's rotation, images their
            // EXIF orientation with it. Example: a clip tagged 90 that the user turned by 270 ends
            // at (90 + 270) % 360 = 0, so no transpose is added.
            if ((frameInfo.getDuration(0) != 0)) {
                rotateLeft = (getOrienation(frameInfo.getUrl(0)) + frameInfo.getRotation(0)) % 360;
            } else {

                // If the EXIF data cannot be read, the IOException leaves the angle at 0 and the
                // user's rotation is not added either.
                try {
                    ExifInterface exif = new ExifInterface(frameInfo.getUrl(0));
                    String rotationStr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    int pictureRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Log.w("Imageorientation", "" + rotationStr);
                    // EXIF orientation values other than the three rotations, such as normal or
                    // mirrored, leave the base angle at 0; an image without the tag (a PNG or GIF)
                    // reads as normal.
                    switch (pictureRotation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateLeft = 90;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateLeft = 180;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateLeft = 270;
                            break;
                    }
                    rotateLeft = (frameInfo.getRotation(0) + rotateLeft) % 360;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            // transpose=1 turns 90 degrees clockwise and transpose=2 90 degrees counter-clockwise,
            // so 180 is two clockwise turns. Any other value, 0 or a negative angle for example,
            // adds no rotation.
            switch (rotateLeft) {
                case 90:
                    rotateLeftStr = "transpose=1,";
                    break;
                case 180:
                    rotateLeftStr = "transpose=1,transpose=1,";
                    break;
                case 270:
                    rotateLeftStr = "transpose=2,";
                    break;
                default:
                    rotateLeftStr = "";
                    break;
            }
            // A GIF gets -ignore_loop 0, which makes ffmpeg's GIF reader follow the file's own
            // loop setting; the test matches ".gif" anywhere after the second character of the
            // path. Other stills loop only when onlyImage is set.
            if (frameInfo.getUrl(0).indexOf(".gif") > 1) {
                videoConv.add("-ignore_loop");
                videoConv.add("0");
            } else if (onlyImage) {
                videoConv.add("-loop");
                videoConv.add("1");
            }
            // -itsoffset shifts this input's timestamps by its delay in seconds: 5000 ms becomes
            // 5.0.
            if (delay[0] > 0) {
                videoConv.add("-itsoffset");
                videoConv.add("" + (float) delay[0] / 1000);
            }
            // A non-empty extension is passed as the decoder to force for this input's video
            // stream.
            if (!frameInfo.getExtensions(0).equals("")) {
                videoConv.add("-c:v");
                videoConv.add(frameInfo.getExtensions(0));
            }

            videoConv.add("-i");
            videoConv.add(frameInfo.getUrl(0));
            // Counts the inputs added so far; delayedOverlays later uses it as the first free
            // input index.
            ffmpegLeptet++;
        }

        // Input 1 repeats the steps of input 0 with its own variables, and the blocks for inputs 2
        // to 6 do the same, so a change to one block generally belongs in all seven.
        if (outerVideos > 1) {
            if ((frameInfo.getDuration(1) != 0)) {
                if (frameInfo.videoHasAudio(1)) {
                    audKonz += "[1:a]volume=" + frameInfo.getVideoAudioVolume(1) + "[a1];";
                    audKonz2 += "[a1]";
                    osszIn += 1;
                }
            }
            heightCenter = frameInfo.getFrameScaleHeight(1);
            widthCenter = frameInfo.getFrameScaleWidth(1);
            cropxCenter = frameInfo.getCropX(1);
            cropyCenter = frameInfo.getCropY(1);
            crophCenter = frameInfo.getCropH(1);
            cropwCenter = frameInfo.getCropW(1);
            posCenter = frameInfo.getXpos(1);
            posKozep2 = frameInfo.getYpos(1);
            if ((frameInfo.getDuration(1) != 0)) {
                rotateCenter = (getOrienation(frameInfo.getUrl(1)) + frameInfo.getRotation(1)) % 360;
            } else {

                try {
                    ExifInterface exif = new ExifInterface(frameInfo.getUrl(1));
                    String rotationStr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    int pictureRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Log.w("Imageorientation", "" + rotationStr);
                    switch (pictureRotation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateCenter = 90;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateCenter = 180;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateCenter = 270;
                            break;
                    }
                    rotateCenter = (frameInfo.getRotation(1) + rotateCenter) % 360;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            switch (rotateCenter) {
                case 90:
                    rotateCenterStr = "transpose=1,";
                    break;
                case 180:
                    rotateCenterStr = "transpose=1,transpose=1,";
                    break;
                case 270:
                    rotateCenterStr = "transpose=2,";
                    break;
                default:
                    rotateCenterStr = "";
                    break;
            }
            if (frameInfo.getUrl(1).indexOf(".gif") > 1) {
                videoConv.add("-ignore_loop");
                videoConv.add("0");
            } else if (onlyImage) {
                videoConv.add("-loop");
                videoConv.add("1");
            }
            if (delay[1] > 0) {
                videoConv.add("-itsoffset");
                videoConv.add("" + (float) delay[1] / 1000);
            }
            if (!frameInfo.getExtensions(1).equals("")) {
                videoConv.add("-c:v");
                videoConv.add(frameInfo.getExtensions(1));
            }

            videoConv.add("-i");
            videoConv.add(frameInfo.getUrl(1));
            ffmpegLeptet++;
        }

        // Input 2: same steps as input 0, writing the Right set of variables.
        if (outerVideos > 2) {
            if ((frameInfo.getDuration(2) != 0)) {
                if (frameInfo.videoHasAudio(2)) {
                    audKonz += "[2:a]volume=" + frameInfo.getVideoAudioVolume(2) + "[a2];";
                    audKonz2 += "[a2]";
                    osszIn += 1;
                }
            }
            heightRight = frameInfo.getFrameScaleHeight(2);
            widthRight = frameInfo.getFrameScaleWidth(2);
            cropxRight = frameInfo.getCropX(2);
            cropyRight = frameInfo.getCropY(2);
            crophRight = frameInfo.getCropH(2);
            cropwRight = frameInfo.getCropW(2);
            posJobb = frameInfo.getXpos(2);
            posJobb2 = frameInfo.getYpos(2);
            if ((frameInfo.getDuration(2) != 0)) {
                rotateRight = (getOrienation(frameInfo.getUrl(2)) + frameInfo.getRotation(2)) % 360;
            } else {

                try {
                    ExifInterface exif = new ExifInterface(frameInfo.getUrl(2));
                    String rotationStr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    int pictureRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Log.w("Imageorientation", "" + rotationStr);
                    switch (pictureRotation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateRight = 90;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateRight = 180;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateRight = 270;
                            break;
                    }
                    rotateRight = (frameInfo.getRotation(2) + rotateRight) % 360;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            switch (rotateRight) {
                case 90:
                    rotateRightStr = "transpose=1,";
                    break;
                case 180:
                    rotateRightStr = "transpose=1,transpose=1,";
                    break;
                case 270:
                    rotateRightStr = "transpose=2,";
                    break;
                default:
                    rotateRightStr = "";
                    break;
            }
            if (frameInfo.getUrl(2).indexOf(".gif") > 1) {
                videoConv.add("-ignore_loop");
                videoConv.add("0");
            } else if (onlyImage) {
                videoConv.add("-loop");
                videoConv.add("1");
            }
            if (delay[2] > 0) {
                videoConv.add("-itsoffset");
                videoConv.add("" + (float) delay[2] / 1000);
            }
            if (!frameInfo.getExtensions(2).equals("")) {
                videoConv.add("-c:v");
                videoConv.add(frameInfo.getExtensions(2));
            }

            videoConv.add("-i");
            videoConv.add(frameInfo.getUrl(2));
            ffmpegLeptet++;
        }
        if (outerVideos > 3) {
            if ((frameInfo.getDuration(3) != 0)) {
                if (frameInfo.videoHasAudio(3)) {
                    audKonz += "[3:a]volume=" + frameInfo.getVideoAudioVolume(3) + "[a3];";
                    audKonz2 += "[a3]";
                    osszIn += 1;
                }
            }
            heightLeft2 = frameInfo.getFrameScaleHeight(3);
            widthLeft2 = frameInfo.getFrameScaleWidth(3);
            cropxLeft2 = frameInfo.getCropX(3);
            cropyLeft2 = frameInfo.getCropY(3);
            crophLeft2 = frameInfo.getCropH(3);
            cropwLeft2 = frameInfo.getCropW(3);
            posBal2 = frameInfo.getXpos(3);
            posBal22 = frameInfo.getYpos(3);
            if ((frameInfo.getDuration(3) != 0)) {
                rotateLeft2 = (getOrienation(frameInfo.getUrl(3)) + frameInfo.getRotation(3)) % 360;
            } else {

                try {
                    ExifInterface exif = new ExifInterface(frameInfo.getUrl(3));
                    String rotationStr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    int pictureRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Log.w("Imageorientation", "" + rotationStr);
                    switch (pictureRotation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateLeft2 = 90;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateLeft2 = 180;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateLeft2 = 270;
                            break;
                    }
                    rotateLeft2 = (frameInfo.getRotation(3) + rotateLeft2) % 360;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            switch (rotateLeft2) {
                case 90:
                    rotateLeft2Str = "transpose=1,";
                    break;
                case 180:
                    rotateLeft2Str = "transpose=1,transpose=1,";
                    break;
                case 270:
                    rotateLeft2Str = "transpose=2,";
                    break;
                default:
                    rotateLeft2Str = "";
                    break;
            }

            if (frameInfo.getUrl(3).indexOf(".gif") > 1) {
                videoConv.add("-ignore_loop");
                videoConv.add("0");
            } else if (onlyImage) {
                videoConv.add("-loop");
                videoConv.add("1");
            }
            if (delay[3] > 0) {
                videoConv.add("-itsoffset");
                videoConv.add("" + (float) delay[3] / 1000);
            }
            if (!frameInfo.getExtensions(3).equals("")) {
                videoConv.add("-c:v");
                videoConv.add(frameInfo.getExtensions(3));
            }

            videoConv.add("-i");
            videoConv.add(frameInfo.getUrl(3));
            ffmpegLeptet++;
        }
        if (outerVideos > 4) {
            if ((frameInfo.getDuration(4) != 0)) {
                if (frameInfo.videoHasAudio(4)) {
                    audKonz += "[4:a]volume=" + frameInfo.getVideoAudioVolume(4) + "[a4];";
                    audKonz2 += "[a4]";
                    osszIn += 1;
                }
            }

            heightCenter2 = frameInfo.getFrameScaleHeight(4);
            widthCenter2 = frameInfo.getFrameScaleWidth(4);
            cropxCenter2 = frameInfo.getCropX(4);
            cropyCenter2 = frameInfo.getCropY(4);
            crophCenter2 = frameInfo.getCropH(4);
            cropwCenter2 = frameInfo.getCropW(4);
            posKozep3 = frameInfo.getXpos(4);
            posKozep23 = frameInfo.getYpos(4);
            if ((frameInfo.getDuration(4) != 0)) {
                rotateCenter2 = (getOrienation(frameInfo.getUrl(4)) + frameInfo.getRotation(4)) % 360;

            } else {

                try {
                    ExifInterface exif = new ExifInterface(frameInfo.getUrl(4));
                    String rotationStr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    int pictureRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Log.w("Imageorientation", "" + rotationStr);
                    switch (pictureRotation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateCenter2 = 90;

                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateCenter2 = 180;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateCenter2 = 270;
                            break;
                    }
                    rotateCenter2 = (frameInfo.getRotation(4) + rotateCenter2) % 360;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            switch (rotateCenter2) {
                case 90:
                    rotateCenter2Str = "transpose=1,";
                    break;
                case 180:
                    rotateCenter2Str = "transpose=1,transpose=1,";
                    break;
                case 270:
                    rotateCenter2Str = "transpose=2,";
                    break;
                default:
                    rotateCenter2Str = "";
                    break;
            }

            if (frameInfo.getUrl(4).indexOf(".gif") > 1) {
                videoConv.add("-ignore_loop");
                videoConv.add("0");
            } else if (onlyImage) {
                videoConv.add("-loop");
                videoConv.add("1");
            }
            if (delay[4] > 0) {
                videoConv.add("-itsoffset");
                videoConv.add("" + (float) delay[4] / 1000);
            }
            if (!frameInfo.getExtensions(4).equals("")) {
                videoConv.add("-c:v");
                videoConv.add(frameInfo.getExtensions(4));
            }

            videoConv.add("-i");
            videoConv.add(frameInfo.getUrl(4));
            ffmpegLeptet++;
        }
        if (outerVideos > 5) {
            if ((frameInfo.getDuration(5) != 0)) {
                if (frameInfo.videoHasAudio(5)) {
                    audKonz += "[5:a]volume=" + frameInfo.getVideoAudioVolume(5) + "[a5];";
                    audKonz2 += "[a5]";
                    osszIn += 1;
                }
            }
            heightRight2 = frameInfo.getFrameScaleHeight(5);
            widthRight2 = frameInfo.getFrameScaleWidth(5);
            cropxRight2 = frameInfo.getCropX(5);
            cropyRight2 = frameInfo.getCropY(5);
            crophRight2 = frameInfo.getCropH(5);
            cropwRight2 = frameInfo.getCropW(5);
            posJobb3 = frameInfo.getXpos(5);
            posJobb23 = frameInfo.getYpos(5);
            if ((frameInfo.getDuration(5) != 0)) {
                rotateRight2 = (getOrienation(frameInfo.getUrl(5)) + frameInfo.getRotation(5)) % 360;
            } else {
                try {
                    ExifInterface exif = new ExifInterface(frameInfo.getUrl(5));
                    String rotationStr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    int pictureRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Log.w("Imageorientation", "" + rotationStr);
                    switch (pictureRotation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateRight2 = 90;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateRight2 = 180;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateRight2 = 270;
                            break;
                    }
                    rotateRight2 = (frameInfo.getRotation(5) + rotateRight2) % 360;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            switch (rotateRight2) {
                case 90:
                    rotateRight2Str = "transpose=1,";
                    break;
                case 180:
                    rotateRight2Str = "transpose=1,transpose=1,";
                    break;
                case 270:
                    rotateRight2Str = "transpose=2,";
                    break;
                default:
                    rotateRight2Str = "";
                    break;
            }
            if (frameInfo.getUrl(5).indexOf(".gif") > 1) {
                videoConv.add("-ignore_loop");
                videoConv.add("0");
            } else if (onlyImage) {
                videoConv.add("-loop");
                videoConv.add("1");
            }
            if (delay[5] > 0) {
                videoConv.add("-itsoffset");
                videoConv.add("" + (float) delay[5] / 1000);
            }
            if (!frameInfo.getExtensions(5).equals("")) {
                videoConv.add("-c:v");
                videoConv.add(frameInfo.getExtensions(5));
            }

            videoConv.add("-i");
            videoConv.add(frameInfo.getUrl(5));
            ffmpegLeptet++;
        }
        // Input 6, the seventh and last: delay has exactly seven slots, so no later index is
        // handled.
        if (outerVideos > 6) {
            if ((frameInfo.getDuration(6) != 0)) {
                if (frameInfo.videoHasAudio(6)) {
                    audKonz += "[6:a]volume=" + frameInfo.getVideoAudioVolume(6) + "[a6];";
                    audKonz2 += "[a6]";
                    osszIn += 1;
                }
            }

            heightLeft3 = frameInfo.getFrameScaleHeight(6);
            widthLeft3 = frameInfo.getFrameScaleWidth(6);
            cropxLeft3 = frameInfo.getCropX(6);
            cropyLeft3 = frameInfo.getCropY(6);
            crophLeft3 = frameInfo.getCropH(6);
            cropwLeft3 = frameInfo.getCropW(6);
            posBal4 = frameInfo.getXpos(6);
            posBal24 = frameInfo.getYpos(6);
            if ((frameInfo.getDuration(6) != 0)) {
                rotateLeft3 = (getOrienation(frameInfo.getUrl(6)) + frameInfo.getRotation(6)) % 360;

            } else {

                try {
                    ExifInterface exif = new ExifInterface(frameInfo.getUrl(6));
                    String rotationStr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    int pictureRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Log.w("Imageorientation", "" + rotationStr);
                    switch (pictureRotation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateLeft3 = 90;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateLeft3 = 180;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateLeft3 = 270;
                            break;
                    }
                    rotateLeft3 = (frameInfo.getRotation(6) + rotateLeft3) % 360;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            switch (rotateLeft3) {
                case 90:
                    rotateLeft3Str = "transpose=1,";
                    break;
                case 180:
                    rotateLeft3Str = "transpose=1,transpose=1,";
                    break;
                case 270:
                    rotateLeft3Str = "transpose=2,";
                    break;
                default:
                    rotateLeft3Str = "";
                    break;
            }
            if (frameInfo.getUrl(6).indexOf(".gif") > 1) {
                videoConv.add("-ignore_loop");
                videoConv.add("0");
            } else if (onlyImage) {
                videoConv.add("-loop");
                videoConv.add("1");
            }
            if (delay[6] > 0) {
                videoConv.add("-itsoffset");
                videoConv.add("" + (float) delay[6] / 1000);
            }
            if (!frameInfo.getExtensions(6).equals("")) {
                videoConv.add("-c:v");
                videoConv.add(frameInfo.getExtensions(6));
            }

            videoConv.add("-i");
            videoConv.add(frameInfo.getUrl(6));
            ffmpegLeptet++;
        }
        String col = "";
        String filterComplexTxt = "";
        String overlay = "";

        // One case per input count. Each adds the separate audio track, if any, as the input right
        // after the cells, so its index equals outerVideos, for example [3:a] with three cells. A
        // count of 0 or above 7 adds no filter graph at all.
        switch (outerVideos) {
            case 1:
                if (!hang.equals("")) {

                    // -ss and -t placed before -i apply only to the audio input: it starts at
                    // audioStartTime and lasts end minus start, both passed as given, and ffmpeg
                    // reads such bare numbers as seconds. They are added only when both times are
                    // set.
                    if (audioStartTime != -1 && audioEndTime != -1) {
                        videoConv.add("-ss");
                        videoConv.add("" + audioStartTime);
                        videoConv.add("-t");
                        videoConv.add("" + (audioEndTime - audioStartTime));
                    }
                    videoConv.add("-i");
                    videoConv.add(hang);

                    audKonz += "[1:a]volume=" + audioVolume + "[a1];";
                    audKonz2 += "[a1]";
                    osszIn += 1;
                }
                // Mixes every labelled audio stream into [audio]: with audio in cell 0 and the
                // track as input 2 this gives "[a0][a2]amix=inputs=2[audio]".
                if (osszIn > 0)
                    audKonz2 += "amix=inputs=" + osszIn + "[audio]";

                // A solid canvas in the border color at the frame's pixel size, for example
                // "color=color=0xFFFFFF:size=1000x1000"; select=gte(n\,3) keeps its frames from
                // frame number 3 onward.
                col = "color=color=" + frameInfo.getBorderColor() + ":size=" + frameInfo.getScaleWidth() + "x" + frameInfo.getScaleHeight() + ",select=gte(n\\,3)";

                filterComplexTxt += col;

                // Each cell's chain is the optional transpose, then a scale to the cell's scale
                // size, then a crop of width:height:x:y.
                overlay += rotateLeftStr + "scale=" + widthLeft + ":" + heightLeft + ",crop=" + cropwLeft + ":" + crophLeft + ":" + cropxLeft + ":" + cropyLeft;


                // With one input the canvas is labelled [bg] directly; sequential playback needs
                // at least two order entries, so this case never uses delayedOverlays.
                filterComplexTxt += "[bg];";
                filterComplexTxt += "[0:v]" + overlay + "[first];";
                filterComplexTxt += "[bg][first]overlay=" + posLeft + ":" + posTop;

                // The last overlay is labelled [video] only when audio exists, because -map
                // [video] and -map [audio] are added then; without audio ffmpeg uses the graph's
                // single unlabelled output.
                if (osszIn > 0)
                    filterComplexTxt += "[video];" + audKonz + audKonz2;

                videoConv.add("-filter_complex");
                videoConv.add(filterComplexTxt);
                break;
            case 2:
                if (!hang.equals("")) {

                    if (audioStartTime != -1 && audioEndTime != -1) {
                        videoConv.add("-ss");
                        videoConv.add("" + audioStartTime);
                        videoConv.add("-t");
                        videoConv.add("" + (audioEndTime - audioStartTime));
                    }
                    videoConv.add("-i");
                    videoConv.add(hang);

                    audKonz += "[2:a]volume=" + audioVolume + "[a2];";
                    audKonz2 += "[a2]";
                    osszIn += 1;
                    // The audio track takes the next input index, so delayedOverlays numbers its
                    // extra inputs after it.
                    ffmpegLeptet++;
                }
                if (osszIn > 0)
                    audKonz2 += "amix=inputs=" + osszIn + "[audio]";

                col = "color=color=" + frameInfo.getBorderColor() + ":size=" + frameInfo.getScaleWidth() + "x" + frameInfo.getScaleHeight() + ",select=gte(n\\,3)";

                String overlayLeft = rotateLeftStr + "scale=" + widthLeft + ":" + heightLeft + ",crop=" + cropwLeft + ":" + crophLeft + ":" + cropxLeft + ":" + cropyLeft;

                String overlayCenter = rotateCenterStr + "scale=" + widthCenter + ":" + heightCenter + ",crop=" + cropwCenter + ":" + crophCenter + ":" + cropxCenter + ":" + cropyCenter;


                filterComplexTxt = col;
                // In sequential mode the canvas is labelled [bg0] and the stills of delayed cells
                // are drawn onto it before the chain below; otherwise the canvas becomes [bg]
                // directly.
                if (render_in_order)
                    filterComplexTxt += delayedOverlays(videoConv, frameInfo, delay, ffmpegLeptet,
                            new String[]{overlayLeft, overlayCenter},
                            new int[]{posLeft, posCenter},
                            new int[]{posTop, posKozep2});
                else
                    filterComplexTxt += "[bg];";


                // Overlays are applied in input order, later cells on top of earlier ones, each
                // step labelled [bg1], [bg2] and so on for the next.
                filterComplexTxt += "[0:v]" + overlayLeft + "[first];";
                filterComplexTxt += "[1:v]" + overlayCenter + "[second];";
                filterComplexTxt += "[bg][first]overlay=" + posLeft + ":" + posTop + "[bg1];";
                filterComplexTxt += "[bg1][second]overlay=" + posCenter + ":" + posKozep2 + "";


                if (osszIn > 0)
                    filterComplexTxt += "[video];" + audKonz + audKonz2;

                videoConv.add("-filter_complex");
                videoConv.add(filterComplexTxt);
                break;
            // Three inputs: same structure as case 2 with a third chain, and the audio track, if
            // any, is input 3.
            case 3:
                if (!hang.equals(""))

                {
                    if (audioStartTime != -1 && audioEndTime != -1) {
                        videoConv.add("-ss");
                        videoConv.add("" + audioStartTime);
                        videoConv.add("-t");
                        videoConv.add("" + (audioEndTime - audioStartTime));
                    }
                    videoConv.add("-i");
                    videoConv.add(hang);
                    audKonz += "[3:a]volume=" + audioVolume + "[a3];";
                    audKonz2 += "[a3]";
                    osszIn += 1;
                    ffmpegLeptet++;
                }
                if (osszIn > 0)
                    audKonz2 += "amix=inputs=" + osszIn + "[audio]";

                col = "color=color=" + frameInfo.getBorderColor() + ":size=" + frameInfo.getScaleWidth() + "x" + frameInfo.getScaleHeight() + ",select=gte(n\\,3)";

                String overlayLeft3 = rotateLeftStr + "scale=" + widthLeft + ":" + heightLeft + ",crop=" + cropwLeft + ":" + crophLeft + ":" + cropxLeft + ":" + cropyLeft;

                String overlayCenter3 = rotateCenterStr + "scale=" + widthCenter + ":" + heightCenter + ",crop=" + cropwCenter + ":" + crophCenter + ":" + cropxCenter + ":" + cropyCenter;

                String overlayRight3 = rotateRightStr + "scale=" + widthRight + ":" + heightRight + ",crop=" + cropwRight + ":" + crophRight + ":" + cropxRight + ":" + cropyRight;

                filterComplexTxt = col;
                if (render_in_order)
                    filterComplexTxt += delayedOverlays(videoConv, frameInfo, delay, ffmpegLeptet,
                            new String[]{overlayLeft3, overlayCenter3, overlayRight3},
                            new int[]{posLeft, posCenter, posJobb},
                            new int[]{posTop, posKozep2, posJobb2});
                else
                    filterComplexTxt += "[bg];";
                filterComplexTxt += "[0:v]" + overlayLeft3 + "[first];";
                filterComplexTxt += "[1:v]" + overlayCenter3 + "[second];";
                filterComplexTxt += "[2:v]" + overlayRight3 + "[third];";
                filterComplexTxt += "[bg][first]overlay=" + posLeft + ":" + posTop + "[bg1];";
                filterComplexTxt += "[bg1][second]overlay=" + posCenter + ":" + posKozep2 + "[bg2];";
                filterComplexTxt += "[bg2][third]overlay=" + posJobb + ":" + posJobb2 + "";

                if (osszIn > 0)
                    filterComplexTxt += "[video];" + audKonz + audKonz2;

                videoConv.add("-filter_complex");
                videoConv.add(filterComplexTxt);
                break;

            // Four inputs: the fourth chain uses the Left2 set of values, and the audio track, if
            // any, is input 4.
            case 4:
                if (!hang.equals("")) {
                    if (audioStartTime != -1 && audioEndTime != -1) {
                        videoConv.add("-ss");
                        videoConv.add("" + audioStartTime);
                        videoConv.add("-t");
                        videoConv.add("" + (audioEndTime - audioStartTime));
                    }
                    videoConv.add("-i");
                    videoConv.add(hang);
                    audKonz += "[4:a]volume=" + audioVolume + "[a4];";
                    audKonz2 += "[a4]";
                    osszIn += 1;
                    ffmpegLeptet++;
                }
                if (osszIn > 0)
                    audKonz2 += "amix=inputs=" + osszIn + "[audio]";

                col = "color=color=" + frameInfo.getBorderColor() + ":size=" + frameInfo.getScaleWidth() + "x" + frameInfo.getScaleHeight() + ",select=gte(n\\,3)";

                String overlayLeft4 = rotateLeftStr + "scale=" + widthLeft + ":" + heightLeft + ",crop=" + cropwLeft + ":" + crophLeft + ":" + cropxLeft + ":" + cropyLeft;


                String overlayCenter4 = rotateCenterStr + "scale=" + widthCenter + ":" + heightCenter + ",crop=" + cropwCenter + ":" + crophCenter + ":" + cropxCenter + ":" + cropyCenter;

                String overlayRight4 = rotateRightStr + "scale=" + widthRight + ":" + heightRight + ",crop=" + cropwRight + ":" + crophRight + ":" + cropxRight + ":" + cropyRight;

                String overlayLeft24 = rotateLeft2Str + "scale=" + widthLeft2 + ":" + heightLeft2 + ",crop=" + cropwLeft2 + ":" + crophLeft2 + ":" + cropxLeft2 + ":" + cropyLeft2;

                filterComplexTxt = col;
                if (render_in_order)
                    filterComplexTxt += delayedOverlays(videoConv, frameInfo, delay, ffmpegLeptet,
                            new String[]{overlayLeft4, overlayCenter4, overlayRight4, overlayLeft24},
                            new int[]{posLeft, posCenter, posJobb, posBal2},
                            new int[]{posTop, posKozep2, posJobb2, posBal22});
                else
                    filterComplexTxt += "[bg];";

                filterComplexTxt += "[0:v]" + overlayLeft4 + "[first];";
                filterComplexTxt += "[1:v]" + overlayCenter4 + "[second];";
                filterComplexTxt += "[2:v]" + overlayRight4 + "[third];";
                filterComplexTxt += "[3:v]" + overlayLeft24 + "[fourth];";
                filterComplexTxt += "[bg][first]overlay=" + posLeft + ":" + posTop + "[bg1];";
                filterComplexTxt += "[bg1][second]overlay=" + posCenter + ":" + posKozep2 + "[bg2];";
                filterComplexTxt += "[bg2][third]overlay=" + posJobb + ":" + posJobb2 + "[bg3];";
                filterComplexTxt += "[bg3][fourth]overlay=" + posBal2 + ":" + posBal22 + "";

                if (osszIn > 0)
                    filterComplexTxt += "[video];" + audKonz + audKonz2;


                videoConv.add("-filter_complex");
                videoConv.add(filterComplexTxt);


                break;
            // Five inputs, same structure; the audio track, if any, is input 5.
            case 5:
                if (!hang.equals(""))

                {
                    if (audioStartTime != -1 && audioEndTime != -1) {
                        videoConv.add("-ss");
                        videoConv.add("" + audioStartTime);
                        videoConv.add("-t");
                        videoConv.add("" + (audioEndTime - audioStartTime));
                    }
                    videoConv.add("-i");
                    videoConv.add(hang);
                    audKonz += "[5:a]volume=" + audioVolume + "[a5];";
                    audKonz2 += "[a5]";
                    osszIn += 1;
                    ffmpegLeptet++;
                }
                if (osszIn > 0)
                    audKonz2 += "amix=inputs=" + osszIn + "[audio]";

                col = "color=color=" + frameInfo.getBorderColor() + ":size=" + frameInfo.getScaleWidth() + "x" + frameInfo.getScaleHeight() + ",select=gte(n\\,3)";

                String overlayLeft5 = rotateLeftStr + "scale=" + widthLeft + ":" + heightLeft + ",crop=" + cropwLeft + ":" + crophLeft + ":" + cropxLeft + ":" + cropyLeft;
                String overlayCenter5 = rotateCenterStr + "scale=" + widthCenter + ":" + heightCenter + ",crop=" + cropwCenter + ":" + crophCenter + ":" + cropxCenter + ":" + cropyCenter;

                String overlayRight5 = rotateRightStr + "scale=" + widthRight + ":" + heightRight + ",crop=" + cropwRight + ":" + crophRight + ":" + cropxRight + ":" + cropyRight;

                String overlayLeft25 = rotateLeft2Str + "scale=" + widthLeft2 + ":" + heightLeft2 + ",crop=" + cropwLeft2 + ":" + crophLeft2 + ":" + cropxLeft2 + ":" + cropyLeft2;

                String overlayCenter25 = rotateCenter2Str + "scale=" + widthCenter2 + ":" + heightCenter2 + ",crop=" + cropwCenter2 + ":" + crophCenter2 + ":" + cropxCenter2 + ":" + cropyCenter2;
                filterComplexTxt = col;
                if (render_in_order)
                    filterComplexTxt += delayedOverlays(videoConv, frameInfo, delay, ffmpegLeptet,
                            new String[]{overlayLeft5, overlayCenter5, overlayRight5, overlayLeft25, overlayCenter25},
                            new int[]{posLeft, posCenter, posJobb, posBal2, posKozep3},
                            new int[]{posTop, posKozep2, posJobb2, posBal22, posKozep23});
                else
                    filterComplexTxt += "[bg];";
                filterComplexTxt += "[0:v]" + overlayLeft5 + "[first];";
                filterComplexTxt += "[1:v]" + overlayCenter5 + "[second];";
                filterComplexTxt += "[2:v]" + overlayRight5 + "[third];";
                filterComplexTxt += "[3:v]" + overlayLeft25 + "[fourth];";
                filterComplexTxt += "[4:v]" + overlayCenter25 + "[fifth];";

                filterComplexTxt += "[bg][first]overlay=" + posLeft + ":" + posTop + "[bg1];";
                filterComplexTxt += "[bg1][second]overlay=" + posCenter + ":" + posKozep2 + "[bg2];";
                filterComplexTxt += "[bg2][third]overlay=" + posJobb + ":" + posJobb2 + "[bg3];";
                filterComplexTxt += "[bg3][fourth]overlay=" + posBal2 + ":" + posBal22 + "[bg4];";
                filterComplexTxt += "[bg4][fifth]overlay=" + posKozep3 + ":" + posKozep23 + "";


                if (osszIn > 0)
                    filterComplexTxt += "[video];" + audKonz + audKonz2;


                videoConv.add("-filter_complex");
                videoConv.add(filterComplexTxt);
                break;
            // Six inputs, same structure; the audio track, if any, is input 6.
            case 6:
                if (!hang.equals(""))

                {
                    if (audioStartTime != -1 && audioEndTime != -1) {
                        videoConv.add("-ss");
                        videoConv.add("" + audioStartTime);
                        videoConv.add("-t");
                        videoConv.add("" + (audioEndTime - audioStartTime));
                    }
                    videoConv.add("-i");
                    videoConv.add(hang);

                    audKonz += "[6:a]volume=" + audioVolume + "[a6];";
                    audKonz2 += "[a6]";
                    osszIn += 1;
                    ffmpegLeptet++;
                }
                if (osszIn > 0)
                    audKonz2 += "amix=inputs=" + osszIn + "[audio]";

                col = "color=color=" + frameInfo.getBorderColor() + ":size=" + frameInfo.getScaleWidth() + "x" + frameInfo.getScaleHeight() + ",select=gte(n\\,3)";

                String overlayLeft6 = rotateLeftStr + "scale=" + widthLeft + ":" + heightLeft + ",crop=" + cropwLeft + ":" + crophLeft + ":" + cropxLeft + ":" + cropyLeft;

                String overlayCenter6 = rotateCenterStr + "scale=" + widthCenter + ":" + heightCenter + ",crop=" + cropwCenter + ":" + crophCenter + ":" + cropxCenter + ":" + cropyCenter;

                String overlayRight6 = rotateRightStr + "scale=" + widthRight + ":" + heightRight + ",crop=" + cropwRight + ":" + crophRight + ":" + cropxRight + ":" + cropyRight;

                String overlayLeft26 = rotateLeft2Str + "scale=" + widthLeft2 + ":" + heightLeft2 + ",crop=" + cropwLeft2 + ":" + crophLeft2 + ":" + cropxLeft2 + ":" + cropyLeft2;

                String overlayCenter26 = rotateCenter2Str + "scale=" + widthCenter2 + ":" + heightCenter2 + ",crop=" + cropwCenter2 + ":" + crophCenter2 + ":" + cropxCenter2 + ":" + cropyCenter2;

                String overlayRight26 = rotateRight2Str + "scale=" + widthRight2 + ":" + heightRight2 + ",crop=" + cropwRight2 + ":" + crophRight2 + ":" + cropxRight2 + ":" + cropyRight2;
                filterComplexTxt = col;
                if (render_in_order)
                    filterComplexTxt += delayedOverlays(videoConv, frameInfo, delay, ffmpegLeptet,
                            new String[]{overlayLeft6, overlayCenter6, overlayRight6, overlayLeft26, overlayCenter26, overlayRight26},
                            new int[]{posLeft, posCenter, posJobb, posBal2, posKozep3, posJobb3},
                            new int[]{posTop, posKozep2, posJobb2, posBal22, posKozep23, posJobb23});
                else
                    filterComplexTxt += "[bg];";

                filterComplexTxt += "[0:v]" + overlayLeft6 + "[first];";
                filterComplexTxt += "[1:v]" + overlayCenter6 + "[second];";
                filterComplexTxt += "[2:v]" + overlayRight6 + "[third];";
                filterComplexTxt += "[3:v]" + overlayLeft26 + "[fourth];";
                filterComplexTxt += "[4:v]" + overlayCenter26 + "[fifth];";
                filterComplexTxt += "[5:v]" + overlayRight26 + "[sixth];";
                filterComplexTxt += "[bg][first]overlay=" + posLeft + ":" + posTop + "[bg1];";
                filterComplexTxt += "[bg1][second]overlay=" + posCenter + ":" + posKozep2 + "[bg2];";
                filterComplexTxt += "[bg2][third]overlay=" + posJobb + ":" + posJobb2 + "[bg3];";
                filterComplexTxt += "[bg3][fourth]overlay=" + posBal2 + ":" + posBal22 + "[bg4];";
                filterComplexTxt += "[bg4][fifth]overlay=" + posKozep3 + ":" + posKozep23 + "[bg5];";
                filterComplexTxt += "[bg5][sixth]overlay=" + posJobb3 + ":" + posJobb23 + "";


                if (osszIn > 0)
                    filterComplexTxt += "[video];" + audKonz + audKonz2;
                Log.i("FFMPGA COMmAND7", filterComplexTxt);

                videoConv.add("-filter_complex");
                videoConv.add(filterComplexTxt);
                break;

            // Seven inputs, the most this method builds; the audio track, if any, is input 7.
            case 7:
                if (!hang.equals(""))

                {
                    if (audioStartTime != -1 && audioEndTime != -1) {
                        videoConv.add("-ss");
                        videoConv.add("" + audioStartTime);
                        videoConv.add("-t");
                        videoConv.add("" + (audioEndTime - audioStartTime));
                    }
                    videoConv.add("-i");
                    videoConv.add(hang);

                    audKonz += "[7:a]volume=" + audioVolume + "[a7];";
                    audKonz2 += "[a7]";
                    osszIn += 1;
                    ffmpegLeptet++;
                }
                if (osszIn > 0)
                    audKonz2 += "amix=inputs=" + osszIn + "[audio]";

                col = "color=color=" + frameInfo.getBorderColor() + ":size=" + frameInfo.getScaleWidth() + "x" + frameInfo.getScaleHeight() + ",select=gte(n\\,3)";

                String overlayLeft7 = rotateLeftStr + "scale=" + widthLeft + ":" + heightLeft + ",crop=" + cropwLeft + ":" + crophLeft + ":" + cropxLeft + ":" + cropyLeft;


                String overlayCenter7 = rotateCenterStr + "scale=" + widthCenter + ":" + heightCenter + ",crop=" + cropwCenter + ":" + crophCenter + ":" + cropxCenter + ":" + cropyCenter;


                String overlayRight7 = rotateRightStr + "scale=" + widthRight + ":" + heightRight + ",crop=" + cropwRight + ":" + crophRight + ":" + cropxRight + ":" + cropyRight;


                String overlayLeft27 = rotateLeft2Str + "scale=" + widthLeft2 + ":" + heightLeft2 + ",crop=" + cropwLeft2 + ":" + crophLeft2 + ":" + cropxLeft2 + ":" + cropyLeft2;


                String overlayCenter27 = rotateCenter2Str + "scale=" + widthCenter2 + ":" + heightCenter2 + ",crop=" + cropwCenter2 + ":" + crophCenter2 + ":" + cropxCenter2 + ":" + cropyCenter2;


                String overlayRight27 = rotateRight2Str + "scale=" + widthRight2 + ":" + heightRight2 + ",crop=" + cropwRight2 + ":" + crophRight2 + ":" + cropxRight2 + ":" + cropyRight2;

                String overlayLeft37 = rotateLeft3Str + "scale=" + widthLeft3 + ":" + heightLeft3 + ",crop=" + cropwLeft3 + ":" + crophLeft3 + ":" + cropxLeft3 + ":" + cropyLeft3;

                filterComplexTxt = col;
                if (render_in_order)
                    filterComplexTxt += delayedOverlays(videoConv, frameInfo, delay, ffmpegLeptet,
                            new String[]{overlayLeft7, overlayCenter7, overlayRight7, overlayLeft27, overlayCenter27, overlayRight27, overlayLeft37},
                            new int[]{posLeft, posCenter, posJobb, posBal2, posKozep3, posJobb3, posBal4},
                            new int[]{posTop, posKozep2, posJobb2, posBal22, posKozep23, posJobb23, posBal24});
                else
                    filterComplexTxt += "[bg];";

                filterComplexTxt += "[0:v]" + overlayLeft7 + "[first];";
                filterComplexTxt += "[1:v]" + overlayCenter7 + "[second];";
                filterComplexTxt += "[2:v]" + overlayRight7 + "[third];";
                filterComplexTxt += "[3:v]" + overlayLeft27 + "[fourth];";
                filterComplexTxt += "[4:v]" + overlayCenter27 + "[fifth];";
                filterComplexTxt += "[5:v]" + overlayRight27 + "[sixth];";
                filterComplexTxt += "[6:v]" + overlayLeft37 + "[seventh];";

                filterComplexTxt += "[bg][first]overlay=" + posLeft + ":" + posTop + "[bg1];";
                filterComplexTxt += "[bg1][second]overlay=" + posCenter + ":" + posKozep2 + "[bg2];";
                filterComplexTxt += "[bg2][third]overlay=" + posJobb + ":" + posJobb2 + "[bg3];";
                filterComplexTxt += "[bg3][fourth]overlay=" + posBal2 + ":" + posBal22 + "[bg4];";
                filterComplexTxt += "[bg4][fifth]overlay=" + posKozep3 + ":" + posKozep23 + "[bg5];";
                filterComplexTxt += "[bg5][sixth]overlay=" + posJobb3 + ":" + posJobb23 + "[bg6];";
                filterComplexTxt += "[bg6][seventh]overlay=" + posBal4 + ":" + posBal24 + "";

                if (osszIn > 0)

                    filterComplexTxt += "[video];" + audKonz + audKonz2;
                Log.i("FFMPGA COMmAND7", filterComplexTxt);


                videoConv.add("-filter_complex");
                videoConv.add(filterComplexTxt);

                break;

            // Any other count adds no filter graph, so ffmpeg gets only the inputs and the output
            // options below.
            default:

                break;
        }

        videoConv.add("-async");
        videoConv.add("1");
        // With audio, both graph outputs are mapped and the audio is encoded as 44.1 kHz stereo
        // AAC at 192 kbit/s; -strict experimental allows ffmpeg's AAC encoder in builds that still
        // mark it experimental.
        if (osszIn > 0) {
            videoConv.add("-map");
            videoConv.add("[video]");
            videoConv.add("-map");
            videoConv.add("[audio]");
            videoConv.add("-acodec");
            videoConv.add("aac");
            videoConv.add("-strict");
            videoConv.add("experimental");
            videoConv.add("-ar");
            videoConv.add("44100");
            videoConv.add("-ac");
            videoConv.add("2");
            videoConv.add("-ab");
            videoConv.add("192k");
        }
        // H.264 main profile in yuv420p, which needs the even width and height kept in initView;
        // the aspect ratio is set from the frame's pixel size.
        videoConv.add("-vcodec");
        videoConv.add("libx264");
        videoConv.add("-profile:v");
        videoConv.add("main");
        videoConv.add("-pix_fmt");
        videoConv.add("yuv420p");
        videoConv.add("-aspect");
        videoConv.add(frameInfo.getScaleWidth() + ":" + frameInfo.getScaleHeight());
        // Output length in seconds: 12000 ms becomes 12.0.
        videoConv.add("-t");
        videoConv.add("" + fileDuration / 1000f);

        // -y overwrites an existing output file instead of asking on standard input.
        videoConv.add("-y");
        videoConv.add(frameInfo.getVideoPath());
        String[] s = videoConv.toArray(new String[videoConv.size()]);

        for (String se : s) {
            Log.d("Command", "" + se);
        }
        Log.d("Rotation1", "" + rotateLeft);
        Log.d("Rotation2", "" + rotateCenter);
        Log.d("Rotation3", "" + rotateRight);
        Log.d("Rotation4", "" + rotateLeft2);


        try {
            ProcessBuilder b = new ProcessBuilder(s);
            // ffmpeg writes its progress lines to standard error; merging that stream lets the
            // loop below read them.
            b.redirectErrorStream(true);
            Process process = b.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Set before reading starts, so quitRendering can send a quit command during the loop.
            writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            String line;
            Log.v("LOGTAG", "***Starting FFMPEG***");
            StringBuilder s2 = new StringBuilder();
            s2.append(s);
            while ((line = reader.readLine()) != null) {
                Log.w("LOGTAG", "***" + line + "***");
                s2.append(line);
                s2.append("\n");
                // A progress line containing "time=00:01:23.45" yields the 11 characters after
                // "time=", "00:01:23.45"; the last two fields give (60 * 1 + 23.45) * 1000 = 83450
                // ms, reported together with fileDuration.
                if (line.indexOf("time=") > 0) {
                    String strtime = line.substring(line.indexOf("time") + 5, line.indexOf("time") + 16);


                    String[] sa = strtime.split(":");


                    // A time field with fewer than three parts is not reported.
                    if (sa.length > 2) {
                        float millis = (60 * Float.parseFloat(sa[sa.length - 2]) + Float.parseFloat(sa[sa.length - 1])) * 1000;
                        onProgressUpdate.onUpdate((int) millis, fileDuration);
                        Log.w("time", "" + Math.round(millis));
                    }
                }

            }
            // The output has ended, so there is no running process left for quitRendering to write
            // to.
            writer = null;
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            process.destroy();
            // ffmpeg prints "frame=" while it encodes, so its absence from the whole log means no
            // frame was written; the callback then gets the log followed by the argument list.
            if (!s2.toString().contains("frame=")) {
                s2.append("Commands");
                s2.append("\n");
                s2.append(Arrays.toString(s));
                ffMpegError.onError(s2);
            }
            Log.v("LOGTAG", "***Ending FFMPEG***");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The output path is returned whether or not ffmpeg succeeded; failure is reported only
        // through ffMpegError.
        return frameInfo.getVideoPath();
    }

    // Adds an extra input for every delayed frame and shows its still frame until the delayed input starts
    private String delayedOverlays(ArrayList<String> videoConv, FrameInfo frameInfo, int[] delay, int inputIndex, String[] overlays, int[] xPositions, int[] yPositions) {
        // Example with delays on inputs 0 and 2 and inputIndex 4: inputs 4 and 5 repeat those
        // files and the text becomes
        // "[bg0];[4]select...[ov1];[bg0][ov1]overlay=x0:y0[bg1];[5]select...[ov2];[bg1][ov2]overlay=x2:y2[bg2];[bg2]null[bg];".
        // With no delays it is "[bg0];[bg0]null[bg];", a plain pass-through.
        String filterTxt = "[bg0];";
        int delayedCount = 0;
        for (int k = 0; k < overlays.length; k++) {
            // delay is indexed by cell, and only the first overlays.length cells are checked,
            // which matches the inputs the calling case has added.
            if (delay[k] > 0) {
                videoConv.add("-i");
                videoConv.add(frameInfo.getUrl(k));
                delayedCount++;
                // eq(n\\,1) in Java becomes eq(n\,1) in the graph, the backslash escaping the
                // comma inside the filter argument; it keeps only the second frame, and the
                // repeated input has no -itsoffset, so it is present from the start.
                filterTxt += "[" + inputIndex + "]select='eq(n\\,1)'," + overlays[k] + "[ov" + delayedCount + "];";
                filterTxt += "[bg" + (delayedCount - 1) + "][ov" + delayedCount + "]overlay=" + xPositions[k] + ":" + yPositions[k] + "[bg" + delayedCount + "];";
                inputIndex++;
            }
        }
        // The null filter only renames the last canvas to [bg], the label the main overlay chain
        // starts from.
        filterTxt += "[bg" + delayedCount + "]null[bg];";
        return filterTxt;
    }

    /**
     * ffmpeg treats a q on its standard input as a request to stop and finish the file; flush
     * sends it at once. Nothing happens when no render is running.
     */
    public void quitRendering() throws IOException {
        if (writer != null) {
            writer.write("q");
            writer.flush();
        }
    }

    /**
     * Returns the duration in milliseconds from MediaPlayer, or 0 when no audio path is set or
     * the file cannot be read.
     */
    private int getAudioDuration() {
        int duration;
        if (!audioPath.equals("")) {
            // The player is used only to read the length and is released right away.
            MediaPlayer mp = MediaPlayer.create(getContext(), Uri.parse(audioPath));
            duration = mp != null ? mp.getDuration() : 0;
            if (mp != null)
                mp.release();
        } else
            duration = 0;
        return duration;
    }

    public String getOrder() {
        return order;
    }

    /**
     * Space-separated cell indexes such as "1 0 2"; renderVideo parses each token with
     * Integer.parseInt, so any non-numeric token makes a sequential render throw.
     */
    public void setOrder(String order) {
        this.order = order;
    }

    public float getAudioVolume() {
        return audioVolume;
    }

    public void setAudioVolume(float audioVolume) {
        this.audioVolume = audioVolume;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    /**
     * Seconds, not milliseconds; renderVideo multiplies by 1000.
     */
    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public boolean isOverride() {
        return isOverride;
    }

    public void setOverride(boolean override) {
        isOverride = override;
    }

    public long getAudioStartTime() {
        return audioStartTime;
    }

    /**
     * Must come after setAudioPath, which resets this value to -1.
     */
    public void setAudioStartTime(long audioStartTime) {
        Log.d("starttime", "" + audioStartTime);
        this.audioStartTime = audioStartTime;
    }

    public long getAudioEndTime() {
        return audioEndTime;
    }

    public void setAudioEndTime(long audioEndTime) {
        Log.d("endtime", "" + audioEndTime);
        this.audioEndTime = audioEndTime;
    }

}
