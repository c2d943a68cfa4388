/*
 * Shows saved notes from NoteProvider in a ViewFlipper of grids, filtered by search text, a date
 * period (year, month, day or all) and chosen tags. searchList builds the SQL selection from the
 * text box, the mCurDate to mToDate range and mSearchTags, then puts a new NoteAdapter on the
 * visible grid. setDateRange must run before searchList in any mode but LIST_ALL, because
 * searchList reads mCurDate and mToDate. Buttons, menu items, flings, pickers and a content
 * observer all end in searchList. Tapping a note opens NoteActivity, a long press offers deletion,
 * and the static mStartApp decides whether launch jumps straight to a new note.
 */
package bririmex.ecobiomemo.dailynote;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import bririmex.ecobiomemo.R;
import bririmex.ecobiomemo.common.AddActionBarActivity;
import bririmex.ecobiomemo.common.CommonConst;
import bririmex.ecobiomemo.common.WebPage;
import bririmex.ecobiomemo.help.HelpActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ListMain extends AddActionBarActivity
	implements AdapterView.OnItemClickListener,
	AdapterView.OnItemLongClickListener  {
	/**
	 * Request code for every NoteActivity start; onActivityResult acts only on this code.
	 */
	static final int ACTION_INPUT=0;
	/**
	 * The LIST_* values double as indexes into rbSelectSerachIds and rbConfigSelectSerachIds, so
	 * their order must match those arrays.
	 */
	static final int LIST_YEAR=0;
	static final int LIST_MONTH=1;
	static final int LIST_DAY=2;
	static final int LIST_ALL=3;
	/**
	 * 0 means the open-page setting still applies in onCreate; it becomes 1 once the list is shown
	 * or a note returns, and closeActivity sets it back to 0. Being static, it outlives a
	 * recreated activity within the same process.
	 */
	static int mStartApp=0;
	
	/**
	 * Used only to label the current period in setDateRange, with the default locale and time
	 * zone.
	 */
	SimpleDateFormat mFmtYearMonthDay=new SimpleDateFormat("yyyy年 MM月dd日");
	SimpleDateFormat mFmtYearMonth=new SimpleDateFormat("yyyy年 MM月");
	SimpleDateFormat mFmtYear=new SimpleDateFormat("yyyy年");
	/**
	 * mFromDate is the start of the previous period, mCurDate the start of the current one, and
	 * mToDate the start of the next one, which is the exclusive end of the query range; all stay
	 * null until setDateRange runs in a mode other than LIST_ALL.
	 */
	Calendar mFromDate=null;
	Calendar mCurDate=null;
	Calendar mToDate=null;

	/**
	 * searchList casts the flipper's current child to GridView, so the flipper's pages are
	 * expected to be these grids, each wired to the same listeners.
	 */
	GridView mGridView01;
	GridView mGridView02;
	GridView mGridView03;
	EditText mEditText;
	ViewFlipper mViewFlipper;
	Animation mInFromLeft;
	Animation mOutToRight;
	Animation mInFromRight;
	Animation mOutToLeft;
	GestureDetector mGestureDetector;
	/**
	 * The cursor now shown; searchList unmanages and closes it before each new query.
	 */
	Cursor mCursor;
	/**
	 * Position i holds the radio id for LIST_* value i; getDispListId and getConfigDispListId map
	 * a checked id back to that index.
	 */
	private int[] rbSelectSerachIds=new int[]{R.id.rbSearchYear, R.id.rbSearchMonth,R.id.rbSearchDay, R.id.rbSearchAll};
	private int[] rbConfigSelectSerachIds=new int[]{R.id.rbConfigSearchYear, R.id.rbConfigSearchMonth,R.id.rbConfigSearchDay, R.id.rbConfigSearchAll};
	/**
	 * The default LIST_MONTH is replaced in onCreate by the saved setting.
	 */
	int mListDateIndex=LIST_MONTH; //リストの指定 0年,1月,2日,3すべて
	/**
	 * Tag numbers chosen in the tag dialog; an empty list means no tag filter. searchList calls
	 * size() on it, so it must be set before the first search.
	 */
	private ArrayList<Integer> mSearchTags=null;
	/**
	 * Kept so onDestroy can unregister the same observer instance.
	 */
	private ContentObserver mContentObserver=null;
	
	ConfFileManager confFileManager=new ConfFileManager(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard from opening for the search box when the list first appears.
		getWindow().setSoftInputMode(
		          WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_listmain);
		showAdd(R.id.addLayout);
		
		mEditText=(EditText)findViewById(R.id.txtListSearch);

		mGridView01=(GridView)findViewById(R.id.GridView01);
		mGridView02=(GridView)findViewById(R.id.GridView02);
		mGridView03=(GridView)findViewById(R.id.GridView03);
		mViewFlipper=(ViewFlipper)findViewById(R.id.ViewFlipper01);
		// Fed by mTouchListener on the grids; its fling callback changes the period.
		mGestureDetector = new GestureDetector(this, mGestureListener);
		// Set Animation
		mInFromLeft = AnimationUtils.loadAnimation(this, R.anim.in_from_left);
		mOutToRight = AnimationUtils.loadAnimation(this, R.anim.out_to_right);
		mInFromRight = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
		mOutToLeft = AnimationUtils.loadAnimation(this, R.anim.out_to_left);

		// Same view as mEditText, looked up again to attach listeners.
		EditText  txtListSearch=(EditText)findViewById(R.id.txtListSearch);
		txtListSearch.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the release of Enter searches, so one key press runs one search; returning
				// false still lets the EditText handle the key itself.
				if(event.getAction()==KeyEvent.ACTION_UP){
					if(keyCode==KeyEvent.KEYCODE_ENTER){
						searchList();
					}
				}
				return false;
			}
		});
		
		txtListSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//キーボードを隠す
				if(hasFocus==false){
					// Hides the keyboard once the search box loses focus.
					InputMethodManager inputMethodManager =
				             (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
				         InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			
		});

		//コンテントが変わった時にもリストを再作成する
		getContentResolver().registerContentObserver(NoteProvider.CONTENT_URI, true,
			mContentObserver=new ContentObserver(new Handler())
			{
				// The Handler built here delivers the call on the main thread, so searchList may
				// touch views; the true flag also reports changes on URIs under CONTENT_URI.
				public void  onChange(boolean selfChange)
				{
					searchList();
				}
			});

		// Both handlers read the cursor from the touched grid's own adapter, so one listener
		// serves all grids.
		mGridView01.setOnItemClickListener(this);
		mGridView02.setOnItemClickListener(this);
		mGridView03.setOnItemClickListener(this);
		mGridView01.setOnItemLongClickListener(this);
		mGridView02.setOnItemLongClickListener(this);
		mGridView03.setOnItemLongClickListener(this);
		
		mGridView01.setOnTouchListener(mTouchListener);
		mGridView02.setOnTouchListener(mTouchListener);
		mGridView03.setOnTouchListener(mTouchListener);
		
		//日の検索範囲設定
		mListDateIndex=confFileManager.readSelectSearch();
		// Starts at the period containing now; mListDateIndex must be read first because
		// setDateRange branches on it.
		setDateRange(Calendar.getInstance());
		
		//TAGの設定
		mSearchTags=new ArrayList<Integer>();

		//データ検索の表示
		searchList();

		//確認ダイアログを表示済みかのチェック
		if(confFileManager.readConf()!=ConfFileManager.CONF_NUM){
			// readConf differs from CONF_NUM until writeConf stores it, so this dialog opens once
			// on first run.
			confirmationDialog();
			confFileManager.writeConf();
		}
		
		//共有で開くかどうか
		Intent intent = getIntent();
		String action = intent.getAction();
		
		// A share with extras opens a new note filled with the shared text or image, and returning
		// here skips the open-page check below.
		if (Intent.ACTION_SEND.equals(action)){
			Bundle extras = intent.getExtras();
			if(extras!=null){
				String ext=null;
				if(intent.hasExtra(Intent.EXTRA_TEXT)){
					ext=extras.getString(Intent.EXTRA_TEXT);
				}
				Uri imageUri=null;
				if(intent.hasExtra(Intent.EXTRA_STREAM)){
					try {
				    	// Any failure while reading the stream extra leaves imageUri null, so the
				    	// note opens with the text alone.
				    	imageUri=Uri.parse(extras.get(Intent.EXTRA_STREAM).toString());
				    }catch(Exception e){
				    	
				    }
				}
				addMemo(ext, imageUri);
				return;
			}
		}

		// While mStartApp is 0 and the saved open page is input, each onCreate opens a new note;
		// the flag only becomes 1 when that note returns through onActivityResult.
		if(mStartApp==0){
			if(confFileManager.readOpenPage()==ConfFileManager.OPENPAGE_INPUT){
				addMemo(null, null);
			}
			else{
				mStartApp=1;
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id ){
		CursorAdapter adapter=(CursorAdapter)parent.getAdapter();
		Cursor cursor=adapter.getCursor();
		if(cursor!=null){
			// Moves the adapter's own cursor to the tapped row and passes that row's DATE to
			// NoteActivity.
			cursor.moveToPosition(position);
			Intent intent=new Intent(this,NoteActivity.class);
			intent.putExtra(CommonConst.KEY_DATE, cursor.getLong(cursor.getColumnIndex("DATE")));
			startActivityForResult(intent,ACTION_INPUT);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean result=false;
		CursorAdapter adapter=(CursorAdapter)parent.getAdapter();
		Cursor cursor=adapter.getCursor();
		if(cursor!=null){
			cursor.moveToPosition(position);
			// _id and DATE are copied now because the dialog callback runs later, when searchList
			// may have moved or closed this cursor.
			final int selectedid=cursor.getInt(cursor.getColumnIndex("_id"));
			final long date=cursor.getLong(cursor.getColumnIndex("DATE"));


			AlertDialog.Builder dlg=new AlertDialog.Builder(this);
			dlg.setTitle(getString(R.string.txtDeleteTitle));
			dlg.setPositiveButton(getString(R.string.lbYes),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						deleteMemo(selectedid,date);
					}
				});
			dlg.setNegativeButton(getString(R.string.lbNo),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						//何もしない。
					}
				});
			dlg.show();
			// Returning true consumes the long press, so onItemClick is not also delivered for it.
			result=true;
		}
		return result;
	}
	public void deleteMemo(int selectedid,long date)
	{
		// Removes the row by _id, then the attached image found by the note's date. This method
		// does not call searchList; the grid refresh relies on the content observer from onCreate.
		getContentResolver().delete(NoteProvider.CONTENT_URI, "_id = ?",
				new String[]{Integer.toString(selectedid)} );
		
		// 添付画像を消す
		NoteUtils.delteImage(this,date, NoteUtils.NORMAL_FILE);
		
	}
	/**
	 * Dispatches on the clicked view's id; views with no matching branch do nothing.
	 */
	public void clickButton(View view) {
		if(view.getId()==R.id.btnSearch){
			searchList();
		}
		else if(view.getId()==R.id.btnSelectSearch){
			selectSearch();
		}
		else if(view.getId()==R.id.btnSelectSearchTag){
			selectSearchTag();
		}
		else if(view.getId()==R.id.btnAddMemo){
			//メモ追加
			addMemo(null,null);
		}
		else if(view.getId()==R.id.btnPrevMonth){
			// Despite the names, prev and next move one period of the current mode. In month mode
			// with month 5 shown, mFromDate is month 4, so the view becomes month 4 with range
			// month 4 to month 5. setDateRange adopts that Calendar as mCurDate and clones fresh
			// bounds.
			setDateRange(mFromDate);
			searchList();
		}
		else if(view.getId()==R.id.btnNextMonth){
			setDateRange(mToDate);
			searchList();
		}
		else if(view.getId()==R.id.txtListMonth){
			//Dialogを起動
			Calendar cal=Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			int year=cal.get(Calendar.YEAR);
			int month=cal.get(Calendar.MONTH);
			int day=cal.get(Calendar.DATE);
			
			if(mListDateIndex==LIST_MONTH){
				YearMonthPickerDialogFragment dialog=new YearMonthPickerDialogFragment(year ,month ,mDatePickListner);
				dialog.show(getFragmentManager(),"dialog");
			}
			else if(mListDateIndex==LIST_YEAR){
				YearPickerDialogFragment dialog=new YearPickerDialogFragment(year,mDatePickListner);
				dialog.show(getFragmentManager(),"dialog");
			}
			else if(mListDateIndex==LIST_DAY){
				DatePickerDialog dialog=new DatePickerDialog(this,
						mDatePickListner,
						year,month,day
						);
				dialog.show();
			}
		}
		else if(view.getId()==R.id.lbCopyright){
			openWeb();
		}
		else if(view.getId()==R.id.lbWebpage){
			openWeb();
		}
		else if(view.getId()==R.id.lbPrivacy){
			openWebPrivacy();
		}
		else if(view.getId()==R.id.btnEnd){
			closeActivity();
		}

	}
	/**
	 * Returns the position of id in rbSelectSerachIds, which is the LIST_* value; an id not found,
	 * such as -1 when nothing is checked, gives 0, LIST_YEAR.
	 */
	private int getDispListId(int id)
	{
		int index=0;
		for(int i=0;i<rbSelectSerachIds.length;i++){
			if(id==rbSelectSerachIds[i]){
				index=i;
				break;
			}
		}
		return index;
	}
	/**
	 * Same lookup over the config dialog's ids, with the same fallback to 0.
	 */
	private int getConfigDispListId(int id)
	{
		int index=0;
		for(int i=0;i<rbConfigSelectSerachIds.length;i++){
			if(id==rbConfigSelectSerachIds[i]){
				index=i;
				break;
			}
		}
		return index;
	}
	
	private void addMemo(String ext,Uri imageUri)
	{
		Intent intent=new Intent(this,NoteActivity.class);
		// A new note is keyed by the current time in milliseconds; its result arrives in
		// onActivityResult under ACTION_INPUT.
		intent.putExtra(CommonConst.KEY_DATE, System.currentTimeMillis());
		
		if(ext!=null){
			intent.putExtra(Intent.EXTRA_TEXT, ext);
		}
		if(imageUri!=null){
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		}

		startActivityForResult(intent,ACTION_INPUT);		
	}
	
	/**
	 * The chosen mode lasts only for this activity instance; the saved default is written by
	 * openConfig and read in onCreate.
	 */
	private void selectSearch() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dview = inflater.inflate(R.layout.dialog_search, null);

		RadioGroup rgSelect=(RadioGroup)dview.findViewById(R.id.rgSelectSearch);
		final RadioButton rb=(RadioButton)rgSelect.findViewById(rbSelectSerachIds[mListDateIndex]);
		rb.setChecked(true);
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.txtSearchDateTitle))
			.setIcon(R.drawable.icon)
			.setView(dview)
			.setPositiveButton(getString(R.string.lbClose), 
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which){
						// After a mode change the range restarts at the period containing now, not
						// at the period that was shown.
						mListDateIndex=getDispListId(rgSelect.getCheckedRadioButtonId());
						//日付リスト表示の初期設定
						setDateRange(Calendar.getInstance());
						searchList();
					}
				}).show();
	}
	
	private void selectSearchTag() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dview = inflater.inflate(R.layout.dialog_searchtag, null);

		LinearLayout layout=(LinearLayout)dview.findViewById(R.id.lbSearchTags);
		// The dialog starts with the current tags; Set replaces the list with the dialog's
		// selection and Clear empties it. Closing it another way keeps the old tags.
		NoteUtils.setTagNoListForLayout(layout, mSearchTags);
		
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.txtSearchTagTitle))
			.setIcon(R.drawable.icon)
			.setView(dview)
			.setPositiveButton(getString(R.string.lbSet),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which){
						mSearchTags=NoteUtils.getTagNoListFromLayout(layout);
						showTagText();
						searchList();
					}
		})
		.setNegativeButton(getString(R.string.lbClear),
			new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					//Tagを削除
					mSearchTags.clear();
					showTagText();
					searchList();
					
				}
		}).show();
	}
	
	private void showTagText()
	{
		String strTags=NoteUtils.getTagText(this,mSearchTags);
		// The prefix is added only when tags exist, so an empty selection blanks the label.
		if(strTags.length()>0){
			strTags="Tag:"+strTags;
		}
		TextView searchTagsText=(TextView)findViewById(R.id.txtSearchTags);
		searchTagsText.setText(strTags);
	}

	private void searchList() {
		String search=mEditText.getText().toString().trim();
		String where="";
		// sqlEscapeString quotes the text and doubles any single quote, while a % or _ typed by
		// the user still acts as a LIKE wildcard.
		if(search.length()>0){
			// 入力文字列はエスケープしてから条件に入れる
			where="CONTENTS LIKE "+DatabaseUtils.sqlEscapeString("%"+search+"%");
		}
		
		//Date
		if(mListDateIndex!=LIST_ALL){
			// The range is half-open: a note dated exactly mToDate belongs to the next period. For
			// text abc in month mode with tag 3 selected, the selection reads CONTENTS LIKE
			// '%abc%' AND start <= DATE and DATE < end AND ( SEARCH_TAG LIKE '%#03%' ).
			if(where.length()>0){
				where+=" AND ";
			}
			
			where+=mCurDate.getTimeInMillis()
					+" <= "+"DATE"
					+" and "+"DATE"
					+" < "+mToDate.getTimeInMillis();
		}
		//Tag
		if(mSearchTags.size()>0){
			if(where.length()>0){
				where+=" AND ";
			}
			
			String strTags="";
			// Tags are joined with AND, so a note must carry every selected tag. Padding to two
			// digits turns tag 3 into #03, so it cannot match #30.
			for(Integer searchTag:mSearchTags){
				if(strTags.length()>0){
					strTags+=" AND ";
				}
				
				strTags+=" "+"SEARCH_TAG"
						+" LIKE '%#"+String.format("%02d", searchTag)+"%' ";
			}
			where+="("+strTags+")";
		}
		
		
		if(mCursor!=null){
			// The old cursor is unmanaged before closing, so the activity does not later requery
			// or close it again.
			stopManagingCursor(mCursor);
			mCursor.close();
			mCursor=null;
		}
		// Sorted by DATE ascending; the new cursor is managed by the activity's lifecycle.
		mCursor=managedQuery(
			NoteProvider.CONTENT_URI,
			null,
			where,
			null,
			//asc
			"DATE"
			);
			if(mCursor!=null){
				NoteAdapter adapter=new NoteAdapter(this,mCursor);
				// Only the flipper's visible grid gets the new adapter; after a fling this is the
				// grid just shown.
				GridView gridview=(GridView)mViewFlipper.getCurrentView();
				gridview.setAdapter(adapter);
			}
	}
	private void setDateRange(Calendar cal)
	{
		TextView textview=(TextView)findViewById(R.id.txtListMonth);
		Button btnPrev=(Button)findViewById(R.id.btnPrevMonth);
		Button btnNext=(Button)findViewById(R.id.btnNextMonth);
		// LIST_ALL hides the label and arrows and leaves the three bounds as they were, since
		// searchList ignores them in that mode.
		if(mListDateIndex==LIST_ALL){
			textview.setVisibility(View.GONE);
			btnPrev.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
		}
		else{
			textview.setVisibility(View.VISIBLE);
			btnPrev.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
		}
		// Period bounds start at millisecond 0, whatever the caller's Calendar holds.
		cal.set(Calendar.MILLISECOND,0);
		// The label is formatted before the setters reset the time, which does not change the
		// year, month or day shown.
		switch(mListDateIndex){
			case LIST_YEAR:
				textview.setText(mFmtYear.format(cal.getTime()));
				setYear(cal);
				break;
			case LIST_MONTH:
				textview.setText(mFmtYearMonth.format(cal.getTime()));
				setMonth(cal);
				break;
			case LIST_DAY:
				textview.setText(mFmtYearMonthDay.format(cal.getTime()));
				setDay(cal);
				break;
			default:
				break;
		}
	}
	private void setYear(Calendar cal)
	{
		// The year's start becomes mCurDate, and clones one year back and forward become the other
		// bounds. For a Calendar in year Y, the range is Jan 1 of Y up to Jan 1 of Y+1, and the
		// previous period starts Jan 1 of Y-1.
		int year=cal.get(Calendar.YEAR);

		//表示するデータの日付を設定する。
		mCurDate=cal;
		// mCurDate is the caller's Calendar itself, not a copy, and this call changes it.
		mCurDate.set(year,0,1,0,0,0);

		mFromDate=(Calendar)mCurDate.clone();
		mFromDate.add(Calendar.YEAR,-1);
		
		mToDate=(Calendar)mCurDate.clone();
		mToDate.add(Calendar.YEAR,1);
	}
	private void setMonth(Calendar cal)
	{
		int year=cal.get(Calendar.YEAR);
		int month=cal.get(Calendar.MONTH);

		//表示するデータの日付を設定する。
		mCurDate=cal;
		// Sets day 1 at 00:00:00, and this six-argument set writes HOUR_OF_DAY. Calendar.add rolls
		// the year over, so from month 11 the next bound is month 0 of the following year.
		mCurDate.set(year,month,1,0,0,0);

		mFromDate=(Calendar)mCurDate.clone();
		mFromDate.add(Calendar.MONTH,-1);
		
		mToDate=(Calendar)mCurDate.clone();
		mToDate.add(Calendar.MONTH,1);
	}
	private void setDay(Calendar cal)
	{
		int year=cal.get(Calendar.YEAR);
		int month=cal.get(Calendar.MONTH);
		int day=cal.get(Calendar.DATE);

		//表示するデータの日付を設定する。
		mCurDate=cal;
		// Keeps the day and zeroes the time; adding one day crosses month and year ends, so the
		// last day of a month gives day 1 of the next month as mToDate.
		mCurDate.set(year,month,day,0,0,0);

		mFromDate=(Calendar)mCurDate.clone();
		mFromDate.add(Calendar.DATE,-1);
		
		mToDate=(Calendar)mCurDate.clone();
		mToDate.add(Calendar.DATE,1);
	}
	private DatePickerDialog.OnDateSetListener mDatePickListner=
		new DatePickerDialog.OnDateSetListener(){
		public void onDateSet(DatePicker view,int year,int monthOfYear,int dayOfMonth){
			Calendar cal=Calendar.getInstance();
			// This set keeps the current time of day; the period setters clear it afterwards.
			cal.set(year,monthOfYear,dayOfMonth);
			setDateRange(cal);
			
			searchList();
		}
	};
	//Webリンク処理
	private void openWeb()
	{
		// Opens the WebPage URI in whatever app handles ACTION_VIEW.
		WebPage ecoPage=new WebPage();
		Intent intent = new Intent(Intent.ACTION_VIEW, ecoPage.getEcobioUri());
		startActivity(intent);
	}
	
	private void openWebPrivacy()
	{
		WebPage ecoPage=new WebPage();
		Intent intent = new Intent(Intent.ACTION_VIEW, ecoPage.getEcobioPrivacyUri());
		startActivity(intent);
	}
	
	//メニュー処理
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Menu items repeat the button actions.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each known item returns true; any other id goes to the superclass.
		int id = item.getItemId();

		boolean result=true;
		if (id == R.id.action_settings_addmemo) {
			addMemo(null,null);
		}
		else if (id == R.id.action_settings_selectsearch) {
			selectSearch();
		}
		else if (id == R.id.action_settings_selecttag) {
			selectSearchTag();
		}
		else if (id == R.id.action_settings_export) {
			openExport();
		}
		else if (id == R.id.action_settings_intro) {
			introDialog();
		}
		else if (id == R.id.action_settings_help) {
			openHelp();
		}
		else if (id == R.id.action_settings_conf) {
			confirmationDialog();
		}
		else if (id == R.id.action_settings_config) {
			openConfig();
		}
		else if (id == R.id.action_settings_end) {
			closeActivity();
		}
		else{
			result=super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	private void introDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dview = inflater.inflate(R.layout.dialog_intro, null);
		
		new AlertDialog.Builder(this)
		.setTitle(R.string.txtIntroTitle)
		.setIcon(R.drawable.icon)
		.setView(dview)
		.setPositiveButton(R.string.lbYes,null).show();
	}
	private void confirmationDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dview = inflater.inflate(R.layout.dialog_conf, null);
		
		new AlertDialog.Builder(this)
		.setTitle(R.string.txtConfTitle)
		.setIcon(R.drawable.icon)
		.setView(dview)
		.setPositiveButton(R.string.lbYes,null).show();
	}
	private void openHelp() {
		Intent intent=new Intent(this,HelpActivity.class);
		startActivity(intent);

	}
	
	/**
	 * Loads the saved open page, image size and default search mode into radio buttons; only Set
	 * writes all three back, and Cancel writes nothing.
	 */
	private void openConfig() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dview = inflater.inflate(R.layout.dialog_config, null);
		
		RadioGroup rgSelectOpenPage=(RadioGroup)dview.findViewById(R.id.rgSelectOpenPage);
		final RadioButton rbopenPageList=(RadioButton)rgSelectOpenPage.findViewById(R.id.rbOpenPageList);
		final RadioButton rbopenPageInput=(RadioButton)rgSelectOpenPage.findViewById(R.id.rbOpenPageInput);
		
		if(confFileManager.readOpenPage()==ConfFileManager.OPENPAGE_INPUT){
			rbopenPageInput.setChecked(true);
		}
		else{
			rbopenPageList.setChecked(true);
		}
		
		//ImageSize
		RadioGroup rgSelectImageSize=(RadioGroup)dview.findViewById(R.id.rgSelectImageSize);
		final RadioButton rbImageSizeSmall=(RadioButton)rgSelectImageSize.findViewById(R.id.rbImageSizeSmall);
		final RadioButton rbImageSizeMiddle=(RadioButton)rgSelectImageSize.findViewById(R.id.rbImageSizeMiddle);
		final RadioButton rbImageSizeLarge=(RadioButton)rgSelectImageSize.findViewById(R.id.rbImageSizeLarge);

		// A stored size other than large or middle is shown as small.
		if(confFileManager.readImageSize()==ConfFileManager.IMAGESIZE_LARGE){
			rbImageSizeLarge.setChecked(true);
		}
		else if(confFileManager.readImageSize()==ConfFileManager.IMAGESIZE_MIDDLE){
			rbImageSizeMiddle.setChecked(true);
		}
		else{
			rbImageSizeSmall.setChecked(true);
		}
		RadioGroup rgConfigSelectSearch=(RadioGroup)dview.findViewById(R.id.rgConfigSelectSearch);
		
		int configSelectSearchIndex=confFileManager.readSelectSearch();
		// The stored value indexes the array directly, so readSelectSearch must return 0 to 3.
		final RadioButton tmpRb=(RadioButton)rgConfigSelectSearch.findViewById(rbConfigSelectSerachIds[configSelectSearchIndex]);
		tmpRb.setChecked(true);
		
		new AlertDialog.Builder(this)
		.setTitle(R.string.txtConfigTitle)
		.setIcon(R.drawable.icon)
		.setView(dview)
		.setPositiveButton(R.string.lbSet,
				new DialogInterface.OnClickListener(){
					@Override
				  public void onClick(DialogInterface dialog, int which){
						//ここで設定を書き込む
						if(rbopenPageInput.isChecked()){
							confFileManager.writeOpenPage(ConfFileManager.OPENPAGE_INPUT);
						}
						else{
							confFileManager.writeOpenPage(ConfFileManager.OPENPAGE_LIST);
						}
						if(rbImageSizeLarge.isChecked()){
							confFileManager.writeImageSize(ConfFileManager.IMAGESIZE_LARGE);
						}
						else if(rbImageSizeMiddle.isChecked()){
							confFileManager.writeImageSize(ConfFileManager.IMAGESIZE_MIDDLE);
						}
						else{
							confFileManager.writeImageSize(ConfFileManager.IMAGESIZE_SMALL);
						}
						// The new default mode takes effect at the next onCreate; mListDateIndex
						// does not change here.
						int index=getConfigDispListId(rgConfigSelectSearch.getCheckedRadioButtonId());
						confFileManager.writeSelectSearch(index);
					}
		}).setNegativeButton(R.string.lbCancel, null)
		.show();
	}

	private void openExport() {
		// Opens the export screen; it returns here by normal back navigation.
		Intent intent=new Intent(this,ExportMain.class);
		startActivity(intent);

	}

	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Returns the detector's result, so only a fling it accepts consumes the touch, while
			// taps and scrolling still reach the grid.
			return ListMain.this.mGestureDetector.onTouchEvent(event);
		}
	};
	GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
		public boolean onDown(MotionEvent e){
			return false;
		}
		public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY){
			
			//検索結果すべてが選択されている場合は、flic処理は行わない。
			if(mListDateIndex==LIST_ALL){
				return false;
			}
			
			// A fling counts only if horizontal speed beats vertical speed and exceeds 150 pixels
			// per second. With velocityX -600, velocityY 200 and the finger ending left of its
			// start, the flipper moves forward and the next period loads.
			float sensitvity=150;
			if(Math.abs(velocityX)>Math.abs(velocityY)
				&&Math.abs(velocityX)>sensitvity){
				if(e1.getX()<e2.getX()){
					mViewFlipper.setInAnimation(mInFromLeft);
					mViewFlipper.setOutAnimation(mOutToRight);
					mViewFlipper.showPrevious();
					
					//前の期間を設定
					setDateRange(mFromDate);
					
				}
				else{
					mViewFlipper.setInAnimation(mInFromRight);
					mViewFlipper.setOutAnimation(mOutToLeft);
					mViewFlipper.showNext();
					
					//次の期間を設定
					setDateRange(mToDate);
				}
				// Runs after the flip so the adapter lands on the grid now shown.
				searchList();
				return true;
			}
			return false;
		}
		
		public void onLongPress(MotionEvent e){
			
		}
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY){
			return false;
		}
		public void onShowPress(MotionEvent e){
			
		}
		public boolean onSingleTapUp(MotionEvent e){
			return false;
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		if(requestCode==ACTION_INPUT){
			// Any return from NoteActivity marks the app as started, so the open-page jump does
			// not repeat until closeActivity resets it.
			mStartApp=1;
   			
   			//ACTION_SENDで起動した場合は追加されなければ終了
   			String action = getIntent().getAction();
   			if(Intent.ACTION_SEND.equals(action)){
   				// For a launch from ACTION_SEND, any result other than ACTION_RESULT_LISTMAIN
   				// closes the list, so the share returns to the sender.
   				if(resultCode!=NoteActivity.ACTION_RESULT_LISTMAIN){
   					closeActivity();
   				}
   			}
		}
	}
	@Override
	protected void onDestroy(){
		// The observer holds this activity, so it is released with it.
		getContentResolver().unregisterContentObserver(mContentObserver);
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Only Back is handled; every other key returns false without calling the superclass.
		boolean result=false;
		//BACKキーが押された
		if(keyCode==KeyEvent.KEYCODE_BACK){
			closeActivity();
			result=true;
		}
		
		return result;
	}
	
	private void closeActivity(){
		// Resetting the flag makes the next launch apply the open-page setting again.
		mStartApp=0;
		finish();
	}
}
