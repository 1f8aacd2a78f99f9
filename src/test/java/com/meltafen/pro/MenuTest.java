/*
 * Opens MainActivity's side menu and clicks each of its seven rows, checking the intent each row
 * starts. Rows 0 to 3 start views of web and store pages, rows 4 and 6 start a share chooser, and
 * row 5 starts the more-apps screen. A second test restores the settings page from a saved state
 * and checks that its row 7 starts the intro screens.
 */
package com.meltafen.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.meltafen.pro.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J22, J23: the drawer's rows and the settings page restored by MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void freshStart() {
        // current_page is static, so a value left by an earlier test would decide which page setup
        // shows.
        MainActivity.current_page = 0;
    }

    @Test
    public void eachDrawerRowStartsItsIntentOrActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_view_menu).performClick();

        // The store entry is the configured store's prefix followed by this app's package name.
        String[] views = {"https://www.facebook.com/ExampleStudio", "https://twitter.com/ExampleStudio",
                "https://instagram.com/examplestudio", Constants.store_url[Constants.STORE] + "com.meltafen.pro"};
        String[] sent = {"plain/text", "text/html"};
        for (int row = 0; row < 7; row++) {
            ListView list = (ListView) main.findViewById(R.id.settingsList);
            // The adapter builds the row's view for the click, so the test does not depend on
            // which rows the list has laid out.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            // getNextStartedActivity removes the intent it returns, so each row is checked against
            // the intent it started itself.
            Intent started = shadowOf(main).getNextStartedActivity();
            if (row < 4) {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(views[row], started.getDataString());
            } else if (row == 5) {
                assertEquals(MoreAppsActivity.class.getName(), started.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_CHOOSER, started.getAction());
                Intent chosen = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, chosen.getAction());
                // Row 4 shares as plain/text and row 6 as text/html, and both are wrapped in a
                // chooser.
                assertEquals(sent[row == 4 ? 0 : 1], chosen.getType());
            }
        }
    }

    @Test
    public void restoredSettingsPageHelpRowOpensTheIntro() {
        Bundle saved = new Bundle();
        // 7 is the settings page's index; setup(saved) hands this bundle to the creation and
        // restore callbacks, as when the system recreates the activity.
        saved.putInt("current_page", 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView settings = (ListView) main.findViewById(R.id.settings);
        settings.performItemClick(settings.getAdapter().getView(7, null, settings), 7, 7);
        assertEquals(IntroScreensActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
