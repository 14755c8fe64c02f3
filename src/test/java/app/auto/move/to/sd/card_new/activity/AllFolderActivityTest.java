/*
 * Drives AllFolderActivity under Robolectric, with MediaStoreProvider registered as the "media"
 * authority and real files on a storage root shaped like a device path. Each tab test writes
 * One/a1, One/a2 and Two/b with one extension and waits for the scan. It then checks the folder
 * categories and their filtering, taps an item to get an ACTION_VIEW intent, and checks that
 * destroying the screen empties that tab's MediaLibrary map. Other tests cover the
 * all-files-access prompt, the empty view, overlapping scans, recreation, an SD card tree, scans
 * outliving their screen and folder rows added from another thread.
 */
package app.auto.move.to.sd.card_new.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.MediaStoreProvider;
import app.auto.move.to.sd.card_new.R;
import app.auto.move.to.sd.card_new.adapter.CategoryAdapter;
import app.auto.move.to.sd.card_new.browse.AudioFragment;
import app.auto.move.to.sd.card_new.j.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class AllFolderActivityTest {
    File root;
    ActivityController<AllFolderActivity> controller;

    @Before
    public void setUp() throws Exception {
        root = deviceStorage();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Static fields outlive a single test, so each test starts on the All category with every
        // MediaLibrary map empty.
        AudioFragment.selectedCategory = "All";
        for (Map<?, ?> m : Arrays.asList(MediaLibrary.imageMaps, MediaLibrary.videoMaps, MediaLibrary.audioMaps,
                MediaLibrary.documentMap, MediaLibrary.apkMap)) m.clear();
    }

    /** A device-like storage root inside Robolectric's (the adapters open only paths with "emulated"). */
    static File deviceStorage() throws Exception {
        // Built under Robolectric's external directory, for example <external>/storage/emulated/0,
        // and then made the external directory itself. FileUtils.prepare runs after that switch.
        File root = Files.createDirectories(Environment.getExternalStorageDirectory().toPath().resolve("storage/emulated/0")).toFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        FileUtils.prepare(RuntimeEnvironment.getApplication());
        return root;
    }

    /** All-files access as Environment.isExternalStorageManager() reads it: an app op, on the first external volume. */
    static void allFilesAccess(boolean on) {
        ShadowEnvironment.addExternalDir("volume");
        Application app = RuntimeEnvironment.getApplication();
        // MODE_ALLOWED grants the op and MODE_ERRORED refuses it, in both cases for the test app's
        // own uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), on ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times at 20 ms, about 10 seconds, without failing. The extra 100 ms
        // and idle let work posted just after the condition turned true finish before the
        // assertions.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // A fixed 1080×1920 measure and layout makes the RecyclerView create its row views, which
        // are the only children row and getChildAt can see.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** The row whose text view (textId) shows label, or the list of all labels when label is null. */
    static Object row(RecyclerView rv, int textId, String label) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            String text = ((TextView) rv.getChildAt(i).findViewById(textId)).getText().toString();
            if (text.equals(label)) return rv.getChildAt(i);
            labels.add(text);
        }
        // Sorting makes the returned list independent of the order in which rows are shown. A null
        // label matches no row, so every label comes back.
        Collections.sort(labels);
        return labels;
    }

    private Activity open(String media) {
        // setup() creates, starts and resumes the screen, and the media extra picks the tab.
        controller = Robolectric.buildActivity(AllFolderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AllFolderActivity.class).putExtra("media", media)).setup();
        return controller.get();
    }

    static int count(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // Returns -1 while the view or its adapter is absent, which keeps waitFor polling.
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** Files One/a1, One/a2, Two/b: categories All, One, Two; One shows 2, All 3; an item tap opens it; closing clears the map. */
    private void checkTab(Activity activity, String ext, int labelId, int clickId, String mime, Map<?, ?> map) throws Exception {
        // Three items and three categories (All, One, Two): neither list counts Two/other.dat.
        waitFor(() -> count(activity, R.id.recycler_view) == 3 && count(activity, R.id.folder_recycler_view) == 3);
        assertEquals(Arrays.asList("All", "One", "Two"), row(laidOut(activity, R.id.folder_recycler_view), labelId, null));
        ((View) row(laidOut(activity, R.id.folder_recycler_view), labelId, "One")).performClick();
        // Choosing One narrows the items to a1 and a2, and All brings back all three.
        assertEquals(2, count(activity, R.id.recycler_view));
        ((View) row(laidOut(activity, R.id.folder_recycler_view), labelId, "All")).performClick();
        assertEquals(3, count(activity, R.id.recycler_view));

        View item = laidOut(activity, R.id.recycler_view).getChildAt(0);
        (clickId == 0 ? item : item.findViewById(clickId)).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(mime, view.getType());
        // The viewer intent carries the file's MIME type and a data URI ending in the tab's
        // extension.
        assertTrue(view.getDataString().endsWith("." + ext));

        controller.pause().stop().destroy();
        assertTrue(map.isEmpty());
    }

    private void makeFiles(String ext) throws Exception {
        for (String name : new String[]{"One/a1", "One/a2", "Two/b"}) {
            File f = new File(root, name + "." + ext);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[]{1});
        }
        // An empty .dat file in Two, which no tab should list.
        new File(root, "Two/other.dat").createNewFile();
    }

    @Test
    public void imageTabListsImagesByFolderAndOpensOne() throws Exception {
        makeFiles("jpg");
        checkTab(open("image"), "jpg", R.id.folder_name, R.id.imageview, "image/jpeg", MediaLibrary.imageMaps);
    }

    @Test
    public void videoTabListsVideosByFolderAndOpensOne() throws Exception {
        makeFiles("mp4");
        checkTab(open("video"), "mp4", R.id.folder_name, R.id.imageview, "video/mp4", MediaLibrary.videoMaps);
    }

    @Test
    public void audioTabListsAudioByFolderAndOpensOne() throws Exception {
        makeFiles("mp3");
        checkTab(open("audio"), "mp3", R.id.document_folder_name, 0, "audio/mpeg", MediaLibrary.audioMaps);
    }

    @Test
    public void documentButtonAsksForAllFilesAccessThenListsDocuments() throws Exception {
        makeFiles("pdf");
        Activity activity = open("image");
        // With only PDFs written, the image tab shows its no-files view.
        waitFor(() -> activity.findViewById(R.id.no_files).getVisibility() == View.VISIBLE);
        allFilesAccess(false);
        // With the app op refused, the document button opens the all-files-access settings page
        // for this package instead of switching tabs.
        activity.findViewById(R.id.img_document).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        allFilesAccess(true);
        // Once the op is allowed, the same button switches this screen to the Document tab, which
        // then behaves like any other tab.
        activity.findViewById(R.id.img_document).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Document", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        checkTab(activity, "pdf", R.id.document_folder_name, R.id.doc_constrainlayout, "application/pdf", MediaLibrary.documentMap);
    }

    @Test
    public void apkTabListsApkFilesFoundOnStorageAndOpensOne() throws Exception {
        makeFiles("apk");
        checkTab(open("apk"), "apk", R.id.document_folder_name, R.id.apk_constrainlayout,
                "application/vnd.android.package-archive", MediaLibrary.apkMap);
    }

    @Test
    public void emptyCollectionShowsNoFilesView() throws Exception {
        Activity activity = open("video");
        waitFor(() -> activity.findViewById(R.id.no_files).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_files).getVisibility());
        // The list is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.recycler_view).getVisibility());
    }

    /** A second image scan starts while the first is at its first row (a second tap on the tab); the shared lists change only on the main thread. */
    @Test
    public void overlappingImageScansListEachImageOnceAndFillTheListsOnTheMainThread() throws Exception {
        makeFiles("jpg");
        // onMainThread records, for each onGroupCreated call, whether it ran on the main looper.
        // done counts the completed scans.
        List<Boolean> onMainThread = Collections.synchronizedList(new ArrayList<>());
        int[] done = {0};
        MediaLibrary second = new MediaLibrary().setContext(RuntimeEnvironment.getApplication()).setMediaType(MediaLibrary.MediaType.images);
        MediaLibrary.ScanListener listener = new MediaLibrary.ScanListener() {
            boolean started;
            @Override public void onItemFound(int count) {
                // The same listener is handed to the second scan, so this flag keeps the second
                // scan's first item from starting a third scan.
                if (started) return;
                started = true;
                second.startScan(this);
                // Blocking here for 300 ms holds the first scan at its first row while the second
                // scan runs.
                try { Thread.sleep(300); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
            @Override public void onGroupCreated(String group) { onMainThread.add(Looper.myLooper() == Looper.getMainLooper()); }
            @Override public void onComplete() { done[0]++; }
            @Override public void onProgress(int count, int progress) { }
            @Override public void onError(int count, String error) { }
            @Override public void onListUpdated() { }
        };
        new MediaLibrary().setContext(RuntimeEnvironment.getApplication()).setMediaType(MediaLibrary.MediaType.images).startScan(listener);
        waitFor(() -> done[0] == 2);
        // Two scans over three images still leave three entries both in imageList and in the All
        // group.
        assertEquals(3, MediaLibrary.imageList.size());
        assertEquals(3, MediaLibrary.imageMaps.get("All").size());
        // The set equals {true} only if at least one group was created and every call came on the
        // main thread.
        assertEquals(Collections.singleton(true), new java.util.HashSet<>(onMainThread));
    }

    @Test
    public void recreatedScreenHoldsOneFragment() throws Exception {
        Activity activity = open("video");
        waitFor(() -> activity.findViewById(R.id.no_files).getVisibility() == View.VISIBLE);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one fragment sits in R.id.container after recreation, and the title still reads
        // Video.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.container).count());
        assertEquals("Video", ((TextView) controller.get().findViewById(R.id.title)).getText().toString());
    }

    /** An SD card root (its paths hold "sdcard", not "emulated"), whose granted tree is only its folder One. */
    static File sdCard() throws Exception {
        // Resolves two levels up from the current external directory. For example,
        // <external>/storage/emulated/0 becomes <external>/storage/sdcard, so the new paths
        // contain "sdcard".
        File sd = Files.createDirectories(Environment.getExternalStorageDirectory().toPath().resolve("../../sdcard").normalize()).toFile();
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        // Only the One folder counts as granted, so files in Two lie outside the tree.
        HomeActivity.treeDocument = DocumentFile.fromFile(new File(sd, "One"));
        return sd;
    }

    @Test
    public void sdCardTapOpensTheFileFoundInTheTreeAndNothingForAFileOutsideIt() throws Exception {
        root = sdCard();
        // tabs holds pairs of tab and extension, and ids holds the matching folder-label id and
        // item click id (0 for the row itself). The loop steps by two, and files of each extension
        // pile up in the same root.
        String[] tabs = {"image", "jpg", "audio", "mp3", "document", "pdf", "apk", "apk"};
        int[] ids = {R.id.folder_name, R.id.imageview, R.id.document_folder_name, 0,
                R.id.document_folder_name, R.id.doc_constrainlayout, R.id.document_folder_name, R.id.apk_constrainlayout};
        for (int t = 0; t < tabs.length; t += 2) {
            makeFiles(tabs[t + 1]);
            Activity activity = open(tabs[t]);
            waitFor(() -> count(activity, R.id.folder_recycler_view) == 3);
            for (String folder : new String[]{"One", "Two"}) {
                ((View) row(laidOut(activity, R.id.folder_recycler_view), ids[t], folder)).performClick();
                View item = laidOut(activity, R.id.recycler_view).getChildAt(0);
                (ids[t + 1] == 0 ? item : item.findViewById(ids[t + 1])).performClick();
                Intent view = shadowOf(activity).getNextStartedActivity();
                // A file in One opens through the tree. Tapping a file in Two starts nothing, so
                // no intent is recorded.
                if (folder.equals("One")) assertTrue(view.getDataString().contains("/One/a"));
                else assertNull(tabs[t], view);
            }
            controller.pause().stop().destroy();
        }
        // treeDocument is static, so it is cleared here and later tests do not see the SD tree.
        HomeActivity.treeDocument = null;
    }

    /** The media store, its queries held until {@link #go} opens. */
    public static class HeldMediaStore extends MediaStoreProvider {
        /**
         * Static, so the provider instance Robolectric builds sees the latch the test sets before
         * each open.
         */
        static CountDownLatch go;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            try {
                // The wait blocks whichever thread runs the query. The test can destroy the screen
                // and only then count down because that thread is not the main one.
                go.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return super.query(uri, projection, selection, args, sort);
        }
    }

    @Test
    public void leavingAMediaScreenWhileItsScanRunsLetsTheScanFinish() throws Exception {
        for (String ext : new String[]{"jpg", "mp4", "mp3"}) makeFiles(ext);
        // Replaces the "media" provider so that every query waits for go.
        Robolectric.setupContentProvider(HeldMediaStore.class, "media");
        Map<?, ?>[] maps = {MediaLibrary.imageMaps, MediaLibrary.videoMaps, MediaLibrary.audioMaps};
        String[] tabs = {"image", "video", "audio"};
        for (int t = 0; t < tabs.length; t++) {
            HeldMediaStore.go = new CountDownLatch(1);
            open(tabs[t]);
            // The screen is destroyed while its scan is held at the query, and only then is the
            // query released.
            controller.pause().stop().destroy();
            HeldMediaStore.go.countDown();
            Map<?, ?> map = maps[t];
            // The scan still completes and fills the tab's All group with its three files.
            waitFor(() -> map.containsKey("All") && ((List<?>) map.get("All")).size() == 3);
            assertEquals(tabs[t], 3, ((List<?>) map.get("All")).size());
        }
    }

    @Test
    public void folderAddedByTheScanThreadJoinsTheListOnTheMainThread() throws Exception {
        makeFiles("jpg");
        Activity activity = open("image");
        waitFor(() -> count(activity, R.id.folder_recycler_view) == 3);
        CategoryAdapter folders = (CategoryAdapter) laidOut(activity, R.id.folder_recycler_view).getAdapter();
        // addItem is called from a thread other than the main one.
        Thread scan = new Thread(() -> folders.addItem("Three"));
        scan.start();
        scan.join();
        assertEquals(3, folders.getItemCount()); // the list the rows read changes only on the main thread
        shadowOf(Looper.getMainLooper()).idle();
        // Once the main looper runs, Three appears among the sorted labels.
        assertEquals(Arrays.asList("All", "One", "Three", "Two"), row(laidOut(activity, R.id.folder_recycler_view), R.id.folder_name, null));
    }
}
