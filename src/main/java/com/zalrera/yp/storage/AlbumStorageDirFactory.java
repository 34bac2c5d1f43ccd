/*
 * Abstract base whose subclasses map an album name to a directory File.
 */
package com.zalrera.yp.storage;

import java.io.File;

public abstract class AlbumStorageDirFactory {
	abstract public File getAlbumStorageDir(String albumName);
}
