/*
 * Delegates to HttpUtils.Downloader.getFilesFile, so both always resolve a name to the same path.
 */
package com.Valrerel.Carry_S.Tools.download;

import android.content.Context;

import com.Valrerel.Carry_S.Tools.HttpUtils;

import java.io.File;

/**
 * 下载文件位置, the same files HttpUtils.Downloader writes
 */
public class Downloader {
    public static File getFilesFile(Context context, String dirType, String name, boolean create) {
        return HttpUtils.Downloader.getFilesFile(context, dirType, name, create);
    }
}
