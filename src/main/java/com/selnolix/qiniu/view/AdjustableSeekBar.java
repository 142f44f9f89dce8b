/*
 * Percentage slider made of three parts: a MySeekBar with range 0 to 10000 in hundredths of a
 * percent, a label that follows the thumb, and decrease and increase buttons that step by whole
 * percents. Seek bar events move the label first and are then forwarded to an optional outer
 * listener. Button steps are reported as onStopTrackingTouch, so callers see them the same way as
 * the end of a drag. In edit mode nothing is inflated and the child fields stay null.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnolix.qiniu.util.PercentUtil;
import com.ixlefen.res.AppResources;

public class AdjustableSeekBar extends RelativeLayout {

	private TextView percentText;
	private ImageButton decreaseButton;
	private ImageButton increaseButton;
	private MySeekBar seekBar;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    
    /**
     * Layout params of the label. updatePercentPosition moves the label by changing their left
     * margin.
     */
    private LayoutParams percentParams;
	
	public AdjustableSeekBar(Context context) {
		super(context);
		initView(context);
	}

	public AdjustableSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AdjustableSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {

		LayoutInflater mInflater = LayoutInflater.from(context);
		
		// Skipped in layout preview, so the methods below would find null children there.
		if(!isInEditMode()){
			//set view
			View view = mInflater.inflate(AppResources.Layout2.layout_adjust_seek_bar,this,true);
			percentText = (TextView) view.findViewById(AppResources.ViewIds.tv_percent);
			decreaseButton = (ImageButton) view.findViewById(AppResources.ViewIds.btn_decrease);
			increaseButton = (ImageButton) view.findViewById(AppResources.ViewIds.btn_increase);
			
			//set listener
			decreaseButton.setOnTouchListener(new AdjustButtonTouchListener(false));
			increaseButton.setOnTouchListener(new AdjustButtonTouchListener(true));
			
			seekBar = (MySeekBar) view.findViewById(AppResources.ViewIds.seek_bar);
			
			//set data
			seekBar.setMax(10000);	// 100.00%
			
			// Every callback is passed on to seekBarListener when one is set. onProgressChanged
			// also repositions the label.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					updatePercentPosition();
					
					if(seekBarListener!=null)
                        seekBarListener.onProgressChanged(seekBar, progress, fromUser);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					if(seekBarListener!=null)
                        seekBarListener.onStartTrackingTouch(seekBar);
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if(seekBarListener!=null)
                        seekBarListener.onStopTrackingTouch(seekBar);
				}
				
			});
			
			//final offset
			percentParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// The label gets fresh WRAP_CONTENT params with no alignment rules, so its position
			// comes only from the left margin set later.
			percentText.setLayoutParams(percentParams);
		}
	}
	
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener){
		this.seekBarListener = listener;
	}
	
	/**
	 * GONE removes both buttons from the layout, so they take no space.
	 */
	public void setAdjustBtnVisable(boolean isShow){
		if(isShow){
			decreaseButton.setVisibility(VISIBLE);
			increaseButton.setVisibility(VISIBLE);
		}else{
			decreaseButton.setVisibility(GONE);
			increaseButton.setVisibility(GONE);
		}
	}
	
	/**
	 * 根据收益率设置进度条
	 * @param value 收益率
	 */
	public void setProgress(float value) {
		int seekProgress = PercentUtil.toScaledInt(value, 10000);
		
		// SeekBar reports onProgressChanged only when the value changes, so the label is moved
		// explicitly here as well.
		seekBar.setProgress(seekProgress);
		updatePercentPosition();
	}
	
	/**
	 * 返回当前seekBar的值
	 * @return 格式化后的值
	 */
	public String getCurProgressString(){
		// For example, progress 1234 is shown as 12.34%. Before initialization the result is
		// 0.00%.
		return seekBar == null?"0.00%":String.format("%.2f%%",seekBar.getProgress()/100f);
	}
	
	/**
	 * 当设置进度或进度改变的时候，重新设置百分比的位置
	 */
	private void updatePercentPosition() {
		percentText.setText(this.getCurProgressString());
		// Half the label width, used to center the label over the thumb.
		int textWidth = percentText.getWidth() / 2;
		
		if(textWidth==0){	//等待width的测绘，才能正确获取width
			ViewTreeObserver vto = percentText.getViewTreeObserver();
			// One-shot pre-draw listener: it removes itself and retries once the label has been
			// measured.
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

				@Override
				public boolean onPreDraw() {
					percentText.getViewTreeObserver().removeOnPreDrawListener(this);  
					updatePercentPosition();
					return true;
				}
			});
		}else{
			//需要减去部分出格宽度
			int precent10 = 10;
			int left = seekBar.getLeft() - precent10 + seekBar.getPaddingLeft();
			// 滑块中心位置
			int progressPos = seekBar.getThumb().getBounds().centerX();
			// For example, seek bar left 20, padding 16, thumb center 100 and label width 60 give
			// 20-10+16+100-30 = 96.
			int distance = left + progressPos - textWidth ;
			percentParams.setMargins(distance, 0, 0, 0);
		}
	}
	
    /**
     * 设置进度条最大值
     * @param value 当前收益率的最大值
     */
    public void setMax(float value){
        // Changes only the seek bar's maximum. The buttons still clamp at 10000.
        int valueProgress = PercentUtil.toScaledInt(value, 10000);
        seekBar.setMax(valueProgress);
    }

	class AdjustButtonTouchListener implements OnTouchListener {

		boolean isIncrease;
		
		public AdjustButtonTouchListener(boolean isIncrease) {
			this.isIncrease = isIncrease;
		}
		
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {

			//实现逻辑：点击按钮以整1为基准
			//		 拖动滑块以整0.01为基准
			if (motionEvent.getAction() != MotionEvent.ACTION_UP) // 一次点击只在抬起时走一步
				return true;
			// Progress is first floored to a whole percent: 1234 becomes 1200, so increase gives
			// 1300 and decrease gives 1100.
			int absValue = seekBar.getProgress() / 100 * 100;
			
			if (isIncrease) {
				// At a limit the event is left unconsumed and nothing is reported.
				if (absValue >= 10000) {	
					return false;
				} else {
					int value = absValue + 100;
					if (value > 10000)
						value = 10000;

					seekBar.setProgress(value);
					
					if(seekBarListener!=null)
                        seekBarListener.onStopTrackingTouch(seekBar);
				}
			} else {
				if (absValue <= 0) {
					return false;
				} else {
					int value = absValue - 100;
					if (value < 0)
						value = 0;
					
					seekBar.setProgress(value);
					
					if(seekBarListener!=null  && motionEvent.getAction() == MotionEvent.ACTION_UP)
                        seekBarListener.onStopTrackingTouch(seekBar);
				}
			}

			return true;
		}

	}
	
}
