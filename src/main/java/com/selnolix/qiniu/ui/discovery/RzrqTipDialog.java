/*
 * Shows a tip dialog in the transparent frame style, with text chosen by the type given to the
 * constructor. A tap on its button is forwarded to an optional OnKnowClickListener.
 */
package com.selnolix.qiniu.ui.discovery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;

public class RzrqTipDialog extends Dialog{
	private int type;
	private OnKnowClickListener listener;

	public RzrqTipDialog(Context context,int type) {
		super(context, R.style.transparentFrameWindowStyle);
		this.type = type;
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_rz_puchase);
	      TextView mState = (TextView) findViewById(R.id.rzrq_state_content);
	      // Types 0, 1 and 2 each pick one of three texts. Any other type leaves whatever text the
	      // layout holds.
	      switch (type) {
		     case 0:
		    	  mState.setText(R.string.rzrq_rzjmr_rcje_content);
		    	 break;
		     case 1:
		    	 mState.setText(R.string.rzrq_rzye_ltsz_content);
		    	 break;
		     case 2:
		    	 mState.setText(R.string.rzrq_drrzjmre_content);
		    	 break;
		   
		
	}
	      View knowButton = findViewById(R.id.btn_know);
	      knowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so setListener may be called before or after
				// the dialog is shown. The dialog does not dismiss itself here.
				if(listener !=null){
					listener.onKnowClick(v);
				}
			}
		});
	}
	
	public void setListener(OnKnowClickListener listener){
		this.listener = listener;
	}
	
	public interface OnKnowClickListener{
		public void onKnowClick(View view);
	}
}
