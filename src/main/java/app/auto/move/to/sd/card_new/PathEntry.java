package app.auto.move.to.sd.card_new;

/**
 * One auto-transfer pair: files appearing in source are moved to target. Stored as Gson JSON in
 * the "List_Paths" preferences under "path".
 */
public class PathEntry {
    private String source;
    private String target;

    public PathEntry(String source, String target) {
        this.source = source;
        this.target = target;
    }

    public String getSourcePath() {
        return source;
    }

    public String getTargetPath() {
        return target;
    }
}
