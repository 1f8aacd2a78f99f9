/*
 * Checks how BitmapUtil picks a decode sample size for a required size, and that its JPEG writer
 * creates missing folders.
 */
package com.meltafen.pro.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sampleKeepsThePictureAtLeastTheRequiredSize() {
        // 4000x3000 sampled by 4 is 1000x750, still at least 500 each way, while 8 would give
        // 500x375, below 500 in height.
        assertEquals(4, BitmapUtil.getScale(4000, 3000, 500, 500));
        // A picture already smaller than the request is not sampled down.
        assertEquals(1, BitmapUtil.getScale(400, 300, 500, 500));
        // an empty cell (no watermark) asks for 0 x 0
        assertEquals(2048, BitmapUtil.getScale(4000, 3000, 0, 0));
    }

    @Test
    public void writesAJpegIntoFoldersNotMadeYet() throws Exception {
        // The data/vine folders do not exist yet under the temporary root.
        File file = new File(folder.getRoot(), "data/vine/1.jpg");
        BitmapUtil.writeFileJPG(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), file);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // A JPEG file starts with the bytes FF D8, its start-of-image marker.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
    }
}
