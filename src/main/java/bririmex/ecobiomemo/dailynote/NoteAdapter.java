/*
 * Shows each note row of a cursor as a list item with a formatted date, the note text and a
 * thumbnail. newView inflates the row layout and stores its three child views in a ViewHolder set
 * as the row's tag. bindView reads that holder back on every reuse, so it never has to search the
 * row again.
 */
package bririmex.ecobiomemo.dailynote;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bririmex.ecobiomemo.R;
import bririmex.ecobiomemo.common.CommonConst;

import java.text.SimpleDateFormat;

public class NoteAdapter extends CursorAdapter {

    LayoutInflater mInflater;
    /**
     * Two-digit year, month and day, followed by the short weekday name in the default locale.
     */
    SimpleDateFormat mFmt = new SimpleDateFormat("yy/MM/dd (E)");

    public NoteAdapter(Context context, Cursor c) {
        super(context, c);
        mInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View ret = mInflater.inflate(R.layout.row_listmain, null);
        ViewHolder holder = new ViewHolder();
        holder.imageview = ret.findViewById(R.id.ImageView01);
        holder.date = ret.findViewById(R.id.TextView01);
        holder.content = ret.findViewById(R.id.TextView02);
        ret.setTag(holder);
        return ret;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // DATE is read as a long millisecond count, which SimpleDateFormat.format accepts as a
        // Number.
        long date = cursor.getLong(cursor.getColumnIndex("DATE"));
        String content = cursor.getString(cursor.getColumnIndex("CONTENTS"));
        String imageurl = cursor.getString(cursor.getColumnIndex("IMAGEURL"));
        holder.date.setText(mFmt.format(date));
        holder.content.setText(content);
        // A null or empty IMAGEURL loads the bundled placeholder drawable instead, so a reused row
        // never keeps the previous row's picture.
        if(imageurl != null && imageurl.length() > 0){
            NoteUtils.loadBitmap(context,holder.imageview, Uri.parse(imageurl),NoteUtils.DISP_FITSIZE);
        }else{
            NoteUtils.loadBitmap(context,holder.imageview,Uri.parse(CommonConst.RESOURCE_URL+ R.drawable.upimage),NoteUtils.DISP_FITSIZE);
        }
    }

    private class ViewHolder {

        ImageView imageview;

        TextView date;

        TextView content;
    }
}
