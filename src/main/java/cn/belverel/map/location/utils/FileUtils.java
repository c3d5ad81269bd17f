package cn.belverel.map.location.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 描述：文件大工具箱.
 */
public class FileUtils {


    /**
     * Only builds the path under getCacheDir's cache dir; this method does not create
     * the subdirectory.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath = getCacheDir(context).getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Uses the external cache when external storage is mounted, else the internal cache, and
     * creates the directory if absent.
     */
    public static File getCacheDir(final Context context) {
        File dir;
        if (isExternalStorageWritable()) {
            dir = context.getExternalCacheDir();
        } else {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 判定外部存储是否存在.
     * @return true if it is exists, otherwise return false
     */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


}
