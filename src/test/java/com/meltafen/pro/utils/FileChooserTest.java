/*
 * Checks that FileChooser.getPath decodes a file uri into its path and, for a content uri that no
 * provider answers, returns the uri's own path instead of null.
 */
package com.meltafen.pro.utils;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

    @Test
    public void givesAPathAndNeverNull() {
        // The %20 in the file uri comes back as a space.
        assertEquals("/sdcard/DCIM/a b.jpg",
                FileChooser.getPath(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/DCIM/a%20b.jpg")));
        // no provider answers: the uri's own path, as the picker's caller parses the result
        assertEquals("/external/images/media/5",
                FileChooser.getPath(RuntimeEnvironment.getApplication(), Uri.parse("content://media/external/images/media/5")));
    }
}
