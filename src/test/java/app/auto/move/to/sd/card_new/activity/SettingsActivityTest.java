/*
 * Checks SettingsActivity's folder picking and its plain rows. A picked tree URI is handed to
 * onActivityResult directly; the test then checks it as SettingsActivity.selectedFolder and, once
 * HomeActivity has been created, as HomeActivity.treeDocument. The share, rate, privacy and back
 * rows are checked through the Intents they start or by the activity finishing. setUp clears both
 * static fields so a pick does not carry over between tests.
 */
package app.auto.move.to.sd.card_new.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() {
        FileUtils.prepare(RuntimeEnvironment.getApplication());
        SettingsActivity.selectedFolder = null;
        HomeActivity.treeDocument = null;
    }

    private static SettingsActivity open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Draining the main looper runs work posted during setup before the views are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    @Test
    public void pickedTreeBecomesSelectedFolderAndHomeTreeDocumentAndCancelKeepsIt() {
        SettingsActivity settings = open();
        // From Android R the SD-card row is hidden; the picker result is delivered as the host would.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.set_sd_card_path).getVisibility());
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Download");
        // The result is delivered with RESULT_OK and the tree URI as data, the way a document-tree
        // picker would return it.
        settings.onActivityResult(123, Activity.RESULT_OK, new Intent().setData(tree));
        DocumentFile picked = SettingsActivity.selectedFolder;
        assertEquals("primary:Download", DocumentsContract.getDocumentId(picked.getUri()));

        // A cancelled result with no data leaves the same DocumentFile instance selected.
        settings.onActivityResult(123, Activity.RESULT_CANCELED, null);
        assertSame(picked, SettingsActivity.selectedFolder);

        assertNull(HomeActivity.treeDocument);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 40, 40);
        // HomeActivity is created with stats registered for the storage directory. Creating it is
        // what copies the picked folder into treeDocument.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertSame(picked, HomeActivity.treeDocument);
    }

    @Test
    public void rowsOpenShareChooserStoreAndPrivacyAndBackFinishes() {
        SettingsActivity settings = open();
        assertEquals(View.GONE, settings.findViewById(R.id.flNativeAds).getVisibility());
        String pkg = settings.getPackageName();

        settings.findViewById(R.id.con_share).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND Intent in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text has to contain the store page link for this package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + pkg));

        settings.findViewById(R.id.con_rate).performClick();
        // The rate row opens a market URI built from the same package name.
        assertEquals(Uri.parse("market://details?id=" + pkg), shadowOf(settings).getNextStartedActivity().getData());
        settings.findViewById(R.id.con_privacy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.settings_back).performClick();
        assertTrue(settings.isFinishing());
    }
}
