/*
 * Checks the size text, kind and MIME type both for files on Robolectric's external storage and
 * for bare names that never touch the disk.
 */
package app.auto.move.to.sd.card_new;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import app.auto.move.to.sd.card_new.FileUtils.FileType;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Size text and file kinds, which the media screens show and sort by. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Test
    public void sizeTextAndTypeFollowTheFile() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Clips");
        File clip = new File(dir, "Holiday.MP4");
        dir.mkdirs();
        // 1536 bytes is 1.5 × 1024, so the asserted "1.5 kB" counts a kilobyte as 1024 bytes.
        Files.write(clip.toPath(), new byte[1536]);
        assertEquals("1.5 kB", FileUtils.getSizeText(clip));
        assertEquals("1.5 kB", FileUtils.getSizeText(dir)); // a folder counts what it holds
        assertEquals("0 B", FileUtils.getSizeText(new File(dir, "missing.txt")));
        // The upper-case .MP4 extension still maps to VIDEO.
        assertEquals(FileType.VIDEO, FileType.getFileType(clip));
        assertEquals(FileType.DIRECTORY, FileType.getFileType(dir));
        assertEquals(FileType.DOC, FileType.getFileType(new File("report.docx")));
        assertEquals(FileType.APK, FileType.getFileType(new File("game.apk")));
        assertEquals(FileType.OTHER, FileType.getFileType(new File("README")));
        assertEquals("*/*", FileUtils.getMimeType(new File("data.qqq")));
    }
}
