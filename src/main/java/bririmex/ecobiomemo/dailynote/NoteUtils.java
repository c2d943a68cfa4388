/*
 * Static helpers for the note screens. Tag numbers are converted between "#NN" strings, label text
 * and a fixed set of 15 checkboxes. Note rows are read, inserted, updated and deleted through
 * NoteProvider, always keyed by the DATE value. loadBitmap decodes a downsampled image and keeps
 * the Bitmap in the ImageView's tag. saveBitmap reads that tag, so it only works after loadBitmap
 * has filled the view. The remaining methods build provider or external-storage URIs and delete or
 * copy image files.
 */
package bririmex.ecobiomemo.dailynote;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bririmex.ecobiomemo.R;
import bririmex.ecobiomemo.common.CommonDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;

public class NoteUtils {
    public static int SAVE_FITSIZE_SMALL = 512;
    public static int SAVE_FITSIZE_MIDDLE = 1024;
    public static int SAVE_FITSIZE_LARGE = 1536;
    /**
     * Process-wide save size, 512 by default; it changes only through setSaveFitSize and is not
     * read by the decode code here.
     */
    public static int m_SaveFitSize = SAVE_FITSIZE_SMALL;
    /**
     * Longest edge, in pixels, that NoteAdapter passes to loadBitmap for list thumbnails.
     */
    public static int DISP_FITSIZE = 96;
    public static String FILE_URI = "file://";
    public static String IMAGE_FILE_DIR = "/imageurl/";
    /**
     * The workFlag values NORMAL_FILE, WORK_FILE and EXT_FILE pick the target file in saveBitmap
     * and delteImage.
     */
    public static int NORMAL_FILE = 0;
    public static int WORK_FILE = 1;
    public static int EXT_FILE = 2;
    public static String WORK_FILE_NAME = "work_image_file001.png";
    public static String CAMERA_WORK_FILE_NAME = "work_camera_image_001.jpg";
    public static String SEND_IMAGE_FILE_NAME = "datasend_image_file001.png" ;
    public static String TEXT_WORK_FILE_NAME = "ecobiomemo.txt" ;

    /**
     * A tag number is the position of its checkbox in this array, so tags run from 0 to 14. The
     * array must stay parallel to lbSearchTagsText.
     */
    private static int[] chkSearchTagIds =
            new int[]{  R.id.rbSearchTag01 ,R.id.rbSearchTag02 ,R.id.rbSearchTag03
                        ,R.id.rbSearchTag04 ,R.id.rbSearchTag05 ,R.id.rbSearchTag06
                        ,R.id.rbSearchTag07 ,R.id.rbSearchTag08 ,R.id.rbSearchTag09
                        ,R.id.rbSearchTag10 ,R.id.rbSearchTag11 ,R.id.rbSearchTag12
                        ,R.id.rbSearchTag13 ,R.id.rbSearchTag14 ,R.id.rbSearchTag15
                    };

    private static int[] lbSearchTagsText = { R.string.lbSearchTag01,R.string.lbSearchTag02,R.string.lbSearchTag03
                            ,R.string.lbSearchTag04,R.string.lbSearchTag05,R.string.lbSearchTag06
                            ,R.string.lbSearchTag07,R.string.lbSearchTag08,R.string.lbSearchTag09
                            ,R.string.lbSearchTag10,R.string.lbSearchTag11,R.string.lbSearchTag12
                            ,R.string.lbSearchTag13,R.string.lbSearchTag14,R.string.lbSearchTag15
                            };
    static String TAG_NO_DELIMITER = "#";

    /**
     * Splitting "#03#11" gives "", "03" and "11". The empty piece is skipped and the result is [3,
     * 11]. A piece that is not a number is dropped silently, and a null string gives an empty
     * list.
     */
    public static ArrayList<Integer> separatTags( String strTags ){
        ArrayList<Integer> searchTags = new ArrayList<Integer>();
        if( strTags != null ){
            String[] tagNoAry = strTags.split( TAG_NO_DELIMITER );
            for( int i = 0 ; i < tagNoAry.length ; i++ ){
                try{
                    if( !tagNoAry[i].isEmpty() ) {
                        searchTags.add(Integer.parseInt(tagNoAry[i]));
                    }
                }catch( Exception e ){
                    continue;
                }
            }
        }
        return searchTags;
    }

    public static String makeTagNoString( ArrayList<Integer> searchTags ){
        String strTags = "";
        if( searchTags != null ){
            for( Integer tag : searchTags ){
                // Each tag becomes "#" followed by at least two digits, so [3, 11] gives "#03#11",
                // which separatTags reads back unchanged.
                strTags += String.format( "%s%02d", TAG_NO_DELIMITER, tag );
            }
        }
        return strTags;
    }

    public static String getTagText( Activity activity, ArrayList<Integer> searchTags  ){
        String tagText = "";
        if( searchTags != null ) {
            for (Integer tagNo : searchTags) {
                // A tag number outside 0 to 14 overruns lbSearchTagsText and throws
                // ArrayIndexOutOfBoundsException.
                tagText += TAG_NO_DELIMITER + activity.getString( lbSearchTagsText[ tagNo ] );
            }
        }
        return tagText;
    }

    /**
     * Returns the positions of the checked boxes in ascending order. Every id in chkSearchTagIds
     * must exist in the layout, or the isChecked call fails on null.
     */
    public static ArrayList<Integer> getTagNoListFromLayout( LinearLayout layout ){
        ArrayList<Integer> searchTags = new ArrayList<Integer>();
        if( layout != null ){
            for( int i = 0 ; i < chkSearchTagIds.length ; i++ ){
                CheckBox chkTag = (CheckBox) layout.findViewById( chkSearchTagIds[i] );
                if( chkTag.isChecked() ){
                    searchTags.add( i );
                }
            }
        }
        return searchTags;
    }

    /**
     * Every box is cleared before the listed ones are checked, so the boxes end up matching the
     * list exactly. A null list leaves all boxes as they were.
     */
    public static void setTagNoListForLayout( LinearLayout layout, ArrayList<Integer> searchTags ){
        if( searchTags != null ){
            for( int i = 0 ; i < chkSearchTagIds.length ; i++ ){
                CheckBox chkTag = (CheckBox) layout.findViewById( chkSearchTagIds[i] );
                chkTag.setChecked( false );
            }
            for( Integer tagNo : searchTags ){
                CheckBox chkTag = (CheckBox) layout.findViewById( chkSearchTagIds[tagNo] );
                chkTag.setChecked( true );
            }
        }
    }

    /**
     * Returns a Note for the first row whose DATE equals the value, or null when there is none.
     * The finally block closes the cursor even if Note's constructor throws.
     */
    public static Note getDiary(Context context, long date){
        Cursor cur = null;
        Note diary = null;
        try{
            cur = context.getContentResolver().query(NoteProvider.CONTENT_URI, null,
                    "DATE = ?", new String[]{Long.toString(date)}, null);
            if (cur != null && cur.moveToFirst()) {
                diary = new Note(cur);
            }
        }finally{
            if(cur != null){
                cur.close();
            }
        }
        return diary;
    }

    public static void updateContents(Context context, long date, String contents, Uri selectimage, String searchTags) {
        ContentValues values = new ContentValues();
        values.put("CONTENTS", contents);
        // Storing an explicit null clears any image URI the row held before, rather than leaving
        // the old value.
        if (selectimage != null) {
            values.put("IMAGEURL", selectimage.toString());
        } else {
            values.put("IMAGEURL", (String) null);
        }
        values.put( "SEARCH_TAG", searchTags );
        context.getContentResolver().update(NoteProvider.CONTENT_URI, values, "DATE = ?",
                new String[]{Long.toString(date)});
    }

    public static void createContents(Context context, long date, String contents, Uri selectimage, String searchTags) {
        ContentValues values = new ContentValues();
        // DATE is the key that getDiary, updateContents and deleteContens all match on.
        values.put("DATE", date);
        values.put("CONTENTS", contents);
        if (selectimage != null) {
            values.put("IMAGEURL", selectimage.toString());
        } else {
            values.put("IMAGEURL", (String) null);
        }
        values.put( "SEARCH_TAG", searchTags );
        context.getContentResolver().insert(NoteProvider.CONTENT_URI, values);
    }

    public static void deleteContens(Context context, long date) {
        context.getContentResolver().delete(NoteProvider.CONTENT_URI, "DATE = ?",
                new String[]{Long.toString(date)});
    }

    public static boolean loadBitmap(Context context, ImageView imageView, Uri uri, int fitsize) {
        InputStream is = null;
        try {
            // The previous bitmap kept in the tag is recycled before a new one is decoded. This
            // happens even when uri is null, so that case leaves the view empty.
            Bitmap bmp = (Bitmap) imageView.getTag();
            if( bmp != null ){
                bmp.recycle();
                imageView.setTag(null);
                imageView.setImageBitmap( null );
            }
            if (uri != null) {
                // read only the bounds first to choose a sample size
                is = context.getContentResolver().openInputStream(uri);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, opts);
                // The first pass reads through the stream, so the stream is closed here and opened
                // again for the real decode.
                is.close(); is = null;
                // For a 1000x600 image and a fitsize of 96, this gives 1000/96+1 = 11 and 600/96+1
                // = 7. The larger value, 11, is the sample size that is requested. The +1 keeps
                // the sample size at least 1 even for images smaller than fitsize.
                int sample_x = opts.outWidth / fitsize + 1;
                int sample_y = opts.outHeight / fitsize + 1;
                is = context.getContentResolver().openInputStream(uri);
                opts.inSampleSize = Math.max(sample_x, sample_y);
                opts.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeStream(is, null, opts);
                // The tag keeps the bitmap so the next call can recycle it and saveBitmap can read
                // it.
                imageView.setTag( bmp );
                imageView.setImageBitmap(bmp);
                imageView.invalidate();
                imageView.setVisibility(View.VISIBLE);
            }else {
               return false;
            }
        } catch (Exception e) {
            Log.d("dailyNote", "loadBitmap", e);
            return false;
        }finally {
            if(is != null){
                try {
                    is.close();
                    is = null;
                } catch (Exception e) {}
            }
        }
        return true;
    }

    /**
     * Returns the written URI, or null when the view has no tagged bitmap or any step throws.
     */
    public static Uri saveBitmap(Context context, long date, ImageView imageview, ArrayList<StampImageView.TypePoint> points, int workFlag) {
        if( imageview.getTag() == null ) return null;
        Bitmap bmp = (Bitmap) imageview.getTag();
        Bitmap target = null;
        OutputStream os = null;
        Uri uri = null;
        try {
            // Stamps are drawn on a mutable RGB_565 copy, so the bitmap shown in the view is left
            // unchanged.
            target = bmp.copy(Bitmap.Config.RGB_565, true);
            int width = target.getWidth();
            int height = target.getHeight();
            int dspwidth = imageview.getWidth();
            int dspheight = imageview.getHeight();
            // ratio converts view pixels to bitmap pixels. sy is the vertical offset of a
            // width-fitted, centred image inside the view. For a 512x384 bitmap in a 256x300 view,
            // ratio is 2.0 and sy is (300 - 192) / 2 = 54.
            float ratio = (float)width / dspwidth;
            float sy = (dspheight - height / ratio) / 2;
            Canvas canvas = new Canvas(target);
            StampImageView.drawStamps( canvas, points, ratio, sy );
            // WORK_FILE targets the shared work image, EXT_FILE targets a fresh file in the
            // external send folder, and any other value targets the per-date provider file.
            if( workFlag == WORK_FILE ){
                uri = makeWorkUri();
            }else{
                if( workFlag == EXT_FILE ) {
                    uri = getSendImageUri(context.getPackageName());
                }else {
                    uri = makeUri( date );
                }
            }
            os = context.getContentResolver().openOutputStream(uri, "w");
            // PNG is lossless, so the quality value of 100 has no effect.
            target.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            Log.e("dailyNote", "saveBitmap", e);
            return null;
        } finally {
            if(os != null ){
                try {
                    os.close();
                    os = null;
                } catch (Exception e) {}
            }
            // Only the copy is recycled here; the view still owns the original bitmap.
            if( target != null ) target.recycle();
        }
        return uri;
    }

    public static void delteImage(Context context, long date, int workFlag) {
        URI fileUri;
        // Only WORK_FILE is handled separately. Every other flag, EXT_FILE included, deletes the
        // per-date file under NoteProvider.IMAGEDIR. The result of delete is ignored.
        if( workFlag == WORK_FILE ) {
            fileUri = URI.create(FILE_URI + NoteProvider.IMAGEDIR + IMAGE_FILE_DIR + WORK_FILE_NAME);
        }else{
            fileUri = URI.create(FILE_URI + NoteProvider.IMAGEDIR + IMAGE_FILE_DIR + makeFileName(date));
        }
        File file = new File(fileUri);
        file.delete();
    }

    public static boolean copyImage(Context context, Uri srcUri, Uri destUri ) {
        InputStream is = null;
        OutputStream os = null;
        boolean ret = false;
        CommonDialog commonDialog = new CommonDialog();
        try {
            is = context.getContentResolver().openInputStream(srcUri);
            os = context.getContentResolver().openOutputStream( destUri, "w" );
            int retLength;
            // Data is copied through a 256 KiB buffer until read returns 0 or -1.
            byte[] buffer = new byte[262144];
            if( is != null && os != null ) {
                while ((retLength = is.read(buffer)) > 0) {
                    os.write(buffer, 0, retLength);
                }
                // The method returns true only when both streams opened and the whole copy
                // finished. A FileNotFoundException returns false without any message, while other
                // I/O errors show a dialog.
                ret = true;
            }
        }catch( FileNotFoundException e ) {
        }catch( IOException e ){
            commonDialog.showErrorMessage( context, context.getString( R.string.txtFileCopyError ) );
        } finally{
            if( is != null ){
                try{
                    is.close();
                }catch( IOException e ){
                    commonDialog.showErrorMessage( context, context.getString( R.string.txtFileCopyError ) );
                }
            }

            if( os != null ){
                try{
                    os.close();
                }catch( IOException e ){
                    commonDialog.showErrorMessage( context, context.getString( R.string.txtFileCopyError ) );
                }
            }
        }
        return ret;
    }

    public static Uri makeUri(long date){
        // For a date of 12345 this appends "/imageurl/img12345.png" to NoteProvider.CONTENT_URI.
        return Uri.withAppendedPath( NoteProvider.CONTENT_URI, IMAGE_FILE_DIR + makeFileName(date) );
    }

    public static Uri makeWorkUri(){
        return Uri.withAppendedPath(NoteProvider.CONTENT_URI, IMAGE_FILE_DIR + WORK_FILE_NAME );
    }

    public static Uri getPhotoUri(String pakageName) {
        // Any earlier camera file is deleted first, so each capture starts from an empty target.
        String path = getDirPath( pakageName ) + "/" + CAMERA_WORK_FILE_NAME;
        File file = new File(path);
        file.delete();
        Uri uri = Uri.fromFile( file );
        return uri;
    }

    public static Uri getSendImageUri(String pakageName) {
        String path = getDirPath( pakageName ) + "/" + SEND_IMAGE_FILE_NAME;
        File file = new File(path);
        file.delete();
        Uri uri = Uri.fromFile( file );
        return uri;
    }

    public static Uri getTextUri(String pakageName) {
        String path = getDirPath( pakageName ) + "/" + TEXT_WORK_FILE_NAME;
        File file = new File(path);
        Uri uri = null;
        // Returns a URI only when no file with this name exists yet; otherwise it returns null.
        if ( !file.exists() ){
            uri = Uri.fromFile( file );
        }
        return uri;
    }

    /**
     * Builds a folder named after the package at the external storage root and creates it if it is
     * missing. Returns an empty string when the storage root or the folder cannot be written.
     */
    private static String getDirPath(String pakageName) {
        String dirPath = "";
        File photoDir = null;
        File extStorageDir = Environment.getExternalStorageDirectory();
        if (extStorageDir.canWrite()) {
            photoDir = new File(extStorageDir.getPath() + "/" + pakageName );
        }
        if (photoDir != null) {
            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }
            if (photoDir.canWrite()) {
                dirPath = photoDir.getPath();
            }
        }
        return dirPath;
    }

    /**
     * The file name embeds the raw DATE value, so each note has at most one stored image.
     */
    public static String makeFileName(long date){
        return "img"+date+".png";
    }

    public static void setSaveFitSize( int size ){
        m_SaveFitSize = size;
    }

    public static int getSaveFitSize(){
        return m_SaveFitSize;
    }
}
