package jalvolix.zoom;

import android.os.Environment;

import java.io.File;

/**
 * Albums are folders inside the shared Pictures directory.
 */
public class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }
}
