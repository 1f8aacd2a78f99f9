/*
 * Lets the user style a text watermark over a square preview of a frame and saves each setting
 * through Utils as it changes. onCreateView looks up the frame by frameID, then waits for the
 * first global layout pass, when frameHolder's height is known, to size and add a FramesLayout
 * preview. It then loads the font names from assets, and initializeItems restores the saved text,
 * size, color, alpha and font and wires the controls. onPause renders the watermark TextView to a
 * PNG on external storage and records its path and its size relative to the preview.
 */
package com.meltafen.pro.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.adapter.FontsAdapter;
import com.meltafen.pro.data.FontsHolder;
import com.meltafen.pro.frames.Frame;
import com.meltafen.pro.frames.Frames;
import com.meltafen.pro.frames.FramesLayout;
import com.meltafen.pro.utils.Utils;
import com.meltafen.pro.view.GrotesqueMediumTextView;
import com.meltafen.pro.view.GrotesqueSemiBoldTextView;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WatermarkFragment extends Fragment {

    // Text View for watermark
    private TextView watermark = null;

    // watermark alpha value (0-255)
    private byte alpha = 0;
    // watermark color
    private int color = 0;
    /**
     * Last color reported by the picker wheel; it is copied into color only when Save is pressed,
     * so Cancel discards it.
     */
    private int newColor = 0;

    // frame width
    private int frameWidth = 0;
    // frame id
    private int frameID = 0;
    // layout params of the frame inside its holder
    private LinearLayout.LayoutParams frameHolderParams;
    // frame Layout
    private FramesLayout frameLayout = null;
    // this frame
    private Frame frame;

    // list of fonts our app
    private FontsHolder fontsHolder = null;
    // margin for watermark
    private int marginWidth = 0;
    /**
     * Side of the square preview in pixels: first 85% of the screen width, then reduced to
     * frameHolder's height if that is smaller; saveWatermark divides by it.
     */
    private int framwWidth = 0;

    // frame arguments
    private Bundle frameArgumenst = null;

    // global view
    private View inflaterView;

    // TextView
    private GrotesqueSemiBoldTextView txtViewDone;

    // Spinner for fonts
    private Spinner spinnerFont;

    private ImageView imgViewDisplayWatermark, imgViewIncrementWatermarkSize,
            imgViewDerementWatermarkSize, imgViewColor, imgViewClose;

    // SeekBar for display alpha
    private SeekBar seekBarOpacity;

    // EditText for write text
    private EditText etxtWatermarkText;

    /**
     * onCreateView reads frameID, so it must be set before the view is created; any value above -1
     * triggers a frame lookup.
     */
    public int getFrameId() {
        return frameID;
    }

    public void setFrameId(int frameID) {
        this.frameID = frameID;
    }

    public Bundle getFrameArgumenst() {
        return frameArgumenst;
    }

    /**
     * Only stored here and returned by the getter; nothing else in this class reads it.
     */
    public void setFrameArgumenst(Bundle frameArgumenst) {
        this.frameArgumenst = frameArgumenst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        inflaterView = inflater.inflate(R.layout.fragment_watermark, container,
                false);

        // Looked up first because the layout listener and initializeItems both use this view.
        watermark = (TextView) inflaterView.findViewById(R.id.tv_watermark_text);

        Log.i("onCreateCalled", "Watermakr fragment");

    /*
     * Frame properties Loading
     */


        if (frameID > -1) {
            // When frameID is -1 or lower this lookup is skipped and frame stays null when passed
            // to FramesLayout.
            Frames frames = Frames.getInstance(getActivity());
            frame = frames.getFrameWithId(frameID);
        }

        final LinearLayout frameHolder = (LinearLayout) inflaterView
                .findViewById(R.id.frameHolder);
        DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080 px wide screen gives 918.
        framwWidth = (int) (dm.widthPixels * 0.85);

        ViewTreeObserver observer = frameHolder.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Reset because the end of this callback adds the border width to it.
                marginWidth = 0;
                RelativeLayout.LayoutParams txtParams = (RelativeLayout.LayoutParams) watermark.getLayoutParams();
                try {
                    // Removed first so the preview is added only once; adding a view causes
                    // further layout passes that would otherwise rerun this code.
                    frameHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // The side is the smaller of the holder height and 85% of the width. With
                    // width 1080 (918) and holder height 800, the side becomes 800 and the margin
                    // (1080 - 800) / 2 = 140.
                    if (frameHolder.getHeight() < framwWidth) {

                        framwWidth = frameHolder.getHeight();
                        marginWidth = (dm.widthPixels - framwWidth) / 2;

                        frameLayout = new FramesLayout(getActivity(), frame,
                                true, frameID, true, framwWidth, framwWidth,
                                ((MainActivity) getActivity()).getManager(), true,
                                null, 0, true);
                        frameLayout.setHasWatermark(false);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                framwWidth, framwWidth);

                        // frame layout
                        frameHolder.addView(frameLayout, params);

                        // Kept in frameHolderParams, which nothing else in this class reads.
                        frameHolderParams = params;


                        // Saves the chosen side length through Utils.
                        Utils.setFrameWidth(getActivity()
                                .getBaseContext(), framwWidth);
                    } else {

                        // The 918 side fits, so the margin is (1080 - 918) / 2 = 81.
                        marginWidth = (dm.widthPixels - framwWidth) / 2;
                        frameLayout = new FramesLayout(getActivity(), frame,
                                true, frameID, true, framwWidth, framwWidth,
                                ((MainActivity) getActivity()).getManager(), true,
                                null, 0, true);
                        frameLayout.setHasWatermark(false);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                framwWidth, framwWidth);

                        // frame layout
                        frameHolder.addView(frameLayout, params);

                        frameHolderParams = params;

                        Utils.setFrameWidth(getActivity()
                                .getBaseContext(), framwWidth);
                    }

                    // The text holder is sized to the same square so the watermark overlays the
                    // preview exactly.
                    RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) inflaterView
                            .findViewById(R.id.watermark_text_holder)
                            .getLayoutParams();
                    relParams.width = framwWidth;
                    relParams.height = framwWidth;
                    inflaterView.findViewById(R.id.watermark_text_holder)
                            .setLayoutParams(relParams);

                    frameLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Toast.makeText(getActivity(), "START", Toast.LENGTH_SHORT).show();
                        }
                    });

                    // Called only after the preview has been added to frameHolder and given its
                    // square size.
                    frameLayout.addWatermark();

                } catch (Throwable e) {
                    // Any failure is printed and layout continues.
                    e.printStackTrace();
                }
                // Outside the try, so the preview's border width is added to the centering margin
                // even after a caught failure.
                marginWidth += frameLayout.getBorderWidthh();
            }
        });

        /*
         * For text font adapter
         */

        // Fonts load from assets which we added in our app.
        try {
            // Lists the files under assets/fonts/font_list; each name is later used as a path
            // relative to that folder.
            String[] fileNames = getActivity().getAssets().list("fonts/font_list");
            fontsHolder = new FontsHolder(fileNames);
        } catch (IOException e) {
            // If listing fails, fontsHolder stays null and is handed to the adapter as is.
            e.printStackTrace();
        }

        initializeItems();

        return inflaterView;

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        // Saved before super.onPause so the stored bitmap reflects the latest text each time the
        // fragment leaves the foreground.
        saveWatermark();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // to save final bitmap of watermark text
    private void saveWatermark() {

        String watermarkTextLocal = watermark.getText().toString();
        // The bitmap is captured with one extra trailing space, and the original text is restored
        // right after, so the visible and saved text stay unchanged.
        watermark.setText(watermarkTextLocal + " ");

        // To get the bitmap from watermark text
        Bitmap bm = Utils.getViewBitmap(watermark);

        watermark.setText(watermarkTextLocal);
        if (bm != null) {

            // Size relative to the preview side, using integer division. A 300x60 bitmap on an 800
            // side gives 300*120/800 = 45 and 60*100/800 = 7.
            Utils.setWatermarkSize(getActivity(),
                    bm.getWidth() * 120 / framwWidth,
                    bm.getHeight() * 100 / framwWidth);

            // Saving the watermark bitmap
            String root = Environment.getExternalStorageDirectory().toString();
            // mkdirs returns false when the folder already exists; the result is ignored.
            File myDir = new File(root + "/Meltafen");
            myDir.mkdirs();
            Random generator = new Random();
            int n = 10000;
            // n is in 0..9999, so a name can repeat; an existing file with that name is deleted
            // before writing.
            n = generator.nextInt(n);
            String fname = "watermark-" + n + ".png";
            File file = new File(myDir, fname);
            Log.i("bitmap", "" + file);
            if (file.exists())
                file.delete();
            try {
                FileOutputStream out = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);

                out.flush();
                out.close();

                String path = Utils.getWatermarkPath(getActivity());
                // The same random name overwrote the old file, which is then the new one.
                if (path != null && !path.equals(file.getAbsolutePath())) {
                    // The previous watermark file is deleted unless the new file has the same
                    // path, which would mean it has just been overwritten.
                    File fileTemp = new File(
                            Utils.getWatermarkPath(getActivity()));
                    if (fileTemp.exists()) {
                        fileTemp.delete();
                    }
                }
                // Reached only after a successful write; on an exception the old path stays
                // recorded.
                Utils.setWatermarkPath(getActivity(), file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i("bitmap", "is null");
        }
    }

    /**
     * initialize view
     */
    private void initializeItems() {
        // watermark text
        watermark.buildDrawingCache(true);

        // load previous state of watermark
        watermark.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils
                .getWatrmarkTextSize(getActivity()));
        // The saved color carries its alpha, so this also restores opacity.
        watermark.setTextColor(Utils.getWatrmarkColor(getActivity()));
        Typeface myFont = null;
        // The saved font is a file name relative to fonts/font_list, as written by the spinner
        // listener.
        if (Utils.getWatrmarkFontType(getActivity()) != null) {
            myFont = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/font_list/" + Utils.getWatrmarkFontType(getActivity()));
            watermark.setTypeface(myFont);
        }
        watermark.setText(Utils.getWatrmarkText(getActivity()));

        DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Spinner for fonts
        spinnerFont = (Spinner) inflaterView.findViewById(R.id.spinner_text_font);
        ArrayAdapter<String> fontsAdapter = new FontsAdapter(getActivity(),
                R.layout.row_dialog_fonts, fontsHolder);
        spinnerFont.setAdapter(fontsAdapter);
        // Each selection loads the font from assets, applies it and saves its name through Utils.
        spinnerFont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // When user select any font then this method will call.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Loading fonts from assets using position
                Typeface myFont = Typeface.createFromAsset(getActivity()
                        .getAssets(), "fonts/font_list/" + fontsHolder.getFontNames(position));
                Utils.setWatermarkFontType(getActivity(), fontsHolder.getFontNames(position));
                watermark.setTypeface(myFont);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // EditText for watermark text
        etxtWatermarkText = (EditText) inflaterView.findViewById(R.id.etxt_watermark_text);
        // Filled before the watcher is attached, so restoring the text does not write it back
        // through Utils.
        etxtWatermarkText.setText(Utils.getWatrmarkText(getActivity()));

        etxtWatermarkText.addTextChangedListener(new TextWatcher() {

            // After Changed text it will call
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // When user changed text
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Set the watermark text
                watermark.setText(s.toString());
                // Every keystroke is saved, so the stored text always matches the field.
                Utils.setWatermarkText(getActivity(), s.toString());
                Log.i("watermark text changed", s.toString());
            }
        });

        imgViewDisplayWatermark = (ImageView) inflaterView.findViewById(R.id.img_view_display_watermark);
        imgViewDisplayWatermark.setOnClickListener(displayWatermarkClickListener);
        // The button's selected state mirrors the saved enable flag.
        imgViewDisplayWatermark.setSelected(Utils.isEnableWatermark(getActivity()));

        imgViewIncrementWatermarkSize = (ImageView) inflaterView.findViewById(R.id.img_view_increment_watermark_size);
        imgViewDerementWatermarkSize = (ImageView) inflaterView.findViewById(R.id.img_view_decrement_watermark_size);

        // Each tap scales the size by 10% up or down.
        imgViewIncrementWatermarkSize.setOnClickListener(incrementWatermarkSizeClickListener);
        imgViewDerementWatermarkSize.setOnClickListener(decrementWatermarkSizeClickListener);

        imgViewColor = (ImageView) inflaterView.findViewById(R.id.img_view_color);
        imgViewColor.setOnClickListener(colorClickListener);

        // seek bar for increasing and decreasing alpha
        seekBarOpacity = (SeekBar) inflaterView.findViewById(R.id.seekbar_opacity);
        // Attached before setProgress below, so restoring the progress triggers onProgressChanged,
        // which writes the same color back.
        seekBarOpacity.setOnSeekBarChangeListener(opacitySeekBarChangeListener);

        // set alpha
        int lastColor = Utils.getWatrmarkColor(getActivity());
        int alpha = Color.alpha(lastColor);
        // The progress value is the raw alpha, from 0 to 255.
        seekBarOpacity.setProgress(alpha);

        // TextView
        txtViewDone = (GrotesqueSemiBoldTextView) getActivity().findViewById(R.id.txt_view_next);
        // Replaces the listener on the activity's shared "next" view; here it returns to
        // MainActivity.lastFrameSelected.
        txtViewDone.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	if (getActivity() != null) {
           		 ((MainActivity) getActivity()).selectedFramePage(MainActivity.lastFrameSelected);
           	}
            }
        });
        
        // The menu image gets the same handler as the "next" view, so both leave this page the
        // same way.
        imgViewClose = (ImageView) getActivity().findViewById(R.id.img_view_menu);
        imgViewClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	if (getActivity() != null) {
             		 ((MainActivity) getActivity()).selectedFramePage(MainActivity.lastFrameSelected);
             	}
                
            }
        });
    }

    // List Files
    private List<File> getListFiles(File parentDir) {
        // Recursively collects files ending in .csv, descending depth-first into subdirectories
        // and merging their results into one list.
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                if (file.getName().endsWith(".csv")) {
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }

    private View.OnClickListener displayWatermarkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selection is read before it is flipped, so the stored value is the new state.
            Utils.enableWaterMark(getActivity(), !v.isSelected());
            Log.i("Watermark enabled", !v.isSelected() + "");
            v.setSelected(!v.isSelected());
        }
    };

    private View.OnClickListener incrementWatermarkSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getTextSize is in pixels, so saving and applying size*1.1 in px keeps the units. 40
            // px becomes 44 px, both stored and shown.
            Utils.setWatermarkTextSize(getActivity(), watermark.getTextSize() * 1.1f);
            watermark.setTextSize(TypedValue.COMPLEX_UNIT_PX, watermark
                    .getTextSize() * 1.1f);
            Log.i("textSizePlus", "" + watermark.getTextSize());
        }
    };

    private View.OnClickListener decrementWatermarkSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 40 px becomes 36 px. There is no lower limit, so ten taps from 40 px give about 13.9
            // px.
            Utils.setWatermarkTextSize(getActivity(), watermark.getTextSize() * 0.9f);
            watermark.setTextSize(TypedValue.COMPLEX_UNIT_PX, watermark
                    .getTextSize() * 0.9f);

            Log.i("textSizeMinus", "" + watermark.getTextSize());
        }
    };

    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the button's selected state, then opens the picker.
            v.setSelected(!v.isSelected());
            showColorPickerDialog();

        }
    };

    private SeekBar.OnSeekBarChangeListener opacitySeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // A progress of 200 becomes the byte -56. argb shifts the alpha left 24 bits, so the
            // top byte is still 0xC8.
            alpha = (byte) progress;

            // Only alpha changes here; red, green and blue come from the current text color.
            int lastColor = watermark.getCurrentTextColor();
            int red = Color.red(lastColor);
            int green = Color.green(lastColor);
            int blue = Color.blue(lastColor);
            watermark.setTextColor(Color.argb(alpha, red, green, blue));

            // The saved color includes the new alpha.
            Utils.setWatermarkColor(getActivity(), Color.argb(alpha, red, green, blue));
        }
    };

    // To show color picker
    private void showColorPickerDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_color_picker);

        final TextView previewText = (TextView) dialog
                .findViewById(R.id.tv_dialog_color_picker_preview);
        // The preview copies the watermark's text, font and current color, including alpha.
        previewText.setText(watermark.getText().toString());
        previewText.setTypeface(watermark.getTypeface());
        previewText.setTextColor(watermark.getCurrentTextColor());

        GrotesqueMediumTextView save = (GrotesqueMediumTextView) dialog
                .findViewById(R.id.bt_dialog_color_picker_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the wheel was not moved in this dialog, newColor keeps the value from an
                // earlier change.
                color = newColor;
                int lastColor = watermark.getCurrentTextColor();
                // The current alpha is kept, and only the RGB channels come from the picker.
                int alpha = Color.alpha(lastColor);
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                // Set color
                watermark.setTextColor(Color.argb(alpha, red, green, blue));

                Utils.setWatermarkColor(getActivity(), Color.argb(alpha, red, green, blue));

                dialog.dismiss();
            }
        });
        GrotesqueMediumTextView cancel = (GrotesqueMediumTextView) dialog
                .findViewById(R.id.bt_dialog_color_picker_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((ColorPicker) dialog.findViewById(R.id.cp_watermark))
                .setOldCenterColor(color);
        ((ColorPicker) dialog.findViewById(R.id.cp_watermark))
                .setNewCenterColor(color);
        ((ColorPicker) dialog.findViewById(R.id.cp_watermark))
                .setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {

                    @Override
                    public void onColorChanged(int color) {
                        // The preview keeps its own alpha, so only the hue shown changes while the
                        // wheel moves.
                        newColor = color;
                        int lastColor = previewText.getCurrentTextColor();
                        int alpha = Color.alpha(lastColor);
                        int red = Color.red(newColor);
                        int green = Color.green(newColor);
                        int blue = Color.blue(newColor);

                        previewText.setTextColor(Color.argb(alpha, red, green, blue));
                    }
                });

        // The transparent window background lets the dialog layout draw its own edges.
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.show();
    }

}
