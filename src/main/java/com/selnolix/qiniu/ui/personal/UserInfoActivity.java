/*
 * Edits the current user's nickname and signature, plus the resume for anchors, and gives anchors
 * an auth row that opens a separate screen. The profile is loaded from the local FriendDao by the
 * current uin. Tapping a field swaps its TextView for an EditText, and endEdit copies the edit
 * back, so the TextViews hold the working values. Leaving through the back button or the Back key
 * calls saveProfile, which compares those values with the loaded user and uploads changes through
 * ApiClient. It writes to the local database only after the server accepts them.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.dao.FriendDao;
import com.selnolix.qiniu.model.UserInfo;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.ApiClient;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserUtil;
import com.stats.agent.Analytics;

public class UserInfoActivity extends Activity {

  private static final String tag = UserInfoActivity.class.getSimpleName();

  private View authContent;

  private View authRow;

  private TextView authText;

  private Context context;

  private View introduceContent;

  private EditText introduceEdit;

  private View introduceRow;

  private TextView introduceText;

  private View loadingView;

  private View nickContent;

  private EditText nickEdit;

  private View nickRow;

  private TextView nickText;

  private View signContent;

  private EditText signEdit;

  private View signRow;

  private TextView signText;

  private TextView titleView;

  private FriendDao userDao;

  private UserInfo user;

  private boolean isAnchor;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_userinfo_detail_setting);
    context = this;
    // isAnchor is read before initViews because it decides which rows are hidden and, later, which
    // listeners are bound.
    isAnchor = UserUtil.isAnchor(context);
    initViews();
    fillViews();
  }

  private void initViews() {
    setupOutsideTapHandler();
    context = this;
    userDao = new FriendDao(this);
    // The user record is loaded once and kept for the whole screen; fillViews, bindClickListeners
    // and saveProfile all read and change this same object.
    user = userDao.queryUser(UserUtil.getUin(context));
    nickRow = findViewById(R.id.ly_nick_title);
    TextView nickItemTitle =
        (TextView) nickRow.findViewById(R.id.item_title);
    nickItemTitle.setText(R.string.pe_info_name);
    nickContent = findViewById(R.id.ly_nick_content);
    nickText = (TextView) findViewById(R.id.nick_content);
    nickEdit = (EditText) findViewById(R.id.et_nick_content);
    nickEdit.addTextChangedListener(new TextWatcher() {
      String trimmed;

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        // Spaces are removed as soon as they are typed. The cursor is the number of non-space
        // characters up to the end of the inserted text. Example: typing a space after "abc" gives
        // start 3 and count 1, so trimmed is "abc" and cursor is 3. The setText call runs this
        // method again, but the new text has no space, so the branch is skipped.
        if (s.toString().contains(" ")) {
          trimmed = s.toString().replace(" ", "");
          int cursor = s.subSequence(0, start + count).toString().replace(" ", "").length();
          nickEdit.setText(trimmed);
          nickEdit.setSelection(cursor);
          ToastUtil.show(context, "名字中不可包含空格");
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {}

      @Override
      public void afterTextChanged(Editable s) {}
    });
    signRow = findViewById(R.id.ly_sign_title);
    TextView signItemTitle =
        (TextView) signRow.findViewById(R.id.item_title);
    signItemTitle.setText(R.string.personal_sign);

    signContent = findViewById(R.id.ly_sign_content);
    signText = (TextView) findViewById(R.id.sign_content);
    signEdit = (EditText) findViewById(R.id.et_sign_content);

    introduceRow = findViewById(R.id.ly_introduce_title);
    TextView introduceItemTitle =
        (TextView) introduceRow.findViewById(R.id.item_title);
    introduceItemTitle.setText(R.string.resume);

    introduceContent = findViewById(R.id.ly_introduce_content);
    introduceText = (TextView) findViewById(R.id.text_introduce);
    introduceEdit = (EditText) findViewById(R.id.et_introduce);

    authRow = findViewById(R.id.ly_auth_title);
    TextView authItemTitle =
        (TextView) authRow.findViewById(R.id.item_title);
    authItemTitle.setText(R.string.personal_auth);
    authContent = findViewById(R.id.ly_auth_content);
    authText = (TextView) findViewById(R.id.text_auth);
    loadingView = findViewById(R.id.pb_loading);
    loadingView.setVisibility(View.GONE);
    titleView = (TextView) findViewById(R.id.title);
    titleView.setText(R.string.pe_title);

    // For non-anchors both the title and content of the resume and auth rows are hidden.
    if (!isAnchor) {
      introduceRow.setVisibility(View.GONE);
      authRow.setVisibility(View.GONE);
      introduceContent.setVisibility(View.GONE);
      authContent.setVisibility(View.GONE);
    }
  }

  private void fillViews() {
    if (!TextUtils.isEmpty(user.getSignature())) {
      signText.setText(user.getSignature());
    }
    if (!TextUtils.isEmpty(user.getNickName())) {
      nickText.setText(user.getNickName());
    }
    if (isAnchor && !TextUtils.isEmpty(user.getResume())) {
      introduceText.setText(user.getResume());
    }
    bindClickListeners();
  }

  private void bindClickListeners() {
    nickContent.setOnClickListener(new InfoRowClickListener());
    signContent.setOnClickListener(new InfoRowClickListener());
    if (isAnchor) {
      introduceContent.setOnClickListener(new InfoRowClickListener());
      authContent.setOnClickListener(new InfoRowClickListener());
    }
    // The text views are set again from user here without the empty checks used in fillViews, so a
    // null or empty value clears them.
    signText.setText(user.getSignature());
    nickText.setText(user.getNickName());
    if (isAnchor) {
      introduceText.setText(user.getResume());
      authText.setText(user.getAuthInfo());
    }
    // Writes the loaded user back to the local database before any edit has been made.
    userDao.updateUser(user);
  }

  private void beginEdit(EditText editText, TextView textView) {
    // A repeat tap on the same row keeps the typed text: the row handler first calls endEdit,
    // which copies the text into the TextView, and this copies it back.
    if (editText.getVisibility() != View.VISIBLE) {
      textView.setVisibility(View.GONE);
      editText.setText(textView.getText());
      editText.setVisibility(View.VISIBLE);
      editText.requestFocus();
      InputMethodManager manager =
          (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      manager.showSoftInput(editText, 0);
    }
  }

  private void endEdit() {
    // Nickname and signature are in an else-if, so at most one of them is closed per call; the
    // resume is checked on its own. The row handler always calls endEdit before opening a field.
    if (nickEdit.getVisibility() == View.VISIBLE) {
      nickEdit.setVisibility(View.GONE);
      nickText.setText(nickEdit.getText().toString());
      nickText.setVisibility(View.VISIBLE);
    } else if (signEdit.getVisibility() == View.VISIBLE) {
      signEdit.setVisibility(View.GONE);
      signText.setText(signEdit.getText().toString());
      signText.setVisibility(View.VISIBLE);
    }
    if (isAnchor && introduceEdit.getVisibility() == View.VISIBLE) {
      introduceEdit.setVisibility(View.GONE);
      introduceText.setText(introduceEdit.getText().toString());
      introduceText.setVisibility(View.VISIBLE);
    }
  }

  class InfoRowClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // Any open editor is closed and its text copied into its TextView before another field
      // opens.
      endEdit();
      switch (v.getId()) {
        case R.id.ly_nick_content:
          beginEdit(nickEdit, nickText);
          break;
        case R.id.ly_sign_content:
          beginEdit(signEdit, signText);
          break;
        case R.id.ly_introduce_content:
          beginEdit(introduceEdit, introduceText);
          break;
        // The auth row opens a separate screen instead of editing inline.
        case R.id.ly_auth_content:
          Intent intent =
              new Intent(context, AnchorJobInfoActivity.class);
          startActivity(intent);
          break;
        default:
          break;
      }
    }
  }

  private void setupOutsideTapHandler() {
    View contentView = findViewById(R.id.layout_all);
    // Tapping the background hides the keyboard and copies any open editor's text into its
    // TextView.
    contentView.setClickable(true);
    contentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        InputMethodManager manager =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
        endEdit();
      }
    });
  }

  public void onBack(View v) {
    saveProfile();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back goes through saveProfile, which decides when and how the screen finishes.
      saveProfile();
    }
    return false;
  }

  /**
   * An empty nickname shows a toast and closes without saving. Unchanged values close without
   * uploading. For anchors, "unchanged" also needs a non-null resume equal to the edited one, so a
   * null resume always uploads. Otherwise the values are uploaded, saved locally once the server
   * accepts them, and the screen closes on either callback.
   */
  private void saveProfile() {
    // Closing the editor first makes sure text still in an open EditText is included in the values
    // compared and saved.
    endEdit();
    String nickContentValue = nickText.getText().toString();
    String signContentValue = signText.getText().toString();
    String introduceValue = null;
    if (isAnchor) {
      introduceValue = introduceText.getText().toString();
    }
    if (TextUtils.isEmpty(nickContentValue)) {
      ToastUtil.show(context, "昵称不能为空", Toast.LENGTH_SHORT);
      finish();
    } else {
      // Nothing changed: close without uploading
      if (nickContentValue.equals(user.getNickName())
          && signContentValue.equals(user.getSignature() == null ? "" : user.getSignature())) {
        // A null stored signature counts as an empty string, so an untouched empty signature is
        // treated as unchanged.
        if (!isAnchor) {
          finish();
          return;
        }
        if ((user.getResume() != null)
            && (introduceValue != null)
            && user.getResume().equals(introduceValue)) {
          finish();
          return;
        }
      }
      // The user object is updated before the request, so the database write in onSuccess stores
      // the new values.
      user.setNickName(nickContentValue);
      user.setSignature(signContentValue);
      if (isAnchor) {
        user.setResume(introduceValue);
      }
      // introduceValue is null for non-anchors, so null is passed for the resume.
      ApiClient.getInstance(context).updateUserInfo(nickContentValue,
          signContentValue, introduceValue, new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, String desc) {
              // Two status codes each show their own nickname message; any other failure closes
              // the screen without a message.
              if (statusCode == -105) {
                ToastUtil.show(context,
                    R.string.lr_fail_register_nick_name_spam);
              } else if (statusCode == -104) {
                ToastUtil.show(context,
                    R.string.lr_fail_register_nick_name);
              }
              finish();
            }

            @Override
            public void onSuccess(Object result) {
              userDao.updateUser(user);
              finish();
            }
          });

    }
  }



  @Override
  protected void onResume() {
    super.onResume();
    // The page name reported to the analytics agent is the class's simple name.
    Analytics.onPageStart(tag);
    Analytics.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    Analytics.onPageEnd(tag);
    Analytics.onPause(this);
  }
}
