/*
 * Creates temp files with a timestamp prefix for audio (.amr), images (.jpg) and video (.mp4),
 * checks and deletes files with null treated as absent, and reads a media file's duration, falling
 * back to 0 on any error. getFileUri returns a plain file URI up to API 19. On later versions it
 * returns a FileProvider content URI whose authority is the package name plus ".provider".
 */
package ca.lantarix.b2b.guard.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Helper for temporary media files and file URIs.
 */
public final class FileUtils {
    @SuppressLint("MissingPermission")
    public static File createTempAudioFile() throws IOException {
        // The timestamp is only the prefix: createTempFile adds its own random part and places the
        // file in the default temp directory.
        return File.createTempFile(String.valueOf(System.currentTimeMillis()), ".amr");
    }

    @SuppressLint("MissingPermission")
    public static File createTempImageFile() throws IOException {
        return File.createTempFile(String.valueOf(System.currentTimeMillis()), ".jpg");
    }

    @SuppressLint("MissingPermission")
    public static File createTempVideoFile() throws IOException {
        return File.createTempFile(String.valueOf(System.currentTimeMillis()), ".mp4");
    }

    public static void deleteFile(File file) {
        if (file != null) {
            file.delete();
        }
    }

    public static boolean isMissing(File file) {
        return file == null || !file.exists();
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    public static long getMediaDuration(Context context, File mediaFile) {
        MediaMetadataRetriever metaRetriever = null;
        try {
            metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(context, Uri.fromFile(mediaFile));
            // The duration comes back as milliseconds in text form. A missing value is null,
            // parseLong throws on it, and the catch turns that into the 0 return below.
            return Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception ae) {
            ae.printStackTrace();
        } finally {
            try {
                if (metaRetriever != null) metaRetriever.release();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
