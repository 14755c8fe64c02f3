/*
 * Callback that DocumentScanner's scanAsync calls on the main thread after the shared document map
 * is replaced.
 */
package app.auto.move.to.sd.card_new.h;

public interface ScanDoneListener {
    void onComplete();
}
