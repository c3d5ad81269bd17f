package cn.belverel.map.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * The map's drawing settings, which NexdLocationAgent's setters write, and bitmap loading.
 */
public class BitmapUtils {

    /**
     * Size in pixels of the room names on the map.
     */
    public static int TEXTSIZE = 24;

    /**
     * Room names show while the zoom is above the max zoom less this.
     */
    public static int SHOWTEXTSIZE = 2;

    /**
     * Fill colour of a tapped room while hightLight is set.
     */
    public static int color = 0xFFFFC107;

    public static boolean hightLight = false;

    /**
     * Decodes a bitmap from the assets, or returns null when it can't be read.
     */
    public static Bitmap decodeSampleBitmapFromAssets(AssetManager assetManager, String path) {
        try (InputStream in = assetManager.open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
