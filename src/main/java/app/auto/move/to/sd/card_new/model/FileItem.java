package app.auto.move.to.sd.card_new.model;

/**
 * Plain mutable holder. Only path, type, name and lastModified are stored, and each reads null or
 * 0 until its setter runs. CategoryAdapter passes getType() to Glide as the thumbnail source, so
 * type is read there as a loadable path, not a label.
 */
public class FileItem {
    private String path;
    private String type;
    private String name;
    private long lastModified;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setThumbnail(String thumbnail) {
    }

    public void setSubtitle(String title) {
    }

    public void setIcon(String path) {
    }

    public void setOwner(String owner) {
    }

    public void setParent(String parent) {
    }

    public void setSize(long size) {
    }

    public void setExtension(String extension) {
    }

    public void setChecksum(String checksum) {
    }

    public void setAuthor(String author) {
    }

    public void setTitle(String title) {
    }

    public void setDuration(long duration) {
    }

    public void setSource(String source) {
    }
}
