/*
 * Finds document files through the MediaStore files collection and publishes them into
 * MediaLibrary.documentMap, grouped under "All" and under each file's parent folder name.
 * scanAsync hands runScan to a one-thread executor. runScan fills a local map through
 * queryDocuments, then posts a task to the main looper that clears the shared map, copies the
 * result in and calls the listener. setContext must come before scanAsync, because queryDocuments
 * takes the content resolver from that context.
 */
package app.auto.move.to.sd.card_new.j;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import app.auto.move.to.sd.card_new.FileUtils.FileType;
import app.auto.move.to.sd.card_new.h.ScanDoneListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DocumentScanner {
    /**
     * Set by setContext; queryDocuments takes the content resolver from it.
     */
    Context context;

    private void clearDocuments() {
        MediaLibrary.documentMap.clear();
    }

    private void runScan(Handler handler, ScanDoneListener listener) {
        // The query fills a map of its own. The shared map is replaced with it on the main
        // thread, where the screens read it, so overlapping scans neither mix nor duplicate entries.
        HashMap<String, ArrayList<File>> documentMap = new HashMap<>();
        queryDocuments(documentMap);
        handler.post(() -> {
            clearDocuments();
            MediaLibrary.documentMap.putAll(documentMap);
            if (listener != null) listener.onComplete();
        });
    }

    public void queryDocuments(HashMap<String, ArrayList<File>> documentMap) {

        // A row is kept only when FileType.getFileType of its file equals one of these six values,
        // since contains compares with equals.
        ArrayList<Object> filter = new ArrayList<>();
        filter.add(FileType.DOC);
        filter.add(FileType.PPT);
        filter.add(FileType.XLS);
        filter.add(FileType.PDF);
        filter.add(FileType.TXT);
        filter.add(FileType.ZIP);
        // The projection asks only for the DATA column, the file path, which is why the loop reads
        // index 0.
        Uri collection = MediaStore.Files.getContentUri("external");
        Log.i(TAG, "getDocumentLibrary: " + collection);
        try {
            String[] projection = {MediaStore.Files.FileColumns.DATA};
            // With no selection, every row of the external files collection comes back and is
            // filtered here in Java, one row at a time.
            Cursor listCursor = context.getContentResolver().query(
                    collection, projection, null, null, null
            );
            if (listCursor != null) {
                while (listCursor.moveToNext()) {
                    String filePath = listCursor.getString(0);
                    File file = new File(filePath);
                    if (filter.contains(FileType.getFileType(file))) {
                        // The group key is only the parent folder's name, so /a/Docs/x.pdf and
                        // /b/Docs/y.pdf both land in "Docs" as well as in "All".
                        String group = file.getParentFile().getName();
                        if (!documentMap.containsKey("All")) {
                            ArrayList<File> list = new ArrayList<>();
                            list.add(file);
                            documentMap.put("All", list);
                        } else {
                            ArrayList<File> list = documentMap.get("All");
                            list.add(file);
                            documentMap.put("All", list);
                        }
                        if (!documentMap.containsKey(group)) {
                            ArrayList<File> list = new ArrayList<>();
                            list.add(file);
                            documentMap.put(group, list);
                        } else {
                            ArrayList<File> list = documentMap.get(group);
                            list.add(file);
                            documentMap.put(group, list);
                        }
                    }
                }
                listCursor.close();
            }
        } catch (Exception e) {
            // A failure stops the walk, but entries added before it stay in the map and runScan
            // still publishes them.
            e.printStackTrace();
        }
    }

    /**
     * Query runs on a background thread; only the map update and the completion callback are
     * posted to the main looper.
     */
    public void scanAsync(ScanDoneListener listener) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        // shutdown after execute lets the queued scan finish, then the executor's thread ends;
        // each call builds a new executor.
        executor.execute(() -> runScan(handler, listener));
        executor.shutdown();
    }

    public DocumentScanner setContext(Context context) {
        this.context = context;
        return this;
    }

}
