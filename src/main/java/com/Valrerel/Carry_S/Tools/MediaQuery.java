/*
 * Reads image file paths from MediaStore, newest modified first. queryImages runs the one cursor
 * query every method uses: getAlbums folds its paths into one entry per parent folder,
 * getImagesInFolder keeps those of one folder, and getRecentImages caps the count. Nothing is
 * cached, so each call queries again.
 */
package com.Valrerel.Carry_S.Tools;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 媒体库图片查询
 */
public class MediaQuery {

    /**
     * 相册: the images of one folder
     */
    public static class ImageAlbum implements Serializable {
        public String name;
        public int count;
        public String coverPath;
        public String dirPath;
    }

    /**
     * The folders holding images, newest first; the cover is each folder's newest image.
     */
    public static List<ImageAlbum> getAlbums(Context context) {
        // LinkedHashMap keeps folders in the order they are first seen. Since paths arrive newest
        // first, each folder's place follows its newest image.
        Map<String, ImageAlbum> albums = new LinkedHashMap<>();
        for (String path : queryImages(context, 0)) {
            File dir = new File(path).getParentFile();
            if (dir == null) continue;
            ImageAlbum album = albums.get(dir.getPath());
            if (album == null) {
                album = new ImageAlbum();
                album.name = dir.getName();
                album.dirPath = dir.getPath();
                // The first path seen for a folder is its newest, so that image becomes the cover.
                album.coverPath = path;
                albums.put(dir.getPath(), album);
            }
            album.count++;
        }
        return new ArrayList<>(albums.values());
    }

    public static List<String> getRecentImages(Context context, int max) {
        return queryImages(context, max);
    }

    public static List<String> getImagesInFolder(Context context, String dirPath) {
        List<String> paths = new ArrayList<>();
        for (String path : queryImages(context, 0))
            if (new File(dirPath).equals(new File(path).getParentFile())) paths.add(path);
        return paths;
    }

    /**
     * Paths of the images in MediaStore, newest first; max 0 means all.
     */
    private static List<String> queryImages(Context context, int max) {
        List<String> paths = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) return paths;
        try {
            // Rows with a null path are skipped and don't count toward max. For example, max 3
            // with rows a, null, b, c yields a, b, c.
            while (cursor.moveToNext() && (max == 0 || paths.size() < max)) {
                String path = cursor.getString(0);
                if (path != null) paths.add(path);
            }
        } finally {
            // Closed in finally, so an exception while reading still releases the cursor.
            cursor.close();
        }
        return paths;
    }
}
