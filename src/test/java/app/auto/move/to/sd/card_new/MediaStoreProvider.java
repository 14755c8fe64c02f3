/*
 * Answers MediaStore-shaped queries from the real files under
 * Environment.getExternalStorageDirectory(). query picks the kind from the URI, add walks the tree
 * recursively and appends one row per matching file, and mime decides a match by extension.
 * Selection, arguments and sort order are ignored, and the write methods change nothing.
 */
package app.auto.move.to.sd.card_new;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the host's MediaStore ("media" authority): external/images|video|audio/media and
 * external/file list the files under external storage, external/audio/albums gives an album
 * without art. Without a projection every column below is returned.
 */
public class MediaStoreProvider extends ContentProvider {
    static final String[] COLUMNS = {"_id", "_data", "_display_name", "bucket_id", "bucket_display_name",
            "mime_type", "size", "date_added", "date_modified", "duration", "album_id"};

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> path = uri.getPathSegments();
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        // With a null projection, album_art is not among COLUMNS, so MatrixCursor ignores that
        // value and the albums row holds only _id 1.
        if (path.get(path.size() - 1).equals("albums")) {
            cursor.newRow().add("_id", 1L).add("album_art", null);
        } else {
            // For external/images/media, segment 1 is "images", which becomes the MIME prefix
            // "image". "video" and "audio" are already prefixes, and "file" matches every file.
            add(cursor, Environment.getExternalStorageDirectory(), path.get(1).replace("images", "image"));
        }
        return cursor;
    }

    private void add(MatrixCursor cursor, File dir, String kind) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String mime = mime(f.getName());
            if (f.isDirectory()) add(cursor, f, kind);
            else if (kind.equals("file") || mime.startsWith(kind + "/")) {
                // Ids run 1, 2, 3 in the order rows are added. Files in one folder share
                // bucket_id, the hash of their parent path, and both dates are in seconds.
                cursor.newRow().add("_id", (long) cursor.getCount() + 1).add("_data", f.getPath())
                        .add("_display_name", f.getName()).add("bucket_id", f.getParent().hashCode())
                        .add("bucket_display_name", f.getParentFile().getName()).add("mime_type", mime)
                        .add("size", f.length()).add("date_added", f.lastModified() / 1000)
                        .add("date_modified", f.lastModified() / 1000).add("duration", 0L).add("album_id", 1L);
            }
        }
    }

    private static String mime(String name) {
        // Without a dot, lastIndexOf gives -1 and the whole name counts as the extension. Matching
        // is case-sensitive, so photo.JPG falls to application/octet-stream, which no media prefix
        // matches.
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "jpg": return "image/jpeg";
            case "png": return "image/png";
            case "mp4": return "video/mp4";
            case "mp3": return "audio/mpeg";
            default: return "application/octet-stream";
        }
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
