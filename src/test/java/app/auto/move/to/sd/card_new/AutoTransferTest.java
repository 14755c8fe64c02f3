/*
 * Exercises the automatic move feature end to end under Robolectric: a source and target pair
 * chosen through the file pickers, the switch that starts and stops MediaListenerService, and the
 * service moving newly written files. Pairs are kept as a Gson JSON array under "path" in the
 * List_Paths preferences, and the chosen source under "source" in Auto_Path. Every file is created
 * under the external storage root read in setUp, and screens are built with AppStartTest.start and
 * followed through the intents each one starts.
 */
package app.auto.move.to.sd.card_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.auto.move.to.sd.card_new.activity.AutoTransferActivity;
import app.auto.move.to.sd.card_new.activity.FileActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AutoTransferTest {
    private Application app;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FileUtils.prepare(app);
        root = Environment.getExternalStorageDirectory();
    }

    private static Activity start(Intent intent) throws Exception {
        Activity activity = AppStartTest.start(intent);
        // Idling runs the work posted to the main looper during setup before a test reads any
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Looks only at attached rows of the RecyclerView and matches the R.id.text text exactly. An
     * AssertionError names the row when none matches.
     */
    private static View row(Activity activity, int recyclerId, String name) {
        RecyclerView list = activity.findViewById(recyclerId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView text = child.findViewById(R.id.text);
            if (text != null && name.equals(text.getText().toString())) return child;
        }
        throw new AssertionError("no row " + name);
    }

    private void savePairs(PathEntry... pairs) {
        // commit writes synchronously, so the screen or service started next already reads these
        // pairs.
        app.getSharedPreferences("List_Paths", Context.MODE_PRIVATE).edit().putString("path", new Gson().toJson(pairs)).commit();
    }

    /**
     * Polls for up to 15 seconds, idling the main looper every 50 ms so posted callbacks run. It
     * does not fail on timeout; the assertion after it does.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pairIsSetUpThroughThePickersAndShownInTheList() throws Exception {
        File source = new File(root, "DCIM");
        File target = new File(root, "Backup");
        assertTrue(source.mkdirs() && target.mkdirs());
        // The old pair gives the list a row to tap. After the flow exactly one pair is saved, so
        // choosing folders from that row replaces it rather than adding a second.
        savePairs(new PathEntry("/old/source", "/old/target"));
        Activity auto = start(new Intent(app, AutoTransferActivity.class));
        View oldPair = ((RecyclerView) auto.findViewById(R.id.path_recyclerview)).getChildAt(0);
        assertEquals("/old/source", ((TextView) oldPair.findViewById(R.id.choose_source_folder)).getText().toString());
        // Tapping the source area of the row opens FileActivity.
        oldPair.findViewById(R.id.linear_source).performClick();

        Intent next = shadowOf(auto).getNextStartedActivity();
        assertEquals(FileActivity.class.getName(), next.getComponent().getClassName());
        Activity files = start(next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the tap debounce
        // The latest dialog offers the storage to browse, and the internal one leads to the folder
        // list.
        ShadowDialog.getLatestDialog().findViewById(R.id.internal_card).performClick();

        Activity selection = start(shadowOf(files).getNextStartedActivity());
        // Tapping the DCIM row and then the select button stores DCIM's full path as the source
        // before the destination step.
        row(selection, R.id.recycler_copy, "DCIM").performClick();
        selection.findViewById(R.id.select_btn).performClick();
        assertEquals(source.getPath(), app.getSharedPreferences("Auto_Path", Context.MODE_PRIVATE).getString("source", null));
        // A second storage dialog opens, this time for the destination.
        ShadowDialog.getLatestDialog().findViewById(R.id.internal_card).performClick();

        Activity destination = start(shadowOf(selection).getNextStartedActivity());
        row(destination, R.id.recycler_copy, "Backup").performClick();
        // Confirming the destination saves the pair and starts AutoTransferActivity again. Its
        // first row shows both paths, and its switch is off.
        destination.findViewById(R.id.select_destination).performClick();

        String json = app.getSharedPreferences("List_Paths", Context.MODE_PRIVATE).getString("path", null);
        List<PathEntry> saved = new Gson().fromJson(json, new TypeToken<ArrayList<PathEntry>>() {}.getType());
        assertEquals(1, saved.size());
        assertEquals(source.getPath(), saved.get(0).getSourcePath());
        assertEquals(target.getPath(), saved.get(0).getTargetPath());
        Activity shown = start(shadowOf(destination).getNextStartedActivity());
        assertEquals(AutoTransferActivity.class, shown.getClass());
        View pair = ((RecyclerView) shown.findViewById(R.id.path_recyclerview)).getChildAt(0);
        assertEquals(source.getPath(), ((TextView) pair.findViewById(R.id.choose_source_folder)).getText().toString());
        assertEquals(target.getPath(), ((TextView) pair.findViewById(R.id.choose_destination)).getText().toString());
        assertFalse(((SwitchCompat) shown.findViewById(R.id.switch_compact)).isChecked());
    }

    @Test
    public void switchStartsAndStopsTheServiceAndSurvivesARestart() throws Exception {
        Intent open = new Intent(app, AutoTransferActivity.class);
        Activity first = start(open);
        // Turning the switch on starts MediaListenerService.
        first.findViewById(R.id.switch_compact).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MediaListenerService.class.getName(), started.getComponent().getClassName());

        // A new instance of the same screen shows the switch on again and starts no second
        // service.
        Activity second = start(open);
        SwitchCompat restored = second.findViewById(R.id.switch_compact);
        assertTrue(restored.isChecked());
        assertNull(shadowOf(app).getNextStartedService());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MediaListenerService.class);
        // The shadow ActivityManager must list the service as running before the next tap will
        // stop it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        restored.performClick();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(MediaListenerService.class.getName(), stopped.getComponent().getClassName());
        // The off state also carries into a freshly opened screen.
        assertFalse(((SwitchCompat) start(open).findViewById(R.id.switch_compact)).isChecked());
    }

    @Test
    public void serviceMovesNewFilesToTheirTargetButLeavesFoldersAndExistingNames() throws Exception {
        File otherSource = new File(root, "Other");
        File source = new File(root, "DCIM");
        File target = new File(root, "Backup");
        assertTrue(otherSource.mkdirs() && source.mkdirs() && target.mkdirs());
        // Two pairs let the test show that a move follows only the pair whose source folder saw
        // the new file.
        savePairs(new PathEntry(otherSource.getPath(), new File(root, "Elsewhere").getPath()),
                new PathEntry(source.getPath(), target.getPath()));
        // A file already named taken.txt in the target must keep its content when a file of the
        // same name appears in the source.
        Files.write(new File(target, "taken.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        File otherPhoto = new File(otherSource, "photo.jpg");
        // This photo.jpg is written before the service starts, and it shares its name with the one
        // written later to DCIM.
        Files.write(otherPhoto.toPath(), "other".getBytes(StandardCharsets.UTF_8));
        // create, then startCommand with no flags and start id 0.
        ServiceController<MediaListenerService> service = Robolectric.buildService(MediaListenerService.class).create().startCommand(0, 0);

        Files.write(new File(source, "taken.txt").toPath(), "new".getBytes(StandardCharsets.UTF_8));
        File photo = new File(source, "photo.jpg");
        Files.write(photo.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        File moved = new File(target, "photo.jpg");
        // The move does not happen inside this call, so the test polls until the file appears in
        // the target.
        waitFor(moved::exists);
        assertTrue(moved.exists());
        assertFalse(photo.exists());
        assertEquals("jpeg", new String(Files.readAllBytes(moved.toPath()), StandardCharsets.UTF_8));
        // The target file keeps "old" and the source copy stays, so a name clash leaves both files
        // untouched.
        assertEquals("old", new String(Files.readAllBytes(new File(target, "taken.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(source, "taken.txt").exists());
        // only the folder that reported the name gives up its file
        assertTrue(otherPhoto.exists());
        assertFalse(new File(root, "Elsewhere/photo.jpg").exists());

        File album = new File(source, "Album");
        // A new folder in the source is reported with a toast and left in place. Its modification
        // time is set a minute back before the wait.
        assertTrue(album.mkdir() && album.setLastModified(System.currentTimeMillis() - 60_000));
        String folderToast = "Sry auto move feature can't move folders";
        waitFor(() -> folderToast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(folderToast, ShadowToast.getTextOfLatestToast());
        assertTrue(album.isDirectory());
        assertFalse(new File(target, "Album").exists());

        // After destroy, a new source file stays put even after 1.5 s and an idled main looper.
        service.destroy();
        File late = new File(source, "late.jpg");
        Files.write(late.toPath(), "late".getBytes(StandardCharsets.UTF_8));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(late.exists());
    }
}
