/*
 * Holds one note row's date, text, image URI string and tag string, read from a cursor's current
 * row by upper-case column names.
 */
package bririmex.ecobiomemo.dailynote;

import android.database.Cursor;

public class Note {

    String date;

    String contents;

    String imageurl;

    String searchTag;

    public Note(){

    }

    public Note(Cursor cur){
        date = cur.getString(cur.getColumnIndex("DATE"));
        contents = cur.getString(cur.getColumnIndex("CONTENTS"));
        imageurl = cur.getString(cur.getColumnIndex("IMAGEURL"));
        searchTag = cur.getString(cur.getColumnIndex("SEARCH_TAG"));
    }
}
