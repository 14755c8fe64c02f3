/*
 * Watches user-chosen source folders and moves each file that appears there into its paired target
 * folder. On creation the service reads a JSON list of source/target pairs from shared
 * preferences, starts one FileObserver per pair, and keeps the observers until onDestroy stops
 * them. Each observer event is posted to the main thread. There, a repeat of the previous file
 * name is dropped, and the file is moved for every pair with that source. Sources outside emulated
 * storage before Android 11 go through DocumentFile copies (moveFile or copyFile); all others go
 * through FileUtils.transferFile.
 */
package app.auto.move.to.sd.card_new;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaListenerService extends Service {
    /**
     * Name from the last event handled on the main thread, shared by all observers. An event with
     * the same name right after it is ignored: events a.jpg, a.jpg, b.jpg move only the first
     * a.jpg and then b.jpg.
     */
    private String lastFileName;
    /**
     * Both paths are overwritten for each pair while registering and again while handling an
     * event, so they hold whichever pair was touched last. The event code reads them right after
     * setting them.
     */
    public String sourcePath;
    public String targetPath;
    /**
     * Source/target pairs from loadData; null when nothing is saved, in which case no folder is
     * watched.
     */
    ArrayList<PathEntry> pathList;
    Context context = this;
    FileObserver fileObserver;
    // FileObserver is only weakly held while it watches, so the service keeps every pair's observer
    final List<FileObserver> fileObservers = new ArrayList<>();
    /**
     * Static, set to the source document of the latest DocumentFile-to-DocumentFile move just
     * before copyFile runs.
     */
    public static DocumentFile currentDocumentFile;

    /**
     * Copies source into targetDir with file channels, then deletes the source through
     * sourceDocument, the DocumentFile for the same file. A same-named file already in targetDir
     * is found through File.equals on the listed paths, which compares path strings; then nothing
     * is copied and a toast is shown. An IOException is printed, and since the delete comes last,
     * the source stays in place.
     */
    private void moveFile(File source, File targetDir, DocumentFile sourceDocument) {
        Log.i("ContentValues", "moveFile: "+source.getName());
        List list=new ArrayList();
        File[] listFiles=targetDir.listFiles();
        // listFiles returns null when targetDir is not a readable directory. In that case the empty
        // list is kept, so the existence check never matches.
        if (listFiles!= null&&listFiles.length!=0) {
            list= Arrays.asList(listFiles);
        }
        if (!list.contains(new File(targetDir, source.getName()))) {
            File targetFile = new File(targetDir, source.getName());
            Log.i("ContentValues", "moveFile: " + targetDir);
            try {
                FileChannel channel = new FileInputStream(source).getChannel();
                try {
                    // FileOutputStream creates targetFile or truncates it if present.
                    FileChannel out = new FileOutputStream(targetFile).getChannel();
                    // One transferTo call may copy only part of the file, so it is repeated until
                    // the whole file is in or nothing more comes.
                    long copied = 0, count;
                    while (copied < channel.size() && (count = channel.transferTo(copied, channel.size() - copied, out)) > 0) copied += count;
                    out.close();
                } catch (Throwable th) {
                    if (channel != null) {
                        try {
                            channel.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                    }
                    // Only an IOException or an unchecked throwable can reach here, so the outer
                    // catch handles the IOException case.
                    throw th;
                }
                if (channel != null) {
                    channel.close();
                }
                // Only remove the source once the copy went through
                sourceDocument.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }else {
            Toast.makeText(context, "File already exist", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Streams path/fileName into a new document under destinationDocumentFile. The source document
     * is deleted only when mode is "move".
     */
    private void copyFile(String path, File sourceFile, String fileName, String destinationPath, DocumentFile destinationDocumentFile, DocumentFile sourceDocumentFile, String mode){
        try {
            // The directory is created on the plain file path if missing, though the bytes are
            // written through destinationDocumentFile.
            File destinationDirectory = new File(destinationPath);
            if (!destinationDirectory.exists()) {
                destinationDirectory.mkdirs();
            }
            // The source is opened by joining path and fileName with a slash.
            InputStream inputStream = new FileInputStream(path+"/" +fileName);

            // Obtain the MIME type of the source file for creating the destination file
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(fileName)).toString());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            // The new document is created inside the destination tree under the display name
            // fileName.
            DocumentFile createdDocumentFile = destinationDocumentFile.createFile(mimeType, fileName);

            OutputStream outputStream = getContentResolver().openOutputStream(createdDocumentFile.getUri());

            // Transfer bytes from the input stream to the output stream
            byte[] buffer = new byte[1024];
            int bytesRead;
            // Copied in 1024-byte chunks until read returns -1 at end of stream.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            // Close the streams first: the copy is complete only once they closed without error
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            // Any other mode leaves the source document in place, so the call acts as a plain
            // copy.
            if (mode.equals("move")){
                sourceDocumentFile.delete();
                Toast.makeText(context, "File Move SucessFully", Toast.LENGTH_SHORT).show();
            }

        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }



    }
    /**
     * Reads the saved pairs under key path in the private List_Paths preferences and parses them
     * as a list of PathEntry. If the key is absent, json is null and Gson returns null, leaving
     * pathList null. A malformed string throws, and onCreate catches it.
     */
    private void loadData() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("List_Paths", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("path", null);

        Type type = new TypeToken<ArrayList<PathEntry>>() {}.getType();
        pathList = gson.fromJson(json, type);
        Log.i("TAG123", "loadData: "+pathList);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Load errors are printed and the toast still shows. In that case pathList stays null and
        // no observer starts.
        try {
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(context, "Data Loaded", Toast.LENGTH_SHORT).show();
        if (pathList != null) {

            // Each entry gets its own FileObserver, kept in fileObservers. The fileObserver field
            // ends up holding only the one made for the last entry.
            for (int i = 0; i < pathList.size(); i++) {
                PathEntry pathEntry = pathList.get(i);
                String path = pathEntry.getSourcePath();
                sourcePath = path;
                String targetPath = pathEntry.getTargetPath();
                this.targetPath = targetPath;


                // Registered on the pair's source folder with the MODIFY mask; onEvent then
                // filters by event code.
                fileObserver = new FileObserver(path, FileObserver.MODIFY) {
                    @Override
                    public void onEvent(int event, final String fileName) {
                        // The .probe name is excluded only for MOVED_TO events.
                        if (event == FileObserver.CREATE || event == FileObserver.CLOSE_WRITE || event == FileObserver.MODIFY || ((event == FileObserver.MOVED_TO) && (!fileName.equals(".probe")))) {
                            // FileObserver calls onEvent on its own thread. Posting to the main
                            // looper keeps lastFileName and the shared path fields on one thread
                            // and lets the Toast calls run.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (lastFileName != null && lastFileName.equals(fileName)) {
                                        return;
                                    } else {
                                        lastFileName = fileName;
                                    }
                                    try {
                                        // Only the pairs whose source is this observer's folder
                                        // are processed for this name. The check reads the
                                        // observer's path, before the local below hides it.
                                        for (int i = 0; i < pathList.size(); i++) {
                                            PathEntry pathEntry = pathList.get(i);
                                            if (!pathEntry.getSourcePath().equals(path)) continue;
                                            String path = pathEntry.getSourcePath();
                                            sourcePath = path;
                                            String targetPath = pathEntry.getTargetPath();
                                            MediaListenerService.this.targetPath = targetPath;

                                            // Source outside internal storage before Android 11: go through DocumentFile
                                            if (!sourcePath.contains("emulated") && Build.VERSION.SDK_INT < Build.VERSION_CODES.R ) {
                                                    // fileName is relative to the watched folder, so it
                                                    // is joined to the source path.
                                                    File from = new File(MediaListenerService.this.sourcePath, fileName);
                                                // If the target is on internal storage, moveFile
                                                // copies with channels and deletes the source
                                                // document. Otherwise both ends are DocumentFiles
                                                // and copyFile streams the bytes.
                                                if (MediaListenerService.this.targetPath.contains("emulated")) {
                                                    DocumentFile fromDocumentFile_move = FileUtils.getDocumentFile(from, context);
                                                    moveFile(from, new File(targetPath),fromDocumentFile_move);
                                                }else {

                                                    DocumentFile toDocument = FileUtils.getDocumentFile(new File(MediaListenerService.this.targetPath), context);
                                                    currentDocumentFile = FileUtils.getDocumentFile(from, context);
                                                    Log.i("Constraints", "runCurrentDocumentFile:" + currentDocumentFile);
                                                    Log.i("Constraints", "run: " + from);
                                                    // Folders are skipped with a toast on both routes.
                                                    if (from.isDirectory()) {
                                                        Toast.makeText(context, "Sry auto move feature can't move folders", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        // If either DocumentFile cannot be resolved, the
                                                        // event is dropped without a message.
                                                        if (currentDocumentFile != null && toDocument != null) {
                                                            copyFile(MediaListenerService.this.sourcePath, from, fileName, MediaListenerService.this.targetPath, toDocument, currentDocumentFile, "move");

                                                        }
                                                    }
                                                }
                                            } else {

                                                Log.i("Constraints", "onCreate: "+pathList.size());
                                                File file = new File(sourcePath, fileName);

                                                // Here the file is handed to moveToSdCard, which
                                                // calls FileUtils.transferFile with the target
                                                // folder.
                                                if (file.isDirectory()) {
                                                    Toast.makeText(context, "Sry auto move feature can't move folders", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    moveToSdCard(file, MediaListenerService.this.targetPath);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                };

                // Each pair's observer is started and stored before the next pair is read.
                fileObserver.startWatching();
                fileObservers.add(fileObserver);
            }
        }
    }

    /**
     * Only IOException is caught and printed. Any other exception from transferFile reaches the
     * event handler's catch, which prints it. The toast shows only when transferFile returns
     * normally.
     */
    private void moveToSdCard(File source, String destination) throws Exception {
        try {
            FileUtils.transferFile(source, new File(destination), this);
            Toast.makeText(context, "File " + destination + "  move", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Turning auto move off stops the watching too.
        for (FileObserver observer : fileObservers) observer.stopWatching();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound, only started.
        return null;
    }
}
