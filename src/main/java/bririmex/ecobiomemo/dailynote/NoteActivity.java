/*
 * Edits one dated note: its text, one attached image with stamps (arrow, text, number) tapped onto
 * it, its search tags and its date. onCreate loads the note stored for the date passed in the
 * intent, or, for a new note, fills text and image from shared extras. Buttons and menu items lead
 * to dialogs or to other activities, whose results return through onActivityResult. save writes
 * content, image and tags through NoteUtils under mDate, using mOrgDate, the date the note was
 * opened with, to tell an update from a move to another date. Stamp settings live in fields that
 * the touch listener hands to StampImageView.addPoint, and every exit goes through closeActivity,
 * which returns mActionResultCode.
 */
package bririmex.ecobiomemo.dailynote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import bririmex.ecobiomemo.R;
import bririmex.ecobiomemo.common.CommonConst;
import bririmex.ecobiomemo.getentry.FileListActivity;
import bririmex.ecobiomemo.getentry.MainActivity;
import bririmex.ecobiomemo.help.HelpActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class NoteActivity extends ActionBarActivity {
	/**
	 * Result codes that closeActivity passes to setResult; only the two buttons in returnListMain
	 * switch to LISTMAIN, so every other exit returns RESULT_OK.
	 */
	public static final int ACTION_RESULT_OK = Activity.RESULT_OK;
	public static final int ACTION_RESULT_LISTMAIN = 1;

	private int mActionResultCode = ACTION_RESULT_OK;
	
	/**
	 * Millisecond time of the note's date; it stays 0 when the intent has no KEY_DATE, and the
	 * date picker is only offered when it is nonzero.
	 */
	private long mDate = 0;
	/**
	 * URI of the current image; null means no image, which hides the stamp buttons in
	 * setStampButton and is what save stores with the note.
	 */
	private Uri mSelectImage = null;
	/**
	 * Output location handed to the camera app, kept in the saved instance state so a recreated
	 * activity can still read the photo in onActivityResult.
	 */
	private Uri mCameraImageUri = null;
	private ImageView mImageView = null;	
	
	/**
	 * Text drawn by a text stamp; it changes only when the stamp dialog is closed with its Close
	 * button.
	 */
	private String imageText = "" ; 
	/**
	 * Starting number for numbered stamps, pushed into StampImageView in onCreate.
	 */
	private int POINT_ENUM_INIT = 1 ;	
	/**
	 * Stamp mode flags; the touch listener stamps only while at least one of arrow, text or number
	 * is true.
	 */
	private int selectedArrowId = StampImageView.STAMP_IMAGE_DOWNARROW;
	private boolean SelectedPointArrow = false ;
	private boolean SelectedPointText = false ;
	private boolean SelectedPointEnum = false ;
	/**
	 * Index shared by rbStampColor and rbStampColorIds, so index 2 means Color.RED and radio
	 * button R.id.rbRed.
	 */
	private int mTextColorNo = 0 ;
	private int[] rbStampColor = new int[]{
			Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE
	};
	private int[] rbStampColorIds = new int[]{
			R.id.rbBlack, R.id.rbWhite, R.id.rbRed, R.id.rbGreen, R.id.rbBlue
	};
	/**
	 * Index shared by the three background arrays: the stamp background color, the drawable shown
	 * on the color button, and the radio button id.
	 */
	private int mBackColorNo = 0 ;
	private int[] rbStampBackColor = new int[]{
			Color.TRANSPARENT, Color.BLACK, Color.WHITE 
	};
	private int[] rbStampBackDrawable = new int[]{
			R.drawable.shape_button,
			R.drawable.shape_button_black,
			R.drawable.shape_button_white 
	};
	private int[] rbStampBackColorIds = new int[]{
			R.id.rbNoBackColor, R.id.rbBackColorBlack, R.id.rbBackColorWhite
	};
	/**
	 * Index into rbStampSize, whose values 30 and 60 are passed to addPoint as the stamp size;
	 * index 0 gives 30.
	 */
	private int mStampSizeNo = 0 ;
	private int[] rbStampSize = new int[]{
			30, 60
	};
	private int[] rbStampSizeIds = new int[]{
			R.id.rbStampSmall, R.id.rbStampLarge
	};

	/**
	 * Pattern gives year/month/day followed by the short weekday name in brackets, formatted in
	 * the default locale.
	 */
	public static SimpleDateFormat sFmt = new SimpleDateFormat("yyyy/MM/dd (E)");
	/**
	 * Tag numbers of the note; null until the stored note supplies them, converted to and from the
	 * stored string by NoteUtils.
	 */
	private ArrayList<Integer> searchTags = null;

	/**
	 * Request codes matched in onActivityResult; ACTION_EDIT_IMAGE results are handled exactly
	 * like picked images.
	 */
	private final static int ACTION_PICK_IMAGE = 0;
	private final static int ACTION_CAMERA_IMAGE = 1;
	private final static int ACTION_ENTRY_TEXT = 2;
	private final static int ACTION_TEXT_FILE_LIST = 3;
	private final static int ACTION_EDIT_IMAGE = 5;
	private final static String KEY_CAMERA_IMAGE_URI = "camera_image_uri";
	
	/**
	 * Date the note was opened with; save and setNewDate compare mDate against it to detect a date
	 * change.
	 */
	private long mOrgDate = 0 ;
	
	/**
	 * Prefix of the subject line built in openActionSendMail.
	 */
	private String MAIL_TITLE_HEADER = "【ecobiomemo】" ;
	
	/**
	 * Built with this at field initialisation and read in onCreate for the image size setting.
	 */
	ConfFileManager confFileManager = new ConfFileManager(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the editor opens, even though the memo field is
		// editable.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_edit);
		
		TextView txtsubject = (TextView)findViewById(R.id.txtSubjectDate);
		EditText txtcontent = (EditText)findViewById(R.id.txtMemoContent);

		// Maps the configured image size to the fit size NoteUtils uses for loading and saving;
		// any value other than large or middle falls back to small.
		if( confFileManager.readImageSize() == ConfFileManager.IMAGESIZE_LARGE) {
			NoteUtils.setSaveFitSize(NoteUtils.SAVE_FITSIZE_LARGE);
		}
		else if( confFileManager.readImageSize() == ConfFileManager.IMAGESIZE_MIDDLE) {
			NoteUtils.setSaveFitSize(NoteUtils.SAVE_FITSIZE_MIDDLE);
		}
		else {
			NoteUtils.setSaveFitSize(NoteUtils.SAVE_FITSIZE_SMALL);
		}
		// With all three stamp flags false at start, the stamp button label is empty.
		setTextToPointButton(SelectedPointArrow, selectedArrowId, SelectedPointEnum, SelectedPointText);
		Button btnColor = (Button)findViewById(R.id.btnInputColor) ;
		// The color button's text color previews the current stamp color, index 0 being black.
		btnColor.setTextColor(rbStampColor[mTextColorNo]);
		
		// Numbered stamps start from 1 until the stamp dialog sets another start.
		StampImageView.setEnumInitCount(POINT_ENUM_INIT);
		
		mImageView = (ImageView)findViewById(R.id.ImageView01);
		// Stamps are placed by this listener, and only once an image is loaded.
		mImageView.setOnTouchListener(mTouchListener);
		// The camera may still be writing to this location when the activity is recreated.
		if (savedInstanceState != null) {
			mCameraImageUri = savedInstanceState.getParcelable(KEY_CAMERA_IMAGE_URI);
		}

		// Without KEY_DATE both mDate and mOrgDate stay 0, and the note looked up below is the one
		// for time 0.
		Intent intent = getIntent();
		if(intent != null && intent.hasExtra(CommonConst.KEY_DATE)) {
			mDate = intent.getLongExtra(CommonConst.KEY_DATE, 0);
			mOrgDate = mDate ;
		}
		// A stored note for this date fills the editor; otherwise the intent's share extras, if
		// any, supply text and image.
		Note diary = NoteUtils.getDiary(this, mDate);
		String date = sFmt.format(mDate);
		if (diary != null) {
			txtsubject.setText(date);
			txtcontent.setText(diary.contents);
			if (diary.imageurl != null) {
				Uri uri = Uri.parse(diary.imageurl);
				// The URI is kept only when loadBitmap reports success, so a stored image that
				// cannot be loaded leaves the note without one.
				if( NoteUtils.loadBitmap(this, mImageView, uri, NoteUtils.getSaveFitSize() ) ) {
					mSelectImage = uri ;
				}
			}
			// Tag numbers are parsed from the stored tag string and shown under the date.
			searchTags = NoteUtils.separatTags(diary.searchTag);
			showTagText();
		} else {
			txtsubject.setText(date);
			if(intent != null) {
				// A share intent's text becomes the initial memo content.
				if(intent.hasExtra(Intent.EXTRA_TEXT)) {
					String ext = intent.getExtras().getString(Intent.EXTRA_TEXT);
					txtcontent.setText(ext);
				}
				if(intent.hasExtra(Intent.EXTRA_STREAM)) {
					try {
						// Any failure while loading the shared image is swallowed, leaving the
						// note without an image.
						Uri imageUri = Uri.parse(intent.getExtras().get(Intent.EXTRA_STREAM).toString());
						NoteUtils.loadBitmap(this, mImageView, imageUri, NoteUtils.getSaveFitSize() );
						((StampImageView)mImageView).resetPoint() ;

						// Stamps are cleared first, so reconstImage bakes a clean copy of the
						// shared image before any stamp is added.
						mSelectImage = reconstImage();
						setStampButton(mSelectImage);
					} catch(Exception e) {
					}
					
				}
			}
		}
		// Shows or hides the stamp buttons for whichever image the steps above ended with.
		setStampButton(mSelectImage);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the camera URI is saved; other editor fields are rebuilt in onCreate.
		outState.putParcelable(KEY_CAMERA_IMAGE_URI, mCameraImageUri);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.note_activity, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dispatch= false;
		// Back is consumed and opens the cancel confirmation instead of finishing directly; every
		// other key returns false without reaching the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			cancelActivity();
			dispatch=true;
		}
		return dispatch;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu item calls the same helper as the matching on-screen button; save-and-end
		// saves before closing, the others leave saving to their own dialogs.
		boolean flag = true ;
		int id = item.getItemId();

		if(id == R.id.action_settings_img_read)
		{
			openSelectPictureCall();
		}
		else if(id == R.id.action_settings_camera)
		{
			openCameraCall();
		}
		else if(id == R.id.action_settings_database)
		{
			openGetentry();
		}
		else if(id == R.id.action_settings_actionimage)
		{
			selectActionImage();
		}
		else if(id == R.id.action_settings_actionsend)
		{
			selectActionSend();
		}
		else if(id == R.id.action_settings_help)
		{
			openHelp();
		}
		else if(id == R.id.action_settings_text_read)
		{
			openFileList();
		}
		else if(id == R.id.action_settings_img_delete)
		{
			deleteImageMessage();
		}
		else if(id == R.id.action_settings_listmain)
		{
			returnListMain();
		}
		else if(id == R.id.action_settings_cancel)
		{
			cancelActivity();
		}
		else if(id == R.id.action_settings_saveend)
		{
			save() ;
			closeActivity();
		}
		else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	private void setStampButton(Uri selectImage) {
		// All three stamp buttons are hidden with GONE when there is no image and shown otherwise.
		if( selectImage == null ) {
			((Button)findViewById(R.id.btnSelectPoint)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btnInputColor)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btnUndoImage)).setVisibility(View.GONE);
		} else {
			((Button)findViewById(R.id.btnSelectPoint)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btnInputColor)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btnUndoImage)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Dispatches clicks by view id; ids not listed are ignored.
	 */
	public void onClickButton(View view) {
		switch(view.getId()) {
		case R.id.txtSubjectDate:
			// The date dialog opens only for a nonzero date; Calendar's zero-based month goes
			// straight into DatePickerDialog, which uses the same convention.
			if(mDate != 0) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mDate);
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DATE);
				DatePickerDialog dlg = new DatePickerDialog(this, mDatePickListner, year, month, day);
				dlg.show();
			}
			break;
		case R.id.btnSelectSearchTag:
			selectSearchTag(); 
			break;
		case R.id.btnPicture:
			openSelectPictureCall();
			break;
		case R.id.btnCamera:
			openCameraCall();
			break;
		case R.id.btnGetentry:
			openGetentry();
			break;
		case R.id.btnSelectPoint: 
			selectPoint() ;
			break;
		case R.id.btnInputColor: 
			inputColor() ;
			break;
		case R.id.btnUndoImage:
			if( mImageView != null ) {
				((StampImageView)mImageView).undoPoint();
				mImageView.invalidate();
			}
			break;
		case R.id.btnCancel:
			cancelActivity();
			break;
		case R.id.btnSaveExit:
			save();
			closeActivity();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Writes the view's image with its stamps as the NORMAL_FILE for mDate first, then stores
	 * text, image URI and tags. If saveBitmap returns null, mSelectImage keeps its earlier value,
	 * which is null after deleteImage. The note found at mOrgDate decides the path: same date
	 * means update, a different date means create at the new date then delete text and image at
	 * the old one, and no stored note means create.
	 */
	private void save() {
		EditText txtcontent = (EditText)findViewById(R.id.txtMemoContent);
		String content = txtcontent.getText().toString();
		Uri uri = NoteUtils.saveBitmap(this, mDate, mImageView,((StampImageView)mImageView).getPoints(),NoteUtils.NORMAL_FILE);
		
		if( uri != null ) {
			mSelectImage = uri ;
		}
		
		String strTags = NoteUtils.makeTagNoString(searchTags) ;
		Note diary = NoteUtils.getDiary(this, mOrgDate);
		
		if(diary != null)
		{
			// Example: a note opened on date A and moved to date B is created under B, then its
			// content and image file under A are deleted.
			if(mOrgDate == mDate) {
				NoteUtils.updateContents(this, mDate, content, mSelectImage, strTags);
				
				/////// 旧ファイル削除
				if((mSelectImage == null) && (diary.imageurl != null)) {
					NoteUtils.delteImage(this, mDate, NoteUtils.NORMAL_FILE );
				}					
			} else {
				NoteUtils.createContents(this, mDate, content, mSelectImage, strTags );
				NoteUtils.deleteContens(this, mOrgDate);
				NoteUtils.delteImage(this, mOrgDate, NoteUtils.NORMAL_FILE );
			}
		}
		else
		{
			NoteUtils.createContents(this, mDate, content, mSelectImage, strTags );
		}
	}

	/**
	 * The dialog opens with the current color, background and size checked; pressing Close reads
	 * each group back into its index, while dismissing it any other way keeps the old settings.
	 */
	private void inputColor() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View dview = inflater.inflate(R.layout.dialog_color, null);
		
		final RadioGroup rgSelectColor = (RadioGroup)dview.findViewById(R.id.rgSelectColor);
		RadioButton rbSelected = (RadioButton)rgSelectColor.findViewById(rbStampColorIds[mTextColorNo]);
		rbSelected.setChecked(true);
		
		final RadioGroup rgSelectBackColor = (RadioGroup)dview.findViewById(R.id.rgSelectBackColor);
		RadioButton rbSelectedBack = (RadioButton)rgSelectBackColor.findViewById(rbStampBackColorIds[mBackColorNo]);
		rbSelectedBack.setChecked(true);
		
		final RadioGroup rgSelectSize = (RadioGroup)dview.findViewById(R.id.rgSelectStampSize);
		RadioButton rbSelectedSize = (RadioButton)rgSelectSize.findViewById(rbStampSizeIds[mStampSizeNo]);
		rbSelectedSize.setChecked(true);
		
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.txtSelectColorTitle))
		.setIcon(R.drawable.icon)
		.setView(dview)
		.setPositiveButton(getString(R.string.lbClose),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// getColorNo turns the checked radio id back into an index, falling back
						// to 0 when the id is not in the table.
						mTextColorNo = getColorNo(rgSelectColor.getCheckedRadioButtonId()) ;
						Button btnColor = (Button)findViewById(R.id.btnInputColor) ;
						btnColor.setTextColor(rbStampColor[mTextColorNo]);
						
						mStampSizeNo = getStampSizeNo(rgSelectSize.getCheckedRadioButtonId()) ;
						
						mBackColorNo = getBackColorNo(rgSelectBackColor.getCheckedRadioButtonId()) ;
						// The color button's background previews the stamp background color with
						// its own drawable.
						btnColor.setBackgroundResource(rbStampBackDrawable[mBackColorNo]);
					}
				})
				.show();
	}
	
	/**
	 * The dialog's checkboxes are set from searchTags; Set replaces the list with the checked
	 * tags, Clear empties the existing list in place and leaves null as null.
	 */
	private void selectSearchTag() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View dview = inflater.inflate(R.layout.dialog_searchtag, null);
		final LinearLayout layout = (LinearLayout)dview.findViewById(R.id.lbSearchTags) ;
		NoteUtils.setTagNoListForLayout(layout,searchTags);
		
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.txtSetTagTitle))
		.setIcon(R.drawable.icon)
		.setView(dview)
		.setPositiveButton(getString(R.string.lbSet),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						searchTags = NoteUtils.getTagNoListFromLayout(layout);
						showTagText();
					}
				})
				.setNegativeButton(getString(R.string.lbClear),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if( searchTags != null ) {
							searchTags.clear() ;
						}
						showTagText();
					}
				})
				.show();
	}
	
	/**
	 * Shows the tag names for searchTags, with the Tag: prefix only when there is at least one
	 * name.
	 */
	private void showTagText() {
		String strTags = NoteUtils.getTagText(this, searchTags);
		if( strTags.length() > 0) {
			strTags = "Tag:" + strTags;
		}
		TextView searchTagsText = (TextView)findViewById(R.id.txtSearchTags);
		searchTagsText.setText(strTags);
	}
	
	/**
	 * Stamp mode dialog. The checkbox listeners change the mode flags at once, so they stay
	 * changed even if the dialog is dismissed without Close. The arrow kind, stamp text and start
	 * number are taken only when Close is pressed.
	 */
	private void selectPoint() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View dview = inflater.inflate(R.layout.dialog_point, null);
		final CheckBox arrowButton = (CheckBox)dview.findViewById(R.id.chkArrow);
		final RadioGroup rgPointSlecter = (RadioGroup)dview.findViewById(R.id.rgPointSelecter);
		// The radio button for the current arrow kind is checked even while arrows are off, so
		// turning arrows on shows the last kind used.
		RadioButton rbSelected = (RadioButton) rgPointSlecter.findViewById(
				StampImageView.getRadioButtonId(selectedArrowId)) ;
		rbSelected.setChecked(true);
		if(SelectedPointArrow) {
			arrowButton.setChecked(true);
			// Enabling the group alone leaves its buttons clickable or not as before, so
			// setRadioButtons updates each child and alpha dims the disabled look.
			rgPointSlecter.setEnabled(true);
			setRadioButtons(rgPointSlecter, true );
			rgPointSlecter.setAlpha(CommonConst.INPUT_OK);
		} else {
			arrowButton.setChecked(false);
			rgPointSlecter.setEnabled(false);
			setRadioButtons(rgPointSlecter, false );
			rgPointSlecter.setAlpha(CommonConst.INPUT_NG);
		}
		
		
		final CheckBox editTextButton = (CheckBox)dview.findViewById(R.id.chkText);
		editTextButton.setChecked(SelectedPointText);
		final EditText editText = (EditText)dview.findViewById(R.id.editStampText);
		editText.setText(imageText);
		editText.setEnabled(SelectedPointText);
		if(SelectedPointText) {
			editText.setAlpha(CommonConst.INPUT_OK);
		} else {
			editText.setAlpha(CommonConst.INPUT_NG);
		}
		
		final CheckBox enumButton = (CheckBox)dview.findViewById(R.id.chkEnum);
		enumButton.setChecked(SelectedPointEnum);
		final EditText enumInitText = (EditText)dview.findViewById(R.id.editStampEnumInit);
		// Shows the start number currently held by StampImageView, which may differ from
		// POINT_ENUM_INIT after an earlier edit.
		enumInitText.setText(String.valueOf(StampImageView.getEnumInitCount()));
		enumInitText.setEnabled(SelectedPointEnum);
		if(SelectedPointEnum) {
			enumInitText.setAlpha(CommonConst.INPUT_OK);
		} else {
			enumInitText.setAlpha(CommonConst.INPUT_NG);
		}
		
		arrowButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if( arrowButton.isChecked() ) {
					rgPointSlecter.setEnabled(true);
					setRadioButtons(rgPointSlecter, true );
					rgPointSlecter.setAlpha(CommonConst.INPUT_OK);
					SelectedPointArrow = true ;
				} else {
					rgPointSlecter.setEnabled(false);
					setRadioButtons(rgPointSlecter, false );
					rgPointSlecter.setAlpha(CommonConst.INPUT_NG);
					SelectedPointArrow = false ;
				}
			}
		});
		
		editTextButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if( editTextButton.isChecked() ) {
					editText.setEnabled(true);
					editText.setAlpha(CommonConst.INPUT_OK);
					SelectedPointText = true;
				}
				else {
					editText.setEnabled(false);
					editText.setAlpha(CommonConst.INPUT_NG);
					SelectedPointText = false;
				}
			}
		});
		
		enumButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if( enumButton.isChecked() ) {
					enumInitText.setEnabled(true);
					enumInitText.setAlpha(CommonConst.INPUT_OK);
					SelectedPointEnum = true ;
				} else {
					enumInitText.setEnabled(false);
					enumInitText.setAlpha(CommonConst.INPUT_NG);
					SelectedPointEnum = false ;
				}
			}
		});
		
		new AlertDialog.Builder(this)
        .setTitle(getString(R.string.txtStampTitle))
        .setIcon(R.drawable.icon)
        .setView(dview)
        .setPositiveButton(getString(R.string.lbClose),
        		new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		// With arrows off, the previous arrow kind is kept for the next time arrows are
        		// turned on.
        		if( SelectedPointArrow ) {
        			selectedArrowId = StampImageView.getStampNo((rgPointSlecter.getCheckedRadioButtonId()));
        		}
        		// Rebuilds the stamp button label from the flags, which the checkbox listeners may
        		// already have changed.
        		setTextToPointButton(SelectedPointArrow,selectedArrowId, SelectedPointEnum, SelectedPointText);
        		
        		imageText = editText.getText().toString() ;
        		editText.setText(imageText) ;
        		String enumInitCountText = enumInitText.getText().toString() ;
        		// An empty field, or one that is not a number such as a lone sign, gives a start
        		// count of 0.
        		int enumInitCount = 0 ;
        		try {
        			enumInitCount = Integer.parseInt(enumInitCountText) ;
        		} catch (NumberFormatException e) {
        		}
        		StampImageView.setEnumInitCount(enumInitCount);
        	}
        })
        .show();
	}
	
	/**
	 * Sets enabled on each direct RadioButton child; other child views and anything nested deeper
	 * are left alone.
	 */
	private void setRadioButtons(RadioGroup rgPointSlecter, boolean flag) {
		int childCount = rgPointSlecter.getChildCount() ;
        for( int i=0; i<childCount; i++) {
            View child = rgPointSlecter.getChildAt(i);
            if( child instanceof RadioButton ) {
                RadioButton btn = (RadioButton)child;
                btn.setEnabled(flag);
            }
        }
    }
	
	/**
	 * Concatenates the labels for each active mode in the order arrow, text, number; with arrow
	 * and number on, the label is the arrow kind's text followed by the number label.
	 */
	private void setTextToPointButton(boolean isSelectedPointArrow,
			int selectedPoint, boolean isSelectedPointEnum, boolean isSelectedPointText ) {
		Button btnSelectPoint = (Button)findViewById(R.id.btnSelectPoint) ;
		String buttonString = "" ;
		if(isSelectedPointArrow) {
			buttonString += getString(StampImageView.getTextToButton(selectedPoint));
		}
		if(isSelectedPointText) {
			buttonString += getString(R.string.lbStampArrowText) ;
		}
		if(isSelectedPointEnum ) {
			buttonString += getString(R.string.lbStampArrowEnum) ;
		}
		btnSelectPoint.setText(buttonString);
	}
	
	/**
	 * Linear search from radio id to index, e.g. R.id.rbBlue gives 4; an id not in the table,
	 * including none checked, gives 0.
	 */
	private int getColorNo(int id ) {
        for(int i=0; i<rbStampColorIds.length; i++) {
            if( id == rbStampColorIds[i] ) {
                return i ;
            }
        }
        return 0 ;
    }
	
	/**
	 * Same search for the background group; the fallback 0 means a transparent background.
	 */
	private int getBackColorNo(int id ) {
        for(int i=0; i<rbStampBackColorIds.length; i++) {
            if( id == rbStampBackColorIds[i] ) {
                return i ;
            }
        }
        return 0 ;
    }

	/**
	 * Same search for the size group; the fallback 0 means the small size of 30.
	 */
	private int getStampSizeNo(int id ) {
        for(int i=0; i<rbStampSizeIds.length; i++) {
            if( id == rbStampSizeIds[i] ) {
                return i ;
            }
        }
        return 0 ;
    }

	private void openSelectPicture() {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, ACTION_PICK_IMAGE);
		} catch(Exception e) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("この機能にはファイル選択可能な外部アプリが必要です。");
			dlg.setPositiveButton(getString(R.string.lbYes),null);
			dlg.show();
		}
	}
	
	/**
	 * Gets a photo location from NoteUtils first; if that throws, a message is shown and the
	 * camera is not started. The camera app writes to EXTRA_OUTPUT, so onActivityResult reads the
	 * photo from mCameraImageUri rather than from the result intent.
	 */
	public void openCamera() {
		try {
			mCameraImageUri = NoteUtils.getPhotoUri(getPackageName());
		}
		catch(Exception e) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("写真保存用の外部ストレージにアクセスできません。");
			dlg.setPositiveButton(getString(R.string.lbYes),null);
			dlg.show();
			return ;
		}
		try {
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);
			startActivityForResult(intent, ACTION_CAMERA_IMAGE);
		}
		catch(Exception e) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("この機能にはカメラアプリが必要です。");
			dlg.setPositiveButton(getString(R.string.lbYes),null);				
			dlg.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picked and edited images both arrive as the result intent's data URI; a missing intent
		// or URI shows a message and leaves the current image untouched.
		if((requestCode == ACTION_PICK_IMAGE || requestCode == ACTION_EDIT_IMAGE )&& resultCode == RESULT_OK) {
			Uri returnedUri = (data != null) ? data.getData() : null;
			if(returnedUri != null) {
				NoteUtils.loadBitmap(this, mImageView, returnedUri, NoteUtils.getSaveFitSize() );
				((StampImageView)mImageView).resetPoint();
				mSelectImage = reconstImage();
				setStampButton(mSelectImage);
			} else {
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle("画像は取得されませんでした。");
				dlg.setPositiveButton(getString(R.string.lbYes),null);				
				dlg.show();
			}				
		}						

		// The camera result is read from the saved output location, which is why that URI survives
		// recreation.
		if(requestCode == ACTION_CAMERA_IMAGE && resultCode == RESULT_OK) {
			NoteUtils.loadBitmap(this, mImageView, mCameraImageUri, NoteUtils.getSaveFitSize() );
			((StampImageView)mImageView).resetPoint();
			mSelectImage = reconstImage();
			setStampButton(mSelectImage);
		}
		
		// Entry text is appended below the memo after a separator line, keeping what was already
		// typed.
		if(requestCode == ACTION_ENTRY_TEXT && resultCode == RESULT_OK){
			Bundle extras = data.getExtras();
		    if(extras != null) {
				String text = extras.getString(MainActivity.KEY_ENTRY_DATA);
				if(text != null) {
					EditText txtcontent = (EditText)findViewById(R.id.txtMemoContent);
					txtcontent.setText(txtcontent.getText() + "\n---- Result from DDBJ ----\n" + text);
				}
		    }
		}
		// File list text is appended directly after the memo, with no separator.
		if(requestCode == ACTION_TEXT_FILE_LIST && resultCode == RESULT_OK){
			Bundle extras = data.getExtras();
		    if(extras != null) {
				String text = extras.getString(MainActivity.KEY_ENTRY_DATA);
				if(text != null) {
					EditText txtcontent = (EditText)findViewById(R.id.txtMemoContent);
					txtcontent.setText(txtcontent.getText() + text );
				}
		    }
		}
	}

	/**
	 * Saves the view's current image with its stamps to the WORK_FILE for mDate, reloads the view
	 * from that file at the current fit size, then deletes the work file. The returned work URI
	 * becomes mSelectImage, and save later writes its own NORMAL_FILE from the view.
	 */
	private Uri reconstImage() {
		Uri workUri = NoteUtils.saveBitmap(this, mDate, mImageView,((StampImageView)mImageView).getPoints(),NoteUtils.WORK_FILE);
		NoteUtils.loadBitmap(this, mImageView, workUri, NoteUtils.getSaveFitSize());
		NoteUtils.delteImage(this, mDate, NoteUtils.WORK_FILE);
		return workUri;
	}
	
	/**
	 * Starts from mDate so the time of day is kept and only year, month and day change before
	 * setNewDate checks the result.
	 */
	private DatePickerDialog.OnDateSetListener mDatePickListner = 
			new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mDate);
			cal.set(year, monthOfYear, dayOfMonth);
			setNewDate(cal.getTimeInMillis());
		}
	};

	/**
	 * Moving to a date other than mOrgDate is refused, with a message, when a note already exists
	 * there, because saving would overwrite it. Returning to the original date is always accepted,
	 * and the subject line shows the chosen date.
	 */
	private void setNewDate(long newDate) {
		boolean errorFlag = false ;

		if(newDate != mOrgDate) { // 日付を変更してた

			// 変更後の日付のデータがあるかチェック ＜＜ 上書きになるからいけない
			Note newDiary = NoteUtils.getDiary(this, newDate);
			if( newDiary != null){
				errorFlag = true ;
			}
			if(errorFlag) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle("同じ日時の登録最大数を超えました。日時を変更してください。");
				dlg.setPositiveButton(getString(R.string.lbYes),null);				
				dlg.show();
				return ;
			}
		}

		mDate = newDate;
		TextView txtsubject = (TextView)findViewById(R.id.txtSubjectDate);
		txtsubject.setText(sFmt.format(mDate));
	}

	/**
	 * Edit is preselected; editing goes through openActionImage and returns its image under
	 * ACTION_EDIT_IMAGE, while viewing returns nothing.
	 */
	private void selectActionImage() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View dview = inflater.inflate(R.layout.dialog_actionimage, null);
		
		final RadioGroup rgSelect = (RadioGroup)dview.findViewById(R.id.rgSelectActionImage);
		RadioButton rbSelected = (RadioButton)rgSelect.findViewById(R.id.rbActionEditImage);
		rbSelected.setChecked(true);

		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.txtActionImageTitle))
		.setIcon(R.drawable.icon)
		.setView(dview)
		.setPositiveButton(getString(R.string.lbExec),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int id = rgSelect.getCheckedRadioButtonId();
				if(id == R.id.rbActionEditImage) {
					openActionImage(Intent.ACTION_EDIT) ;
				} else if(id == R.id.rbActionViewImage) {
					openActionImage(Intent.ACTION_VIEW);
				}
			}
		})
		.setNegativeButton(getString(R.string.lbCancel), null)
		.show();
	}

	/**
	 * Choices: mail, text only, image only, or text and image; Cancel does nothing.
	 */
	private void selectActionSend() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View dview = inflater.inflate(R.layout.dialog_actionsend, null);
		
		final RadioGroup rgSelect = (RadioGroup)dview.findViewById(R.id.rgSelectActionSend);
		RadioButton rbSelected = (RadioButton)rgSelect.findViewById(R.id.rbActionSendMail);
		rbSelected.setChecked(true);

		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.txtActionSendTitle))
		.setIcon(R.drawable.icon)
		.setView(dview)
		.setPositiveButton(getString(R.string.lbExec),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int id = rgSelect.getCheckedRadioButtonId();
				if(id == R.id.rbActionSendMail) {
					openActionSendMail() ;
				} else if(id == R.id.rbActionSendText) {
					openActionSendText(Intent.ACTION_SEND);
				} else if(id == R.id.rbActionSendImage) {
					openActionImage(Intent.ACTION_SEND);
				} else if(id == R.id.rbActionSend) {
					openActionTextImage(Intent.ACTION_SEND);
				}
			}
		})
		.setNegativeButton(getString(R.string.lbCancel), null)
		.show();
	}

	/**
	 * With an image present, the camera opens only after confirming the current image will be
	 * replaced.
	 */
	private void openCameraCall() {
		if( mSelectImage != null ) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("既存の画像がある場合は上書きされます。");
			dlg.setPositiveButton(getString(R.string.lbYes),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					openCamera() ;
				}
			});
			dlg.setNegativeButton(getString(R.string.lbNo),null);
			dlg.show();
		} else {
			openCamera() ;
		}
	}

	/**
	 * Same confirmation as openCameraCall before picking a picture.
	 */
	private void openSelectPictureCall() {
		if( mSelectImage != null ) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("既存の画像がある場合は上書きされます。");
			dlg.setPositiveButton(getString(R.string.lbYes),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					openSelectPicture() ;
				}
			});
			dlg.setNegativeButton(getString(R.string.lbNo),null);
			dlg.show();
		} else {
			openSelectPicture() ;
		}
	}

	private void openGetentry() {
		Intent intent = new Intent(this, MainActivity.class);
		// Text returned from MainActivity is appended in onActivityResult under ACTION_ENTRY_TEXT.
		startActivityForResult(intent, ACTION_ENTRY_TEXT);
	}

	private void openHelp() {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}

	/**
	 * Asks before deleting an image, or just reports that there is none.
	 */
	private void deleteImageMessage() {
		if( mSelectImage != null ) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(getString(R.string.txtImgDeleteTitle));
			dlg.setPositiveButton(getString(R.string.lbYes),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					deleteImage() ;
				}
			});
			dlg.setNegativeButton(getString(R.string.lbNo),null);
			dlg.show();
		} else {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(getString(R.string.txtNoImageTitle));
			dlg.setPositiveButton(getString(R.string.lbYes),null);
			dlg.show();
		}		
	}
	
	private void deleteImage() {
		// The view's tag holds its bitmap; recycling it and clearing the tag makes the touch
		// listener and the share actions treat the view as having no image.
		Bitmap bmp = (Bitmap)mImageView.getTag();
		if(bmp != null) {
			bmp.recycle();
			mImageView.setTag(null);
			mImageView.setImageBitmap(null);
		}
		mImageView.setVisibility(View.GONE);
		// With mSelectImage null, the next save stores no image and deletes the stored file if the
		// note had one.
		mSelectImage = null;
		setStampButton(mSelectImage);
	}

	public void openFileList() {
		Intent intent = new Intent(this, FileListActivity.class);
		// Opens the file list with an empty accession number; chosen text comes back under
		// ACTION_TEXT_FILE_LIST.
		intent.putExtra(FileListActivity.KEY_ACCESSION_NO, "");
		startActivityForResult(intent, ACTION_TEXT_FILE_LIST);
	}
	
	/**
	 * Mail intent with an empty recipient, a subject of the header, the date text in brackets and
	 * the tag text, and the memo as body. When an image is loaded it is saved as EXT_FILE and
	 * attached; a failure there shows a message but the chooser still opens without the
	 * attachment.
	 */
	public void openActionSendMail() {
		try {
			Intent intent = new Intent();
			// ACTION_SEND のActionを設定
			intent.setAction(Intent.ACTION_SEND);
			// タイプ指定必須
			intent.setType("message/rfc822");

			// E-Mail送信の宛先(TO)をセット
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ ""});
			TextView txtsubjectdate = (TextView)findViewById(R.id.txtSubjectDate);
			TextView searchTagsText = (TextView)findViewById(R.id.txtSearchTags);
			// E-Mail送信の件名(SUBJECT)をセット
			intent.putExtra(Intent.EXTRA_SUBJECT,MAIL_TITLE_HEADER +
					"(" +  txtsubjectdate.getText().toString() + ")" +
					searchTagsText.getText().toString());

			intent.putExtra(Intent.EXTRA_TEXT, ((EditText)findViewById(R.id.txtMemoContent)).getText().toString());
			if(mImageView.getTag()!=null) {
				try {
					Uri workUri = NoteUtils.saveBitmap(this, mDate, mImageView,((StampImageView)mImageView).getPoints(),NoteUtils.EXT_FILE);
					intent.putExtra(Intent.EXTRA_STREAM, workUri);
				} catch(Exception e) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(this);
					dlg.setTitle("エラーにより画像を添付できませんでした。");
					dlg.setPositiveButton(getString(R.string.lbYes),null);				
					dlg.show();					
				}
			}
			Intent chooser = Intent.createChooser(intent, "アプリを選択");
			startActivity(chooser);
		} catch(Exception e) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("この機能にはメール送信可能な外部アプリが必要です。");
			dlg.setPositiveButton(getString(R.string.lbYes),null);
			dlg.show();
		}
	}
	
	/**
	 * Saves the stamped image as EXT_FILE and hands it to the action as PNG data and stream. For
	 * ACTION_EDIT the chooser is started for a result, so the edited image returns to
	 * onActivityResult; other actions get no result back.
	 */
	public void openActionImage(String action) {
		if(mImageView.getTag()!=null) {
			Uri workUri = NoteUtils.saveBitmap(this, mDate, mImageView,((StampImageView)mImageView).getPoints(),NoteUtils.EXT_FILE);			
			try {
				Intent intent = new Intent();
				intent.setAction(action);
				intent.setDataAndType(workUri, "image/png"); 
				intent.putExtra(Intent.EXTRA_STREAM, workUri);				
				Intent chooser = Intent.createChooser(intent, "アプリを選択");				
				if(Intent.ACTION_EDIT.equals(action)) {
					startActivityForResult(chooser, ACTION_EDIT_IMAGE);
				} else {
					startActivity(chooser);
				}
			} catch(Exception e) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle("この機能には画像データ共有可能な外部アプリが必要です。");
				dlg.setPositiveButton(getString(R.string.lbYes),null);				
				dlg.show();
			}
		} else {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("画像がありません。");
			dlg.setPositiveButton(getString(R.string.lbYes),null);				
			dlg.show();							
		}
	}

	/**
	 * Shares only the memo text as text/plain through a chooser.
	 */
	public void openActionSendText(String action) {
		try {
			Intent intent = new Intent();
			intent.setAction(action);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, ((EditText)findViewById(R.id.txtMemoContent)).getText().toString());
			Intent chooser = Intent.createChooser(intent, "アプリを選択");
			startActivity(chooser);
		} catch(Exception e) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("この機能にはテキストデータ共有可能な外部アプリが必要です。");
			dlg.setPositiveButton(getString(R.string.lbYes),null);				
			dlg.show();
		}
	}
	
	public void saveToFile() {
	}
	
	/**
	 * Shares the memo text together with the stamped image when one is loaded; without an image
	 * the stream extra carries a null URI.
	 */
	public void openActionTextImage(String action) {
		try {
			Intent intent = new Intent();
			intent.setAction(action);
			Uri workUri = null ;
			if(mImageView.getTag()!=null) {
				try {
					workUri = NoteUtils.saveBitmap(this, mDate, mImageView,((StampImageView)mImageView).getPoints(),NoteUtils.EXT_FILE);
				} catch(Exception e) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(this);
					dlg.setTitle("エラーにより画像を添付できませんでした。");
					dlg.setPositiveButton(getString(R.string.lbYes),null);				
					dlg.show();
				}
			}
			intent.setDataAndType(workUri, "image/png"); 
			intent.putExtra(Intent.EXTRA_STREAM, workUri);
			intent.putExtra(Intent.EXTRA_TEXT, ((EditText)findViewById(R.id.txtMemoContent)).getText().toString());
			intent.setType("text/plain");
			Intent chooser = Intent.createChooser(intent, "アプリを選択");
			startActivity(chooser);
		} catch(Exception e) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("この機能にはデータ共有可能な外部アプリが必要です。");
			dlg.setPositiveButton(getString(R.string.lbYes),null);				
			dlg.show();
		}
	}
	
	/**
	 * Both buttons close with LISTMAIN; Yes saves first, No leaves without saving.
	 */
	private void returnListMain() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(getString(R.string.txtReturnListMain));
		dlg.setPositiveButton(getString(R.string.lbYes),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				save() ;
				mActionResultCode = ACTION_RESULT_LISTMAIN ;
				closeActivity();
			}
		});
		dlg.setNegativeButton(getString(R.string.lbNo),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mActionResultCode = ACTION_RESULT_LISTMAIN ;
				closeActivity();
			}
		});
		dlg.show();
	}

	/**
	 * Closing from here never saves; the result code is whatever mActionResultCode holds,
	 * RESULT_OK unless returnListMain changed it.
	 */
	private void cancelActivity() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(getString(R.string.txtCancelTitle));
		dlg.setPositiveButton(getString(R.string.lbYes),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				closeActivity();
			}
		});
		dlg.setNegativeButton(getString(R.string.lbNo),null);
		dlg.show();
	}

	/**
	 * Every exit returns an empty intent; the caller gets only the result code.
	 */
	private void closeActivity() {
		Intent intent = new Intent();
		setResult(mActionResultCode, intent);
		finish();
	}

	/**
	 * Stamps only when an image is loaded and at least one mode is on, placing a stamp where the
	 * finger lifts. Returning true from the first event of the gesture makes the view keep
	 * receiving it, so the final up event arrives here. Example: color index 2, background index 0
	 * and size index 1 stamp in red on a transparent background at size 60.
	 */
	private OnTouchListener mTouchListener = new OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			boolean res = false;
			// 画像が設定されている場合のみ処理する
			if(mImageView.getTag() != null) {				
				// 矢印・テキスト・番号のいずれかを選択時である
				if( (SelectedPointArrow) || (SelectedPointText) || (SelectedPointEnum) ) {				
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// 座標を取得し、StampImageViewのその座標にスタンプを追加する
						int x = (int)event.getX();
						int y = (int)event.getY();
						((StampImageView)mImageView).addPoint(new Point(x, y) , rbStampColor[mTextColorNo],
								rbStampBackColor[mBackColorNo],rbStampSize[mStampSizeNo],
								SelectedPointArrow, selectedArrowId, SelectedPointText, imageText, SelectedPointEnum);
						// Redraws the view so the new stamp appears at once.
						mImageView.invalidate();
					}
					res = true;
				}
			}
			return res;
		}
	};
}
