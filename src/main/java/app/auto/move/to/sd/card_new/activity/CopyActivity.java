/*
 * Lets the user browse a storage volume and, depending on the "task" extra, paste or move the
 * files in FileActivity.selectedFiles into the shown folder, pick a source folder, or pick a
 * destination folder for an auto-transfer entry. onCreate reads the "storage" and "task" extras,
 * resolves the volume root and shows it through showDirectory. Each tapped folder goes through
 * onItemSelected, which moves currentDir and, below API 30, the matching DocumentFile in
 * currentDocumentFile. A chosen source is saved in the "Auto_Path" preferences, and a new instance
 * of this screen opens in "destination" mode. There saveAndOpenPath pairs the saved source with
 * the chosen folder, stores it in "List_Paths" and opens AutoTransferActivity. Leaving goes
 * through onBackPressed, which may show an interstitial ad before finishing.
 */
package app.auto.move.to.sd.card_new.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.LayoutScaler;
import app.auto.move.to.sd.card_new.MyApplication;
import app.auto.move.to.sd.card_new.PathEntry;
import app.auto.move.to.sd.card_new.R;
import app.auto.move.to.sd.card_new.adapter.FileAdapter;
import app.auto.move.to.sd.card_new.adapter.PathAdapter;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

public class CopyActivity extends AppCompatActivity implements PathAdapter.PathClickListener {
    FileAdapter adapter;
    /**
     * Folder on screen; it is the paste target and the path saved in selection and destination
     * modes.
     */
    public File currentDir;
    ArrayList<File> fileList = new ArrayList<>();
    RecyclerView recyclerView;
    ImageView copyButton,selectButton,headerImage,backButton,selectDestinationButton;
    TextView topTitle,copyMoveText;
    /**
     * storageType is "Internal" or "external", task is "copy", "move", "selection" or
     * "destination", and sourceStorage is filled by loadSourcePref.
     */
    String storageType,task,sourceStorage;
    /**
     * Tree document standing for currentDir, used as the parent for createFile in copyFile; it
     * starts as HomeActivity.treeDocument and is re-matched only below API 30.
     */
    DocumentFile currentDocumentFile;
    /**
     * Children of currentDocumentFile as listed by loadFiles, searched by name when a folder is
     * tapped.
     */
    DocumentFile [] documentFileArray;
    ArrayList<DocumentFile > documentFiles=new ArrayList<>();
    File storageRoot;
    Dialog storageDialog;
    ImageView dialogBackground,internalCard,internalIcon,externalCard,sdCardIcon;
    TextView externalTitle,selectSourceText;
    private AdView adView;
    private FrameLayout adContainer;
    Context context;
    ArrayList<PathEntry> pathList = new ArrayList<>();
    /**
     * Position in pathList where saveAndOpenPath inserts the new entry; set by onPathClick and 0
     * until then.
     */
    int selectedIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy);
        context=this;
        adContainer = findViewById(R.id.ad_view_container);
        setupAds();

       
        // The dialog is built before init, because init looks up its child views through it.
        storageDialog = new Dialog(context);
        storageDialog.setContentView(R.layout.card_selection_daillog);
        storageDialog.setCanceledOnTouchOutside(true);
        storageDialog.setCancelable(true);
        storageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        storageDialog.getWindow().setGravity(Gravity.BOTTOM);
        // Cancelling the storage picker also closes this screen.
        storageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // init has to run before applyLayoutSizes and updateTaskLabel, which both use the views it
        // finds.
        init();
        applyLayoutSizes();
        currentDocumentFile = HomeActivity.treeDocument;
        storageType = getIntent().getStringExtra("storage");
        task = getIntent().getStringExtra("task");
        updateTaskLabel();
        // Only these two storage values set storageRoot.
        switch (storageType) {
            case "Internal":
                topTitle.setText("Internal Storage");
                storageRoot = FileUtils.getInternalStorageDir();
                break;

            case "external":
                topTitle.setText("Sd Card");
                // When no removable volume exists, getSdCardDir returns null and String.valueOf
                // gives "null", which splits into one part, so pathParts[1] throws and the catch
                // closes the screen.
                try{
                    storageRoot = getSdCardDir();

                    // Keep only the first two path segments of the app-specific dir to get the card root
                    String[] pathParts = String.valueOf(storageRoot).split(Pattern.quote("/"));

                    // For "/storage/ABCD-1234/Android/data/pkg/files", split gives "", "storage",
                    // "ABCD-1234", ..., so parts 1 and 2 rebuild "/storage/ABCD-1234".
                    String storageDir = pathParts[1];
                    String sdCardId = pathParts[2];

                    storageRoot = new File("/" +storageDir+"/"+sdCardId);
                }catch (Exception e){
                    e.printStackTrace();
                    // Without a card there is no folder to show, so the screen closes.
                    Toast.makeText(context, "No SD Card Found", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                break;
        }


        showDirectory(storageRoot);
        // Pastes or moves every selected file into currentDir. Below API 30 on the SD card it uses
        // copyFile through currentDocumentFile; otherwise it uses FileUtils with plain File paths.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                for (int i = 0; i <FileActivity.selectedFiles.size() ; i++) {
                    File file = FileActivity.selectedFiles.get(i);

                    if (Build.VERSION.SDK_INT<Build.VERSION_CODES.R) {
                        try{
                            // Only "copy" is tested, so any other task on this button takes the
                            // move branch.
                            if (storageType.equals("Internal")) {
                                if (task.equals("copy")) {
                                    FileUtils.copyFile(file, currentDir, CopyActivity.this);
                                    // Each file's branch calls onBackPressed, but its 1500 ms
                                    // guard drops repeated calls, so a burst of files leaves the
                                    // screen once.
                                    onBackPressed();
                                } else {
                                    FileUtils.moveFile(file, currentDir, CopyActivity.this);
                                    onBackPressed();
                                }
                            } else {
                                String sourceDir = file.getParent();
                                copyFile(sourceDir, file, file.getName(), currentDir.getPath(), currentDocumentFile,task);
                               onBackPressed();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            onBackPressed();
                            Toast.makeText(context, "Can't find the file", Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        try{
                            if (task.equals("copy")) {
                                FileUtils.copyFile(file, currentDir, CopyActivity.this);
                                onBackPressed();
                            } else {
                                FileUtils.moveFile(file, currentDir, CopyActivity.this);
                                onBackPressed();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            onBackPressed();
                        }

                    }
                    // The expected target path is added whether or not the operation succeeded,
                    // and the list is refreshed after the loop.
                    fileList.add(new File(currentDir, file.getName()));

                }

                adapter.notifyDataSetChanged();

            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Pairs the source saved earlier with the folder now shown.
        selectDestinationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSourcePref();
                saveAndOpenPath(currentDir,sourceStorage);
            }
        });

        // Stores currentDir as the source before asking where it should go. The dialog title
        // reflects whether a removable volume is present at this moment.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSourcePath(currentDir);
                if (getSdCardDir()==null){
                    externalTitle.setText("No SD Card");
                }else{
                    externalTitle.setText("SD Card");
                }


                storageDialog.show();
                selectSourceText.setText("Select Destination Storage");

            }
        });



        // Opens a new instance of this screen in destination mode on internal storage; this
        // instance stays beneath it.
        internalCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storageDialog.dismiss();
                Intent intent =new Intent(CopyActivity.this, CopyActivity.class);
                intent.putExtra("task","destination");
                intent.putExtra("storage","Internal");
                startActivity(intent);
            }
        });

        externalCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storageDialog.dismiss();
                // The SD choice proceeds only if a removable volume is found again at tap time.
                if (getSdCardDir()!=null){
                    Intent intent =new Intent(CopyActivity.this, CopyActivity.class);
                    intent.putExtra("task","destination");
                    intent.putExtra("storage","external");
                    startActivity(intent);
                }else{
                    Toast.makeText(context, "Please Insert SD Card", Toast.LENGTH_SHORT).show();
                }

            }
        });



    }
    /**
     * Window in milliseconds during which further back presses are ignored.
     */
    private static final long DOUBLE_CLICK_THRESHOLD = 1500;
    private long lastBackPressTime = 0;
    @Override
    public void onBackPressed() {
        long currentTime = SystemClock.elapsedRealtime();
        // With calls at 10000 and 11000 ms the gap is 1000, under 1500, so the second returns at
        // once; a call at 11600 (gap 1600) goes ahead.
        if ((currentTime - lastBackPressTime) < DOUBLE_CLICK_THRESHOLD) {
            return;
        }
        lastBackPressTime = currentTime;
        try {
            // When the copy ad id is not "11" and the shared interstitial is ready, it is shown,
            // and the screen finishes when the ad is closed.
            if (!SplashActivity.fullscreenCopyAdId.equalsIgnoreCase("11") && FileUtils.interstitialAd.isLoaded()) {
                MyApplication.isAdShowing = true;
                FileUtils.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        MyApplication.isAdShowing = false;
                        FileUtils.loadInterstitialAd(getApplicationContext());
                        finish();
                    }
                });
                FileUtils.interstitialAd.show();
            } else {
                // Otherwise, with the flag "1", a fresh interstitial loads behind a
                // non-cancellable progress dialog. Closing the ad or a failed load both finish the
                // screen.
                if (!SplashActivity.fullscreenCopyAdId.equalsIgnoreCase("11") && SplashActivity.adsLoadingFlagActivity.equalsIgnoreCase("1")) {
                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Showing Ads...");
                    progressDialog.show();
                    final InterstitialAd interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(SplashActivity.fullscreenCopyAdId);
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            MyApplication.isAdShowing = false;
                            // Refills the shared interstitial only when it is neither loaded nor
                            // already loading, so two loads never overlap.
                            if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading())
                                FileUtils.loadInterstitialAd(getApplicationContext());
                            finish();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading())
                                FileUtils.loadInterstitialAd(getApplicationContext());
                            finish();
                        }

                        @Override
                        public void onAdLoaded() {
                            // Shown as soon as it loads; the progress dialog goes away once show
                            // has been called.
                            MyApplication.isAdShowing = true;
                            interstitialAd.show();
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                    interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
                } else {
                    // No ad this time: the shared one is preloaded for later, and the screen
                    // finishes straight away.
                    if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading()) {
                        FileUtils.loadInterstitialAd(getApplicationContext());
                    }
                    finish();
                }
            }
        } catch (Exception ignored) {
            // A failure anywhere in the ad code still finishes the screen, so back is not blocked
            // by ads.
            if (!FileUtils.interstitialAd.isLoaded() && !FileUtils.interstitialAd.isLoading())
                FileUtils.loadInterstitialAd(getApplicationContext());
            finish();
        }
    }

    /**
     * Refills fileList in place, so an adapter already holding it sees the new entries.
     * documentFileArray is refreshed only when a tree document is set.
     */
    private void loadFiles(File directory) {
        try {
            fileList.clear();
            fileList.addAll(Arrays.asList(FileUtils.getFiles(directory)));
            documentFiles.clear();
            // documentFiles is cleared here but not filled; lookups use documentFileArray.
            if (currentDocumentFile!=null)
                documentFileArray=currentDocumentFile.listFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps the task to its label and visible action button. For copy and move the destination
     * button keeps its layout visibility, and an unknown task changes nothing.
     */
    private void updateTaskLabel(){
        if (task.equals("copy")){
            copyMoveText.setText("Paste");
            copyButton.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.INVISIBLE);
        }else if (task.equals("move")){
            copyMoveText.setText("Move");
            copyButton.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.INVISIBLE);
        }else if (task.equals("selection")){
            copyMoveText.setText("Select");
            selectButton.setVisibility(View.VISIBLE);
            selectDestinationButton.setVisibility(View.INVISIBLE);
            copyButton.setVisibility(View.INVISIBLE);
        }else if (task.equals("destination")){
            copyMoveText.setText("Destination");
            selectDestinationButton.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.INVISIBLE);
            copyButton.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Linear search by name alone: the first entry named like the file wins, and a null array or
     * no match returns null.
     */
    public static DocumentFile findMatchingDocument(File file, DocumentFile [] documentFiles) {

        try{
            Log.i("ContentValues", "comparePath: "+documentFiles);

            if (documentFiles!=null){
                for (int i = 0; i < documentFiles.length; i++) {
                    String name=documentFiles[i].getName();

                    Log.i("ContentValues", "comparePath: "+file);
                    if (file.getName().equals(name))
                        return documentFiles[i];
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces fileList and documentFiles with new lists, which is safe only because it runs
     * before showDirectory builds the first adapter.
     */
    private void init() {

        dialogBackground=storageDialog.findViewById(R.id.dailog_bg);
        internalCard=storageDialog.findViewById(R.id.internal_card);
        internalIcon=storageDialog.findViewById(R.id.internal_icon);
        externalCard=storageDialog.findViewById(R.id.exxternal_card);
        externalTitle=storageDialog.findViewById(R.id.external_title);
        sdCardIcon=storageDialog.findViewById(R.id.sd_card_icon);
        selectSourceText=storageDialog.findViewById(R.id.select_source_storage);

        fileList = new ArrayList<>();
        documentFiles = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_copy);
        copyButton = findViewById(R.id.copy_btn);
        selectButton = findViewById(R.id.select_btn);
        headerImage = findViewById(R.id.header);
        topTitle = findViewById(R.id.top_title);
        backButton=findViewById(R.id.back);
        selectDestinationButton=findViewById(R.id.select_destination);
        copyMoveText=findViewById(R.id.copy_move_text);
    }


    /**
     * Adaptive banners take their width in dp, so the pixel width is divided by density; for
     * example, 1080 px at 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Row taps are passed to onItemSelected with the adapter position.
     */
    private final FileAdapter.OnItemClickListener itemClickListener = new FileAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            onItemSelected(position);
        }
    };

    private void loadSourcePref(){
        SharedPreferences spref=getSharedPreferences("Auto_Path",MODE_PRIVATE);
        // "Resource" is returned when no source has been saved yet.
        sourceStorage=spref.getString("source","Resource");
    }
    /**
     * The layADs container is set to the banner height, converted from dp to pixels, so it matches
     * the adaptive size picked for this width.
     */
    private void setupAds() {

        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.bannerCopyAdId);
        adContainer.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        View layAds = findViewById(R.id.layADs);
        ViewGroup.LayoutParams adsParams = layAds.getLayoutParams();
        adsParams.height = (int) LayoutScaler.dpToPx(adSize.getHeight(), this);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);

        adView.loadAd(adRequest);

    }

    /**
     * commit writes synchronously, so the source is stored before the destination screen reads it
     * in loadSourcePref.
     */
    private void saveSourcePath(File file){
        SharedPreferences sharedPreferences=context.getSharedPreferences("Auto_Path",MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("source",file.getPath());
        editor.commit();
    }


    /**
     * When AutoTransferActivity.paths is set, that same list object is changed here. The entry
     * goes in at selectedIndex, and then the last element is dropped once the size reaches 2. From
     * [A] at index 0: [N, A] becomes [N]; from [A, B] at index 1: [A, N, B] becomes [A, N]; from
     * an empty list: [N] is kept.
     */
    private void saveAndOpenPath(File destination, String source){
        SharedPreferences sharedPreferences=context.getSharedPreferences("List_Paths",MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        if (AutoTransferActivity.paths!=null){
            pathList=AutoTransferActivity.paths;
        }
        pathList.add(selectedIndex,new PathEntry(source, destination.getPath()));
        if (pathList.size()>=2){
            pathList.remove(pathList.size()-1);
        }

        // The list is stored as JSON under "path", the auto-transfer switch is saved as off, and
        // AutoTransferActivity starts as a fresh task with "onback" true.
        editor.putString("path",new Gson().toJson(pathList));
        editor.commit();
        saveSwitchState(false);
        Intent intent=new Intent(this,AutoTransferActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("onback", true);
        startActivity(intent);
        finish();
    }

    /**
     * Stored under "checked" in "SwitchCompat", synchronously.
     */
    private void saveSwitchState(boolean isSwichChecked){
        SharedPreferences sharedPreferencesSwitch=context.getSharedPreferences("SwitchCompat",MODE_PRIVATE);
        SharedPreferences.Editor editorSwitch=sharedPreferencesSwitch.edit();
        editorSwitch.putBoolean("checked",isSwichChecked);
        editorSwitch.commit();
    }

    /**
     * Copies sourceDir/fileName into a new document under currentDocumentFile. The MIME type is
     * derived from the file name's extension. For "move", the source is deleted afterwards.
     */
    public void copyFile(String sourceDir,File currentFile, String fileName, String targetBasePath, DocumentFile currentDocumentFile, String task){
        // targetBasePath is created if missing, though the bytes go through the DocumentFile; the
        // path is also used to build the media-scan URI after a move.
        try {
            File dirFile=new File(targetBasePath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            InputStream in = new FileInputStream(sourceDir+"/"+fileName);
            // The extension comes from the name as a file URI, so "photo.jpg" gives "jpg" and the
            // MIME map gives "image/jpeg".
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File( fileName)).toString());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            DocumentFile sdFile = currentDocumentFile.createFile(mimeType, fileName);
            OutputStream out = getContentResolver().openOutputStream(sdFile.getUri());

            // Copies in 1 KB chunks: a 2500-byte file reads 1024, 1024 and 452 bytes, and then -1
            // ends the loop.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1){
                out.write(buf, 0, len);
            }
            // The streams are closed, and the copy written out, before a move deletes the source.
            // They are closed only on the success path. A failure shows a toast.
            in.close();
            out.flush();
            out.close();

            if (task.equals("move")){
                if (Build.VERSION.SDK_INT<Build.VERSION_CODES.R) {
                    // Below API 30, a source path without "emulated" is deleted through the
                    // DocumentFile in FileUtils.selectedDocumentFiles whose name matches. Other sources
                    // are deleted as plain files.
                    if (!sourceDir.contains("emulated")) {
                        for (DocumentFile documentFile : FileUtils.selectedDocumentFiles) {
                            if (Objects.equals(documentFile.getName(), currentFile.getName())) {
                                documentFile.delete();
                                Toast.makeText(context, "File Move SucessFully", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        FileUtils.deleteFile(currentFile);
                        Toast.makeText(context, "File Move SucessFully", Toast.LENGTH_SHORT).show();
                        context.sendBroadcast(new Intent
                                (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.parse("file://" +  new File(targetBasePath, sdFile.getName()))));
                    }
                } else {
                    FileUtils.deleteFile(currentFile);
                    Toast.makeText(context, "File Move SucessFully", Toast.LENGTH_SHORT).show();
                    context.sendBroadcast(new Intent
                            ( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" +  new File(targetBasePath, sdFile.getName()))));
                }
                // After a move, the copy toast and a second onBackPressed still run; the debounce
                // guard drops that second call.
                onBackPressed();
            }
            Toast.makeText(context, "File Copy Sucessfully", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
            Toast.makeText(context, "File Copy Failed", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            Toast.makeText(context, "File Copy Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A missing folder leaves currentDir and the adapter as they were.
     */
    private void showDirectory(File directory) {
        if (!directory.exists()) {
            Toast.makeText(this, "Directory doesn't exist", Toast.LENGTH_SHORT).show();
        } else {
            currentDir = directory;
            loadFiles(currentDir);
            // A new adapter is built over the same fileList each time a folder is shown.
            adapter = new FileAdapter(context, fileList, itemClickListener);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Fixed sizes for the header, back button and dialog cards go through LayoutScaler once init
     * has found these views.
     */
    private void applyLayoutSizes() {
        LayoutScaler.init(this);
        LayoutScaler.setSize(headerImage, 1080, 140);
        LayoutScaler.setSize(backButton, 90, 90);
        LayoutScaler.setSize(dialogBackground, 1080, 570);
        LayoutScaler.setSize(internalCard, 484, 312);
        LayoutScaler.setSize(externalCard, 484, 312);
        LayoutScaler.setSize(internalIcon, 92, 110);
        LayoutScaler.setSize(sdCardIcon, 70, 86);
        LayoutScaler.setMargins(backButton, 30, 0, 0, 0);
    }

    private void onItemSelected(int position) {

        // The folder on screen and its document are kept so they can be restored if the tap was
        // not on a folder.
        File shownDir = currentDir;
        DocumentFile shownDocument = currentDocumentFile;
        currentDir = fileList.get(position);

        try{
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.R) {
                Log.i("ContentValues", "setfile: "+HomeActivity.treeDocument);
                Log.i("ContentValues", "setfile: "+documentFileArray);
                // Below API 30 the tapped entry's document is found by name among the children
                // listed for the previous folder. From API 30, currentDocumentFile stays
                // unchanged.
                currentDocumentFile = findMatchingDocument(currentDir,documentFileArray);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // A tapped non-directory leaves currentDir and currentDocumentFile on the folder shown,
        // so pastes and the destination still go there.
        if (FileUtils.FileType.getFileType(currentDir) == FileUtils.FileType.DIRECTORY) {
            // A folder becomes the new view: its children are loaded and a fresh adapter is set.
            loadFiles(currentDir);
            adapter = new FileAdapter(context, fileList, itemClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            currentDir = shownDir;
            currentDocumentFile = shownDocument;
            Toast.makeText(context, "Please Select the path.", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onPathClick(int position, String side) {
        selectedIndex=position;
    }

    /**
     * Returns the first app-specific files folder on a removable volume, such as
     * /storage/<id>/Android/data/<package>/files, or null when there is none.
     */
    public File getSdCardDir() {
        File[] dirs = getExternalFilesDirs(null);



        for (File file : dirs) {
            // An unavailable volume's entry is null.
            if (file != null && Environment.isExternalStorageRemovable(file)) {
                return file;
            }
        }
        return null;
    }
}
