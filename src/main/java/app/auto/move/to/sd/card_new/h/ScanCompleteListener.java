/*
 * Callback that ApkScanner's scanAsync calls on the main thread once the shared APK map has been
 * replaced.
 */
package app.auto.move.to.sd.card_new.h;

public interface ScanCompleteListener {
    void onComplete();
}
