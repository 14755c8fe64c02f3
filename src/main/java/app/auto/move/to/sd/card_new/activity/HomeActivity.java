/*
 * Runs the home screen: it shows storage usage and offers buttons that open the file,
 * auto-transfer, folder-list and settings screens. onCreate binds the layout, builds the help
 * dialog and banner ad, and wires every listener. It then fills either the internal-only panel or,
 * when a removable volume is found, the combined internal-plus-card panel. The settings, storage,
 * card and auto-copy taps and the back action share one interstitial sequence, with navigation
 * deferred to the ad's close or failure callback. File targets need all-files access from Android
 * R on, or the static treeDocument folder grant before R. One lastClickTime value debounces every
 * button and the back action.
 */
package app.auto.move.to.sd.card_new.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.documentfile.provider.DocumentFile;

import app.auto.move.to.sd.card_new.LayoutScaler;
import app.auto.move.to.sd.card_new.MyApplication;
import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.R;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The static fields below belong to the class, not to one screen, so they keep their values across
 * HomeActivity instances for the life of the process. A new instance sees what an older one left
 * unless it overwrites it, as onCreate does for waitDialog and, when SettingsActivity has a
 * folder, for treeDocument.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * Rebuilt in every onCreate as a non-cancelable "Please Wait..." dialog tied to that
     * instance's window. Because the field is static, each new HomeActivity replaces the dialog of
     * the previous one.
     */
    public static ProgressDialog waitDialog;
    /**
     * Static and created once at class load, so any entries it holds persist across HomeActivity
     * instances until something clears them.
     */
    public static ArrayList<File> selectedFiles = new ArrayList<>();
    /**
     * The granted document-tree folder, set from the picker result in onActivityResult or copied
     * from SettingsActivity.selectedFolder in onCreate. Before Android R, the storage, card and
     * auto-copy taps test it for null and open the help dialog instead of navigating when it is
     * missing.
     */
    public static DocumentFile treeDocument;
    /**
     * The reference is final, so the map object itself is never replaced, only its entries; keys
     * are strings and each value is a list of files.
     */
    public static final HashMap<String, ArrayList<File>> filesByFolder = new HashMap<>();
    /**
     * Set only by updateCardStorageInfo to the root of the removable volume. It keeps its earlier
     * value, or null, when onCreate fills the internal-only panel instead.
     */
    public static File externalRoot;

    /**
     * The two alternative storage panels. onCreate makes one VISIBLE and the other INVISIBLE, and
     * INVISIBLE still reserves the hidden panel's space in the layout.
     */
    View internalInclude, internalExternalInclude;
    /**
     * These view fields stay null until init() binds them, so applyLayoutSizes, the update methods
     * and the listener setup in onCreate must all run after it.
     */
    ImageView internalStorageIcon, internalStorageBox, internalArrow, autoTransferTitleBox, autoTransferArrow, autoTransferLogo, internalCardIcon, externalCardIcon, bottomBar;
    ImageView headerImage, backButton, settingsButton, autoCopyButton, imageButton, videoButton, audioButton, docButton, apkButton;
    TextView internalLabel, internalUsedText2, internalTotalText2, internalEmptyText2, externalLabel, externalUsedText, externalTotalText, externalEmptyText, internalUsedText, internalTotalText, internalEmptyText, circularPercentageText;
    CircularProgressBar circularProgress;
    /**
     * Holds this activity. It is assigned in onCreate before setupHelpDialog, which builds the
     * Dialog and scales its views from it.
     */
    Context context;
    /**
     * Read once from the launching intent's "back" extra, default false. Every exit from
     * onBackPressed checks it: true starts MainActivity with "back" set to true before finishing,
     * false only finishes.
     */
    private boolean returnToMain;
    /**
     * linearProgress belongs to the internal-only panel, and internalProgress and externalProgress
     * belong to the combined panel. All three are given a max of 100 and a calculatePercent value.
     */
    LinearProgressIndicator linearProgress, internalProgress, externalProgress;
    /**
     * Built once in setupHelpDialog and shown again on each tap that finds no treeDocument before
     * Android R. Its OK button opens the folder picker.
     */
    private Dialog helpDialog;
    private ImageView okButton;
    /**
     * Shared by onBackPressed and every click listener, and compared with
     * SystemClock.elapsedRealtime. Suppose an accepted tap at 10,000 ms sets it. A back press at
     * 11,200 ms is then dropped, since 1,200 < 1,500, but one at 11,600 ms is handled. Dropped
     * taps return before updating it, so they do not extend the window.
     */
    private long lastClickTime = 0;
    private ConstraintLayout dialogLayout;
    /**
     * Created in code by loadBannerAd rather than inflated, and added to adContainer there.
     */
    AdView adView;
    private FrameLayout adContainer;

    /**
     * Fills the panel for internal storage plus the card. Internal figures go to the views ending
     * in 2 and to internalProgress; card figures go to the external views and to
     * externalProgress. Both bars take a 0–100 value from calculatePercent, so a zero total
     * from FileUtils throws there.
     */
    private void updateCardStorageInfo() {
        // onCreate reaches this method only on the branch where findRemovableStorage returned
        // non-null. The lookup is repeated here rather than passed in.
        File file = findRemovableStorage();
        // Pattern.quote makes the slash a literal for the regex split. For
        // /storage/1A2B-3C4D/Android/data/pkg/files the array is ["", "storage", "1A2B-3C4D",
        // "Android", ...]. The leading empty string comes from the initial slash, which is why the
        // volume parts sit at indices 1 and 2.
        String[] parts = String.valueOf(file).split(Pattern.quote("/"));

        // With the example above, this gives /storage/1A2B-3C4D, the volume root without the
        // app-specific Android/data tail.
        externalRoot = new File("/" + parts[1] + "/" + parts[2]);

        // readInternalStorage fills the static FileUtils fields internalTotal, internalUsed and
        // internalFree that the next lines read, so it has to run first. readExternalStorage plays
        // the same role for the external fields further down.
        FileUtils.readInternalStorage(this);
        internalProgress.setMax(100);
        internalProgress.setProgress(calculatePercent(FileUtils.internalTotal, FileUtils.internalUsed));

        internalTotalText2.setText(formatSize(FileUtils.internalTotal));
        // The used figure carries a trailing " / " separator. For 5,368,709,120 bytes, formatSize
        // returns "5 GB", so the view shows "5 GB / ".
        internalUsedText2.setText(formatSize(FileUtils.internalUsed) + " / ");
        internalEmptyText2.setText(formatSize(FileUtils.internalFree));

        FileUtils.readExternalStorage(this);
        externalProgress.setMax(100);
        externalProgress.setProgress(calculatePercent(FileUtils.externalTotal, FileUtils.externalUsed));

        externalTotalText.setText(formatSize(FileUtils.externalTotal));
        externalUsedText.setText(formatSize(FileUtils.externalUsed) + " / ");
        externalEmptyText.setText(formatSize(FileUtils.externalFree));
    }

    /**
     * Fills the internal-only panel, which onCreate shows when no removable volume is found. The
     * circular bar gets the raw byte counts as its max and progress. The linear bar and the
     * percentage text use calculatePercent instead. For example, 64 GiB total and 48 GiB used
     * gives 75 on the linear bar and "75 % " in the text.
     */
    private void updateInternalStorageInfo() {
        // Refreshes the static FileUtils internal fields before they are read; without it the
        // figures would be whatever an earlier read left.
        FileUtils.readInternalStorage(this);

        circularProgress.setProgressMax(FileUtils.internalTotal);
        circularProgress.setProgress(FileUtils.internalUsed);

        linearProgress.setMax(100);
        linearProgress.setProgress(calculatePercent(FileUtils.internalTotal, FileUtils.internalUsed));

        // Shows the same truncated integer as the linear bar, followed by " % ". calculatePercent
        // runs a second time here with the same inputs.
        circularPercentageText.setText(calculatePercent(FileUtils.internalTotal, FileUtils.internalUsed) + " % ");
        internalTotalText.setText(formatSize(FileUtils.internalTotal));
        internalUsedText.setText(formatSize(FileUtils.internalUsed) + " / ");
        internalEmptyText.setText(formatSize(FileUtils.internalFree));
    }

    /**
     * Builds the help dialog once; it is only shown later, by storage taps before Android R when
     * treeDocument is null. Back presses and outside touches cannot dismiss it, so the OK button
     * is its only exit. That button always launches the system folder picker.
     */
    private void setupHelpDialog() {
        helpDialog = new Dialog(context);
        helpDialog.setContentView(R.layout.help_dialog_layout);
        helpDialog.setCancelable(false);
        helpDialog.setCanceledOnTouchOutside(false);

        // A transparent window background removes the default dialog frame colour, so only the
        // help layout's own drawables show.
        helpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        okButton = helpDialog.findViewById(R.id.ok_btn);
        dialogLayout = helpDialog.findViewById(R.id.cons_parent);
        // LayoutScaler.init runs before the setSize and setMargins calls on the dialog's views,
        // the same order applyLayoutSizes uses. All sizes are in LayoutScaler's units.
        LayoutScaler.init(context);
        LayoutScaler.setSize(dialogLayout, 880, 1580);
        LayoutScaler.setSize(okButton, 63, 33);
        LayoutScaler.setMargins(okButton, 0, 0, 135, 65);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the launch means the dialog is already closed when the user
                // returns from the picker, whether a folder was chosen or not.
                helpDialog.dismiss();
                // The picker returns the chosen folder's tree URI in data.getData().
                // onActivityResult handles it without reading the request code 123 passed here.
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 123);
            }
        });
    }

    /**
     * Binds every view field. Views inside the two include layouts are looked up through the
     * include's root view, so each id is resolved only within its own panel. This must run after
     * setContentView and before applyLayoutSizes and the listener setup in onCreate.
     */
    private void init() {

        imageButton = findViewById(R.id.image);
        videoButton = findViewById(R.id.video);
        audioButton = findViewById(R.id.Audio);
        docButton = findViewById(R.id.document);
        apkButton = findViewById(R.id.apk);

        autoCopyButton = findViewById(R.id.auto_copy_file);
        headerImage = findViewById(R.id.home_header_title);
        settingsButton = findViewById(R.id.settings);
        backButton = findViewById(R.id.back_btn);
        bottomBar = findViewById(R.id.bottom);

        internalInclude = findViewById(R.id.internal_include);
        // internalStorageIcon lives in the internal-only panel, while internalCardIcon and
        // externalCardIcon below live in the combined panel. Which of these is tappable depends on
        // the panel onCreate makes visible.
        internalStorageIcon = internalInclude.findViewById(R.id.internal_storage);
        internalStorageBox = internalInclude.findViewById(R.id.internal_storage_box);
        internalArrow = internalInclude.findViewById(R.id.internal_arrow);

        autoTransferTitleBox = findViewById(R.id.auto_transfer_title_box);
        autoTransferArrow = findViewById(R.id.auto_transfer_arrow);
        autoTransferLogo = findViewById(R.id.auto_transfer_logo);
        circularPercentageText = internalInclude.findViewById(R.id.circular_percentage);
        internalUsedText = internalInclude.findViewById(R.id.used_storage_internal);
        internalTotalText = internalInclude.findViewById(R.id.total_storage_internal);
        internalEmptyText = internalInclude.findViewById(R.id.empty_storage_internal);
        circularProgress = internalInclude.findViewById(R.id.progress_circular);
        linearProgress = internalInclude.findViewById(R.id.linear_progress);

        internalExternalInclude = findViewById(R.id.internal_external_include);
        internalCardIcon = internalExternalInclude.findViewById(R.id.internal_card);
        externalCardIcon = internalExternalInclude.findViewById(R.id.external_card);
        internalLabel = internalExternalInclude.findViewById(R.id.internal);
        internalUsedText2 = internalExternalInclude.findViewById(R.id.used_storage_internal2);
        internalTotalText2 = internalExternalInclude.findViewById(R.id.total_storage_internal2);
        internalEmptyText2 = internalExternalInclude.findViewById(R.id.empty_storage_internal2);

        externalLabel = internalExternalInclude.findViewById(R.id.external);
        externalUsedText = internalExternalInclude.findViewById(R.id.used_storage_external);
        externalTotalText = internalExternalInclude.findViewById(R.id.total_storage_external);
        externalEmptyText = internalExternalInclude.findViewById(R.id.empty_storage_external);
        internalProgress = internalExternalInclude.findViewById(R.id.linear_progress2);
        externalProgress = internalExternalInclude.findViewById(R.id.linear_progress3);
    }

    /**
     * Returns an adaptive anchored banner size whose width is the full display width in dp. For
     * 1080 px at density 2.75, 1080 / 2.75 = 392.7, and the int cast truncates this to 392 dp. The
     * library then picks a height suited to that width and to the current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The cast truncates rather than rounds, so the banner never asks for more dp than the
        // screen has.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Multiplies before dividing, because long integer division would give 0 for any used value
     * below the total if it divided first. Example: used 45, total 128 (in any one unit) gives
     * 4500 / 128 = 35, the exact 35.16 truncated. The result is always floored, never rounded up.
     */
    private int calculatePercent(long totalBytes, long usedBytes) {
        return (int) ((usedBytes * 100) / totalBytes);
    }

    /**
     * The AdView is added to its container and sized before loadAd, because an AdView needs its
     * size before a request. The ad unit comes from SplashActivity.bannerHomeAdId.
     */
    private void loadBannerAd() {
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        // The ad unit id is read from the static field SplashActivity.bannerHomeAdId each time the
        // screen is created.
        adView.setAdUnitId(SplashActivity.bannerHomeAdId);
        adContainer.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // The layADs view's height is set to the adaptive banner height converted from dp to
        // pixels, so the reserved strip matches the banner. This runs from onCreate, before the
        // first layout pass, so changing the existing LayoutParams object in place is enough for
        // the height to apply.
        View adLayout = findViewById(R.id.layADs);
        ViewGroup.LayoutParams adParams = adLayout.getLayoutParams();
        adParams.height = (int) LayoutScaler.dpToPx(adSize.getHeight(), this);

        // ConsentSDK.getAdRequest builds the request. Every interstitial load in this class uses
        // the same call.
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Picks the unit from the base-1024 logarithm, truncated to an int. 1536 gives log10(1536) /
     * log10(1024) ≈ 1.06, so group 1, then 1536 / 1024 = 1.5 and "1.5 kB". 1023 gives group 0 and
     * "1,023 B". The pattern #,##0.# uses the default locale's grouping separator and keeps at
     * most one decimal. Zero and negative sizes return a bare "0" with no unit.
     */
    public static String formatSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // Math.log10(1024) ≈ 3.0103, so each group spans a factor of 1024. For example,
        // 1,073,741,824 bytes gives exactly 3, which selects "GB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Applies LayoutScaler sizes and margins to the views bound in init(), so it must follow
     * init(). init(this) comes first, as in setupHelpDialog. Both storage panels are sized
     * whichever one onCreate later shows.
     */
    private void applyLayoutSizes() {
        LayoutScaler.init(this);
        LayoutScaler.setSize(internalStorageIcon, 934, 401);
        LayoutScaler.setSize(internalStorageBox, 500, 90);
        LayoutScaler.setSize(internalArrow, 40, 40);

        LayoutScaler.setSize(autoTransferTitleBox, 500, 90);
        LayoutScaler.setSize(autoTransferArrow, 40, 40);
        LayoutScaler.setSize(autoTransferLogo, 237, 140);

        LayoutScaler.setSize(circularProgress, 240, 240);
        // The card icons and bottom bar go through setScaledSize, which takes the context, while
        // the other views use setSize.
        LayoutScaler.setScaledSize(context, internalCardIcon, 484, 312);
        LayoutScaler.setScaledSize(context, externalCardIcon, 484, 312);

        LayoutScaler.setSize(headerImage, 1080, 140);
        LayoutScaler.setSize(backButton, 90, 90);
        LayoutScaler.setSize(settingsButton, 90, 90);
        LayoutScaler.setSize(autoCopyButton, 930, 330);
        LayoutScaler.setScaledSize(context, bottomBar, 1080, 140);

        LayoutScaler.setMargins(settingsButton, 0, 0, 30, 0);
        LayoutScaler.setMargins(backButton, 30, 0, 0, 0);
        LayoutScaler.setMargins(autoCopyButton, 0, 75, 0, 0);
        LayoutScaler.setMargins(autoTransferArrow, 0, 0, 30, 30);

        LayoutScaler.setMargins(internalLabel, 0, 130, 0, 0);
        LayoutScaler.setMargins(internalProgress, 30, 0, 30, 20);
        LayoutScaler.setMargins(internalUsedText2, 0, 0, 0, 20);
        LayoutScaler.setMargins(internalTotalText2, 0, 0, 0, 20);
        LayoutScaler.setMargins(internalEmptyText2, 0, 0, 0, 20);

        LayoutScaler.setMargins(externalLabel, 0, 130, 0, 0);
        LayoutScaler.setMargins(externalProgress, 30, 0, 30, 20);
        LayoutScaler.setMargins(externalUsedText, 0, 0, 0, 20);
        LayoutScaler.setMargins(externalTotalText, 0, 0, 0, 20);
        LayoutScaler.setMargins(externalEmptyText, 0, 0, 0, 20);

        LayoutScaler.setMargins(internalStorageIcon, 0, 65, 0, 0);
        LayoutScaler.setMargins(internalArrow, 0, 45, 30, 0);

        LayoutScaler.setMargins(circularProgress, 40, 0, 0, 60);
        LayoutScaler.setMargins(linearProgress, 30, 0, 50, 0);
        LayoutScaler.setMargins(internalUsedText2, 0, 0, 0, 20);
        LayoutScaler.setMargins(internalTotalText2, 0, 0, 0, 20);
        LayoutScaler.setMargins(internalEmptyText2, 0, 0, 0, 20);
    }

    /**
     * Walks the app-specific external directories in the order getExternalFilesDirs returns them,
     * primary first. It returns the first directory that sits on a removable volume. An entry that
     * throws, such as a null entry for an unavailable volume, is caught, printed, and skipped.
     * Returns null when nothing qualifies, and onCreate takes that to mean internal storage only.
     */
    public File findRemovableStorage() {
        for (File file : getExternalFilesDirs(null)) {
            try {
                // The File overload of isExternalStorageRemovable needs API 21. Both callers of
                // this method run inside onCreate's LOLLIPOP check.
                if (Environment.isExternalStorageRemovable(file)) {
                    return file;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // fromTreeUri wraps the root of the chosen tree, so later code can walk and write
            // under that folder through DocumentFile.
            treeDocument = DocumentFile.fromTreeUri(this, uri);
            // Grants read and write on the URI to this app's own package name, using the same flag
            // pair as the persistable call.
            grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses fall under the same 1500 ms window as the buttons, so a back press soon
        // after any accepted tap is dropped without leaving.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500L) return;
        lastClickTime = SystemClock.elapsedRealtime();

        try {
            // Show the preloaded interstitial if it is ready
            if (!SplashActivity.fullscreenHomeBackAdId.equalsIgnoreCase("11") && FileUtils.interstitialAd.isLoaded()) {
                // isAdShowing is raised before show() and lowered in onAdClosed. The new listener
                // replaces whatever listener the shared interstitial carried, so only this close
                // action runs.
                MyApplication.isAdShowing = true;
                FileUtils.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        MyApplication.isAdShowing = false;
                        // The shared ad is reloaded unconditionally here, so it is ready again for
                        // the next tap. The other paths reload only when it is neither loaded nor
                        // loading.
                        FileUtils.loadInterstitialAd(getApplicationContext());
                        // Both outcomes finish this activity. With returnToMain set, MainActivity
                        // is started first and receives "back" = true.
                        if (returnToMain) {
                            startActivity(new Intent(HomeActivity.this, MainActivity.class).putExtra("back", true));
                            finish();
                        } else {
                            finish();
                        }
                    }
                });
                // The listener is attached before show(), so the close callback is already in
                // place when the ad is dismissed.
                FileUtils.interstitialAd.show();
            }

            // Otherwise load a fresh interstitial when the flag is set
            else if (!SplashActivity.fullscreenHomeBackAdId.equalsIgnoreCase("11") && SplashActivity.adsLoadingFlagActivity.equalsIgnoreCase("1")) {
                // The non-cancelable dialog covers the screen until the one-off ad loads or fails.
                // It is a local variable captured by the listener callbacks below.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Showing Ads...");
                progressDialog.show();

                // A new InterstitialAd is made on every press, with the back-specific ad unit. The
                // activity finishes only from onAdClosed or onAdFailedToLoad, so it stays open
                // behind the dialog while the ad loads.
                InterstitialAd mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(SplashActivity.fullscreenHomeBackAdId);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // onAdLoaded has usually dismissed the dialog already. The isShowing guard
                        // makes this dismiss a no-op in that case.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        MyApplication.isAdShowing = false;

                        // The shared ad is reloaded only when it is neither loaded nor already
                        // loading, so a request already in flight is not started twice.
                        if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                            FileUtils.loadInterstitialAd(getApplicationContext());
                        }

                        if (returnToMain) {
                            startActivity(new Intent(HomeActivity.this, MainActivity.class).putExtra("back", true));
                            finish();
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                            FileUtils.loadInterstitialAd(getApplicationContext());
                        }

                        if (returnToMain) {
                            startActivity(new Intent(HomeActivity.this, MainActivity.class).putExtra("back", true));
                            finish();
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        // The ad is shown before the dialog is dismissed, so the screen stays
                        // covered throughout. Leaving waits for onAdClosed.
                        MyApplication.isAdShowing = true;
                        mInterstitialAd.show();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });

                mInterstitialAd.loadAd(ConsentSDK.getAdRequest(this));
            }

            // No ad to show: leave right away
            else {
                // This branch runs when the id is "11" or the flag is not "1". It still primes the
                // shared ad for later screens before leaving.
                if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                    FileUtils.loadInterstitialAd(getApplicationContext());
                }

                if (returnToMain) {
                    startActivity(new Intent(HomeActivity.this, MainActivity.class).putExtra("back", true));
                    finish();
                } else {
                    finish();
                }
            }

        } catch (Exception e) {
            // Safety fallback if exception occurs
            if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                FileUtils.loadInterstitialAd(getApplicationContext());
            }

            if (returnToMain) {
                startActivity(new Intent(HomeActivity.this, MainActivity.class).putExtra("back", true));
                finish();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because loadBannerAd and init look up views in it.
        setContentView(R.layout.activity_home);
        // Assigned before setupHelpDialog, which builds its Dialog and scales its views from this
        // field.
        context = this;
        // A missing "back" extra reads as false, so a plain launch only finishes on back.
        returnToMain = getIntent().getBooleanExtra("back", false);
        Log.i("Constraints", "onCreate: 0");
        setupHelpDialog();
        Log.i("Constraints", "onCreate: 0.1");

        // loadBannerAd finds its own container views, so it does not depend on init() running
        // first.
        loadBannerAd();
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage("Please Wait...");
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setCancelable(false);
        Log.i("Constraints", "onCreate: 0.2");
        init();
        applyLayoutSizes();
        Log.i("Constraints", "onCreate: 1");

        Log.i("Constraints", "onCreate: 2");
        // A folder chosen in SettingsActivity replaces any earlier grant. When selectedFolder is
        // null, the previous treeDocument, from the picker or an older instance, is kept.
        if (SettingsActivity.selectedFolder != null) treeDocument = SettingsActivity.selectedFolder;
        Log.i("Constraints", "onCreate: 3");
        // Below Lollipop neither panel is filled, and both includes keep the visibility set in the
        // layout file. findRemovableStorage needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With no removable volume, only the internal-only panel shows. Otherwise the combined
            // panel shows, and updateCardStorageInfo also sets externalRoot.
            if (findRemovableStorage() == null) {
                internalInclude.setVisibility(View.VISIBLE);
                internalExternalInclude.setVisibility(View.INVISIBLE);
                updateInternalStorageInfo();
            } else {
                internalInclude.setVisibility(View.INVISIBLE);
                internalExternalInclude.setVisibility(View.VISIBLE);
                updateCardStorageInfo();

            }
        }

        Log.i("Constraints", "onCreate: 4");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing through onBackPressed gives the on-screen back button the same debounce,
                // ad flow and returnToMain exit as the system back action.
                onBackPressed();
            }
        });
        // Uses fullscreenHomeAdId, not fullscreenHomeBackAdId. Every path, including a failed load and any
        // exception, ends by opening SettingsActivity, and this screen stays in the back stack.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500L) return;
                lastClickTime = SystemClock.elapsedRealtime();
                try {
                    // Uses the shared preloaded interstitial when it is loaded. Its close handler
                    // reloads it and only then starts SettingsActivity.
                    if (!SplashActivity.fullscreenHomeAdId.equalsIgnoreCase("11") && FileUtils.interstitialAd.isLoaded()) {
                        MyApplication.isAdShowing = true;
                        FileUtils.interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                MyApplication.isAdShowing = false;
                                FileUtils.loadInterstitialAd(getApplicationContext());
                                Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                                startActivity(intent);
                            }
                        });
                        FileUtils.interstitialAd.show();

                    } else {
                        // An on-demand ad is loaded only when adsLoadingFlagActivity is "1", compared
                        // case-insensitively; otherwise the tap goes straight to settings.
                        if (!SplashActivity.fullscreenHomeAdId.equalsIgnoreCase("11") && SplashActivity.adsLoadingFlagActivity.equalsIgnoreCase("1")) {
                            // A local progress dialog is shown while a one-off interstitial loads
                            // with the home ad unit. SettingsActivity opens only from the close or
                            // failure callback.
                            ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage("Showing Ads...");
                            progressDialog.show();

                            InterstitialAd mInterstitialAd = new InterstitialAd(HomeActivity.this);
                            mInterstitialAd.setAdUnitId(SplashActivity.fullscreenHomeAdId);
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    MyApplication.isAdShowing = false;
                                    // These nested checks match the combined condition in
                                    // onBackPressed: the load starts only when the shared ad is
                                    // neither loaded nor loading.
                                    if (!FileUtils.interstitialAd.isLoaded()) {
                                        if (!FileUtils.interstitialAd.isLoading()) {
                                            FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                        }
                                    }

                                    Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                                    startActivity(intent);

                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    if (!FileUtils.interstitialAd.isLoaded()) {
                                        if (!FileUtils.interstitialAd.isLoading()) {
                                            FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                        }
                                    }

                                    Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                                    startActivity(intent);

                                }

                                @Override
                                public void onAdLoaded() {
                                    MyApplication.isAdShowing = true;
                                    // The ad is shown and the dialog dismissed; navigation waits
                                    // for onAdClosed.
                                    mInterstitialAd.show();
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });

                            mInterstitialAd.loadAd(ConsentSDK.getAdRequest(HomeActivity.this));

                        } else {
                            if (!FileUtils.interstitialAd.isLoaded()) {
                                if (!FileUtils.interstitialAd.isLoading()) {
                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                }
                            }

                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            startActivity(intent);

                        }

                    }

                } catch (Exception e) {
                    if (!FileUtils.interstitialAd.isLoaded()) {
                        if (!FileUtils.interstitialAd.isLoading()) {
                            FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                        }
                    }

                    Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                    startActivity(intent);
                }

            }
        });

        // Opens FileActivity with Storage = "internal". From Android R on, the tap first needs
        // all-files access; without it, it only opens the system page for that permission. Before
        // R it needs treeDocument, and otherwise the help dialog leads the user into the folder
        // grant.
        internalStorageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500L) return;
                lastClickTime = SystemClock.elapsedRealtime();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // When all-files access has not been granted, the else branch below runs and
                    // this tap does not navigate.
                    if (Environment.isExternalStorageManager()) {
                        try {
                            // The shared ad is used if loaded and the id is not "11". The close
                            // handler opens FileActivity after reloading.
                            if (!SplashActivity.fullscreenHomeAdId.equalsIgnoreCase("11") && FileUtils.interstitialAd.isLoaded()) {
                                MyApplication.isAdShowing = true;
                                FileUtils.interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        MyApplication.isAdShowing = false;
                                        FileUtils.loadInterstitialAd(getApplicationContext());
                                        Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                        intent.putExtra("Storage", "internal");
                                        startActivity(intent);
                                    }
                                });
                                FileUtils.interstitialAd.show();

                            } else {
                                // The on-demand branch runs only when the flag is "1". Its three
                                // callbacks end the same way as in the settings handler, but open
                                // FileActivity instead.
                                if (!SplashActivity.fullscreenHomeAdId.equalsIgnoreCase("11") && SplashActivity.adsLoadingFlagActivity.equalsIgnoreCase("1")) {
                                    ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setMessage("Showing Ads...");
                                    progressDialog.show();

                                    InterstitialAd mInterstitialAd = new InterstitialAd(HomeActivity.this);
                                    mInterstitialAd.setAdUnitId(SplashActivity.fullscreenHomeAdId);
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }

                                            MyApplication.isAdShowing = false;
                                            if (!FileUtils.interstitialAd.isLoaded()) {
                                                if (!FileUtils.interstitialAd.isLoading()) {
                                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                                }
                                            }

                                            Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                            intent.putExtra("Storage", "internal");
                                            startActivity(intent);

                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            if (!FileUtils.interstitialAd.isLoaded()) {
                                                if (!FileUtils.interstitialAd.isLoading()) {
                                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                                }
                                            }

                                            Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                            intent.putExtra("Storage", "internal");
                                            startActivity(intent);

                                        }

                                        @Override
                                        public void onAdLoaded() {
                                            MyApplication.isAdShowing = true;
                                            mInterstitialAd.show();
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });

                                    mInterstitialAd.loadAd(ConsentSDK.getAdRequest(HomeActivity.this));

                                } else {
                                    if (!FileUtils.interstitialAd.isLoaded()) {
                                        if (!FileUtils.interstitialAd.isLoading()) {
                                            FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                        }
                                    }

                                    Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                    intent.putExtra("Storage", "internal");
                                    startActivity(intent);

                                }

                            }

                        } catch (Exception e) {
                            if (!FileUtils.interstitialAd.isLoaded()) {
                                if (!FileUtils.interstitialAd.isLoading()) {
                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                }
                            }

                            Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                            intent.putExtra("Storage", "internal");
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = null;
                        // The outer R check already holds here, so this condition
                        // always holds and intent is never null at setData.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        }
                        // A package: URI built from getPackageName() opens the all-files
                        // permission page for this app. startActivity awaits no result, so after
                        // granting, the user has to tap again.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }

                } else {
                    // Before R, this handler has no on-demand ad. If the shared ad is not loaded,
                    // the tap navigates at once.
                    if (treeDocument != null) {

                        try {
                            if (!SplashActivity.fullscreenHomeAdId.equalsIgnoreCase("11") && FileUtils.interstitialAd.isLoaded()) {
                                MyApplication.isAdShowing = true;
                                FileUtils.interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        MyApplication.isAdShowing = false;
                                        FileUtils.loadInterstitialAd(getApplicationContext());
                                        Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                        intent.putExtra("Storage", "internal");
                                        startActivity(intent);
                                    }
                                });
                                FileUtils.interstitialAd.show();

                            } else {
                                // Only isLoading is tested here, so loadInterstitialAd runs
                                // whenever no load is in progress.
                                if (!FileUtils.interstitialAd.isLoading()) {
                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                }

                                Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                intent.putExtra("Storage", "internal");
                                startActivity(intent);

                            }

                        } catch (Exception e) {
                            // This catch navigates without starting a reload, unlike the
                            // R-and-later catch above.
                            Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                            intent.putExtra("Storage", "internal");
                            startActivity(intent);
                        }
                    } else {
                        // With no granted folder, the help dialog is shown. Its OK button launches
                        // the picker, and a later tap succeeds once onActivityResult has set
                        // treeDocument.
                        helpDialog.show();
                    }
                }
            }
        });

        // Sits in the combined panel and sends Storage = "internal", like the internal storage
        // icon. Unlike that icon, its pre-R branch can also load an on-demand ad when
        // adsLoadingFlagActivity is "1".
        internalCardIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500L) return;
                lastClickTime = SystemClock.elapsedRealtime();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        try {
                            if (!SplashActivity.fullscreenHomeAdId.equalsIgnoreCase("11") && FileUtils.interstitialAd.isLoaded()) {
                                MyApplication.isAdShowing = true;
                                FileUtils.interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        MyApplication.isAdShowing = false;
                                        FileUtils.loadInterstitialAd(getApplicationContext());
                                        Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                        intent.putExtra("Storage", "internal");
                                        startActivity(intent);
                                    }
                                });
                                FileUtils.interstitialAd.show();

                            } else {
                                // Same on-demand flow as the settings handler, ending in
                                // FileActivity with the internal storage extra.
                                if (!SplashActivity.fullscreenHomeAdId.equalsIgnoreCase("11") && SplashActivity.adsLoadingFlagActivity.equalsIgnoreCase("1")) {
                                    ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setMessage("Showing Ads...");
                                    progressDialog.show();

                                    InterstitialAd mInterstitialAd = new InterstitialAd(HomeActivity.this);
                                    mInterstitialAd.setAdUnitId(SplashActivity.fullscreenHomeAdId);
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }

                                            MyApplication.isAdShowing = false;
                                            if (!FileUtils.interstitialAd.isLoaded()) {
                                                if (!FileUtils.interstitialAd.isLoading()) {
                                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                                }
                                            }

                                            Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                            intent.putExtra("Storage", "internal");
                                            startActivity(intent);

                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            if (!FileUtils.interstitialAd.isLoaded()) {
                                                if (!FileUtils.interstitialAd.isLoading()) {
                                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                                }
                                            }

                                            Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                            intent.putExtra("Storage", "internal");
                                            startActivity(intent);

                                        }

                                        @Override
                                        public void onAdLoaded() {
                                            MyApplication.isAdShowing = true;
                                            mInterstitialAd.show();
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });

                                    mInterstitialAd.loadAd(ConsentSDK.getAdRequest(HomeActivity.this));

                                } else {
                                    if (!FileUtils.interstitialAd.isLoaded()) {
                                        if (!FileUtils.interstitialAd.isLoading()) {
                                            FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                        }
                                    }

                                    Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                    intent.putExtra("Storage", "internal");
                                    startActivity(intent);

                                }

                            }

                        } catch (Exception e) {
                            if (!FileUtils.interstitialAd.isLoaded()) {
                                if (!FileUtils.interstitialAd.isLoading()) {
                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                }
                            }

                            Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                            intent.putExtra("Storage", "internal");
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = null;
                        // The outer R check already holds here, so this condition
                        // always holds and intent is never null at setData.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        }
                        // As with the storage icon, the permission page is opened without waiting
                        // for a result; a second tap is needed once access is granted.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }

                } else {
                    // The pre-R path needs treeDocument. Inside it, the ad flow mirrors the
                    // R-and-later path, including the on-demand ad.
                    if (treeDocument != null) {

                        try {
                            if (!SplashActivity.fullscreenHomeAdId.equalsIgnoreCase("11") && FileUtils.interstitialAd.isLoaded()) {
                                MyApplication.isAdShowing = true;
                                FileUtils.interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        MyApplication.isAdShowing = false;
                                        FileUtils.loadInterstitialAd(getApplicationContext());
                                        Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                        intent.putExtra("Storage", "internal");
                                        startActivity(intent);
                                    }
                                });
                                FileUtils.interstitialAd.show();

                            } else {
                                if (!SplashActivity.fullscreenHomeAdId.equalsIgnoreCase("11") && SplashActivity.adsLoadingFlagActivity.equalsIgnoreCase("1")) {
                                    ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setMessage("Showing Ads...");
                                    progressDialog.show();

                                    InterstitialAd mInterstitialAd = new InterstitialAd(HomeActivity.this);
                                    mInterstitialAd.setAdUnitId(SplashActivity.fullscreenHomeAdId);
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }

                                            MyApplication.isAdShowing = false;
                                            if (!FileUtils.interstitialAd.isLoaded()) {
                                                if (!FileUtils.interstitialAd.isLoading()) {
                                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                                }
                                            }

                                            Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                            intent.putExtra("Storage", "internal");
                                            startActivity(intent);

                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            if (!FileUtils.interstitialAd.isLoaded()) {
                                                if (!FileUtils.interstitialAd.isLoading()) {
                                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                                }
                                            }

                                            Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                            intent.putExtra("Storage", "internal");
                                            startActivity(intent);

                                        }

                                        @Override
                                        public void onAdLoaded() {
                                            MyApplication.isAdShowing = true;
                                            mInterstitialAd.show();
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });

                                    mInterstitialAd.loadAd(ConsentSDK.getAdRequest(HomeActivity.this));

                                } else {
                                    if (!FileUtils.interstitialAd.isLoaded()) {
                                        if (!FileUtils.interstitialAd.isLoading()) {
                                            FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                        }
                                    }

                                    Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                    intent.putExtra("Storage", "internal");
                                    startActivity(intent);

                                }

                            }

                        } catch (Exception e) {
                            if (!FileUtils.interstitialAd.isLoaded()) {
                                if (!FileUtils.interstitialAd.isLoading()) {
                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                }
                            }

                            Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                            intent.putExtra("Storage", "internal");
                            startActivity(intent);
                        }
                    } else {
                        helpDialog.show();
                    }
                }
            }
        });

        // Opens AutoTransferActivity with no extras, behind the same gates as the storage icons:
        // all-files access from Android R on, treeDocument before R.
        autoCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500L) return;
                lastClickTime = SystemClock.elapsedRealtime();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        try {
                            // Each of the three ad outcomes, and the catch, starts
                            // AutoTransferActivity without finishing this screen, so back returns
                            // here.
                            if (!SplashActivity.fullscreenHomeAdId.equalsIgnoreCase("11") && FileUtils.interstitialAd.isLoaded()) {
                                MyApplication.isAdShowing = true;
                                FileUtils.interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        MyApplication.isAdShowing = false;
                                        FileUtils.loadInterstitialAd(getApplicationContext());

                                        Intent intent = new Intent(HomeActivity.this, AutoTransferActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                FileUtils.interstitialAd.show();

                            } else {
                                if (!SplashActivity.fullscreenHomeAdId.equalsIgnoreCase("11") && SplashActivity.adsLoadingFlagActivity.equalsIgnoreCase("1")) {
                                    ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setMessage("Showing Ads...");
                                    progressDialog.show();

                                    InterstitialAd mInterstitialAd = new InterstitialAd(HomeActivity.this);
                                    mInterstitialAd.setAdUnitId(SplashActivity.fullscreenHomeAdId);
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }

                                            MyApplication.isAdShowing = false;
                                            if (!FileUtils.interstitialAd.isLoaded()) {
                                                if (!FileUtils.interstitialAd.isLoading()) {
                                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                                }
                                            }

                                            Intent intent = new Intent(HomeActivity.this, AutoTransferActivity.class);
                                            startActivity(intent);

                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            if (!FileUtils.interstitialAd.isLoaded()) {
                                                if (!FileUtils.interstitialAd.isLoading()) {
                                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                                }
                                            }

                                            Intent intent = new Intent(HomeActivity.this, AutoTransferActivity.class);
                                            startActivity(intent);

                                        }

                                        @Override
                                        public void onAdLoaded() {
                                            MyApplication.isAdShowing = true;
                                            mInterstitialAd.show();
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });

                                    mInterstitialAd.loadAd(ConsentSDK.getAdRequest(HomeActivity.this));

                                } else {
                                    if (!FileUtils.interstitialAd.isLoaded()) {
                                        if (!FileUtils.interstitialAd.isLoading()) {
                                            FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                        }
                                    }

                                    Intent intent = new Intent(HomeActivity.this, AutoTransferActivity.class);
                                    startActivity(intent);

                                }
                            }
                        } catch (Exception e) {
                            if (!FileUtils.interstitialAd.isLoaded()) {
                                if (!FileUtils.interstitialAd.isLoading()) {
                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                }
                            }

                            Intent intent = new Intent(HomeActivity.this, AutoTransferActivity.class);
                            startActivity(intent);
                        }

                    } else {
                        // The settings intent is built directly inside the R branch here, with the
                        // same package URI as the other handlers.
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }

                } else {
                    // Before R, the auto-copy flow needs the granted folder and otherwise shows
                    // the help dialog. The ad sequence inside matches the R-and-later branch.
                    if (treeDocument != null) {

                        try {
                            if (!SplashActivity.fullscreenHomeAdId.equalsIgnoreCase("11") && FileUtils.interstitialAd.isLoaded()) {
                                MyApplication.isAdShowing = true;
                                FileUtils.interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        MyApplication.isAdShowing = false;
                                        FileUtils.loadInterstitialAd(getApplicationContext());

                                        Intent intent = new Intent(HomeActivity.this, AutoTransferActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                FileUtils.interstitialAd.show();

                            } else {
                                if (!SplashActivity.fullscreenHomeAdId.equalsIgnoreCase("11") && SplashActivity.adsLoadingFlagActivity.equalsIgnoreCase("1")) {
                                    ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setMessage("Showing Ads...");
                                    progressDialog.show();

                                    InterstitialAd mInterstitialAd = new InterstitialAd(HomeActivity.this);
                                    mInterstitialAd.setAdUnitId(SplashActivity.fullscreenHomeAdId);
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }

                                            MyApplication.isAdShowing = false;
                                            if (!FileUtils.interstitialAd.isLoaded()) {
                                                if (!FileUtils.interstitialAd.isLoading()) {
                                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                                }
                                            }

                                            Intent intent = new Intent(HomeActivity.this, AutoTransferActivity.class);
                                            startActivity(intent);

                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            if (!FileUtils.interstitialAd.isLoaded()) {
                                                if (!FileUtils.interstitialAd.isLoading()) {
                                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                                }
                                            }

                                            Intent intent = new Intent(HomeActivity.this, AutoTransferActivity.class);
                                            startActivity(intent);

                                        }

                                        @Override
                                        public void onAdLoaded() {
                                            MyApplication.isAdShowing = true;
                                            mInterstitialAd.show();
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });

                                    mInterstitialAd.loadAd(ConsentSDK.getAdRequest(HomeActivity.this));

                                } else {
                                    if (!FileUtils.interstitialAd.isLoaded()) {
                                        if (!FileUtils.interstitialAd.isLoading()) {
                                            FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                        }
                                    }

                                    Intent intent = new Intent(HomeActivity.this, AutoTransferActivity.class);
                                    startActivity(intent);

                                }

                            }

                        } catch (Exception e) {
                            if (!FileUtils.interstitialAd.isLoaded()) {
                                if (!FileUtils.interstitialAd.isLoading()) {
                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                }
                            }

                            Intent intent = new Intent(HomeActivity.this, AutoTransferActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        helpDialog.show();
                    }
                }
            }
        });

        // Opens FileActivity with Storage = "external". From Android R on, it enters the ad flow
        // straight away with no isExternalStorageManager check, so it navigates whether or not
        // all-files access is granted. Before R it needs treeDocument, like the other storage
        // targets.
        externalCardIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500L) return;
                lastClickTime = SystemClock.elapsedRealtime();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        if (!SplashActivity.fullscreenHomeAdId.equalsIgnoreCase("11") && FileUtils.interstitialAd.isLoaded()) {
                            MyApplication.isAdShowing = true;
                            FileUtils.interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    MyApplication.isAdShowing = false;
                                    FileUtils.loadInterstitialAd(getApplicationContext());
                                    Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                    // "external" is the only value that differs from the internal
                                    // card handler's extra; the ad handling around it is the same.
                                    intent.putExtra("Storage", "external");
                                    startActivity(intent);
                                }
                            });
                            FileUtils.interstitialAd.show();

                        } else {
                            if (!SplashActivity.fullscreenHomeAdId.equalsIgnoreCase("11") && SplashActivity.adsLoadingFlagActivity.equalsIgnoreCase("1")) {
                                ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Showing Ads...");
                                progressDialog.show();

                                InterstitialAd mInterstitialAd = new InterstitialAd(HomeActivity.this);
                                mInterstitialAd.setAdUnitId(SplashActivity.fullscreenHomeAdId);
                                mInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }

                                        MyApplication.isAdShowing = false;
                                        if (!FileUtils.interstitialAd.isLoaded()) {
                                            if (!FileUtils.interstitialAd.isLoading()) {
                                                FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                            }
                                        }

                                        Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                        intent.putExtra("Storage", "external");
                                        startActivity(intent);

                                    }

                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        if (!FileUtils.interstitialAd.isLoaded()) {
                                            if (!FileUtils.interstitialAd.isLoading()) {
                                                FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                            }
                                        }

                                        Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                        intent.putExtra("Storage", "external");
                                        startActivity(intent);

                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        MyApplication.isAdShowing = true;
                                        mInterstitialAd.show();
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });

                                mInterstitialAd.loadAd(ConsentSDK.getAdRequest(HomeActivity.this));

                            } else {
                                if (!FileUtils.interstitialAd.isLoaded()) {
                                    if (!FileUtils.interstitialAd.isLoading()) {
                                        FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                    }
                                }

                                Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                intent.putExtra("Storage", "external");
                                startActivity(intent);

                            }

                        }

                    } catch (Exception e) {
                        if (!FileUtils.interstitialAd.isLoaded()) {
                            if (!FileUtils.interstitialAd.isLoading()) {
                                FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                            }
                        }

                        Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                        intent.putExtra("Storage", "external");
                        startActivity(intent);
                    }
                } else {
                    // Without a granted folder before R, the tap shows the help dialog instead of
                    // opening the card's files.
                    if (treeDocument != null) {

                        try {
                            if (!SplashActivity.fullscreenHomeAdId.equalsIgnoreCase("11") && FileUtils.interstitialAd.isLoaded()) {
                                MyApplication.isAdShowing = true;
                                FileUtils.interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        MyApplication.isAdShowing = false;
                                        FileUtils.loadInterstitialAd(getApplicationContext());
                                        Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                        intent.putExtra("Storage", "external");
                                        startActivity(intent);
                                    }
                                });
                                FileUtils.interstitialAd.show();

                            } else {
                                if (!SplashActivity.fullscreenHomeAdId.equalsIgnoreCase("11") && SplashActivity.adsLoadingFlagActivity.equalsIgnoreCase("1")) {
                                    ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setMessage("Showing Ads...");
                                    progressDialog.show();

                                    InterstitialAd mInterstitialAd = new InterstitialAd(HomeActivity.this);
                                    mInterstitialAd.setAdUnitId(SplashActivity.fullscreenHomeAdId);
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }

                                            MyApplication.isAdShowing = false;
                                            if (!FileUtils.interstitialAd.isLoaded()) {
                                                if (!FileUtils.interstitialAd.isLoading()) {
                                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                                }
                                            }

                                            Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                            intent.putExtra("Storage", "external");
                                            startActivity(intent);

                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            if (!FileUtils.interstitialAd.isLoaded()) {
                                                if (!FileUtils.interstitialAd.isLoading()) {
                                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                                }
                                            }

                                            Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                            intent.putExtra("Storage", "external");
                                            startActivity(intent);

                                        }

                                        @Override
                                        public void onAdLoaded() {
                                            MyApplication.isAdShowing = true;
                                            mInterstitialAd.show();
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });

                                    mInterstitialAd.loadAd(ConsentSDK.getAdRequest(HomeActivity.this));

                                } else {
                                    if (!FileUtils.interstitialAd.isLoaded()) {
                                        if (!FileUtils.interstitialAd.isLoading()) {
                                            FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                        }
                                    }

                                    Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                                    intent.putExtra("Storage", "external");
                                    startActivity(intent);

                                }
                            }

                        } catch (Exception e) {
                            if (!FileUtils.interstitialAd.isLoaded()) {
                                if (!FileUtils.interstitialAd.isLoading()) {
                                    FileUtils.loadInterstitialAd(HomeActivity.this.getApplicationContext());
                                }
                            }

                            Intent intent = new Intent(HomeActivity.this, FileActivity.class);
                            intent.putExtra("Storage", "external");
                            startActivity(intent);
                        }
                    } else {
                        helpDialog.show();
                    }

                }
            }
        });

        // The media shortcuts pass their type to AllFolderActivity in the "media" extra. The
        // image, video and audio handlers open it right after the debounce, with no ad and no
        // permission check.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500L) return;
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(HomeActivity.this, AllFolderActivity.class);
                intent.putExtra("media", "image");
                startActivity(intent);

            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500L) return;
                lastClickTime = SystemClock.elapsedRealtime();

                // Sends "video"; otherwise identical to the image handler.
                Intent intent = new Intent(HomeActivity.this, AllFolderActivity.class);
                intent.putExtra("media", "video");
                startActivity(intent);


            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500L) return;
                lastClickTime = SystemClock.elapsedRealtime();

                // Sends "audio"; otherwise identical to the image handler.
                Intent intent = new Intent(HomeActivity.this, AllFolderActivity.class);
                intent.putExtra("media", "audio");
                startActivity(intent);

            }
        });

        // From Android R on, the document list needs all-files access, and without it the tap
        // opens the permission settings page instead. Earlier versions open the list directly,
        // with no treeDocument check, unlike the storage targets.
        docButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500L) return;
                lastClickTime = SystemClock.elapsedRealtime();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        Intent intent = new Intent(HomeActivity.this, AllFolderActivity.class);
                        intent.putExtra("media", "document");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(HomeActivity.this, AllFolderActivity.class);
                    intent.putExtra("media", "document");
                    startActivity(intent);
                }

            }
        });

        // Same permission gate as the document button, passing media = "apk".
        apkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500L) return;
                lastClickTime = SystemClock.elapsedRealtime();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        Intent intent = new Intent(HomeActivity.this, AllFolderActivity.class);
                        intent.putExtra("media", "apk");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(HomeActivity.this, AllFolderActivity.class);
                    intent.putExtra("media", "apk");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Only calls super. The storage figures are computed once in onCreate, so they are not
     * refreshed when the user returns to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
