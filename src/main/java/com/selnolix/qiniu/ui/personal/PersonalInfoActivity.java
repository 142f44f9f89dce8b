/*
 * Shows and edits the profile of the user whose uin UserUtil returns: nickname, signature, gender,
 * age and head image. initViews reads the stored user through FriendDao and sets up the views and
 * spinners. showUserInfo displays that local copy and then asks ProfileManager for fresh data.
 * bindUserInfo turns the returned JSON into a UserInfo, redraws the fields and writes it back
 * through updateUser. Each field is edited in place: startEditing swaps a text view for its
 * editor, and finishEditing copies the value back while keeping genderIndex and ageIndex current.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.bean.Gender;
import com.selnolix.qiniu.model.UserInfo;
import com.selnolix.qiniu.db.dao.FriendDao;
import com.selnolix.qiniu.manager.ProfileManager;
import com.selnolix.qiniu.util.HeadImageUploader;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This is the profile activity
 * 
 */
public class PersonalInfoActivity extends Activity {

	// UI elements
	EditText signatureEdit;
	TextView signatureText;
	EditText nameEdit;
	TextView nameText;
	TextView genderText;
	TextView ageText;
	private TextView titleView;
	private TextView saveButton;
	Spinner genderSpinner;
	Spinner ageSpinner;
	private ArrayList genderItems;
	/**
	 * Position equals the stored age value. 0 is "0", 1 to 9 are "1年" to "9年", and 10 is "10年以上",
	 * making 11 entries.
	 */
	private ArrayList ageItems;
	private HeadImageView headImage;
	View progressView;
	
	// Model data
	UserInfo userInfo;
	
	// Avatar picker
	HeadImageUploader avatarPicker;
	
	// Intent objects for activity results
	Intent pendingData;
	/**
	 * These three fields copy the arguments of onActivityResult so that ActivityResultRunnable can
	 * read them.
	 */
	int pendingRequest;
	int pendingResult;
	
	// Upload task
	AvatarUploadTask uploadTask;
	
	// Database Access Objects
	FriendDao userDao;
	
	// Inner object
	Context context;
	int genderIndex = 1; // 1 for male, 2 for female
	int ageIndex = 0; // 0 by default

	/**
	 * The synchronous logic of initiating views and objects.
	 */
	private void initViews() {
		
		// Setup header
		this.setupHeader();
		
		// Must be set before queryUser below, which reads the uin through this context.
		this.context = this;
		this.userDao = new FriendDao(this);
		// initViews and showUserInfo use userInfo without a null check, so a local record for this
		// uin must already exist.
		this.userInfo = this.userDao.queryUser(UserUtil.getUin(this.context));
		
		// Personal information
		this.signatureText = (TextView) this.findViewById(R.id.signature_text);
		this.nameText = (TextView) this.findViewById(R.id.name_text);
		this.genderText = (TextView) this.findViewById(R.id.gender_text);
		this.ageText = (TextView) this.findViewById(R.id.age_text);
		this.headImage = (HeadImageView) this.findViewById(R.id.head_image);
		
		this.signatureEdit = (EditText) this.findViewById(R.id.signature_edit);
		this.nameEdit = (EditText) this.findViewById(R.id.name_edit);
		this.genderSpinner = (Spinner) this.findViewById(R.id.gender_spinner);
		this.ageSpinner = (Spinner) this.findViewById(R.id.age_spinner);
		this.progressView = this.findViewById(R.id.progress_bar_2);
		
		// Both this button and the header's right button get save listeners.
		this.findViewById(R.id.verify_button).setOnClickListener(new SaveClickListener(this));
		
		// Avatar picker
		if(this.avatarPicker == null) {
			this.avatarPicker = new HeadImageUploader(this);
			this.avatarPicker.setOnFinishListener(new AvatarCallback(this));
		}
		
		this.signatureEdit.addTextChangedListener(new NameTextWatcher(this));

		// Initialize gender selection list
		this.genderItems = new ArrayList();
		this.genderItems.add("男");
		this.genderItems.add("女");
		ArrayAdapter adapter = new ArrayAdapter(
				this.context,
				android.R.layout.simple_spinner_item,
				this.genderItems);
		this.genderSpinner.setAdapter(adapter);
		// Spinner positions follow the order of genderItems: 0 for MALE and 1 for any other
		// gender.
		if(this.userInfo.getGender() == Gender.MALE) {
			this.genderSpinner.setSelection(0);
		} else {
			this.genderSpinner.setSelection(1);
		}
		
		// Initialize age selection list
		this.ageItems = new ArrayList();
		this.ageItems.add("0");
        for(int i=1; i<10; i++) {
        	this.ageItems.add("" + i + "年");
        }
        this.ageItems.add("10年以上");
        adapter = new ArrayAdapter(
				this.context,
				android.R.layout.simple_spinner_item,
				this.ageItems);
        this.ageSpinner.setAdapter(adapter);

        // Initialize header
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.titleView.setText(R.string.my_profile);
        this.saveButton = (TextView) this.findViewById(R.id.right);
        this.saveButton.setText(R.string.save);
        this.saveButton.setVisibility(View.VISIBLE);
        this.saveButton.setOnClickListener(new SaveButtonClickListener(this));
        
       
        // Show progress bar
        this.progressView.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the text view by its edit box and shows the keyboard
	 */
	final void startEditing(EditText edit, TextView text) {
		// Does nothing if the editor is already showing, so a second click does not overwrite text
		// being typed.
		if(edit.getVisibility() != View.VISIBLE) {
			text.setVisibility(View.GONE);
			edit.setText(text.getText());
			edit.setVisibility(View.VISIBLE);
			edit.requestFocus();
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, 0);
		}
	}
	
	final void uploadPickedAvatar() {
		// With no picked image, the progress bar shown by onActivityResult is hidden here and the
		// user is asked to pick again.
		if(this.avatarPicker.getSelectedImage() == null) {
			this.progressView.setVisibility(View.GONE);
			ToastUtil.show(this.context, "没有获取到头像，请重新选取");
		} else {
			this.avatarPicker.upload(new AvatarPickCallback(this));
		}
	}
	
	
	/**
	 * This method binds the user information to the controls
	 */
	final void bindUserInfo(Object obj) {
		// Convert json to UserInfo object
		JSONObject json = (JSONObject)obj;
		// The age string must parse to a value from 0 to 10 to index ageItems. For example, "4"
		// gives ageIndex 4 and the label "4年".
		this.userInfo = UserInfo.fromJson(json);
		
		// Convert age to index
		this.ageIndex = Integer.parseInt(this.userInfo.getAge());
		
		// The rows become clickable for editing only once fresh data has been bound here.
		findViewById(R.id.header_name_rl).setOnClickListener(new FieldClickListener(this));
		findViewById(R.id.header_gender_rl).setOnClickListener(new FieldClickListener(this));
		findViewById(R.id.header_sig_rl).setOnClickListener(new FieldClickListener(this));
		findViewById(R.id.header_image_rl).setOnClickListener(new FieldClickListener(this));
		
		// Update UI
		this.nameText.setText(this.userInfo.getNickName());
		this.signatureText.setText(this.userInfo.getSignature());
		if(this.userInfo.getGender() == Gender.MALE) {
			this.genderText.setText("男");
			this.genderIndex = 1;
		} else {
			this.genderText.setText("女");
			this.genderIndex = 2;
		}
		this.ageText.setText((CharSequence)this.ageItems.get(this.ageIndex));
		this.headImage.setImageByKey(this.userInfo.getHeadUrl());
		// Stores the server copy so that the next initViews shows it from the database.
		this.userDao.updateUser(this.userInfo);
	}

	/**
	 * The else-if chain commits only the first visible editor, so each call takes at most one
	 * field out of edit mode.
	 */
	final void finishEditing() {
		if(this.signatureEdit.getVisibility() == View.VISIBLE) {
			this.signatureEdit.setVisibility(View.GONE);
			this.signatureText.setText(this.signatureEdit.getText().toString());
			this.signatureText.setVisibility(View.VISIBLE);
		} else if(this.nameEdit.getVisibility() == View.VISIBLE) {
			this.nameEdit.setVisibility(View.GONE);
			this.nameText.setText(this.nameEdit.getText().toString());
			this.nameText.setVisibility(View.VISIBLE);
		} else if(this.genderSpinner.getVisibility() == View.VISIBLE) {
			this.genderSpinner.setVisibility(View.GONE);
			// For an ArrayAdapter the item id equals the position, so it indexes genderItems
			// directly.
			int position = (int)this.genderSpinner.getSelectedItemId();
			String item = (String)this.genderItems.get(position);
			this.genderText.setText(item);
			this.genderText.setVisibility(View.VISIBLE);
			// genderIndex is set from the label text, not from the position.
			if(item.equals("男")) {
				this.genderIndex = 1;
			} else {
				this.genderIndex = 2;
			}
		} else if(this.ageSpinner.getVisibility() == View.VISIBLE) {
			this.ageText.setVisibility(View.VISIBLE);
			this.ageSpinner.setVisibility(View.GONE);
			// Uses the same id-equals-position rule: position 10 gives "10年以上" and ageIndex 10.
			this.ageIndex = (int)this.ageSpinner.getSelectedItemId();
			String item = (String)this.ageItems.get(this.ageIndex);
			this.ageText.setText(item);
		}
	}
	
	/**
	 * This method initializes header
	 */
	private void setupHeader() {
		View header = this.findViewById(R.id.header);
		header.setClickable(true);
		header.setOnClickListener(new HeaderClickListener(this));
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Cancel the upload task
		if(this.uploadTask != null) {
			this.uploadTask.cancel();
		}

		// Show progress bar
		this.progressView.setVisibility(View.VISIBLE);

		// Save variables for later
		this.pendingRequest = requestCode;
		this.pendingResult = resultCode;
		this.pendingData = data;

		// Run worker class
		new Thread(new ActivityResultRunnable(this)).run();
	}

	/**
	 * Callback for clicking the back button
	 * 
	 * @param view
	 */
	public void onBack(View view) {
		// Closes directly, and no save step runs here.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before showUserInfo, because it loads userInfo and builds the
		// ageItems list that showUserInfo indexes.
		setContentView(R.layout.activity_personal_info);
		
		// Initialize views
		this.initViews();
		
		// Display user information
		this.showUserInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd("PersonalInfoActivity");
		com.stats.agent.Analytics.onPause(this);
	}

	/**
	 * OnResume activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		com.stats.agent.Analytics.onPageStart("PersonalInfoActivity");
		com.stats.agent.Analytics.onResume(this);
	}

	/**
	 * This method shows basic user information on the screen
	 */
	private void showUserInfo() {
		
		// Update user information
		if(!TextUtils.isEmpty(this.userInfo.getNickName())) {
			// An empty nickname or signature leaves the text the view already had.
			this.nameText.setText(this.userInfo.getNickName());
		}
		if(!TextUtils.isEmpty(this.userInfo.getSignature())) {
			this.signatureText.setText(this.userInfo.getSignature());
		}
		if(this.userInfo.getGender() == Gender.MALE) {
			this.genderText.setText("男");
			this.genderIndex = 1;
		} else {
			this.genderText.setText("女");
			this.genderIndex = 2;
		}
		if(!TextUtils.isEmpty(this.userInfo.getAge())) {
			// Age is applied only when it is non-empty, and the spinner and the label are set from
			// the same index.
			this.ageIndex = Integer.parseInt(this.userInfo.getAge());
			this.ageSpinner.setSelection(this.ageIndex);
			this.ageText.setText((CharSequence)this.ageItems.get(this.ageIndex));
		}
		this.headImage.setImageByKey(this.userInfo.getHeadUrl());
		
		// Get up-to-date user information
		ProfileManager.getInstance(this.context).requestUserInfo(new UserInfoCallback(this));
	}
}
