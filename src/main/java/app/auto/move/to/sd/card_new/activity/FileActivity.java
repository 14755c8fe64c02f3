/*
 * Browses one storage root, the internal storage or the SD card named by the "Storage" extra, and
 * lets the user select entries by long-press, then delete them, view one entry's properties, or
 * pass the selection to CopyActivity to copy or move. Taps and back presses change currentDir,
 * refill the single fileList and hand it to a new FolderAdapter2. The selection lives in the
 * static selectedFiles; below Android R on the SD card it is mirrored into
 * FileUtils.selectedDocumentFiles through documentFiles, so the two lists are changed together.
 * depth counts the levels opened, so a back press at depth 1 leaves the screen through an
 * interstitial-ad step, and one 1500 ms lastClickTime debounce is shared by the back handling and
 * most buttons.
 */
package app.auto.move.to.sd.card_new.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.LayoutScaler;
import app.auto.move.to.sd.card_new.MyApplication;
import app.auto.move.to.sd.card_new.R;
import app.auto.move.to.sd.card_new.adapter.FolderAdapter2;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class FileActivity extends AppCompatActivity {


    /**
     * Static and public, so it outlives this instance and is shared with other classes. Entries
     * keep the order they were picked in, and onResume and the selection-clearing branch of
     * onBackPressed empty it.
     */
    public static ArrayList<File> selectedFiles = new ArrayList<>();
    /**
     * The one list object that every FolderAdapter2 built here is given. Listing methods clear and
     * refill this instance instead of replacing it, so notifyDataSetChanged on the current adapter
     * is enough. It is created in onCreate before the first openDirectory call.
     */
    ArrayList<File> fileList;

    /**
     * Replaced by a new adapter on each directory change. toggleSelection, the delete handler and
     * onResume only notify the current one.
     */
    FolderAdapter2 fileAdapter;
    /**
     * Static. In external mode below Android R it follows the folder or file the user opened, and
     * back up again, and its children become documentFiles, which findMatchingDocument searches.
     */
    public static DocumentFile sdCardDocument;
    /**
     * Normally the folder being listed, but openItem also sets it to a tapped file before opening
     * it. onResume steps it back to the parent in that case.
     */
    public File currentDir;
    /**
     * Either "internal" or "external", read from the "Storage" extra. onCreate switches on it, and
     * a switch on a null String throws NullPointerException, so the extra must be present.
     */
    String storageType;
    /**
     * Read from the "source" extra. The values "source" and "destination" open the storage chooser
     * at start.
     */
    String sourceType;
    /**
     * One of "selection", "destination", "copy" or "move". It is sent to CopyActivity as the
     * "task" extra from both storage cards, so its last value is the one passed on.
     */
    String task;
    /**
     * Set in onCreate to the internal root, or to the trimmed SD card volume path, and opened
     * first.
     */
    public File rootDir;
    Context context;

    ImageView backButton;
    ImageView optionsButton;
    ImageView copyButton;
    ImageView moveButton;
    ImageView detailsButton;
    ImageView storageIcon;
    ImageView deleteButton;
    ImageView internalHeader;
    ImageView externalCard;
    ImageView internalCard;
    ImageView internalIcon;
    ImageView sdCardIcon;
    ImageView dialogBackground;
    ImageView propertyHeader;

    ConstraintLayout propertyBackground;

    TextView storageLabel;
    TextView externalTitle;


    RecyclerView fileRecyclerView;

    /**
     * Bottom-docked chooser between internal storage and the SD card. Its two cards launch
     * CopyActivity.
     */
    Dialog storageDialog;


    /**
     * Children of sdCardDocument, refreshed by loadCurrentDirectory and moveToParentDirectory. The
     * selection and open paths below Android R look up the DocumentFile matching a File here. It
     * stays null until sdCardDocument is listed.
     */
    DocumentFile[] documentFiles;

    TextView propertyTitle, nameLabel;
    TextView propertySize, sizeLabel;
    TextView propertyLocation, locationLabel;
    TextView propertyDate, dateLabel;

    /**
     * Raised by each loadCurrentDirectory that lists a folder and lowered by
     * moveToParentDirectory. For example, opening the root makes it 1 and opening a subfolder
     * makes it 2. One back press goes up to 1, and the next back press closes the screen.
     */
    public int depth = 0;
    LinearLayout nameRow;
    LinearLayout sizeRow;
    LinearLayout dateRow;
    LinearLayout locationRow;


    Button internalButton;
    Button sdCardButton;
    /**
     * Shows name, size, path and date of one selected entry. It must have its content view set
     * before init looks up its rows.
     */
    Dialog propertiesDialog;
    TextView selectSourceText;


    /**
     * Shared debounce time in elapsedRealtime milliseconds. If a tap is accepted at 10000, a tap
     * at 11200 (1200 ms later) is ignored, and one at 11600 is accepted and becomes the new mark.
     */
    private long lastClickTime = 0;
    /**
     * Banner created in setupBannerAd and placed in adContainer.
     */
    AdView adView;

    // The FrameLayout to contain the banner
    private FrameLayout adContainer;

    /**
     * Once anything is selected, plain taps toggle selection instead of opening, so the screen
     * stays in selection mode until the list is empty.
     */
    private FolderAdapter2.FolderClickListener itemClickListener = new FolderAdapter2.FolderClickListener() {
        @Override
        public void onItemClick(int position) {
            if (selectedFiles.size() != 0) {
                toggleSelection(position);
            } else {
                openItem(position);
            }
        }

        @Override
        public void onItemLongClick(int position) {

            // A long-press always reveals the action bar, then toggles. A long-press on an already
            // selected row therefore deselects it.
            optionsButton.setVisibility(View.VISIBLE);
            copyButton.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            detailsButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            toggleSelection(position);
        }
    };

    /**
     * Must run after propertiesDialog.setContentView, because the first group of views is found in
     * the dialog layout. The rest are found in the activity layout, so it also needs
     * setContentView on the activity.
     */
    private void init() {
        nameRow = propertiesDialog.findViewById(R.id.linear1);
        sizeRow = propertiesDialog.findViewById(R.id.linear3);
        locationRow = propertiesDialog.findViewById(R.id.linear4);
        dateRow = propertiesDialog.findViewById(R.id.linear5);
        propertyBackground = propertiesDialog.findViewById(R.id.property_background);
        propertyHeader = propertiesDialog.findViewById(R.id.property_header);
        propertyTitle = propertiesDialog.findViewById(R.id.title);
        propertySize = propertiesDialog.findViewById(R.id.file_size);
        propertyLocation = propertiesDialog.findViewById(R.id.location);
        propertyDate = propertiesDialog.findViewById(R.id.date);
        nameLabel = propertiesDialog.findViewById(R.id.def_title);
        sizeLabel = propertiesDialog.findViewById(R.id.def_size);
        locationLabel = propertiesDialog.findViewById(R.id.def_location);
        dateLabel = propertiesDialog.findViewById(R.id.def_date);

        internalHeader = findViewById(R.id.internal_header);
        backButton = findViewById(R.id.file_back_btn);
        fileRecyclerView = findViewById(R.id.file_recycler_view);
        optionsButton = findViewById(R.id.options);
        copyButton = findViewById(R.id.copy);
        moveButton = findViewById(R.id.move);
        detailsButton = findViewById(R.id.details);
        deleteButton = findViewById(R.id.delete);
        storageIcon = findViewById(R.id.Storage);
        internalButton = findViewById(R.id.internal_title);
        sdCardButton = findViewById(R.id.Sd_Card);
        selectSourceText = findViewById(R.id.select_source_storage);

    }

    /**
     * goToParentDirectory refills fileList, then a fresh adapter is attached over it.
     */
    private void showParentDirectory() {

        goToParentDirectory();
        fileAdapter = new FolderAdapter2(context, fileList, itemClickListener);
        fileRecyclerView.setAdapter(fileAdapter);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.75 gives 392.7, which is truncated to 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Return the platform-determined AdSize for banners best suited for the current orientation (landscape/portrait).
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Runs early in onCreate, before the other views are found. The adaptive size is set after the
     * view is added to the container, and the size also drives the height reserved below.
     */
    private void setupBannerAd() {
        adContainer = findViewById(R.id.ad_view_container);

        // Create a new ad view.
        adView = new AdView(this);
        // The unit id is read from SplashActivity's static field when this method runs.
        adView.setAdUnitId(SplashActivity.bannerFileAdId);
        adContainer.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Reserve the banner's height in the ads layout
        findViewById(R.id.layADs).getLayoutParams().height = (int) LayoutScaler.scaleHeight(adSize.getHeight(), this);

        // Start loading the ad in the background.

        AdRequest adRequest = ConsentSDK.getAdRequest(this);


        // Loading is asynchronous, and the banner fills the reserved space when a result arrives.
        adView.loadAd(adRequest);

    }


    /**
     * Selection is matched by File equality, so the same path is one entry. Example: select A
     * (size 1, details shown), select B (size 2, details hidden), deselect B (size 1, details
     * shown), deselect A (size 0, whole bar hidden).
     */
    private void toggleSelection(int position) {

        File file = fileList.get(position);

        if (selectedFiles.contains(file)) {
            selectedFiles.remove(file);

            // The document mirror is kept only below Android R on the SD card, the same case in
            // which the delete handler deletes through DocumentFile.
            if (storageType.equals("external")) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

                    DocumentFile documentFile = CopyActivity.findMatchingDocument(file, documentFiles);
                    if (FileUtils.selectedDocumentFiles.contains(documentFile)) {
                        FileUtils.selectedDocumentFiles.remove(documentFile);
                    }
                }
            }

            // Properties work on one entry, so dropping back to a single selection shows the
            // details button again.
            if (selectedFiles.size() < 2) {
                detailsButton.setVisibility(View.VISIBLE);
            }

            // An empty selection ends selection mode. The check on optionsButton avoids re-hiding
            // a bar that is already hidden.
            if (selectedFiles.size() < 1) {

                if (optionsButton.getVisibility() == View.VISIBLE) {

                    optionsButton.setVisibility(View.INVISIBLE);
                    copyButton.setVisibility(View.INVISIBLE);
                    moveButton.setVisibility(View.INVISIBLE);
                    detailsButton.setVisibility(View.INVISIBLE);
                    deleteButton.setVisibility(View.INVISIBLE);
                }

            }

        } else {

            if (storageType.equals("external")) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

                    DocumentFile documentFile = CopyActivity.findMatchingDocument(file, documentFiles);

                    // Without a matching document nothing is added, so the mirror can hold fewer
                    // entries than selectedFiles.
                    if (documentFile != null) {
                        FileUtils.selectedDocumentFiles.add(documentFile);

                    }
                }
            }

            selectedFiles.add(file);
            if (selectedFiles.size() > 1) {
                detailsButton.setVisibility(View.INVISIBLE);
            } else {
                detailsButton.setVisibility(View.VISIBLE);
            }
        }

        // The whole list is redrawn after every change to the selection.
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Used when only a name is known, as in the DocumentFile delete path. Only the first entry
     * with that name is removed.
     */
    private void removeByName(String nameToRemove) {

        for (File file : fileList) {
            if (file.getName().equals(nameToRemove)) {
                fileList.remove(file);
                // Names are unique in a folder; going on over the changed list would throw.
                break;
            }
        }
    }

    /**
     * A missing directory only shows a toast and leaves currentDir, fileList and depth unchanged.
     */
    private void openDirectory(File directory) {

        if (!directory.exists()) {
            Toast.makeText(this, "Directory doesn't exist", Toast.LENGTH_SHORT).show();
            return;
        }
        // currentDir is set before loading because loadCurrentDirectory lists whatever currentDir
        // holds.
        currentDir = directory;
        loadCurrentDirectory();
        fileAdapter = new FolderAdapter2(context, fileList, itemClickListener);

        fileRecyclerView.setAdapter(fileAdapter);
    }

    /**
     * Needs every field it scales, so it runs after init and after onCreate finds the storage
     * dialog views. LayoutScaler.initialize is called first, before any scaling call.
     */
    private void scaleLayouts() {

        LayoutScaler.initialize(this);
        LayoutScaler.scaleImage(internalHeader, 1080, 140);
        LayoutScaler.scaleImage(backButton, 90, 90);
        LayoutScaler.scaleImage(optionsButton, 1080, 140);
        LayoutScaler.scaleImage(copyButton, 270, 140);
        LayoutScaler.scaleImage(moveButton, 270, 140);
        LayoutScaler.scaleImage(detailsButton, 270, 140);
        LayoutScaler.scaleImage(deleteButton, 270, 140);

        LayoutScaler.scaleText(context, propertyTitle, 598);
        LayoutScaler.scaleText(context, nameLabel, 288);
        LayoutScaler.scaleText(context, propertySize, 598);
        LayoutScaler.scaleText(context, sizeLabel, 288);
        LayoutScaler.scaleText(context, propertyLocation, 598);
        LayoutScaler.scaleText(context, locationLabel, 288);
        LayoutScaler.scaleText(context, propertyDate, 598);
        LayoutScaler.scaleText(context, dateLabel, 288);

        LayoutScaler.scaleView(context, propertyBackground, 850, 730);
        LayoutScaler.scaleView(context, propertyHeader, 850, 120);

        LayoutScaler.scaleImage(dialogBackground, 1080, 570);

        LayoutScaler.scaleImage(internalCard, 484, 312);
        LayoutScaler.scaleImage(externalCard, 484, 312);
        LayoutScaler.scaleImage(internalIcon, 92, 110);
        LayoutScaler.scaleImage(sdCardIcon, 70, 86);

        LayoutScaler.setMargins(backButton, 30, 0, 0, 0);
        LayoutScaler.setMargins(nameRow, 0, 50, 0, 0);
        LayoutScaler.setMargins(sizeRow, 0, 50, 0, 0);
        LayoutScaler.setMargins(locationRow, 0, 50, 0, 0);
        LayoutScaler.setMargins(dateRow, 0, 50, 0, 0);

    }

    /**
     * currentDir takes the tapped entry even when it is a file, which is why onResume later steps
     * back from a file to its parent.
     */
    private void openItem(int position) {

        currentDir = fileList.get(position);

        if (FileUtils.FileType.getFileType(currentDir) == FileUtils.FileType.DIRECTORY) {
            try {

                // On the SD card below Android R, sdCardDocument follows the tapped folder before
                // listing, so loadCurrentDirectory then lists that folder's children into
                // documentFiles.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    if (documentFiles != null && storageType.equals("external")) {
                        sdCardDocument = CopyActivity.findMatchingDocument(currentDir, documentFiles);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Listing raises depth by one when the folder is entered.
            loadCurrentDirectory();

            fileAdapter = new FolderAdapter2(context, fileList, itemClickListener);
            fileRecyclerView.setAdapter(fileAdapter);

        } else {

            try {

                // For a file, sdCardDocument becomes the file's own document, which is used to
                // open it below.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    if (documentFiles != null && storageType.equals("external")) {
                        sdCardDocument = CopyActivity.findMatchingDocument(currentDir, documentFiles);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

                // Below Android R, a path containing "emulated" opens as a plain File. Otherwise
                // it opens through the matched document, and nothing opens when no match was
                // found. From Android R onward, the File path is always used.
                if (currentDir.getPath().contains("emulated")) {
                    FileUtils.openFile(context, currentDir);
                } else if (sdCardDocument != null) {
                    FileUtils.openDocumentFile(context, sdCardDocument);
                }
            } else {
                FileUtils.openFile(context, currentDir);
            }
        }
    }

    /**
     * When currentDir.length() is 0, it only shows a toast: fileList is not cleared and depth does
     * not change. Otherwise depth rises before listing, so it rises even if the listing throws,
     * leaving fileList empty.
     */
    public void loadCurrentDirectory() {

        if (currentDir.length() == 0) {
            Toast.makeText(context, "No Files inside", Toast.LENGTH_SHORT).show();
        } else {
            fileList.clear();
            depth++;
            try {
                fileList.addAll(Arrays.asList(FileUtils.listFiles(currentDir)));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Runs on both branches above, so documentFiles is re-listed from sdCardDocument whenever
        // one is set.
        try {
            if (sdCardDocument != null) {
                documentFiles = sdCardDocument.listFiles();

                // The array is concatenated directly, so the log shows the array reference, not
                // its entries.
                Log.i("ContentValues", "addAll: " + documentFiles);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same length guard as loadCurrentDirectory: on 0, currentDir and depth stay where they
     * are.
     */
    public void goToParentDirectory() {

        if (currentDir.length() == 0) {
            Toast.makeText(context, "No Files inside", Toast.LENGTH_SHORT).show();
        } else {
            fileList.clear();
            // fileList is cleared first because moveToParentDirectory only appends.
            moveToParentDirectory();

        }
    }


    /**
     * Steps up one level and lowers depth. listFiles returns null for an unreadable folder; the
     * loop's exception is caught and fileList stays empty. Below Android R on the SD card,
     * sdCardDocument moves up with it and documentFiles lists the parent again.
     */
    public void moveToParentDirectory() {
        currentDir = currentDir.getParentFile();
        depth--;
        File myFile = new File(String.valueOf(currentDir));
        File[] files = myFile.listFiles();
        try {
            for (File file : files) {
                fileList.add(file);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && storageType.equals("external")
                    && sdCardDocument != null && sdCardDocument.getParentFile() != null) {
                sdCardDocument = sdCardDocument.getParentFile();
                documentFiles = sdCardDocument.listFiles();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * getExternalFilesDirs returns app-specific directories, one per volume. The first removable
     * one is returned, which is a folder inside the card, not the card root; it returns null when
     * no removable volume is present. The method is called again at each check, so card removal is
     * noticed.
     */
    public File getSdCardDirectory() {

        File[] externalStorageVolumes = getExternalFilesDirs(null);
        for (File file : externalStorageVolumes) {
            // An unavailable volume's entry is null.
            if (file != null && Environment.isExternalStorageRemovable(file)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Debounced like the buttons. When the action bar shows, a back press only leaves selection
     * mode. At depth 1 it leaves the screen; deeper, it goes up one folder.
     */
    @Override
    public void onBackPressed() {

        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {

            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        // The properties dialog is dismissed first, so any back press closes it.
        propertiesDialog.dismiss();

        if (optionsButton.getVisibility() == View.VISIBLE) {

            optionsButton.setVisibility(View.INVISIBLE);
            copyButton.setVisibility(View.INVISIBLE);
            moveButton.setVisibility(View.INVISIBLE);
            detailsButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            // selectedFiles and the document mirror are cleared together so they do not drift
            // apart.
            if (selectedFiles.size() != 0) {

                selectedFiles.clear();

                if (storageType.equals("external")) {
                    if (FileUtils.selectedDocumentFiles.size() != 0) {
                        FileUtils.selectedDocumentFiles.clear();
                    }
                }
                fileAdapter.notifyDataSetChanged();
            }

        } else {
            // Depth 1 is the root opened in onCreate, so this back press leaves the screen.
            if (depth == 1) {
                try {

                    // Three outcomes decide how the screen closes, and each ends in finish. If
                    // fullscreenFileAdId is not "11" and the shared ad is loaded, it is shown. If
                    // the id is not "11" and adsLoadingFlagActivity is "1", an ad is loaded now.
                    // Otherwise the screen closes at once.
                    if (!(SplashActivity.fullscreenFileAdId.equalsIgnoreCase("11")) && FileUtils.interstitialAd.isLoaded()) {
                        // Code to execute when the interstitial ad is displayed
                        MyApplication.isAdShowing = true;
                        // The shared ad's listener is replaced, so closing it finishes this screen
                        // and starts reloading the shared ad.
                        FileUtils.interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                MyApplication.isAdShowing = false;
                                FileUtils.loadInterstitialAd(getApplicationContext());
                                finish();

                            }
                        });

                        FileUtils.interstitialAd.show();

                    } else if (!(SplashActivity.fullscreenFileAdId.equalsIgnoreCase("11")) && (SplashActivity.adsLoadingFlagActivity.equalsIgnoreCase("1"))) {
                        // A non-cancellable progress dialog covers the wait. It is dismissed
                        // whether the ad shows or fails.
                        final ProgressDialog progressDialog = new ProgressDialog(this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Showing Ads...");
                        progressDialog.show();
                        final InterstitialAd interstitialAd = new InterstitialAd(this);
                        interstitialAd.setAdUnitId(SplashActivity.fullscreenFileAdId);
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                MyApplication.isAdShowing = false;
                                // The shared ad is reloaded only when it is neither loaded nor
                                // loading, so no duplicate request is made.
                                if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                                    FileUtils.loadInterstitialAd(getApplicationContext());
                                }
                                finish();
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                                    FileUtils.loadInterstitialAd(getApplicationContext());
                                }
                                finish();
                            }

                            @Override
                            public void onAdLoaded() {
                                // Showing happens here, but finish waits for onAdClosed.
                                MyApplication.isAdShowing = true;
                                interstitialAd.show();
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                            }
                        });
                        AdRequest adRequest = ConsentSDK.getAdRequest(this);

                        interstitialAd.loadAd(adRequest);
                    } else {
                        // Code to execute when the interstitial ad is not displayed

                        if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                            FileUtils.loadInterstitialAd(getApplicationContext());
                        }

                        finish();
                    }
                } catch (Exception e) {
                    if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                        FileUtils.loadInterstitialAd(getApplicationContext());
                    }
                    finish();
                }

            } else {

                showParentDirectory();
            }
        }
    }

    /**
     * The order matters. The banner is set up first, then both dialogs get their layouts, then
     * init and scaleLayouts read their views. fileList is created next, then the extras choose the
     * root, which is opened before the listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        context = this;
        setupBannerAd();

        storageLabel = findViewById(R.id.text);

        // The storage chooser closes on back but not on outside touches, and its cancel listener
        // below routes that back to onBackPressed.
        storageDialog = new Dialog(context);
        storageDialog.setContentView(R.layout.card_selection_daillog);
        storageDialog.setCanceledOnTouchOutside(false);
        storageDialog.setCancelable(true);
        storageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        storageDialog.getWindow().setGravity(Gravity.BOTTOM);
        dialogBackground = storageDialog.findViewById(R.id.dailog_bg);
        internalCard = storageDialog.findViewById(R.id.internal_card);
        internalIcon = storageDialog.findViewById(R.id.internal_icon);
        externalCard = storageDialog.findViewById(R.id.exxternal_card);
        sdCardIcon = storageDialog.findViewById(R.id.sd_card_icon);
        externalTitle = storageDialog.findViewById(R.id.external_title);


        // The properties dialog closes on either back or an outside touch.
        propertiesDialog = new Dialog(context);
        propertiesDialog.setContentView(R.layout.properties_dailog);
        propertiesDialog.setCanceledOnTouchOutside(true);
        propertiesDialog.setCancelable(true);
        propertiesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        init();
        scaleLayouts();
        fileList = new ArrayList<>();

        sourceType = getIntent().getStringExtra("source");
        // Card presence is checked once here for the label. The external card's click checks
        // again.
        externalTitle.setText(getSdCardDirectory() == null ? "No SD Card" : "SD Card");

        try {
            // The chooser opens at start only when a "source" extra is present. Values other than
            // "source" and "destination" open it without setting task.
            if (sourceType != null) {
                storageDialog.show();
                if (sourceType.equals("source")) {
                    task = "selection";
                    selectSourceText.setText("Select Source Storage");
                } else if (sourceType.equals("destination")) {
                    task = "destination";
                    selectSourceText.setText("Select Destination Storage");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        storageType = getIntent().getStringExtra("Storage");
        // Values other than the two cases leave rootDir null.
        switch (storageType) {
            case "internal":
                storageLabel.setText("internal storage");
                rootDir = FileUtils.getInternalStorageRoot();
                break;

            case "external":
                storageLabel.setText("Sd Card");

                // rootDir is first the app folder on the card, and it is replaced below by the
                // volume path.
                File sdCard = getSdCardDirectory();
                rootDir = sdCard;
                // With no card mounted there is nothing to browse, so the screen closes.
                if (sdCard == null) {
                    Toast.makeText(context, "No SD Card Found", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                // Keep only the first two path segments of the removable volume's app directory
                String[] pathParts = String.valueOf(sdCard).split(Pattern.quote("/"));
                // Example: "/storage/1A2B-3C4D/Android/data/<package>/files" splits on "/" into
                // "", "storage", "1A2B-3C4D" and the rest, so index 1 is "storage" and index 2 is
                // the volume id. rootDir becomes "/storage/1A2B-3C4D".
                String storageDir = pathParts[1];
                String sdCardId = pathParts[2];

                rootDir = new File("/" + storageDir + "/" + sdCardId);

                // Document lookups start from the tree HomeActivity holds statically, as a
                // DocumentFile at the card's top.
                sdCardDocument = HomeActivity.treeDocument;
                Log.i("ContentValues", "onCreate: " + sdCardDocument);


                break;
        }

        // The first listing raises depth from 0 to 1, the level at which a back press closes the
        // screen.
        openDirectory(rootDir);

        // Dismissing the chooser with back acts like a back press on the screen.
        storageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onBackPressed();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });



        // Debounced, then asks for confirmation. Below Android R on the SD card, deletion goes
        // through DocumentFile; otherwise through File paths.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {

                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                new AlertDialog.Builder(context)
                        .setTitle("Delete")
                        .setMessage("Are you sure you want to delete?")
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Deletion proceeds only if the action bar is still showing when
                                // the user confirms.
                                if (deleteButton.getVisibility() == View.VISIBLE) {
                                    if (!storageType.equals("internal")) {

                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

                                            // This path works only from the document mirror, so
                                            // selected files without a matching document are not
                                            // deleted here.
                                            if (FileUtils.selectedDocumentFiles.size() != 0) {
                                                for (int i = 0; i < FileUtils.selectedDocumentFiles.size(); i++) {

                                                    DocumentFile file = FileUtils.selectedDocumentFiles.get(i);
                                                    try {
                                                        // A DocumentFile carries no File, so its row is
                                                        // found by name. A failure here is caught so the
                                                        // delete is still tried.
                                                        removeByName(file.getName());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    // The boolean result is not checked, and the row was
                                                    // already removed above.
                                                    file.delete();

                                                }
                                                // Both selection lists are cleared together after
                                                // the loop.
                                                FileUtils.selectedDocumentFiles.clear();
                                                selectedFiles.clear();
                                                if (optionsButton.getVisibility() == View.VISIBLE) {

                                                    optionsButton.setVisibility(View.INVISIBLE);
                                                    copyButton.setVisibility(View.INVISIBLE);
                                                    moveButton.setVisibility(View.INVISIBLE);
                                                    detailsButton.setVisibility(View.INVISIBLE);
                                                    deleteButton.setVisibility(View.INVISIBLE);
                                                }
                                            }
                                            // Runs even when nothing was selected.
                                            fileAdapter.notifyDataSetChanged();


                                        } else {

                                            // From Android R onward the SD card is deleted through
                                            // File paths, the same steps as internal storage.
                                            if (selectedFiles.size() != 0) {

                                                for (int i = 0; i < selectedFiles.size(); i++) {

                                                    File file = selectedFiles.get(i);

                                                    try {
                                                        FileUtils.deleteFile(file);
                                                        // The row is removed only after deleteFile returns.
                                                        // If deleteFile throws, the entry stays listed.
                                                        fileList.remove(file);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                selectedFiles.clear();

                                                if (optionsButton.getVisibility() == View.VISIBLE) {

                                                    optionsButton.setVisibility(View.INVISIBLE);
                                                    copyButton.setVisibility(View.INVISIBLE);
                                                    moveButton.setVisibility(View.INVISIBLE);
                                                    detailsButton.setVisibility(View.INVISIBLE);
                                                    deleteButton.setVisibility(View.INVISIBLE);
                                                }

                                                fileAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }

                                    else {
                                        // delete from internal storage
                                        if (selectedFiles.size() != 0) {

                                            for (int i = 0; i < selectedFiles.size(); i++) {

                                                // Indexes into selectedFiles, which is not changed
                                                // inside the loop, so every entry is visited.
                                                File file = selectedFiles.get(i);

                                                try {
                                                    FileUtils.deleteFile(file);
                                                    fileList.remove(file);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            selectedFiles.clear();

                                            if (optionsButton.getVisibility() == View.VISIBLE) {

                                                optionsButton.setVisibility(View.INVISIBLE);
                                                copyButton.setVisibility(View.INVISIBLE);
                                                moveButton.setVisibility(View.INVISIBLE);
                                                detailsButton.setVisibility(View.INVISIBLE);
                                                deleteButton.setVisibility(View.INVISIBLE);
                                            }

                                            fileAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }) // A null listener allows the button to dismiss the dialog and take no further action.
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });

        // Debounced, and only active while the action bar shows. The details button is visible
        // only with one entry selected, so the dialog shows that entry.
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {

                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                if (deleteButton.getVisibility() == View.VISIBLE) {

                    File file = null;
                    // The loop leaves file set to the last selected entry.
                    for (int i = 0; i < selectedFiles.size(); i++) {

                        file = selectedFiles.get(i);
                    }

                    propertyTitle.setText(file.getName());
                    // FileUtils formats both the size and the date from the File.
                    propertySize.setText(FileUtils.getFileSize(context, file));
                    propertyDate.setText(FileUtils.getFileDate(file));
                    // The full path fills the location row.
                    propertyLocation.setText(file.getPath());

                    propertiesDialog.show();
                }
            }
        });

        // Debounced. The task becomes "copy" only when the action bar was showing; otherwise task
        // keeps its earlier value. With a card present the storage chooser asks for the
        // destination; without one, CopyActivity opens with "Internal".
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {

                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                if (selectedFiles.size() > 0) {

                    if (optionsButton.getVisibility() == View.VISIBLE) {

                        optionsButton.setVisibility(View.INVISIBLE);
                        copyButton.setVisibility(View.INVISIBLE);
                        moveButton.setVisibility(View.INVISIBLE);
                        detailsButton.setVisibility(View.INVISIBLE);
                        deleteButton.setVisibility(View.INVISIBLE);
                        task = "copy";
                    }
                    // Card presence is checked on each click, so the chooser is skipped once the
                    // card is removed.
                    if (getSdCardDirectory() != null) {

                        storageDialog.show();

                    } else {
                        Intent intent = new Intent(FileActivity.this, CopyActivity.class);
                        intent.putExtra("storage", "Internal");
                        intent.putExtra("task", task);
                        startActivity(intent);
                    }
                }
            }
        });


        // Mirrors the copy handler, setting task to "move".
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {

                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                if (selectedFiles.size() > 0) {
                    if (optionsButton.getVisibility() == View.VISIBLE) {

                        optionsButton.setVisibility(View.INVISIBLE);
                        copyButton.setVisibility(View.INVISIBLE);
                        moveButton.setVisibility(View.INVISIBLE);
                        detailsButton.setVisibility(View.INVISIBLE);
                        deleteButton.setVisibility(View.INVISIBLE);
                        task = "move";

                    }

                    // A card present means two possible destinations, so the user picks one.
                    if (getSdCardDirectory() != null) {
                        storageDialog.show();

                    } else {
                        Intent intent = new Intent(FileActivity.this, CopyActivity.class);

                        intent.putExtra("storage", "Internal");
                        intent.putExtra("task", task);
                        startActivity(intent);
                    }
                }
            }
        });

        // Dismisses the chooser, runs the same three-way ad step as the root back press, then
        // opens CopyActivity with storage "Internal" and the current task. Each branch finishes
        // this screen, after the ad closes or fails where an ad is involved.
        internalCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {

                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                storageDialog.dismiss();
                try {

                    // The shared ad is shown when loaded, a new one is loaded when the flag is
                    // "1", and otherwise CopyActivity opens right away.
                    if (!(SplashActivity.fullscreenFileAdId.equalsIgnoreCase("11")) && FileUtils.interstitialAd.isLoaded()) {
                        // Code to execute when the interstitial ad is displayed
                        MyApplication.isAdShowing = true;
                        FileUtils.interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                MyApplication.isAdShowing = false;
                                FileUtils.loadInterstitialAd(getApplicationContext());
                                Intent intent = new Intent(FileActivity.this, CopyActivity.class);
                                intent.putExtra("storage", "Internal");
                                intent.putExtra("task", task);
                                startActivity(intent);
                                finish();

                            }
                        });

                        FileUtils.interstitialAd.show();

                    } else if (!(SplashActivity.fullscreenFileAdId.equalsIgnoreCase("11")) && (SplashActivity.adsLoadingFlagActivity.equalsIgnoreCase("1"))) {
                        // The dialog is tied to the activity, so FileActivity.this is used inside
                        // the click listener.
                        final ProgressDialog progressDialog = new ProgressDialog(FileActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Showing Ads...");
                        progressDialog.show();
                        final InterstitialAd interstitialAd = new InterstitialAd(FileActivity.this);
                        interstitialAd.setAdUnitId(SplashActivity.fullscreenFileAdId);
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                MyApplication.isAdShowing = false;
                                if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                                    FileUtils.loadInterstitialAd(getApplicationContext());
                                }
                                Intent intent = new Intent(FileActivity.this, CopyActivity.class);
                                intent.putExtra("storage", "Internal");
                                intent.putExtra("task", task);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                                    FileUtils.loadInterstitialAd(getApplicationContext());
                                }
                                Intent intent = new Intent(FileActivity.this, CopyActivity.class);
                                intent.putExtra("storage", "Internal");
                                intent.putExtra("task", task);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onAdLoaded() {
                                // CopyActivity is started from onAdClosed, not here, so it opens
                                // after the ad.
                                MyApplication.isAdShowing = true;
                                interstitialAd.show();
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                            }
                        });
                        AdRequest adRequest = ConsentSDK.getAdRequest(FileActivity.this);

                        interstitialAd.loadAd(adRequest);
                    } else {
                        // Code to execute when the interstitial ad is not displayed

                        if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                            FileUtils.loadInterstitialAd(getApplicationContext());
                        }
                        Intent intent = new Intent(FileActivity.this, CopyActivity.class);
                        intent.putExtra("storage", "Internal");
                        intent.putExtra("task", task);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                        FileUtils.loadInterstitialAd(getApplicationContext());
                    }
                    Intent intent = new Intent(FileActivity.this, CopyActivity.class);
                    intent.putExtra("storage", "Internal");
                    intent.putExtra("task", task);
                    startActivity(intent);
                    finish();

                }

            }
        });

        // Same flow as the internal card, but it needs a card present and passes storage
        // "external".
        externalCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {

                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Without a card, only a toast appears and the chooser stays open.
                if (getSdCardDirectory() == null) {
                    Toast.makeText(context, " Please insert SD card", Toast.LENGTH_SHORT).show();

                } else {

                    storageDialog.dismiss();
                    try {


                        // The same three-way ad decision as the internal card.
                        if (!(SplashActivity.fullscreenFileAdId.equalsIgnoreCase("11")) && FileUtils.interstitialAd.isLoaded()) {
                            // Code to execute when the interstitial ad is displayed
                            MyApplication.isAdShowing = true;
                            FileUtils.interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    MyApplication.isAdShowing = false;
                                    FileUtils.loadInterstitialAd(getApplicationContext());
                                    Intent intent = new Intent(FileActivity.this, CopyActivity.class);
                                    intent.putExtra("storage", "external");
                                    intent.putExtra("task", task);
                                    startActivity(intent);
                                    finish();

                                }
                            });

                            FileUtils.interstitialAd.show();

                        } else if (!(SplashActivity.fullscreenFileAdId.equalsIgnoreCase("11")) && (SplashActivity.adsLoadingFlagActivity.equalsIgnoreCase("1"))) {
                            final ProgressDialog progressDialog = new ProgressDialog(FileActivity.this);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage("Showing Ads...");
                            progressDialog.show();
                            final InterstitialAd interstitialAd = new InterstitialAd(FileActivity.this);
                            interstitialAd.setAdUnitId(SplashActivity.fullscreenFileAdId);
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    MyApplication.isAdShowing = false;
                                    if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                                        FileUtils.loadInterstitialAd(getApplicationContext());
                                    }
                                    Intent intent = new Intent(FileActivity.this, CopyActivity.class);
                                    intent.putExtra("storage", "external");
                                    intent.putExtra("task", task);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError adError) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                                        FileUtils.loadInterstitialAd(getApplicationContext());
                                    }
                                    Intent intent = new Intent(FileActivity.this, CopyActivity.class);
                                    intent.putExtra("storage", "external");
                                    intent.putExtra("task", task);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onAdLoaded() {
                                    MyApplication.isAdShowing = true;
                                    // CopyActivity opens in onAdClosed after this ad is dismissed.
                                    interstitialAd.show();
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                }
                            });
                            AdRequest adRequest = ConsentSDK.getAdRequest(FileActivity.this);

                            interstitialAd.loadAd(adRequest);
                        } else {
                            // Code to execute when the interstitial ad is not displayed

                            if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                                FileUtils.loadInterstitialAd(getApplicationContext());
                            }
                            Intent intent = new Intent(FileActivity.this, CopyActivity.class);
                            intent.putExtra("storage", "external");
                            intent.putExtra("task", task);
                            startActivity(intent);
                            finish();

                        }
                    } catch (Exception e) {
                        if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                            FileUtils.loadInterstitialAd(getApplicationContext());
                        }
                        Intent intent = new Intent(FileActivity.this, CopyActivity.class);
                        intent.putExtra("storage", "external");
                        intent.putExtra("task", task);
                        startActivity(intent);
                        finish();
                    }

                }
            }
        });
    }

    /**
     * Hides the storage icon and both storage buttons if they show before pausing.
     */
    @Override
    protected void onPause() {

        if (storageIcon.getVisibility() == View.VISIBLE) {

            storageIcon.setVisibility(View.INVISIBLE);
            internalButton.setVisibility(View.INVISIBLE);
            sdCardButton.setVisibility(View.INVISIBLE);
        }

        super.onPause();
    }

    /**
     * Returning to the screen drops any selection, steps back from an opened file to its folder,
     * and re-lists currentDir into the same fileList. depth is left as it is, because the folder
     * level did not change.
     */
    @Override
    protected void onResume() {
        // The static selection is cleared here as well, so selections made on another screen do
        // not carry over.
        selectedFiles.clear();
        if (FileUtils.selectedDocumentFiles != null && FileUtils.selectedDocumentFiles.size() > 0) {
            FileUtils.selectedDocumentFiles.clear();
        }

        fileList.clear();
        if (fileList != null) {

            // openItem leaves currentDir on a file after opening it, so the listing is taken from
            // its folder.
            if (currentDir.isFile()) {
                currentDir = currentDir.getParentFile();
                // Below Android R on the SD card, the opened file's document steps back too.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && storageType.equals("external")
                        && sdCardDocument != null && sdCardDocument.isFile()) {
                    sdCardDocument = sdCardDocument.getParentFile();
                }
            }

            try {
                // A failed listing is caught and leaves the list empty.
                fileList.addAll(Arrays.asList(FileUtils.listFiles(currentDir)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The adapter already holds fileList, so a notify redraws the new contents.
        fileAdapter.notifyDataSetChanged();

        super.onResume();

    }
}
