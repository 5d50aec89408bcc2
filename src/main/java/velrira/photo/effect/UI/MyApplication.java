package velrira.photo.effect.UI;

import android.app.Application;
import android.media.MediaScannerConnection;

import java.io.File;

public class MyApplication extends Application {

    /**
     * Asks the media scanner to add the file, so it shows in the device's galleries.
     */
    public void scanFile(File file) {
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
    }
}
