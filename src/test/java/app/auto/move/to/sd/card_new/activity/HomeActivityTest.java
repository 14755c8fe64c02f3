/*
 * Checks HomeActivity's storage figures, its navigation buttons and its back button. Storage sizes
 * come from ShadowStatFs entries for the storage directory and for the app's external files
 * directory, which a test can mark as a removable card. Clicks are spaced with
 * FileActivityTest.later() because taps that come too close together are dropped. The app-ops mode
 * for all-files access decides whether a button opens its screen or the access settings page.
 */
package app.auto.move.to.sd.card_new.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.auto.move.to.sd.card_new.FileUtils;

import java.io.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FileUtils.prepare(app);
        // externalRoot is static, so a card found in an earlier test could otherwise carry over
        // into this one.
        HomeActivity.externalRoot = null;
        ShadowEnvironment.addExternalDir("primary"); // the volume isExternalStorageManager() asks about
        // 4096-byte blocks: 10 GiB in all, 2.5 GiB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2621440, 655360, 655360);
    }

    private HomeActivity start(Intent intent) {
        // The wait after setup keeps the first click of the test from falling inside the debounce
        // window.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        FileActivityTest.later();
        return home;
    }

    /**
     * Each view's text is followed by '|', so three views read as "a|b|c|".
     */
    private static String texts(TextView... views) {
        StringBuilder all = new StringBuilder();
        for (TextView view : views) all.append(view.getText()).append('|');
        return all.toString();
    }

    @Test
    public void withoutCardShowsInternalFigures() {
        HomeActivity home = start(new Intent(app, HomeActivity.class));
        assertEquals(View.VISIBLE, home.internalInclude.getVisibility());
        assertEquals(View.INVISIBLE, home.internalExternalInclude.getVisibility());
        // With 10 GiB in all and 2.5 GiB free, used is 7.5 GiB, which is 75 %. The labels say GB,
        // yet the sizes divide by 1024, which the 1536 → "1.5 kB" check also shows.
        assertEquals("10 GB|7.5 GB / |2.5 GB|75 % |", texts(home.internalTotalText, home.internalUsedText,
                home.internalEmptyText, home.circularPercentageText));
        assertEquals(75, home.linearProgress.getProgress());
        // The circular progress is checked as a fraction of its maximum, so the scale it uses does
        // not matter.
        assertEquals(0.75f, home.circularProgress.getProgress() / home.circularProgress.getProgressMax(), 1e-6);
        assertEquals("1.5 kB", HomeActivity.formatSize(1536));
    }

    @Test
    public void withRemovableCardShowsInternalAndCardFigures() {
        File card = app.getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        ShadowStatFs.registerStats(card, 7864320, 5242880, 5242880); // 30 GiB, 20 GiB free
        HomeActivity home = start(new Intent(app, HomeActivity.class));
        assertEquals(View.VISIBLE, home.internalExternalInclude.getVisibility());
        assertEquals("10 GB|7.5 GB / |2.5 GB|", texts(home.internalTotalText2, home.internalUsedText2, home.internalEmptyText2));
        assertEquals("30 GB|10 GB / |20 GB|", texts(home.externalTotalText, home.externalUsedText, home.externalEmptyText));
        assertEquals(75, home.internalProgress.getProgress());
        // The card uses 10 of 30 GiB, about 33.3 %, which shows as 33.
        assertEquals(33, home.externalProgress.getProgress());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        HomeActivity home = start(new Intent(app, HomeActivity.class));
        // Each row lists a clicked view, the activity class expected to start, an extra key and
        // that extra's expected value. A null value asserts that the key is absent, since
        // getStringExtra returns null for a missing key.
        Object[][] routes = {
                {home.internalStorageIcon, FileActivity.class, "Storage", "internal"},
                {home.internalCardIcon, FileActivity.class, "Storage", "internal"},
                {home.externalCardIcon, FileActivity.class, "Storage", "external"},
                {home.autoCopyButton, AutoTransferActivity.class, "media", null},
                {home.settingsButton, SettingsActivity.class, "media", null},
                {home.imageButton, AllFolderActivity.class, "media", "image"},
                {home.videoButton, AllFolderActivity.class, "media", "video"},
                {home.audioButton, AllFolderActivity.class, "media", "audio"},
                {home.docButton, AllFolderActivity.class, "media", "document"},
                {home.apkButton, AllFolderActivity.class, "media", "apk"},
        };
        for (Object[] route : routes) {
            ((View) route[0]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) route[1]).getName(), next.getComponent().getClassName());
            assertEquals(route[3], next.getStringExtra((String) route[2]));
            // Spacing out the clicks keeps each one from being dropped as too close to the one
            // before.
            FileActivityTest.later();
        }
    }

    @Test
    public void withoutAllFilesAccessTheButtonsOpenTheAppsAccessPage() {
        // MODE_ERRORED for MANAGE_EXTERNAL_STORAGE makes the package count as lacking all-files
        // access.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        HomeActivity home = start(new Intent(app, HomeActivity.class));
        for (View button : new View[]{home.internalStorageIcon, home.internalCardIcon, home.autoCopyButton,
                home.docButton, home.apkButton}) {
            button.performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, next.getAction());
            assertEquals("package:" + app.getPackageName(), String.valueOf(next.getData()));
            FileActivityTest.later();
        }
    }

    @Test
    public void backWhenStartedWithBackReturnsToMain() {
        // Only when started with back=true does the back button lead to MainActivity, which gets
        // that flag passed on.
        HomeActivity home = start(new Intent(app, HomeActivity.class).putExtra("back", true));
        home.backButton.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("back", false));
        assertTrue(home.isFinishing());
    }
}
