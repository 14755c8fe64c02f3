/*
 * Checks ImageActivity's media screen, reached the way a user would reach it by tapping "Media" on
 * MainActivity. Each test writes one-byte files with chosen last-modified days under a storage
 * root set up by AllFolderActivityTest helpers. It then reads the day rows and folder rows back
 * through laidOut() and row(). ImageActivity and HomeActivity keep their file groupings in static
 * maps, which setUp empties so each test starts from its own files only.
 */
package app.auto.move.to.sd.card_new.activity;

import static app.auto.move.to.sd.card_new.activity.AllFolderActivityTest.allFilesAccess;
import static app.auto.move.to.sd.card_new.activity.AllFolderActivityTest.deviceStorage;
import static app.auto.move.to.sd.card_new.activity.AllFolderActivityTest.laidOut;
import static app.auto.move.to.sd.card_new.activity.AllFolderActivityTest.row;
import static app.auto.move.to.sd.card_new.activity.AllFolderActivityTest.sdCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.auto.move.to.sd.card_new.R;
import app.auto.move.to.sd.card_new.adapter.FolderAdapter;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {
    /**
     * file() writes under whichever root the current test selected, either device storage or the
     * card.
     */
    File root;

    @Before
    public void setUp() throws Exception {
        root = deviceStorage();
        allFilesAccess(true);
        // These maps are static, so entries left by another test would otherwise show up in the
        // lists asserted here.
        HomeActivity.filesByFolder.clear();
        ImageActivity.filesByDate.clear();
        ImageActivity.filesByFolder.clear();
    }

    private void file(String name, String day) throws Exception {
        File f = new File(root, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1});
        // The day is parsed in the default time zone at 12:00. "2024-01-10" shows up in the lists
        // as "10/01/2024".
        f.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " 12:00").getTime());
    }

    /** Taps "Media" on the app's MainActivity and starts the screen it asks for. */
    private ActivityController<ImageActivity> openMediaFromMainActivity() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The buttons are the children of the content view's first child, and each one is read as
        // a TextView to find the one labelled "Media".
        ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((TextView) buttons.getChildAt(i)).getText().toString().equals("Media")) buttons.getChildAt(i).performClick();
        }
        Intent next = null;
        // The next screen appears only after some real time has passed, so the loop sleeps 20 ms
        // and drains the main looper, up to 500 times (about 10 s).
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(main).getNextStartedActivity();
        }
        // The controller is returned rather than the activity so a test can recreate the screen.
        return Robolectric.buildActivity(ImageActivity.class, next).setup();
    }

    private static Object labels(Activity activity, int listId, int textId) {
        // Passing null as the third argument makes row give the texts of the rows, which the tests
        // compare with lists of labels.
        return row(laidOut(activity, listId), textId, null);
    }

    @Test
    public void imagesAreGroupedByDayAndFolderAndFolderOrTabTapsRegroup() throws Exception {
        file("Camera/a.jpg", "2024-01-10");
        file("Shots/b.png", "2024-02-20");
        file("Movies/c.mp4", "2024-03-05");
        Activity activity = openMediaFromMainActivity().get();
        assertEquals("Image", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The Image tab lists one day row per image day, and the mp4 is left out. Its folder list
        // starts with "All", followed by the folders that hold images.
        assertEquals(Arrays.asList("10/01/2024", "20/02/2024"), labels(activity, R.id.image_recycler_view, R.id.date));
        assertEquals(Arrays.asList("All", "Camera", "Shots"), labels(activity, R.id.folder_recyclerview, R.id.folder_name));

        ((View) row(laidOut(activity, R.id.folder_recyclerview), R.id.folder_name, "Camera")).performClick();
        // Tapping the Camera folder narrows the days to that folder's single image.
        assertEquals(Arrays.asList("10/01/2024"), labels(activity, R.id.image_recycler_view, R.id.date));

        activity.findViewById(R.id.img_video).performClick();
        assertEquals("Video", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Switching to the Video tab regroups both lists around the mp4 alone.
        assertEquals(Arrays.asList("05/03/2024"), labels(activity, R.id.image_recycler_view, R.id.date));
        assertEquals(Arrays.asList("All", "Movies"), labels(activity, R.id.folder_recyclerview, R.id.folder_name));
    }

    @Test
    public void folderTapsAndRecreateListEachFileOnceAndNothingStale() throws Exception {
        file("Camera/a.jpg", "2024-01-10");
        file("Camera/b.jpg", "2024-01-10");
        file("Movies/c.mp4", "2024-03-05");
        ActivityController<ImageActivity> controller = openMediaFromMainActivity();
        for (int tap = 0; tap < 2; tap++) {
            ((View) row(laidOut(controller.get(), R.id.folder_recyclerview), R.id.folder_name, "Camera")).performClick();
        }
        // Two taps on the same folder still leave each of its two files listed once.
        assertEquals(2, ImageActivity.filesByFolder.get("Camera").size());

        controller.get().findViewById(R.id.img_video).performClick();
        // The screen is recreated after switching to Video.
        controller.recreate();
        assertEquals(Arrays.asList("All", "Camera"), labels(controller.get(), R.id.folder_recyclerview, R.id.folder_name));
        assertEquals(Arrays.asList("10/01/2024"), labels(controller.get(), R.id.image_recycler_view, R.id.date));
        // Afterwards the lists show the images again, and "All" holds exactly the two images, with
        // neither the video nor duplicates.
        assertEquals(2, ImageActivity.filesByFolder.get("All").size());
    }

    @Test
    public void sdCardDocumentTapOpensTheFileFoundInTheTreeAndNothingForAFileOutsideIt() throws Exception {
        root = sdCard();
        file("One/a.pdf", "2024-01-10");
        file("Two/b.pdf", "2024-01-10");
        Activity activity = openMediaFromMainActivity().get();
        activity.findViewById(R.id.img_document).performClick();
        // Each day row holds its own nested list of that day's files.
        RecyclerView day = ((View) row(laidOut(activity, R.id.image_recycler_view), R.id.date, "10/01/2024")).findViewById(R.id.recyclerView);
        ((View) row(day, R.id.document_title, "a.pdf")).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/One/a.pdf"));
        ((View) row(day, R.id.document_title, "b.pdf")).performClick();
        // Tapping b.pdf starts nothing, while a.pdf opened with a path ending in /One/a.pdf.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // treeDocument is static, so it is cleared here to keep it out of later tests.
        HomeActivity.treeDocument = null;
    }

    @Test
    public void folderListBindsAnImageFolderAndADocumentFolderEachInItsOwnLayout() throws Exception {
        file("Pics/a.jpg", "2024-01-10");
        ImageActivity activity = openMediaFromMainActivity().get();
        // The Docs entry is put straight into the static map with a file that is never written, so
        // only the folder binding is exercised.
        ImageActivity.filesByFolder.put("Docs", new ArrayList<>(Arrays.asList(new File(root, "Docs/b.pdf"))));
        ((RecyclerView) activity.findViewById(R.id.folder_recyclerview))
                .setAdapter(new FolderAdapter(activity, new ArrayList<>(Arrays.asList("Pics", "Docs")), activity));
        RecyclerView folders = laidOut(activity, R.id.folder_recyclerview);
        assertEquals("Pics", ((TextView) folders.getChildAt(0).findViewById(R.id.folder_name)).getText().toString());
        // The document folder row has its name under document_folder_name, while the image folder
        // row uses folder_name.
        assertEquals("Docs", ((TextView) folders.getChildAt(1).findViewById(R.id.document_folder_name)).getText().toString());
    }
}
