package com.lanvaria.myseryshop492187.utils;

import android.app.Activity;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Files of one kind kept in the app's external files dir, in the folder named by the string
 * resource getPathId() returns.
 */
public abstract class AbstractFileUtils {

    protected Activity origin;

    public AbstractFileUtils(Activity origin) {
        this.origin = origin;
    }

    public abstract String getExtension();

    public abstract int getPathId();

    private File getFolder() {
        File folder = new File(origin.getExternalFilesDir(null).getAbsolutePath() + origin.getResources().getString(getPathId()));
        folder.mkdirs();
        return folder;
    }

    /**
     * The target file for a base name without extension; getExtension() is appended.
     */
    public File createFile(String name) {
        return new File(getFolder(), name + getExtension());
    }

    /**
     * Writes the downloaded body into the file for name and returns it.
     */
    public File createFile(String name, ResponseBody body) throws IOException {
        File file = createFile(name);
        try (InputStream inputStream = body.byteStream();
             OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        }
        return file;
    }

    /**
     * A file already saved in the folder, by its full file name.
     */
    public File getFile(String name) throws FileNotFoundException {
        File file = new File(getFolder(), name);
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        return file;
    }

    public Uri uriFromFile(File file) {
        return FileProvider.getUriForFile(origin, "com.lanvaria.myseryshop492187", file);
    }
}
