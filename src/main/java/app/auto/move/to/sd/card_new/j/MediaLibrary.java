/*
 * Loads audio, video or image entries from MediaStore into static per-type collections that
 * screens read. A caller chains setContext and setMediaType, then calls startScan, whose
 * one-thread executor runs loadLibrary. While holding the MediaType lock, loadLibrary posts a
 * clear of that type's map, list and selected list, then queryMedia walks the cursor, builds one
 * FileItem per row and posts addItem for it. The clear, every addItem and onComplete go through
 * the same main-looper Handler in that order, so the main thread sees them in sequence. MediaType
 * binds each type to its content URI and its three static collections.
 */
package app.auto.move.to.sd.card_new.j;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import app.auto.move.to.sd.card_new.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaLibrary {
    /**
     * Group maps keyed by "All" plus bucket names; each value holds that group's items.
     */
    public final static HashMap<String, ArrayList<FileItem>> audioMaps = new HashMap<>();
    public final static HashMap<String, ArrayList<FileItem>> videoMaps = new HashMap<>();
    public final static HashMap<String, ArrayList<FileItem>> imageMaps = new HashMap<>();
    /**
     * Filled by DocumentScanner and ApkScanner, which replace the contents on the main thread.
     */
    public final static HashMap<String, ArrayList<File>> documentMap = new HashMap<>();
    public final static HashMap<String, ArrayList<File>> apkMap = new HashMap<>();

    /**
     * Flat per-type list of every scanned item; addItem skips items already contained.
     */
    public final static ArrayList<FileItem> audioList = new ArrayList<>();
    /**
     * Selected lists are only emptied here, at the start of a scan of their type, so selections
     * from an earlier scan do not survive.
     */
    public final static ArrayList<FileItem> audioSelectedList = new ArrayList<>();
    public final static ArrayList<FileItem> videoList = new ArrayList<>();
    public final static ArrayList<FileItem> videoSelectedList = new ArrayList<>();
    public final static ArrayList<FileItem> imageList = new ArrayList<>();
    public final static ArrayList<FileItem> imageSelectedList = new ArrayList<>();
    private Context context;
    private MediaType mediaType;
    private ScanListener listener;
    /**
     * Last percentage handed to onProgress.
     */
    int progress;

    /**
     * Runs on the main thread through a post, before any addItem of the same scan.
     */
    private void clearLibrary() {
        mediaType.getMap().clear();
        mediaType.getList().clear();
        mediaType.getSelectedList().clear();
    }

    /**
     * Reads ALBUM_ID from the current row, then queries the Albums table for that id and returns
     * the ALBUM_ART string of the first row. It returns null when the column is absent, when no
     * album row matches or when the art column is absent.
     */
    private String readAlbumArt(Cursor cursor) {

        String uri = null;

        int albumIdKey = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        long album_ID = -1;
        if (albumIdKey >= 0) {
            album_ID = cursor.getLong(albumIdKey);
        }
        if (album_ID == -1) return uri;
        String where = MediaStore.Audio.Albums._ID + "=" + album_ID;
        String[] projection = new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART};
        Uri contentUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        Cursor album = context.getContentResolver().query(contentUri, projection, where, null, null);
        int albumArtKey = album.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
        if (album.moveToFirst()) {
            if (albumArtKey >= 0) uri = album.getString(albumArtKey);
        }
        album.close();
        return uri;
    }

    private void loadLibrary(Handler handler, ScanListener listener) {
        // Runs on the executor thread; onItemFound and onProgress are therefore called off the
        // main thread. The shared collections change only on the main thread, where the screens
        // read them, so onGroupCreated and onListUpdated run there; one scan of a type at a time
        // queues its changes.
        synchronized (mediaType) {
            // Posting the clear from this thread before queryMedia posts anything puts it ahead of
            // every addItem in the looper queue.
            handler.post(this::clearLibrary);
            queryMedia(handler);
        }
        // Posted after the last addItem, so onComplete runs once all items are in the collections.
        handler.post(() -> {
            if (listener != null) listener.onComplete();
        });
    }

    private void queryMedia(Handler handler) {
        // A null projection returns all columns; the readers look each one up by name and keep
        // defaults for those missing.
        Cursor cursor = context.getContentResolver().query(mediaType.getUri(), null, null, null, null);
        // Nothing to read from an empty collection
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        do {
            // position is the 0-based cursor row.
            if (listener != null) listener.onItemFound(cursor.getPosition());
            FileItem info = new FileItem();
            readBaseColumns(cursor, info);
            // Images skip the extra metadata; | on booleans gives the same result as ||.
            boolean isMedia = mediaType == MediaType.audio | mediaType == MediaType.video;
            if (isMedia) {
                // On R and newer the metadata columns are read from the cursor; older versions
                // open each file with MediaMetadataRetriever.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    readAudioColumns(cursor, info);
                } else {
                    readMetadataRetriever(cursor, info);
                }
            }
            // info is a new object for each row, so every posted task adds its own item, and the
            // main thread never touches the cursor.
            handler.post(() -> addItem(info));
            if (listener != null) {
                // Multiplying before dividing keeps an integer percentage from 0-based positions:
                // with 200 rows, row 0 gives 0 and row 199 gives 199*100/200 = 99.
                progress = (cursor.getPosition() * 100 / cursor.getCount());
                listener.onProgress(cursor.getPosition(), progress);
            }
        } while (cursor.moveToNext());
        cursor.close();
    }

    // Every item goes into the "All" group and into the group of its own name
    private void addToMap(FileItem info, HashMap<String, ArrayList<FileItem>> map) {
        // Items with a null or blank bucket name go into no group, yet addItem still puts them in
        // the flat list.
        String group = info.getBucketName();
        if (group == null) return;
        if (group.trim().isEmpty()) return;
        if (!map.containsKey("All")) {
            ArrayList<FileItem> list = new ArrayList<>();
            list.add(info);
            map.put("All", list);
            // onGroupCreated fires once per new key, "All" included; the first item therefore
            // raises onGroupCreated("All") rather than onListUpdated.
            listener.onGroupCreated("All");
        } else {
            ArrayList<FileItem> list = map.get("All");
            if (list != null) {
                if (!list.contains(info)) {
                    list.add(info);
                    map.put("All", list);
                    // onListUpdated fires only for additions to an existing "All" list, not for
                    // additions to other groups.
                    listener.onListUpdated();
                }
            }
        }
        if (!map.containsKey(group)) {
            ArrayList<FileItem> arrayList = new ArrayList<>();
            arrayList.add(info);
            map.put(group, arrayList);
            listener.onGroupCreated(group);
        } else {
            ArrayList<FileItem> list = map.get(group);
            if (list != null) {
                // Duplicates by FileItem.equals are skipped, so the same item posted twice lands
                // once per group.
                if (!list.contains(info)) {
                    list.add(info);
                    map.put(group, list);
                }
            }
        }
    }

    /**
     * Called only from tasks posted to the main looper, so the shared collections change on one
     * thread.
     */
    private void addItem(FileItem info) {
        addToMap(info, mediaType.getMap());
        if (!mediaType.getList().contains(info)) mediaType.getList().add(info);
    }

    /**
     * Each column index is looked up by name; an index of -1 leaves the default of "" or 0. The id
     * is read as a string.
     */
    private void readBaseColumns(Cursor cursor, FileItem item) {
        int idKey = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
        int bucketIdKey = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
        int bucketNameKey = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
        int dataKey = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
        int displayNameKey = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
        int mimeTypeKey = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
        int sizeKey = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
        int modifiedKey = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);


        String id = "";
        if (idKey >= 0) {
            id = cursor.getString(idKey);
        }
        String bucketId = "";
        if (bucketIdKey >= 0) bucketId = cursor.getString(bucketIdKey);
        String bucketName = "";
        if (bucketNameKey >= 0) bucketName = cursor.getString(bucketNameKey);
        String data = "";
        if (dataKey >= 0) data = cursor.getString(dataKey);
        String displayName = "";
        if (displayNameKey >= 0) displayName = cursor.getString(displayNameKey);
        String mimeType = "";
        if (mimeTypeKey >= 0) mimeType = cursor.getString(mimeTypeKey);
        long size = 0;
        if (sizeKey >= 0) size = cursor.getLong(sizeKey);
        long modified = 0;
        if (modifiedKey >= 0) modified = cursor.getLong(modifiedKey);
        item.setId(id);
        item.setBucketId(bucketId);
        item.setBucketName(bucketName);
        item.setData(data);
        item.setDisplayName(displayName);
        item.setMimeType(mimeType);
        item.setSize(size);
        item.setDateModified(modified);
        // One extra album query per audio row; the album art path or null.
        if (mediaType == MediaType.audio)
            item.setAlbumArt(readAlbumArt(cursor));
    }

    /**
     * Used for both audio and video on R and newer; missing columns keep "" or 0.
     */
    private void readAudioColumns(Cursor cursor, FileItem item) {
        int albumKey = cursor.getColumnIndex(MediaStore.Files.FileColumns.ALBUM);
        int artistKey = cursor.getColumnIndex(MediaStore.Files.FileColumns.ARTIST);
        int composerKey = cursor.getColumnIndex(MediaStore.Files.FileColumns.COMPOSER);
        int genreKey = cursor.getColumnIndex(MediaStore.Files.FileColumns.GENRE);
        int yearKey = cursor.getColumnIndex(MediaStore.Files.FileColumns.YEAR);
        int durationKey = cursor.getColumnIndex(MediaStore.Files.FileColumns.DURATION);
        int resolutionKey = cursor.getColumnIndex(MediaStore.Files.FileColumns.RESOLUTION);
        String album = "";
        if (albumKey >= 0) album = cursor.getString(albumKey);
        String artist = "";
        if (artistKey >= 0) artist = cursor.getString(artistKey);
        String composer = "";
        if (composerKey >= 0) composer = cursor.getString(composerKey);
        String genre = "";
        if (genreKey >= 0) genre = cursor.getString(genreKey);
        String year = "";
        if (yearKey >= 0) year = cursor.getString(yearKey);
        String resolution = "";
        if (resolutionKey >= 0) resolution = cursor.getString(resolutionKey);

        long duration = 0;
        if (durationKey >= 0) duration = cursor.getLong(durationKey);

        item.setAlbum(album);
        item.setArtist(artist);
        item.setComposer(composer);
        item.setGenre(genre);
        item.setYear(year);
        item.setResolution(resolution);
        item.setDuration(duration);
    }

    /**
     * The DATA path is parsed as a Uri for the retriever. A failure keeps whatever fields were
     * already set and reports the row position through onError. release runs in finally, and an
     * exception from it is only printed.
     */
    private void readMetadataRetriever(Cursor cursor, FileItem item) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(context, Uri.parse(item.getData()));

            item.setAlbum(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            item.setArtist(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            item.setComposer(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER));
            item.setGenre(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
            item.setYear(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
            String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Built as width, "x", height, for example "1920x1080".
            item.setResolution(width + "x" + height);
            // Between Q and R the duration comes from the cursor; earlier versions parse the
            // retriever's string, and a parse failure lands in the catch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DURATION);
                long duration = 0;
                if (columnIndex >= 0) duration = cursor.getLong(columnIndex);
                item.setDuration(duration);
            } else {
                String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                item.setDuration(duration != null ? Long.parseLong(duration) : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) listener.onError(cursor.getPosition(), e.getMessage());
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be set before startScan: loadLibrary locks on it and the scan writes into its
     * collections.
     */
    public MediaLibrary setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public void startScan(ScanListener listener) {
        // Stored in the field that queryMedia, addToMap and readMetadataRetriever call.
        this.listener = listener;
        // Each call uses a fresh executor, whose thread ends once the scan is done. loadLibrary
        // keeps overlapping scans of one type apart.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> loadLibrary(handler, listener));
        executor.shutdown();

    }

    public MediaLibrary setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Enum constants are single instances, so synchronized(mediaType) serialises scans of one type
     * even across MediaLibrary instances.
     */
    public enum MediaType {
        audio(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioList, audioSelectedList, audioMaps),
        video(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoList, videoSelectedList, videoMaps),
        images(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageList, imageSelectedList, imageMaps);
        private final Uri uri;
        private final ArrayList<FileItem> list;
        private final ArrayList<FileItem> selectedList;
        private final HashMap<String, ArrayList<FileItem>> map;

        MediaType(Uri uri, ArrayList<FileItem> list, ArrayList<FileItem> selectedList, HashMap<String, ArrayList<FileItem>> map) {
            this.uri = uri;
            this.list = list;
            this.selectedList = selectedList;
            this.map = map;
        }

        public ArrayList<FileItem> getList() {
            return list;
        }

        public HashMap<String, ArrayList<FileItem>> getMap() {
            return map;
        }

        public ArrayList<FileItem> getSelectedList() {
            return selectedList;
        }

        public Uri getUri() {
            return uri;
        }
    }

    /**
     * onItemFound, onProgress and onError are called on the executor thread; onGroupCreated,
     * onListUpdated and onComplete are called on the main thread.
     */
    public interface ScanListener {
        void onProgress(int position, int progress);
        void onError(int position, String error);
        void onItemFound(int position);
        void onComplete();
        void onListUpdated();
        void onGroupCreated(String group);
    }
}
