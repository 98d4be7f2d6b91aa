/*
 * Holds one process-wide DatabaseManager that opens SQLite databases shipped in assets. init must
 * run with a Context before getInstance returns non-null. The first openDatabase call for a name
 * copies the asset of that name into the app's database path and opens it. Later calls for that
 * name reuse the cached handle.
 */
package com.Valrerel.Carry_S.Tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class DatabaseManager {
    private Context context;
    private String tag = getClass().getName();
    private static DatabaseManager instance;
    /**
     * Open handles keyed by "S_" plus the database name; entries are never removed, so each name
     * is copied and opened once per instance.
     */
    private Map<String, Object> cache = new HashMap<String, Object>();

    /**
     * 初始化
     * @param context
     */
    public static void init (Context context){
        // Later calls are ignored, so the first Context passed is the one kept.
        if (instance == null) instance = new DatabaseManager(context);
    }
    /**
     * 单一实例
     * @return
     */
    public static DatabaseManager getInstance (){
        return instance;
    }
    /**
     * 构造函数
     */
    private DatabaseManager(Context context) {
        this.context = context;
    }
    /**
     * 打开/创建一个数据库连接
     * @param name
     * @return
     */
    public SQLiteDatabase openDatabase(String name) {
        // Stays null, and is returned as null, when no context was set.
        SQLiteDatabase db = null;

        if (context != null) {
            // 检测是否在缓存中
            // 使用S_标识同时打开的SQLite数据库
            if (cache.get("S_" + name) != null) {
                db =(SQLiteDatabase) cache.get("S_" + name);
            // 没有则从assets复制后打开
            } else {
                // Each first open in a process overwrites the file at this path with the asset
                // copy, so changes written to it in an earlier run are replaced.
                File database = context.getDatabasePath(name);
                ensureParentDir(database);
                InputStream is = null;
                OutputStream os = null;
                // 读取assets文件夹里面的文件，复制到数据库文件中
                try {
                    is = context.getAssets().open(name);
                    os = new FileOutputStream(database);
                    byte[] buffer = new byte[4096];
                    int len = 0;
                    while ((len = is.read(buffer)) > 0)
                        os.write(buffer, 0, len);
                    is.close();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) is.close();
                        if (os != null) os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                //然后打开本地数据库文件 若不存在则直接创建
                db = SQLiteDatabase.openOrCreateDatabase(database, null);
                // 添加S_标识
                cache.put("S_" + name, db);
            }
        }
        return db;
    }

    /**
     * 确保父目录存在
     */
    private void ensureParentDir(File f) {
        File dir = new File(f.getParent());
        // mkdirs returns false when the directory already exists; the result is ignored either
        // way.
        dir.mkdirs();
    }
}
