/*
 * Reads and writes four integer settings in the app's default SharedPreferences: a setup marker,
 * the opening page, an image size and a search selection index. Each write commits with its own
 * editor. Each read falls back to a default when the key is absent, so reads work before any write
 * has happened.
 */
package bririmex.ecobiomemo.dailynote;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ConfFileManager {

    /**
     * readConf returns DEF_NUM until writeConf stores CONF_NUM, so comparing readConf() with
     * CONF_NUM tells whether writeConf has ever run.
     */
    public static int DEF_NUM = 0;
    public static int CONF_NUM = 1;

    private static String PRE_KEY_CONF = "PRE_KEY_CONF";
    /**
     * These are the opening-page values, and readOpenPage returns OPENPAGE_LIST when nothing was
     * stored.
     */
    public static int OPENPAGE_LIST = 0;
    public static int OPENPAGE_INPUT = 1;
    private static String PRE_KEY_OPENPAGE = "PRE_KEY_OPEN";

    /**
     * These are the image-size values, and readImageSize returns IMAGESIZE_MIDDLE when nothing was
     * stored.
     */
    public static int IMAGESIZE_SMALL = 0;
    public static int IMAGESIZE_MIDDLE = 1;
    public static int IMAGESIZE_LARGE = 2;
    private static String PRE_KEY_IMAGESIZE = "PRE_KEY_IMAGE";

    private static String PRE_KEY_SELECTSEARCH = "PRE_KEY_SELECTSEARCH";

    private Context context = null;

    /**
     * This is the default for readSelectSearch. Its value 1 equals ExportMain.LIST_MONTH.
     */
    public static final int DEFAULT_LIST_INDEX = 1;

    public ConfFileManager(Context context) {
        this.context = context;
    }

    public void writeConf() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PRE_KEY_CONF, CONF_NUM);
        // commit writes synchronously on the calling thread before returning, and its boolean
        // success result is ignored.
        editor.commit();
    }

    public void writeOpenPage(int openPage) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PRE_KEY_OPENPAGE, openPage);
        editor.commit();
    }

    public void writeImageSize(int imageSize) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PRE_KEY_IMAGESIZE, imageSize);
        editor.commit();
    }

    public void writeSelectSearch(int selected) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PRE_KEY_SELECTSEARCH, selected);
        editor.commit();
    }

    public int readConf() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(PRE_KEY_CONF, DEF_NUM);
    }

    public int readOpenPage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(PRE_KEY_OPENPAGE, OPENPAGE_LIST);
    }

    public int readImageSize() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(PRE_KEY_IMAGESIZE, IMAGESIZE_MIDDLE);
    }

    public int readSelectSearch() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(PRE_KEY_SELECTSEARCH, DEFAULT_LIST_INDEX);
    }
}
