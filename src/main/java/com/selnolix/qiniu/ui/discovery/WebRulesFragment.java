/*
 * Hosts a WebView that loads the page returned by getUrl, which subclasses override. The inflated
 * view is kept and reused on later onCreateView calls.
 */
package com.selnolix.qiniu.ui.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selnolix.qiniu.R;

public class WebRulesFragment extends Fragment {
    private View rootView;
    private WebView web;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view;
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) 
                parent.removeView(rootView);
            
            view = rootView;
        }else {
            rootView = inflater.inflate(R.layout.activity_rules_web, container, false);

            initWebView(rootView);
            
            view = rootView;
        }
        
        return view;
	}
	
	/**
	 * Read once, when the view is first built. Subclasses return their page address here.
	 */
	public String getUrl(){
		return "";
	}
	
	private void initWebView(View rootView){
		web = (WebView) rootView.findViewById(R.id.content_detail_view);
		WebSettings webSettings = web.getSettings();
		// Honors the page's viewport settings and zooms out so the content fits the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		web.loadUrl(getUrl());
		
	}

}
