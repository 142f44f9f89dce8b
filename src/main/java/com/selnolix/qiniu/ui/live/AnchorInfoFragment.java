/*
 * Shows an anchor's job name, job id, company name and resume in four text views. The views are
 * held in static fields so that the static bindAnchorInfo can fill them without a fragment
 * reference. It does nothing until some instance has created its view, and onDestroy releases the
 * fields only while they still point into that instance's layout.
 */
package com.selnolix.qiniu.ui.live;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.anchor.AnchorInfo;
import com.selnolix.qiniu.ui.BaseFragment;
import com.stats.agent.Analytics;

public class AnchorInfoFragment extends BaseFragment {

    private static final String TAG = AnchorInfoFragment.class.getSimpleName();

    /**
     * Static, so every instance shares these fields and each new instance's findViews overwrites
     * them.
     */
    private static TextView jobNameView;
    private static TextView jobIdView;

    private static TextView companyNameView;
    private static TextView resumeView;

    private Context context;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated only once and then kept; on later calls it is detached from
        // its old parent, because a view that still has a parent can't be added to a new
        // container.
        if (rootView != null) {
            ViewGroup rootViewParent = (ViewGroup) rootView.getParent();
            if (rootViewParent != null) {
                rootViewParent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_live_anchor_info, container, false);
            findViews();
        }
        return rootView;
    }

    private void findViews() {
        jobNameView = (TextView) rootView.findViewById(R.id.job_name_content);
        jobIdView = (TextView) rootView.findViewById(R.id.job_id_content);
        companyNameView = (TextView) rootView.findViewById(R.id.company_name_content);
        resumeView = (TextView) rootView.findViewById(R.id.resume_content);
    }

    public static void bindAnchorInfo(AnchorInfo anchorInfo) {
        // jobNameView stands for all four fields, since findViews sets them together and onDestroy
        // clears them together.
        if (jobNameView == null) {
            return;
        }
        jobNameView.setText(anchorInfo.getJobName());
        jobIdView.setText(anchorInfo.getJobId());
        companyNameView.setText(anchorInfo.getCompanyName());
        resumeView.setText(anchorInfo.getResume());
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Comparing against this instance's own view stops a destroyed older instance from
		// clearing fields that a newer instance has since filled.
		if (rootView != null && jobNameView == rootView.findViewById(R.id.job_name_content)) {
			jobNameView = null;
			jobIdView = null;
			companyNameView = null;
			resumeView = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPageEnd(TAG);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart(TAG);
	}

}
