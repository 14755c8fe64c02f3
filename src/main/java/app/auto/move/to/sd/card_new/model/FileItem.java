package app.auto.move.to.sd.card_new.model;

/**
 * Plain mutable holder. Only displayName, data, bucketName and duration are stored, and each reads
 * null or 0 until its setter runs. CategoryAdapter passes getData() to Glide as the thumbnail
 * source, so data is read there as a loadable path.
 */
public class FileItem {
    private String displayName;
    private String data;
    private String bucketName;
    private long duration;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setAlbum(String album) {
    }

    public void setAlbumArt(String albumArt) {
    }

    public void setArtist(String artist) {
    }

    public void setBucketId(String bucketId) {
    }

    public void setComposer(String composer) {
    }

    public void setDateModified(long dateModified) {
    }

    public void setGenre(String genre) {
    }

    public void setId(String id) {
    }

    public void setMimeType(String mimeType) {
    }

    public void setResolution(String resolution) {
    }

    public void setSize(long size) {
    }

    public void setYear(String year) {
    }
}
