/*
 * Settings screen with rows for changing the password, about, binding, do-not-disturb, feedback
 * and user info, each opening its own activity, plus a logout button. Which rows are visible
 * depends on the login type stored in UserPrefs and on whether a user id exists. Logout asks the
 * server to log out, sets the stored login state to 0 and restarts MainActivity in a fresh task.
 * onResume and onPause report the page start and end to the analytics agent.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.net.ApiClient;
import com.selnolix.qiniu.ui.MainActivity;
import com.selnolix.qiniu.ui.login.LoginActivity;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserPrefs;
import com.selnolix.qiniu.util.UserUtil;
import com.stats.agent.Analytics;

public class SettingActivity extends Activity {

  private View aboutRow;

  private View changePasswordRow;

  private TextView logoutButton;

  private UserPrefs settings;

  private Context context;

  private Boolean canChangePassword = false;

  private TextView titleView;

  private View bindRow;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_setting);
    settings = new UserPrefs(this);
    context = this;

    // Only login type "1" allows changing the password; any other value hides that row in
    // initViews.
    if (settings.getLoginType().equals("1")) {
      canChangePassword = true;
    } else {
      canChangePassword = false;
    }
    initViews();
  }

  private View disturbRow;

  private void initViews() {
    titleView = (TextView) findViewById(R.id.title);
    titleView.setText(R.string.pe_title_setting);
    logoutButton = (TextView) findViewById(R.id.btn_logout);
    logoutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The toast tells the user that logging out keeps their history and that the account still
        // works at the next login.
        ToastUtil.show(context, "退出后不会删除任何历史数据，下次登录依然可以使用本帐号", Toast.LENGTH_LONG);
        // No callback is passed to the server logout, and the local login state is set to 0 right
        // after it.
        ApiClient.getInstance(context).logout();
        new UserPrefs(context).setLoginState(0);
        logout();
      }
    });
    changePasswordRow = findViewById(R.id.ly_setting_change_password);
    // Each row reuses one item layout, so its title is set on the ly_setting_item_title view
    // inside that row.
    TextView rowTitle =
        (TextView) changePasswordRow.findViewById(R.id.ly_setting_item_title);
    rowTitle.setText(R.string.lr_title_change);
    if (canChangePassword) {
      changePasswordRow.setVisibility(View.VISIBLE);
      changePasswordRow.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent =
              new Intent(context, LoginActivity.class);
          intent.putExtra("change", true);
          // Request code 1 is sent with the "change" extra; no onActivityResult in this class
          // handles the result.
          startActivityForResult(intent, 1);
        }
      });
    } else {
      changePasswordRow.setVisibility(View.GONE);
    }

    aboutRow = findViewById(R.id.ly_about);
    aboutRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent =
            new Intent(context, AboutActivity.class);
        startActivity(intent);
      }
    });
    bindRow = findViewById(R.id.ly_bind);
    TextView bindTitleRow =
        (TextView) bindRow.findViewById(R.id.ly_setting_item_title);
    bindTitleRow.setText(R.string.pe_binding);
    bindRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent =
            new Intent(context, BindingActivity.class);
        startActivity(intent);
      }
    });

    disturbRow = findViewById(R.id.ly_disturb);
    TextView disturbTitle =
        (TextView) disturbRow.findViewById(R.id.ly_setting_item_title);
    disturbTitle.setText(R.string.pe_no_disturb);
    disturbRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent =
            new Intent(context, AvoidDisturbActivity.class);
        startActivity(intent);
      }
    });
    // The do-not-disturb row and its spacer are always hidden here, even though its click handler
    // is set up just above.
    disturbRow.setVisibility(View.GONE);
    findViewById(R.id.disturb_space).setVisibility(View.GONE);

    feedbackRow = findViewById(R.id.ly_feedback);
    TextView feedbackTitle =
        (TextView) feedbackRow.findViewById(R.id.ly_setting_item_title);
    feedbackTitle.setText(R.string.pe_feedback);
    feedbackRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent =
            new Intent(context, FeedbackActivity.class);
        startActivity(intent);
      }
    });

    userInfoRow = findViewById(R.id.ly_setting_user_info);
    TextView userInfoTextView =
        (TextView) userInfoRow.findViewById(R.id.ly_setting_item_title);
    userInfoTextView.setText(R.string.pe_info);
    userInfoRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent =
            new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
      }
    });

    // Not logged in: hide everything that needs an account
    if (TextUtils.isEmpty(UserUtil.getUin(context))) {
      // An empty uin from UserUtil means no user is logged in. This check runs last, so it
      // overrides the visibility set earlier and leaves the about row as the only visible row.
      changePasswordRow.setVisibility(View.GONE);
      logoutButton.setVisibility(View.GONE);
      bindRow.setVisibility(View.GONE);
      userInfoRow.setVisibility(View.GONE);
      feedbackRow.setVisibility(View.GONE);
      disturbRow.setVisibility(View.GONE);
    }
  }

  private View userInfoRow;

  private View feedbackRow;

  private void logout() {
    Analytics.onEvent(context, "onClick_logout");
    Intent intent = new Intent(context, MainActivity.class);
    // NEW_TASK together with CLEAR_TASK removes every activity in the task and starts MainActivity
    // as the new root, so Back cannot return to screens of the logged-out account.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    finish();
  }


  /**
   * Public and taking a View, so it can be bound as an onClick handler from a layout.
   */
  public void onBack(View v) {
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Analytics.onPageStart("SettingActivity");
    Analytics.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    Analytics.onPageEnd("SettingActivity");
    Analytics.onPause(this);
  }
}
