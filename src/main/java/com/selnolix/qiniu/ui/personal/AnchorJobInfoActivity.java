/*
 * Read-only screen that shows the current user's job name, job id and company name from the local
 * FriendDao record looked up by UserUtil.getUin. onCreate runs initViews before loadJobInfo
 * because loadJobInfo writes into the TextViews that initViews finds.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.dao.FriendDao;
import com.selnolix.qiniu.model.UserInfo;
import com.selnolix.qiniu.util.UserUtil;

public class AnchorJobInfoActivity extends Activity {

    private TextView jobNameView;
    private TextView jobIdView;
    private TextView companyNameView;
    private Context context;
    private FriendDao jobInfoDao;
    private UserInfo jobInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_job_info);
        initViews();
        loadJobInfo();
    }

    private void loadJobInfo() {
        // context is assigned here, just before getUin needs it, since nothing earlier sets it.
        context = this;
        jobInfoDao = new FriendDao(this);
        jobInfo = jobInfoDao.queryUser(UserUtil.getUin(context));
        jobNameView.setText(jobInfo.getJobName());
        jobIdView.setText(jobInfo.getJobId());
        companyNameView.setText(jobInfo.getCompanyName());
    }

    private void initViews() {
        // Hides the user_resume view so only the job fields are visible.
        findViewById(R.id.user_resume).setVisibility(View.GONE);
        ((TextView)this.findViewById(R.id.title)).setText(R.string.personal_auth);
        jobNameView = (TextView)this.findViewById(R.id.job_name_content);
        jobIdView = (TextView)this.findViewById(R.id.job_id_content);
        companyNameView = (TextView)this.findViewById(R.id.company_name_content);
    }

    public void onBack(View view) {
        finish();
    }
}
