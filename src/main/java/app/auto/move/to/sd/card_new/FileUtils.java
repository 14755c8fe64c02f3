/*
 * Gathers static helpers for the app's storage screens. It keeps a shared interstitial ad and VPN
 * flag, reads byte figures for internal and removable storage into static fields, lists, copies,
 * moves and deletes files by java.io path, maps a path to a DocumentFile under a picked tree,
 * scans storage by file type, and builds size, date, MIME and icon values. File type is decided by
 * extension in FileType.getFileType, and the scans and the icon lookup go through it, while
 * getMimeType uses the same extension helper. Copy and move share prepareTarget for checks and
 * copyRecursive for data, then end with a MediaStore scan of the affected paths. The static lists
 * and figures are shared state that callers fill and read, and nothing here synchronizes them.
 */
package app.auto.move.to.sd.card_new;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import app.auto.move.to.sd.card_new.activity.HomeActivity;
import app.auto.move.to.sd.card_new.activity.SettingsActivity;
import app.auto.move.to.sd.card_new.activity.SplashActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Storage, file and ad helpers shared by the screens, adapters, scanners and the service.
 */
public class FileUtils {
    /**
     * Must match the FileProvider authority declared for the app, or getUriForFile in openFile
     * throws IllegalArgumentException and the user sees the "Can't open this file" toast.
     */
    private static final String AUTHORITY = "app.auto.move.to.sd.card_new.provider";

    // The one preloaded interstitial the screens share; set by prepare() before StartActivity.
    public static InterstitialAd interstitialAd;
    /**
     * Set only in prepare(), from checkVpn, and false until prepare runs.
     */
    public static boolean isVpnConnected;

    /**
     * Byte counts filled by readInternalStorage; used is total minus free, where free is the bytes
     * available to the app.
     */
    public static long internalTotal, internalUsed, internalFree;
    /**
     * Filled by readExternalStorage; all three are 0 when neither a removable volume nor the
     * fallback root is found, or when StatFs fails.
     */
    public static long externalTotal, externalUsed, externalFree;

    public static ArrayList<DocumentFile> selectedDocumentFiles = new ArrayList<>();
    /**
     * Refilled by findApkFiles, which clears it first, so results from an earlier scan do not pile
     * up.
     */
    public static ArrayList<File> apkFiles = new ArrayList<>();

    /**
     * The families getDocumentFiles keeps; IMAGE, VIDEO, AUDIO, APK, DIRECTORY and OTHER are left
     * out.
     */
    private static final EnumSet<FileType> DOCUMENT_TYPES = EnumSet.of(
            FileType.DOC, FileType.PPT, FileType.XLS, FileType.PDF, FileType.TXT, FileType.ZIP);

    // Used when MimeTypeMap does not know an extension.
    private static final HashMap<String, String> MIME_TYPES = new HashMap<>();

    static {
        // Flat list of extension, type pairs; it must keep an even length, since the loop below
        // reads two entries at a time.
        String[] pairs = {
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/bmp", "webp", "image/webp", "heic", "image/heic", "heif", "image/heif",
                "mp4", "video/mp4", "m4v", "video/x-m4v", "mkv", "video/x-matroska", "3gp", "video/3gpp",
                "avi", "video/x-msvideo", "mov", "video/quicktime", "webm", "video/webm", "flv", "video/x-flv",
                "wmv", "video/x-ms-wmv",
                "mp3", "audio/mpeg", "wav", "audio/x-wav", "ogg", "audio/ogg", "m4a", "audio/mp4",
                "aac", "audio/aac", "flac", "audio/flac", "amr", "audio/amr", "opus", "audio/ogg",
                "wma", "audio/x-ms-wma", "mid", "audio/midi", "midi", "audio/midi",
                "doc", "application/msword",
                "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "odt", "application/vnd.oasis.opendocument.text", "rtf", "application/rtf",
                "ppt", "application/vnd.ms-powerpoint",
                "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "odp", "application/vnd.oasis.opendocument.presentation",
                "xls", "application/vnd.ms-excel",
                "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "ods", "application/vnd.oasis.opendocument.spreadsheet", "csv", "text/csv",
                "pdf", "application/pdf", "txt", "text/plain", "log", "text/plain", "md", "text/markdown",
                "zip", "application/zip", "rar", "application/x-rar-compressed",
                "7z", "application/x-7z-compressed", "tar", "application/x-tar", "gz", "application/gzip",
                "apk", "application/vnd.android.package-archive"
        };
        // Steps by two: pairs[i] is the lowercase extension key and pairs[i + 1] its type, e.g. i
        // = 0 maps jpg to image/jpeg.
        for (int i = 0; i < pairs.length; i += 2) {
            MIME_TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    /**
     * File categories used for icons, scans and filtering; every value but DIRECTORY comes from
     * the lowercase extension.
     */
    public enum FileType {
        DIRECTORY, IMAGE, VIDEO, AUDIO, DOC, PPT, XLS, PDF, TXT, ZIP, APK, OTHER;

        /**
         * Directories are checked before any extension, so a folder named x.zip is DIRECTORY. A
         * name with no dot gives an empty extension and falls to OTHER, and matching is on
         * lowercase text, so PHOTO.JPG is IMAGE.
         */
        public static FileType getFileType(File file) {
            if (file.isDirectory()) {
                return DIRECTORY;
            }
            switch (getExtension(file)) {
                case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp": case "heic": case "heif":
                    return IMAGE;
                case "mp4": case "m4v": case "mkv": case "3gp": case "avi": case "mov": case "webm": case "flv": case "wmv":
                    return VIDEO;
                case "mp3": case "wav": case "ogg": case "m4a": case "aac": case "flac": case "amr": case "opus": case "wma": case "mid": case "midi":
                    return AUDIO;
                case "doc": case "docx": case "odt": case "rtf":
                    return DOC;
                case "ppt": case "pptx": case "odp":
                    return PPT;
                case "xls": case "xlsx": case "ods": case "csv":
                    return XLS;
                case "pdf":
                    return PDF;
                case "txt": case "log": case "md":
                    return TXT;
                case "zip": case "rar": case "7z": case "tar": case "gz":
                    return ZIP;
                case "apk":
                    return APK;
                default:
                    return OTHER;
            }
        }
    }

    // ---- ads ----

    public static void prepare(Context context) {
        // The application context keeps the ad object held in a static field from pinning an
        // Activity.
        Context appContext = context.getApplicationContext();
        // Always replaces any earlier ad object, unlike loadInterstitialAd, which only creates one
        // when none exists.
        interstitialAd = new InterstitialAd(appContext);
        interstitialAd.setAdUnitId(SplashActivity.fullscreenMainAdId);
        loadInterstitialAd(appContext);
        // The VPN flag is a snapshot taken here; later connection changes show up only when
        // prepare runs again.
        isVpnConnected = checkVpn(appContext);
    }

    /**
     * Works before prepare too, creating the ad itself, so interstitialAd is non-null after this
     * returns even when the id means no ad; only the load request is skipped then.
     */
    public static void loadInterstitialAd(Context context) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context.getApplicationContext());
            interstitialAd.setAdUnitId(SplashActivity.fullscreenMainAdId);
        }
        // "11" is the config's value for "no ad here".
        if (SplashActivity.fullscreenMainAdId.equalsIgnoreCase("11")) {
            return;
        }
        interstitialAd.loadAd(ConsentSDK.getAdRequest(context));
    }

    /**
     * Connecting counts as connected; any failure, such as a missing service, counts as no VPN.
     */
    private static boolean checkVpn(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // ---- storage roots and figures ----

    public static File getInternalStorageRoot() {
        // The primary shared storage directory, which getDocumentFile maps to the "primary"
        // volume; the next three methods return the same directory.
        return Environment.getExternalStorageDirectory();
    }

    public static File getInternalStorageDir() {
        return getInternalStorageRoot();
    }

    public static File getStorageRoot() {
        return getInternalStorageRoot();
    }

    public static File getRootDirectory() {
        return getInternalStorageRoot();
    }

    public static void readInternalStorage(Context context) {
        // statFs returns {total, available}; on failure both are 0, so used is 0 too.
        long[] figures = statFs(getInternalStorageRoot());
        internalTotal = figures[0];
        internalFree = figures[1];
        internalUsed = internalTotal - internalFree;
    }

    /**
     * Figures of the first removable volume, or zeros when there is none.
     */
    public static void readExternalStorage(Context context) {
        // Tries the app's own folder on a removable volume first, then HomeActivity.externalRoot;
        // StatFs reports figures for the whole volume holding either one.
        File volume = findRemovableDir(context);
        if (volume == null) {
            volume = HomeActivity.externalRoot;
        }
        // With neither, all three external figures become 0 rather than keeping their old values.
        long[] figures = volume == null ? new long[]{0, 0} : statFs(volume);
        externalTotal = figures[0];
        externalFree = figures[1];
        externalUsed = externalTotal - externalFree;
    }

    // The app's own directory on the removable volume: always readable, same file system as its root.
    private static File findRemovableDir(Context context) {
        try {
            // getExternalFilesDirs can hold null entries for volumes that are not mounted, hence
            // the null check; the first removable entry wins.
            for (File dir : context.getExternalFilesDirs(null)) {
                if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                    return dir;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns {total bytes, available bytes}, where available is what the app may use. Any error,
     * e.g. a path that no longer exists, gives {0, 0}.
     */
    private static long[] statFs(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            return new long[]{stat.getTotalBytes(), stat.getAvailableBytes()};
        } catch (Exception e) {
            e.printStackTrace();
            return new long[]{0, 0};
        }
    }

    // ---- listing ----

    /**
     * Folders first, then files, each by name; an empty array when the folder cannot be read.
     */
    public static File[] listFiles(File dir) {
        // listFiles() gives null for a missing folder, a plain file or a read error, and each of
        // these ends in an empty array.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders sort before files; within each group names compare case-insensitively,
                // so "b.txt" comes after "A.txt".
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return files;
    }

    public static File[] getFiles(File dir) {
        return listFiles(dir);
    }

    // ---- file work ----

    public static void copyFile(File source, File targetDir, Context context) {
        try {
            // prepareTarget throws before anything is written if the source is missing, the target
            // folder is null or cannot be made, a folder would go inside itself, or the name
            // already exists there.
            File target = prepareTarget(source, targetDir);
            try {
                copyRecursive(source, target);
            } catch (IOException e) {
                // A failed copy removes the partial target so a retry does not hit "File already
                // exist".
                deleteFile(target);
                throw e;
            }
            // Only the new copy's paths are scanned, since the source is unchanged.
            scan(context, collectPaths(target, new ArrayList<String>()));
        } catch (IOException e) {
            e.printStackTrace();
            // Errors end as a toast of the exception message; nothing is thrown or returned to the
            // caller.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same move as transferFile, but errors become a toast instead of an exception.
     */
    public static void moveFile(File source, File targetDir, Context context) {
        try {
            transferFile(source, targetDir, context);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves source into targetDir: a rename when possible, else copy then delete. An existing
     * target is never overwritten.
     */
    public static void transferFile(File source, File targetDir, Context context) throws IOException {
        File target = prepareTarget(source, targetDir);
        // Source paths are gathered before the move, while the files still sit at the old place,
        // so the scan can drop their MediaStore entries.
        List<String> paths = collectPaths(source, new ArrayList<String>());
        // renameTo works only within one file system; a move between internal storage and an SD
        // card fails it and takes the copy path.
        if (!source.renameTo(target)) {
            try {
                copyRecursive(source, target);
            } catch (IOException e) {
                deleteFile(target);
                throw e;
            }
            // If the delete fails after a full copy, the data exists in both places, and the
            // exception reports it.
            if (!deleteFile(source)) {
                throw new IOException("Copied, but could not delete " + source.getPath());
            }
        }
        // The list now holds old and new paths, e.g. /a/x.jpg and /b/x.jpg, scanned together in
        // one call.
        collectPaths(target, paths);
        scan(context, paths);
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        // Returns false for null or missing files. For a folder the result is only that of the
        // final delete of the folder itself, which fails if any child was left behind.
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Checks a move or copy and returns targetDir plus the source name, creating targetDir if
     * needed.
     */
    private static File prepareTarget(File source, File targetDir) throws IOException {
        if (source == null || !source.exists()) {
            throw new IOException("Can't find the file");
        }
        if (targetDir == null) {
            throw new IOException("Please Select the path.");
        }
        // Appending "/" to both paths keeps /a/photos2 from counting as inside /a/photos, while
        // /a/photos and /a/photos/x still match; canonical paths resolve links and "..".
        if (source.isDirectory()
                && (targetDir.getCanonicalPath() + "/").startsWith(source.getCanonicalPath() + "/")) {
            throw new IOException("Can't put a folder inside itself");
        }
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new IOException("Can't create " + targetDir.getPath());
        }
        // Only the top-level name is checked, so a folder is never merged into an existing one.
        File target = new File(targetDir, source.getName());
        if (target.exists()) {
            throw new IOException("File already exist");
        }
        return target;
    }

    /**
     * Rebuilds a folder tree below target, then copies each plain file in 8 KB chunks; a folder
     * whose listing fails is created empty without an error.
     */
    private static void copyRecursive(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.exists() && !target.mkdirs()) {
                throw new IOException("Can't create " + target.getPath());
            }
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyRecursive(child, new File(target, child.getName()));
                }
            }
            return;
        }
        // try-with-resources closes both streams even when read or write throws.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        // Keeps the source's modified time, so getFileDate shows the same date for the copy; the
        // result of the call is not checked.
        target.setLastModified(source.lastModified());
    }

    /**
     * Appends the path of every plain file below file to paths and returns the same list; folders
     * themselves are not added, so an empty folder adds nothing.
     */
    private static List<String> collectPaths(File file, List<String> paths) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    collectPaths(child, paths);
                }
            }
        } else {
            paths.add(file.getPath());
        }
        return paths;
    }

    // Lets MediaStore see new paths and drop the old ones.
    private static void scan(Context context, List<String> paths) {
        // No scan runs without a context or with nothing to report, e.g. after moving an empty
        // folder.
        if (context == null || paths.isEmpty()) {
            return;
        }
        // No MIME types or completion callback are passed, and the call returns without waiting
        // for the scan.
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths.toArray(new String[0]), null, null);
    }

    // ---- DocumentFile (picked tree) ----

    /**
     * The DocumentFile for file under the picked tree (HomeActivity.treeDocument, else
     * SettingsActivity.selectedFolder), found by walking the path below the tree; null if the
     * file is not under the tree or does not exist.
     */
    public static DocumentFile getDocumentFile(File file, Context context) {
        // HomeActivity.treeDocument takes priority over the folder chosen in settings.
        DocumentFile tree = HomeActivity.treeDocument != null ? HomeActivity.treeDocument : SettingsActivity.selectedFolder;
        if (tree == null || file == null) {
            return null;
        }
        // "/storage/ABCD-1234/DCIM/a.jpg" -> volume "ABCD-1234", path "DCIM/a.jpg";
        // "/storage/emulated/0/DCIM" -> volume "primary", path "DCIM".
        String[] parts = file.getAbsolutePath().split("/");
        int first;
        String volume;
        // "/storage/emulated/0/DCIM" splits to "", "storage", "emulated", "0", "DCIM"; index 4 is
        // the first name inside the volume, past the user number.
        if (parts.length > 3 && parts[1].equals("storage") && parts[2].equals("emulated")) {
            volume = "primary";
            first = 4;
        } else if (parts.length > 2 && parts[1].equals("storage")) {
            volume = parts[2];
            first = 3;
        } else if (parts.length > 1 && parts[1].equals("sdcard")) {
            volume = "primary";
            first = 2;
        } else {
            // Paths in no other layout cannot be mapped.
            return null;
        }
        StringBuilder relative = new StringBuilder();
        for (int i = first; i < parts.length; i++) {
            // Empty parts from doubled or trailing slashes are dropped.
            if (parts[i].isEmpty()) continue;
            if (relative.length() > 0) relative.append('/');
            relative.append(parts[i]);
        }
        String path = relative.toString();

        // The tree's document id is "<volume>:<path inside the volume>".
        String treePath = "";
        try {
            // getTreeDocumentId throws for a URI that is not a tree; the error is printed and
            // treePath stays empty, so the whole path is walked from the tree.
            String treeId = DocumentsContract.getTreeDocumentId(tree.getUri());
            int colon = treeId.indexOf(':');
            if (colon >= 0) {
                String treeVolume = treeId.substring(0, colon);
                // Only whether each side is the primary volume is compared, not the removable
                // volume ids.
                if (treeVolume.equalsIgnoreCase("primary") != volume.equals("primary")) {
                    return null;
                }
                treePath = treeId.substring(colon + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Trailing slashes are trimmed so "DCIM/" and "DCIM" match; an empty treePath means the
        // tree is the volume root.
        while (treePath.endsWith("/")) {
            treePath = treePath.substring(0, treePath.length() - 1);
        }
        // Example: tree id ABCD-1234:DCIM with path DCIM/Camera/a.jpg leaves Camera/a.jpg to walk,
        // path DCIM returns the tree itself, and DCIMX/a.jpg fails the prefix test.
        if (!treePath.isEmpty()) {
            if (path.equals(treePath)) {
                return tree;
            }
            if (!path.startsWith(treePath + "/")) {
                return null;
            }
            path = path.substring(treePath.length() + 1);
        }

        DocumentFile document = tree;
        // findFile searches the children of one folder per step, so a deep path costs one lookup
        // per level; any missing name ends in null.
        for (String name : path.split("/")) {
            if (name.isEmpty()) continue;
            document = document.findFile(name);
            if (document == null) {
                return null;
            }
        }
        return document;
    }

    // ---- scans ----

    /**
     * Documents (doc, ppt, xls, pdf, txt, zip families) anywhere on internal storage.
     */
    public static List<File> getDocumentFiles(Context context) {
        // A full recursive walk of internal storage that runs on the calling thread.
        ArrayList<File> files = new ArrayList<>();
        collectFiles(getInternalStorageRoot(), DOCUMENT_TYPES, files);
        return files;
    }

    /**
     * Refills apkFiles with every .apk below dir.
     */
    public static void findApkFiles(File dir) {
        apkFiles.clear();
        collectFiles(dir, EnumSet.of(FileType.APK), apkFiles);
    }

    /**
     * Depth-first walk that adds plain files whose type is in types; every readable folder is
     * entered, including hidden ones, and unreadable ones are skipped.
     */
    private static void collectFiles(File dir, EnumSet<FileType> types, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child, types, out);
            } else if (types.contains(FileType.getFileType(child))) {
                out.add(child);
            }
        }
    }

    // ---- text and icons ----

    public static String getFileSize(Context context, File file) {
        // Formatter picks the unit; a folder's size is the recursive sum from sizeOf.
        return Formatter.formatFileSize(context, sizeOf(file));
    }

    public static String getSizeText(File file) {
        long size = sizeOf(file);
        // Zero or negative sizes, e.g. an empty or unreadable folder, give "0 B" without calling
        // HomeActivity.formatSize.
        return size <= 0 ? "0 B" : HomeActivity.formatSize(size);
    }

    public static String getFileDate(File file) {
        // A new SimpleDateFormat on each call, since instances are not thread-safe; hh is the
        // 12-hour clock and a the AM/PM marker. A missing file has lastModified 0, which formats
        // as the epoch start.
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(file.lastModified()));
    }

    /**
     * Sum of the lengths of all plain files below a folder; a missing file gives 0 from length().
     */
    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * The file's MIME type from its extension, e.g. "image/jpeg", "application/pdf",
     * "application/vnd.android.package-archive"; the wildcard type when unknown.
     */
    public static String getMimeType(File file) {
        String extension = getExtension(file);
        String type = extension.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) {
            type = MIME_TYPES.get(extension);
        }
        return type == null ? "*/*" : type;
    }

    /**
     * DOC, PPT and XLS share one icon, and OTHER uses the generic file icon.
     */
    public static int getFileIcon(File file) {
        switch (FileType.getFileType(file)) {
            case DIRECTORY:
                return R.drawable.folder_ic_btn;
            case IMAGE:
                return R.drawable.ic_image;
            case VIDEO:
                return R.drawable.ic_video;
            case AUDIO:
                return R.drawable.ic_audio;
            case DOC:
            case PPT:
            case XLS:
                return R.drawable.ic_doc;
            case PDF:
                return R.drawable.ic_pdf;
            case TXT:
                return R.drawable.ic_txt;
            case ZIP:
                return R.drawable.ic_zip;
            case APK:
                return R.drawable.ic_apk;
            default:
                return R.drawable.ic_file;
        }
    }

    public static int getIconResource(File file) {
        return getFileIcon(file);
    }

    private static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Text after the last dot, lowercased with the root locale so the device language cannot
        // change the letters; "a.tar.gz" gives "gz", "README" gives "", and ".nomedia" gives
        // "nomedia".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    // ---- opening ----

    /**
     * Opens the file in another app through the FileProvider, with read access granted.
     */
    public static void openFile(Context context, File file) {
        try {
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths, which is the case caught below.
            Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, getMimeType(file));
            // Without this grant the receiving app cannot read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startViewer(context, intent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Toast.makeText(context, "Can't open this file", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openLocalFile(Context context, File file) {
        openFile(context, file);
    }

    public static void openDocument(Context context, DocumentFile document) {
        if (document == null) {
            Toast.makeText(context, "Can't find the file", Toast.LENGTH_SHORT).show();
            return;
        }
        String type = document.getType();
        if (type == null) {
            type = getMimeType(new File(String.valueOf(document.getName())));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(document.getUri(), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startViewer(context, intent);
    }

    public static void openDocumentFile(Context context, DocumentFile document) {
        openDocument(context, document);
    }

    private static void startViewer(Context context, Intent intent) {
        // Starting an activity from a non-Activity context, such as a service or the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app for the type, the user gets a toast instead of a crash.
            Toast.makeText(context, "No app found to open this file", Toast.LENGTH_SHORT).show();
        }
    }
}
