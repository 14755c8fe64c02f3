/*
 * Shows a set of files grouped two ways, by last-modified day and by parent folder, in two
 * RecyclerViews. onCreate copies HomeActivity.selectedFiles into the static currentFiles.
 * groupFiles then fills the static filesByDate and filesByFolder maps, and setupRecyclerViews
 * builds a DateGroupAdapter from the date keys and a FolderAdapter from the folder keys. Each
 * category button clears those three static structures, reloads currentFiles from
 * HomeActivity.filesByFolder, FileUtils or an APK scan, and runs the same group-then-display
 * sequence. Tapping a folder group regroups only the dates, using that group's files, and leaves
 * the folder list in place.
 */
package app.auto.move.to.sd.card_new.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.LayoutScaler;
import app.auto.move.to.sd.card_new.R;
import app.auto.move.to.sd.card_new.adapter.DateGroupAdapter;
import app.auto.move.to.sd.card_new.adapter.FolderAdapter;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Receives folder taps as FolderAdapter.OnGroupClickListener; setupRecyclerViews hands this
 * activity to the FolderAdapter when it builds one with folders included.
 */
public class ImageActivity extends AppCompatActivity
        implements FolderAdapter.OnGroupClickListener {
    /**
     * Position of the last folder group tapped, written by onGroupClick before it regroups.
     */
    public static int selectedPosition;
    /**
     * Static. onCreate and the category buttons clear it before refilling it.
     */
    public static ArrayList<File> currentFiles = new ArrayList<>();
    Context context;
    ImageView backButton, imageButton, videoButton, audioButton, documentButton, apkButton, headerImage;
    RecyclerView fileRecyclerView, folderRecyclerView;
    ProgressDialog progressDialog;
    DateGroupAdapter dateAdapter;
    FolderAdapter folderAdapter;
    TextView titleText;
    AdView adView;
    /**
     * Keys are dd/MM/yyyy strings of each file's lastModified time. Being static, the map outlives
     * the activity until something clears it.
     */
    public static final HashMap<String, ArrayList<File>> filesByDate = new HashMap<>();
    /**
     * Keys are parent-folder names plus the fixed "All" key, which groupFiles points at the
     * currentFiles list object itself rather than at a copy.
     */
    public static final HashMap<String, ArrayList<File>> filesByFolder = new HashMap<>();


    /**
     * Builds a new SimpleDateFormat on each call, using the default time zone and locale. Two
     * files changed at different hours of the same local day therefore get one key.
     */
    private String formatDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(new Date(timestamp));
    }

    /**
     * Appends files[i] unless the list already holds it, and stores the list under its parent
     * folder name, replacing the old list. A file with no parent path gets null from
     * getParentFile() and throws here.
     */
    private void addToFolder(ArrayList<File> arrayList, int i, ArrayList<File> files) {
        File file = files.get(i);
        String parentFolderName = files.get(i).getParentFile().getName();
        if (!arrayList.contains(file)) {
            arrayList.add(file);
        }
        filesByFolder.put(parentFolderName, arrayList);

    }

    /**
     * Like addToFolder: a file already in the list is not added again, so regrouping the same
     * files leaves each date list as it was.
     */
    private void addToDate(ArrayList<File> arrayList, int i, ArrayList<File> files) {
        File file = files.get(i);
        String dateString = formatDate(file.lastModified());
        if (!arrayList.contains(file)) {
            arrayList.add(file);
        }
        filesByDate.put(dateString, arrayList);
    }

    /**
     * Returns an anchored adaptive banner size for the screen width in dp, which is widthPixels
     * divided by density; for example, 1080 px at density 3.0 gives 360 dp.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                (int) (displayMetrics.widthPixels / displayMetrics.density));
    }

    /**
     * The ad unit ID and size are set before loadAd, which the Mobile Ads SDK requires. The layADs
     * container height is then set from the chosen banner height, passed through
     * LayoutScaler.dpToPx, so the layout leaves room for the banner.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.bannerImageAdId);
        ((FrameLayout) findViewById(R.id.ad_view_container)).addView(adView);

        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);

        View adLayout = findViewById(R.id.layADs);
        adLayout.getLayoutParams().height = (int) LayoutScaler.dpToPx(adSize.getHeight(), this);
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Posts a dismiss of progressDialog 2000 ms later on a Handler bound to the calling thread's
     * Looper; the APK buttons call it from the main thread.
     */
    private void dismissProgressDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        }, 2000L);
    }

    /**
     * Dismisses the progress dialog first, logging any exception from that call so adapter setup
     * still runs, and then always replaces the date adapter. Keys come from HashMap.keySet, so
     * group order follows hash iteration, not date or name order. With includeFolders false, the
     * existing FolderAdapter is kept as is.
     */
    private void setupRecyclerViews(boolean includeFolders) {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        dateAdapter = new DateGroupAdapter(context, new ArrayList<>(filesByDate.keySet()));
        fileRecyclerView.setAdapter(dateAdapter);

        if (includeFolders) {
            Log.i("Constraints", "setRecyclerview: " + filesByFolder.keySet().size());
            folderAdapter = new FolderAdapter(context, new ArrayList<>(filesByFolder.keySet()), this);
            folderRecyclerView.setAdapter(folderAdapter);
        }
    }

    private void applyLayoutSizes() {
        LayoutScaler.init(this);
        LayoutScaler.setLayoutSize(context, headerImage, 1080, 140);
        LayoutScaler.setViewSize(backButton, 90, 90);
    }

    /**
     * For each file, computes the date key and parent-folder name, copies any list already stored
     * under that key into a new ArrayList, lets addToFolder or addToDate append the file, and
     * stores the copy back. Since a fresh copy is stored, lists taken from the maps earlier are
     * not changed in place. The maps are not cleared here, so callers clear them first when they
     * want a fresh grouping.
     */
    private void groupFiles(ArrayList<File> files, boolean isTitle) {
        Log.i("Constraints", "sorting: " + currentFiles);
        // Because this is the live list and not a snapshot, the All group reflects later changes
        // to that same list object.
        filesByFolder.put("All", currentFiles);

        // Example: files a and b in folder DCIM, both changed on one day, and file c in Download,
        // changed the next day. The result is filesByFolder {All, DCIM=[a,b], Download=[c]} and
        // two date keys, one holding [a,b] and the other [c].
        for (int i = 0; i < files.size(); i++) {
            String dateString = formatDate(files.get(i).lastModified());
            String folderName = files.get(i).getParentFile().getName();
            ArrayList<File> fileList;

            // Group by folder
            if (filesByFolder.containsKey(folderName)) {
                fileList = new ArrayList<>(filesByFolder.get(folderName));
                addToFolder(fileList, i, files);
            } else {
                fileList = new ArrayList<>();
                addToFolder(fileList, i, files);
            }

            // Group by date
            if (filesByDate.containsKey(dateString)) {
                fileList = new ArrayList<>(filesByDate.get(dateString));
                addToDate(fileList, i, files);
            } else {
                fileList = new ArrayList<>();
                addToDate(fileList, i, files);
            }
        }
    }

    /**
     * Only the date map is cleared. filesByFolder keeps its keys, and regrouping the clicked files
     * re-stores their folder lists without duplicates. The date list is rebuilt from just those
     * files, while notifyDataSetChanged redraws the existing folder adapter, which onCreate must
     * already have created with includeFolders true.
     */
    @Override
    public void onGroupClick(int position, ArrayList<File> files) {
        filesByDate.clear();
        selectedPosition = position;
        groupFiles(files, false);
        setupRecyclerViews(false);
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * super runs first and finishes the activity. HomeActivity's map is only logged; this screen's
     * filesByFolder is the map that gets cleared.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i("Constraints", "onBackPressed: " + HomeActivity.filesByFolder);
        filesByDate.clear();
        filesByFolder.clear();
        Log.i("Constraints", "onBackPressed: " + HomeActivity.filesByFolder);
    }

    /**
     * Views and layout sizes are set up before grouping. groupFiles must run before
     * setupRecyclerViews, because the adapters read the map keys when they are constructed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        context = this;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");

        loadBannerAd();

        // Initialize views
        fileRecyclerView = findViewById(R.id.image_recycler_view);
        headerImage = findViewById(R.id.imageView);
        titleText = findViewById(R.id.title);
        backButton = findViewById(R.id.image_back_btn);
        imageButton = findViewById(R.id.img_image);
        videoButton = findViewById(R.id.img_video);
        audioButton = findViewById(R.id.img_Audio);
        documentButton = findViewById(R.id.img_document);
        apkButton = findViewById(R.id.img_apk);
        folderRecyclerView = findViewById(R.id.folder_recyclerview);

        // Apply layout sizing
        applyLayoutSizes();

        // Load initial file list. A recreated screen starts from empty maps and list too.
        filesByDate.clear();
        filesByFolder.clear();
        currentFiles.clear();
        currentFiles.addAll(HomeActivity.selectedFiles);
        Log.i("listsize", "onCreate: " + currentFiles.size());

        // The title comes from the launching intent's "title" extra; if the extra is missing, the
        // result is null, which TextView.setText shows as empty text.
        String title = getIntent().getStringExtra("title");
        titleText.setText(title);
        groupFiles(currentFiles, true);
        // HomeActivity.waitDialog is closed only after the initial grouping has finished.
        HomeActivity.waitDialog.dismiss();
        setupRecyclerViews(true);

        // Routes the on-screen back button through onBackPressed, so the static maps are cleared
        // on the way out as well.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Image button logic
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing before reloading matters because groupFiles only adds to the maps;
                // without it, keys from the previous category would stay visible.
                progressDialog.show();
                filesByDate.clear();
                filesByFolder.clear();
                currentFiles.clear();
                titleText.setText("Image");
                // HomeActivity.filesByFolder must hold a list under "image", because
                // ArrayList.addAll throws on null. The video and audio buttons have the same need
                // for their keys.
                currentFiles.addAll(HomeActivity.filesByFolder.get("image"));
                groupFiles(currentFiles, true);
                setupRecyclerViews(true);
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filesByDate.clear();
                filesByFolder.clear();
                currentFiles.clear();
                progressDialog.show();
                titleText.setText("Video");
                currentFiles.addAll(HomeActivity.filesByFolder.get("video"));
                groupFiles(currentFiles, true);
                setupRecyclerViews(true);
            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filesByDate.clear();
                filesByFolder.clear();
                currentFiles.clear();
                progressDialog.show();
                titleText.setText("Audio");
                currentFiles.addAll(HomeActivity.filesByFolder.get("audio"));
                groupFiles(currentFiles, true);
                setupRecyclerViews(true);
            }
        });

        documentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API level VERSION_CODES.R on, this path needs all-files access. Without it,
                // the user is sent to the system settings page for this package and the current
                // list stays as it was. Below that level, files come from
                // FileUtils.getDocumentFiles instead of HomeActivity's map.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        filesByDate.clear();
                        filesByFolder.clear();
                        currentFiles.clear();
                        progressDialog.show();
                        titleText.setText("Documents");
                        currentFiles.addAll(HomeActivity.filesByFolder.get("document"));
                        groupFiles(currentFiles, true);
                        setupRecyclerViews(true);
                    } else {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                } else {
                    filesByDate.clear();
                    filesByFolder.clear();
                    currentFiles.clear();
                    progressDialog.show();
                    titleText.setText("Documents");
                    currentFiles.addAll(FileUtils.getDocumentFiles(context));
                    groupFiles(currentFiles, true);
                    setupRecyclerViews(true);
                }
            }
        });

        apkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same storage-manager check as the document button. Both branches scan
                // from FileUtils.getRootDirectory with findApkFiles and then read the result from
                // FileUtils.apkFiles.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        filesByDate.clear();
                        filesByFolder.clear();
                        currentFiles.clear();
                        progressDialog.show();
                        titleText.setText("Apk");
                        File rootDir = FileUtils.getRootDirectory();
                        Log.i("Constraints", "onClick: "+rootDir);
                        FileUtils.findApkFiles(rootDir);
                        // After this assignment, currentFiles and FileUtils.apkFiles name one list
                        // object, so the clear() calls in the other buttons empty
                        // FileUtils.apkFiles too.
                        currentFiles = FileUtils.apkFiles;
                        groupFiles(currentFiles, true);
                        dismissProgressDelayed();
                        setupRecyclerViews(true);
                    } else {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                } else {
                    filesByDate.clear();
                    filesByFolder.clear();
                    currentFiles.clear();
                    progressDialog.show();
                    titleText.setText("Apk");
                    File rootDir = FileUtils.getRootDirectory();
                    Log.i("Constraints", "onClick: "+rootDir);
                    FileUtils.findApkFiles(rootDir);
                    currentFiles = FileUtils.apkFiles;
                    groupFiles(currentFiles, true);
                    dismissProgressDelayed();
                    setupRecyclerViews(true);
                }
            }
        });
    }
}
