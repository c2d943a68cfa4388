/*
 * Keeps a list of stamp marks placed on an image and paints them over it: addPoint builds a
 * TypePoint from the current options and appends it, undoPoint removes the newest, and onDraw
 * passes the list to the static drawStamps, which other code can also call with its own scale and
 * vertical offset. A mark can carry an arrow glyph, a free text and a running number. The number
 * comes from a static counter shared by all instances, so undoing a numbered mark rewinds it, and
 * setEnumInitCount and getEnumInitCount let callers save and restore it. The static tables map a
 * stamp number from 0 to 4 to its glyph, radio button id and label string.
 */
package bririmex.ecobiomemo.dailynote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

import bririmex.ecobiomemo.R;

import java.util.ArrayList;

public class StampImageView extends ImageView {
	/**
	 * Marks in placement order; undoPoint removes from the end, and getPoints hands out this same
	 * list, not a copy.
	 */
	private ArrayList<TypePoint> mPoints = new ArrayList<TypePoint>();
	/**
	 * Stamp numbers index mStamps, rbSelectPintIds and rbSelectPointText, and 0 means no arrow.
	 * Values 5 and 6 lie past those tables, so drawStamp draws no glyph for them.
	 */
	public static int STAMP_IMAGE_NO_POINT = 0;
	public static int STAMP_IMAGE_DOWNARROW = 1;
	public static int STAMP_IMAGE_UPARROW = 2;
	public static int STAMP_IMAGE_LEFTARROW = 3;
	public static int STAMP_IMAGE_RIGHTARROW = 4;
	public static int STAMP_IMAGE_ENUM = 5;
	public static int STAMP_IMAGE_TEXT = 6;
	public static String[] mStamps = new String[]{
		"",
		"\u2193",
		"\u2191",
		"\u2190",
		"\u2192"};
	private static int[] rbSelectPintIds = new int[]{
			0,
			R.id.rbDownArrow,
			R.id.rbUpArrow,
			R.id.rbLeftArrow,
			R.id.rbRightArrow};	
	public static int[] rbSelectPointText = new int[]{
			R.string.lbStampArrow,
			R.string.lbStampArrowDown,
			R.string.lbStampArrowUp,
			R.string.lbStampArrowLeft,
			R.string.lbStampArrowRight};
	/**
	 * Next running number to hand out; being static, it is shared by every instance and is not
	 * touched by resetPoint.
	 */
	private static int mEnumCunter = 1;
	
	public StampImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Unused options are normalized so drawing can test them directly: no stamp becomes 0, no text
	 * becomes null and no number becomes null. Only numbered marks advance the counter; with the
	 * counter at 3, a numbered mark gets 3 and leaves 4.
	 */
	public void addPoint(Point point, int color, int backColor, int stampSize,
			boolean useStamp, int stampNo, boolean useText, String text,
			boolean useEnum) {
		int wkStampNo = useStamp ? stampNo : 0;
		Integer wkEnumCount =  null;
		if (useEnum){
			wkEnumCount = mEnumCunter;
			mEnumCunter++;
		}
		String wkText = useText ? text : null;
		mPoints.add( new TypePoint( point, color, backColor, stampSize, wkStampNo, wkText, wkEnumCount ));
	}

	public ArrayList<TypePoint> getPoints(){
		return mPoints;
	}	
	public void resetPoint(){
		mPoints.clear();
	}
	public static void setEnumInitCount(int newCont){
		mEnumCunter = newCont;
	}
	public static int getEnumInitCount(){
		return mEnumCunter;
	}

	/**
	 * If the removed mark was numbered, the counter goes back to its number, so the next numbered
	 * mark reuses it. On an empty list nothing happens.
	 */
	public void undoPoint(){
		if (mPoints.size()>0){
			TypePoint typePoint = mPoints.get(mPoints.size()-1);
			if (typePoint.enumCount != null){
				mEnumCunter = typePoint.enumCount;
			}
			mPoints.remove(mPoints.size()-1);
		}
	}	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if( mPoints.size() > 0 ){
			// Scale 1 and no offset keep the stored coordinates as they are.
			drawStamps( canvas, mPoints, 1f, 0f );
		}
	}
	public static void drawStamps(
			Canvas canvas,
			ArrayList<TypePoint> points,
			float ratio,
			float offsetY){
		for(TypePoint point:points){
			drawStamp(canvas, point, ratio, offsetY);
		}		
	}	
	/**
	 * Stored coordinates become pixels as (v - offsetY) * ratio. For example, y = 300, offsetY =
	 * 100 and ratio 2 give y = 400.
	 */
	public static void drawStamp(
			Canvas canvas,
			TypePoint point,
			float ratio,
			float offsetY){
		// 座標等をピクセルに戻す
		float x = point.xy.x * ratio;
		// Only y is shifted by offsetY; x is just scaled.
		float y = ( point.xy.y - offsetY ) * ratio;
		// The text size scales with the same ratio, so a stamp size of 20 at ratio 2 draws 40
		// pixels tall.
		float textSize = point.stampSize * ratio;
		String stampString = "";
		
		//文字の書き込み
		if ((point.stampNo >= 0) & (point.stampNo < mStamps.length) ){
			// ステンプ文字
			String text = mStamps[point.stampNo];
			// The glyph's left end and baseline sit at (x, y); stamp 0 draws an empty string.
			Paint paint = new Paint();
			paint.setColor(point.color);
			paint.setTextSize(textSize);
			canvas.drawText(text, x, y, paint);
		}
		// The label is the text, then the number, each followed by a space; text A with number 3
		// gives "A 3 ".
		if (point.text != null){
			stampString += point.text + " ";
		}
		if (point.enumCount != null){
			stampString += String.format("%d ", point.enumCount);
		}
		// The label is drawn along a straight path over a filled rectangle of its measured width,
		// one text size tall and ending at the baseline. The branches below only move its start so
		// that it sits beside the arrow glyph.
		if (stampString.length() > 0){
			float startx = x; // path 始点
			float starty = y; // path 始点
			// テキストから長さを計算
			final Paint paint = new Paint();
			paint.setColor(point.color);
			paint.setTextSize(textSize);
			float paintWidth = paint.measureText(stampString);
			
			final Paint paintBack = new Paint();
			paintBack.setColor(point.backColor);
			paintBack.setStyle(Paint.Style.FILL);

		    Path path = new Path();
			
		    // ステンプインデックスによって、path を変更
			if (point.stampNo == STAMP_IMAGE_DOWNARROW){
				// The label goes one text size above the point when more than two text sizes of
				// room lie above it, otherwise one text size to the right. With textSize 20, y 50
				// moves it up to 30, while y 30 moves it right.
				if (starty > (textSize * 2)){
					starty -= textSize;
				} else {
					startx += textSize;
				}
				path.moveTo(startx, starty);
				path.lineTo(startx + paintWidth, starty); 
				canvas.drawRect(startx, starty - textSize, startx + paintWidth, starty, paintBack);
			} else if (point.stampNo == STAMP_IMAGE_UPARROW){
				// The label sits one text size plus one pixel below the point.
				starty += textSize + 1;
				path.moveTo(startx, starty);
				path.lineTo(startx + paintWidth, starty); 
				canvas.drawRect(startx, starty - textSize, startx + paintWidth, starty, paintBack);
			} else if (point.stampNo == STAMP_IMAGE_LEFTARROW){
				// The label starts one text size to the right of the point.
				startx += textSize;
				path.moveTo(startx, starty);
				path.lineTo(startx + paintWidth, starty);
				canvas.drawRect(startx, starty - textSize, startx + paintWidth, starty, paintBack);
			} else if (point.stampNo == STAMP_IMAGE_RIGHTARROW){
				// When the label is wider than the room left of the point, it moves up and left by
				// one text size (only if x exceeds the text size). A label longer than one
				// character then runs downward; otherwise the label ends at the point.
				if (startx < (paintWidth)){
					if (startx > textSize){
						startx -= textSize;
						starty -= textSize;
					}
					if (stampString.length() > 1){
						// 縦書き
						path.moveTo(startx, starty);
						path.lineTo(startx, starty + paintWidth);
						// The rectangle spans one text size to the right of the path and the
						// label's width downward.
						canvas.drawRect(startx+textSize, starty, startx, starty + paintWidth, paintBack);
					} else {
						path.moveTo(startx, starty);
						path.lineTo(startx + paintWidth, starty);
						canvas.drawRect(startx, starty - textSize, startx + paintWidth, starty, paintBack);						
					}
				} else {
					startx -= paintWidth;
					path.moveTo(startx, starty);
					path.lineTo(startx + paintWidth, starty); 
					canvas.drawRect(startx, starty - textSize, startx + paintWidth, starty, paintBack);				
				}
			} else {
				// No arrow, or any other stamp number: the label starts at the point.
				path.moveTo(startx, starty);
				path.lineTo(startx + paintWidth, starty); 
				canvas.drawRect(startx, starty - textSize, startx + paintWidth, starty, paintBack);
			}
			// 文字入れる
			paint.setColor(point.color);
			paint.setTextSize(textSize);
		    canvas.drawTextOnPath(stampString, path, 0, 0, paint);
		}
	}

	/**
	 * One placed mark; stampNo 0, a null text or a null enumCount each leave that part undrawn.
	 */
	public static class TypePoint {
		Point xy; // point
		int stampNo;
		int color;
		int backColor;
		int stampSize;
		String text;
		Integer enumCount;

		TypePoint(Point xy, int color, int backColor, int stampSize, int stampNo, String text,
				Integer enumCount) {
			this.xy = xy;
			this.stampNo = stampNo;
			this.color = color;
			this.backColor = backColor;
			this.stampSize = stampSize;
			this.text = text;
			this.enumCount = enumCount;
		}
	}
	/**
	 * Reverse lookup from a radio button id to a stamp number; unknown ids give 0, the no-arrow
	 * choice.
	 */
	public static int getStampNo(int resourceId){
		for (int i = 0; i < rbSelectPintIds.length; i++){
			if (resourceId == getRadioButtonId(i)){
				return i;
			}
		}
		return 0; // 該当なし
	}
	/**
	 * stampNo must be 0 to 4 or an ArrayIndexOutOfBoundsException follows.
	 */
	public static int getRadioButtonId(int stampNo){
		return rbSelectPintIds[stampNo];
	}
	/**
	 * Returns the label string id for a stamp number, within the same range from 0 to 4.
	 */
	public static int getTextToButton(int selectedPoint){
		return rbSelectPointText[selectedPoint];
	}
}
