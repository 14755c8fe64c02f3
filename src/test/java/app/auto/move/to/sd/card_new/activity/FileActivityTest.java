/*
 * Drives the file browser (FileActivity) and the paste screen (CopyActivity) against real files
 * that setUp writes under the external storage root: Docs/a.txt, Docs/b.pdf, Pics/c.jpg and
 * song.mp3. Each test opens a screen through open(), which waits out the tap debounce. It then
 * finds rows by their text with names() and tap(), and checks the bytes on disk with read().
 * Selections made through select() end in a copy or move Intent, which pasteInto() feeds to
 * CopyActivity. CopyActivity pastes into whatever folder it shows when its copy button is clicked.
 */
package app.auto.move.to.sd.card_new.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.R;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The file browser and copy/move on real files: Docs/{a.txt, b.pdf}, Pics/c.jpg and song.mp3. */
@RunWith(RobolectricTestRunner.class)
public class FileActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File root, docs, pics;

    @Before
    public void setUp() throws IOException {
        FileUtils.prepare(app);
        // selectedFiles is a static member, so a selection left by an earlier test would otherwise
        // still be selected here.
        FileActivity.selectedFiles.clear();
        // Every fixture sits under this directory, which is what a FileActivity opened with
        // Storage=internal lists first (Docs, Pics, song.mp3).
        root = Environment.getExternalStorageDirectory();
        docs = new File(root, "Docs");
        pics = new File(root, "Pics");
        write(new File(docs, "a.txt"), "alpha");
        write(new File(docs, "b.pdf"), "bravo");
        write(new File(pics, "c.jpg"), "charlie");
        write(new File(root, "song.mp3"), "delta");
    }

    /**
     * mkdirs creates Docs or Pics on the first write into them. Files.write replaces an existing
     * file, which lets a test put its own Pics/a.txt in place before acting.
     */
    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(UTF_8));
    }

    /**
     * Joins each file's text with a trailing '|', so read(a.txt, b.pdf) gives "alpha|bravo|". A
     * missing file throws NoSuchFileException, so a file that should exist but doesn't fails the
     * test.
     */
    private static String read(File... files) throws IOException {
        StringBuilder all = new StringBuilder();
        for (File file : files) all.append(new String(Files.readAllBytes(file.toPath()), UTF_8)).append('|');
        return all.toString();
    }

    // Taps and back presses closer than 1.5 s of uptime are dropped.
    static void later() {
        // Advancing the main looper's clock by 2 s moves past the 1.5 s window and runs anything
        // posted meanwhile. HomeActivityTest calls this between clicks too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. The later() that follows
        // keeps the first tap of a test from being dropped as too soon.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        later();
        return activity;
    }

    private FileActivity browse() {
        // This extra key is "Storage" with a capital S, while CopyActivity is read with a
        // lowercase "storage" key.
        return open(FileActivity.class, new Intent(app, FileActivity.class).putExtra("Storage", "internal"));
    }

    /** The names on the rows, after laying the list out tall enough to hold every row. */
    private static List<String> names(RecyclerView list) {
        // A 50000-pixel exact height gives the RecyclerView room to bind every row as a child.
        // Without this layout pass getChildCount would not cover the full list, and the names come
        // back in child order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 50000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    private static void tap(RecyclerView list, String name) {
        // A name that isn't on screen gives index -1 and no child, so the click throws and the
        // test fails rather than tapping the wrong row.
        list.getChildAt(names(list).indexOf(name)).performClick();
    }

    /** Browses to folder (null: the root), long-presses first and taps second. */
    private FileActivity select(String folder, String first, String second) {
        FileActivity files = browse();
        // Tapping a folder row opens it, so the following lookups see that folder's contents.
        if (folder != null) tap(files.fileRecyclerView, folder);
        // The long press starts selection mode, and from then on a tap adds a row to the selection
        // instead of opening it.
        files.fileRecyclerView.getChildAt(names(files.fileRecyclerView).indexOf(first)).performLongClick();
        if (second != null) tap(files.fileRecyclerView, second);
        return files;
    }

    /**
     * Tapping the folder first moves CopyActivity into it; the copy button then pastes into that
     * folder.
     */
    private CopyActivity pasteInto(Intent intent, String folder) {
        CopyActivity copy = open(CopyActivity.class, intent);
        tap(copy.recyclerView, folder);
        copy.copyButton.performClick();
        return copy;
    }

    @Test
    public void browsesDownAndUpAndBackAtRootFinishes() {
        FileActivity files = browse();
        assertEquals(Arrays.asList("Docs", "Pics", "song.mp3"), names(files.fileRecyclerView));
        tap(files.fileRecyclerView, "Docs");
        assertEquals(Arrays.asList("a.txt", "b.pdf"), names(files.fileRecyclerView));
        files.backButton.performClick();
        // After going back up only the set of names is compared, so the row order here is not
        // checked.
        assertEquals(new HashSet<>(Arrays.asList("Docs", "Pics", "song.mp3")), new HashSet<>(names(files.fileRecyclerView)));
        assertFalse(files.isFinishing());
        // Without this wait the second back press would fall inside the 1.5 s window and be
        // ignored. The activity would then not finish.
        later();
        files.backButton.performClick();
        assertTrue(files.isFinishing());
    }

    @Test
    public void tappingAFileOpensItWithItsMimeType() {
        FileActivity files = browse();
        tap(files.fileRecyclerView, "song.mp3");
        Intent view = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/mpeg", view.getType());
        assertTrue(view.getData().toString().endsWith(new File(root, "song.mp3").getPath()));
    }

    @Test
    public void longPressSelectsATapAddsAndDeleteRemovesThemFromDisk() {
        FileActivity files = select(null, "Pics", "song.mp3");
        assertNull(shadowOf(files).getNextStartedActivity()); // the tap selected, it did not open
        assertEquals(View.VISIBLE, files.deleteButton.getVisibility());
        assertEquals(View.INVISIBLE, files.detailsButton.getVisibility()); // two selected
        files.deleteButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pics is gone together with c.jpg, so a selected folder is removed with its contents.
        assertFalse(pics.exists());
        assertFalse(new File(root, "song.mp3").exists());
        assertEquals(Arrays.asList("Docs"), names(files.fileRecyclerView));
    }

    @Test
    public void detailsShowNameSizeDateAndPathOfTheSelectedFile() {
        File a = new File(docs, "a.txt");
        a.setLastModified(1623758400000L); // 15 Jun 2021, 12:00 UTC
        FileActivity files = select("Docs", "a.txt", null);
        files.detailsButton.performClick();
        assertTrue(files.propertiesDialog.isShowing());
        // "5 B" is the byte length of "alpha".
        assertEquals("a.txt|5 B|" + a.getPath(), files.propertyTitle.getText() + "|" + files.propertySize.getText()
                + "|" + files.propertyLocation.getText());
        // Only the month and year are checked, so the exact time and format of the shown date
        // don't matter.
        assertTrue(files.propertyDate.getText().toString().contains("Jun 2021"));
    }

    @Test
    public void copiesTwoFilesIntoAnotherFolderKeepingTheSources() throws IOException {
        FileActivity files = select("Docs", "a.txt", "b.pdf");
        files.copyButton.performClick();
        Intent next = shadowOf(files).getNextStartedActivity();
        // FileActivity sends "Internal" with a capital I, while the browser was opened with
        // "internal".
        assertEquals("Internal", next.getStringExtra("storage"));
        assertEquals("copy", next.getStringExtra("task"));
        CopyActivity copy = pasteInto(next, "Pics");
        assertEquals("alpha|bravo|alpha|bravo|", read(new File(pics, "a.txt"), new File(pics, "b.pdf"),
                new File(docs, "a.txt"), new File(docs, "b.pdf")));
        assertTrue(copy.isFinishing());
    }

    @Test
    public void movesAFileOutOfItsFolderButNeverOverAnExistingOne() throws IOException {
        // This Pics/a.txt is already there when the later move of Docs/a.txt into Pics is tried.
        write(new File(pics, "a.txt"), "older");
        FileActivity files = select(null, "song.mp3", null);
        files.moveButton.performClick();
        Intent next = shadowOf(files).getNextStartedActivity();
        assertEquals("move", next.getStringExtra("task"));
        pasteInto(next, "Docs");
        assertEquals("delta|", read(new File(docs, "song.mp3")));
        assertFalse(new File(root, "song.mp3").exists());

        files = select("Docs", "a.txt", null);
        files.moveButton.performClick();
        pasteInto(shadowOf(files).getNextStartedActivity(), "Pics");
        // The refused move reports a toast and leaves both files as they were: Pics/a.txt stays
        // "older" and Docs/a.txt stays "alpha".
        assertEquals("File already exist", ShadowToast.getTextOfLatestToast());
        assertEquals("older|alpha|", read(new File(pics, "a.txt"), new File(docs, "a.txt")));
    }

    @Test
    public void withACardTheStorageDialogLeadsToTheCard() throws IOException {
        File card = app.getExternalFilesDir(null);
        // Marking the app's external files directory as removable storage makes it count as the
        // card.
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        FileActivity files = select("Docs", "a.txt", null);
        files.copyButton.performClick();
        // With a card present, copy asks for the target storage in a dialog instead of starting
        // CopyActivity at once.
        assertNull(shadowOf(files).getNextStartedActivity());
        assertTrue(files.storageDialog.isShowing());
        // Waiting past the debounce window is what lets the card choice register.
        later();
        files.externalCard.performClick();
        Intent next = shadowOf(files).getNextStartedActivity();
        assertEquals("external", next.getStringExtra("storage"));
        assertEquals("copy", next.getStringExtra("task"));
        assertTrue(files.isFinishing());
        CopyActivity copy = open(CopyActivity.class, next);
        // It opens on the card's root; walk down to the app's folder on the card and paste there.
        assertTrue(card.getPath().startsWith(copy.currentDir.getPath() + "/"));
        while (!copy.currentDir.equals(card)) {
            // Each pass taps the first path element between the shown folder and the card, so the
            // walk goes down one level per tap. For example, if currentDir is /x and the card is
            // /x/y/z, it taps "y" and then "z".
            tap(copy.recyclerView, copy.currentDir.toPath().relativize(card.toPath()).getName(0).toString());
        }
        copy.copyButton.performClick();
        assertEquals("alpha|", read(new File(card, "a.txt")));
    }

    @Test
    public void tappingAFileLeavesThePasteInTheFolderShown() throws IOException {
        FileActivity files = select("Docs", "a.txt", null);
        files.copyButton.performClick();
        pasteInto(shadowOf(files).getNextStartedActivity(), "song.mp3");
        // Tapping a file row does not change folders, so the paste lands in the storage root.
        assertEquals("alpha|", read(new File(root, "a.txt")));
    }

    @Test
    public void withoutACardTheCardScreensCloseWithAToast() {
        // Only create() runs: without a card the activity is already finishing before it would
        // start.
        FileActivity files = Robolectric.buildActivity(FileActivity.class,
                new Intent(app, FileActivity.class).putExtra("Storage", "external")).create().get();
        assertTrue(files.isFinishing());
        CopyActivity copy = Robolectric.buildActivity(CopyActivity.class, new Intent(app, CopyActivity.class)
                .putExtra("storage", "external").putExtra("task", "copy")).create().get();
        assertTrue(copy.isFinishing());
        // Only the latest toast is read, so this checks the message shown for the CopyActivity
        // case.
        assertEquals("No SD Card Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedCardCopyIsReported() {
        CopyActivity copy = open(CopyActivity.class, new Intent(app, CopyActivity.class).putExtra("storage", "Internal").putExtra("task", "copy"));
        // copyFile is called directly with these arguments; the test expects this call to end in
        // the failure toast.
        copy.copyFile(docs.getPath(), new File(docs, "a.txt"), "a.txt", pics.getPath(), null, "copy");
        assertEquals("File Copy Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingTargetFolderIsReported() {
        // Removing the whole storage root leaves CopyActivity with no folder to show when it
        // opens.
        FileUtils.deleteFile(root);
        open(CopyActivity.class, new Intent(app, CopyActivity.class).putExtra("storage", "Internal").putExtra("task", "copy"));
        assertEquals("Directory doesn't exist", ShadowToast.getTextOfLatestToast());
    }
}
