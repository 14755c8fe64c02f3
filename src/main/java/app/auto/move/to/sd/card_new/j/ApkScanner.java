package app.auto.move.to.sd.card_new.j;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.h.ScanCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fills the shared MediaLibrary.apkMap by walking the file system, not MediaStore; results persist
 * across instances.
 */
public class ApkScanner {
    // Walks the directory tree and groups every .apk by "All" and by its parent folder name
    private void scanDirectory(File directory, HashMap<String, ArrayList<File>> apkMap) {
        // listFiles returns null for unreadable folders, which are then skipped silently;
        // recursion depth equals folder depth.
        File[] files = directory.listFiles();
        Log.i(TAG, "Search_Dir: ");
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {  scanDirectory(files[i], apkMap);
                }else if (files[i].getName().endsWith(".apk")) {
                    File file = files[i];
                    // Never null here, because the file came from listing its parent directory.
                    String group = file.getParentFile().getName();
                    // A folder literally named "All" maps to this same list, so its APKs appear in
                    // it twice.
                    if (!apkMap.containsKey("All")) {
                        ArrayList<File> list = new ArrayList<>();
                        list.add(file);
                        apkMap.put("All", list);
                    } else {
                        ArrayList<File> list = apkMap.get("All");
                        list.add(file);
                        apkMap.put("All", list);
                    }
                    if (!apkMap.containsKey(group)) {
                        ArrayList<File> list = new ArrayList<>();
                        list.add(file);
                        apkMap.put(group, list);
                    } else {
                        ArrayList<File> list = apkMap.get(group);
                        list.add(file);
                        apkMap.put(group, list);
                    }
                }
            }
        }
    }

    private void clearLibrary() {
        MediaLibrary.apkMap.clear();
    }

    private void scanStorage(HashMap<String, ArrayList<File>> apkMap) {
        File directory = FileUtils.getStorageRoot();
        scanDirectory(directory, apkMap);
    }

    private void runScan(Handler handler, ScanCompleteListener listener) {
        // The scan fills a map of its own. The shared map is replaced with it on the main thread,
        // where the screens read it, so overlapping scans neither mix nor duplicate entries.
        HashMap<String, ArrayList<File>> apkMap = new HashMap<>();
        scanStorage(apkMap);
        handler.post(() -> {
            clearLibrary();
            MediaLibrary.apkMap.putAll(apkMap);
            if (listener != null) listener.onComplete();
        });
    }

    public void scanAsync(ScanCompleteListener listener) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        // Each call gets its own executor, whose thread ends once the scan is done.
        executor.execute(() -> runScan(handler, listener));
        executor.shutdown();
    }

    /**
     * Accepts a context only to allow chained setup; it is not stored or used.
     */
    public ApkScanner setContext(Context context) {
        return this;
    }

}
