/*
 * Abstract base whose subclasses each resolve an album name to a directory File.
 */
package jalvolix.zoom;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
