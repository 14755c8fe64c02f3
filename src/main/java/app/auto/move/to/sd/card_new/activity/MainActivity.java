/*
 * Builds a vertical menu of three buttons in code and routes each to a screen. Every button goes
 * through one shared 1.5-second debounce on lastClickTime, so a tap on any button blocks taps on
 * all three for that time. Media first checks all-files access, then walks storage on a worker
 * thread, splits the files into images, videos, audios and documents, and hands the lists to
 * ImageActivity through static fields on HomeActivity before starting it.
 */
package app.auto.move.to.sd.card_new.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.auto.move.to.sd.card_new.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's menu, opened by StartActivity's start button and by HomeActivity's exits. Storage opens
 * HomeActivity, Media opens ImageActivity on the files of internal storage, More opens
 * LargeFileActivity.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Time of the last accepted tap from elapsedRealtime, which counts from boot and ignores
     * wall-clock changes, so the starting 0 lets the first tap through.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        addButton(layout, "Storage", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without "back", HomeActivity's exits just finish and come back here.
                startActivity(new Intent(MainActivity.this, HomeActivity.class));
            }
        });
        addButton(layout, "Media", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMedia();
            }
        });
        addButton(layout, "More", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LargeFileActivity.class));
            }
        });
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, String text, final View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within 1500 ms of the last accepted one is dropped; e.g. with taps at
                // 10000, 11000 and 11600 ms, the first and third run.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) return;
                lastClickTime = SystemClock.elapsedRealtime();
                listener.onClick(v);
            }
        });
        layout.addView(button, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Fills what ImageActivity reads (HomeActivity.filesByFolder "image", "video", "audio",
     * "document", HomeActivity.selectedFiles and HomeActivity.waitDialog) and starts it. The
     * storage walk runs off the main thread while the wait dialog shows; ImageActivity dismisses it.
     */
    private void openMedia() {
        // Like the other listing screens, from Android R this needs all-files access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            // Sends the user to this app's all-files access page; no scan starts, so Media must be
            // tapped again after access is granted.
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            return;
        }

        final ProgressDialog waitDialog = new ProgressDialog(this);
        waitDialog.setMessage("Please Wait...");
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setCancelable(false);
        // Published before show so ImageActivity can dismiss it; it cannot be cancelled, so only
        // that dismissal or the early-exit branch below closes it.
        HomeActivity.waitDialog = waitDialog;
        waitDialog.show();

        // The walk can take long, so it runs on a plain thread and sends its results back through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<File> images = new ArrayList<>();
                final ArrayList<File> videos = new ArrayList<>();
                final ArrayList<File> audios = new ArrayList<>();
                final ArrayList<File> documents = new ArrayList<>();
                sortFiles(FileUtils.getRootDirectory(), images, videos, audios, documents);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the menu was closed meanwhile, the lists are dropped and the dialog
                        // is still dismissed, with any error from its window caught.
                        if (isFinishing() || isDestroyed()) {
                            try {
                                waitDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        // The four shared lists are replaced on the UI thread, and only after the
                        // walk has finished.
                        HomeActivity.filesByFolder.put("image", images);
                        HomeActivity.filesByFolder.put("video", videos);
                        HomeActivity.filesByFolder.put("audio", audios);
                        HomeActivity.filesByFolder.put("document", documents);
                        // selectedFiles is refilled with the images, matching the "Image" title
                        // sent next.
                        HomeActivity.selectedFiles.clear();
                        HomeActivity.selectedFiles.addAll(images);

                        Intent intent = new Intent(MainActivity.this, ImageActivity.class);
                        intent.putExtra("title", "Image");
                        startActivity(intent);
                    }
                });
            }
        }).start();
    }

    // Hidden entries (".thumbnails" and the like) are skipped.
    private static void sortFiles(File dir, ArrayList<File> images, ArrayList<File> videos,
                                  ArrayList<File> audios, ArrayList<File> documents) {
        // Missing or unreadable folders are skipped; the lists keep walk order, not sorted order.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            // APK and OTHER files are not collected.
            switch (FileUtils.FileType.getFileType(file)) {
                case DIRECTORY:
                    sortFiles(file, images, videos, audios, documents);
                    break;
                case IMAGE:
                    images.add(file);
                    break;
                case VIDEO:
                    videos.add(file);
                    break;
                case AUDIO:
                    audios.add(file);
                    break;
                case DOC:
                case PPT:
                case XLS:
                case PDF:
                case TXT:
                case ZIP:
                    documents.add(file);
                    break;
                default:
                    break;
            }
        }
    }
}
