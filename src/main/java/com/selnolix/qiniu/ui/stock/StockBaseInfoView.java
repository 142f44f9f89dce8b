/*
 * Shows one stock's quote and fundamentals as a compound LinearLayout. The constructors inflate a
 * layout and cache its child views, then bindStockInfo copies the fields of a StockTradeInfo into
 * them. It also swaps the price figures for a suspended label, loads the stock's topic tags from
 * FavoriteStore and wires a button that opens StockDimensionDetailActivity. The expanded flag is
 * shared by bindStockInfo and the click listeners, and setStockInfoExpandView turns it into the
 * visibility of the extra section. bindStockInfo relies on the views that initView finds, and
 * initView only finds them outside edit mode.
 */
package com.selnolix.qiniu.ui.stock;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.ui.dimension.StockDimensionDetailActivity;
import com.selnolix.qiniu.view.StockTextView;
import com.selnolix.qiniu.view.TopicTag.StockDetailTopicTagLayout;

public class StockBaseInfoView extends LinearLayout {
	private StockTextView priceText;
	private StockTextView percentText;
	private TextView todayStartPriceText;
	private TextView yesterdayStartPriceText;
	private StockTextView pointText;
	private TextView suspendedText;
	private TextView volumeText;
	private TextView maxPriceText;
	private TextView minPriceText;
	private TextView allPriceText;
	private TextView preRatioText;
	private TextView bookValueText;
	private TextView maxPrice52WeeksText;
	private TextView minPrice52WeeksText;
	private TextView epsText;
	private TextView shareRepurchaseText;
	private StockDetailTopicTagLayout  topicTagLayout;
	private FavoriteStore topicTagDao;
	private ImageView expandIcon;
	private View moreInfoLayout;
	private View baseInfoLayout;
	/**
	 * Whether the extra info section is shown. It lives on the view rather than on the bound data,
	 * so a later bind keeps the state the user left it in.
	 */
	private boolean expanded = false;
	
	private Context context;
	
	/**
	 * The XML constructor passes empty code and name strings, but initView reads neither
	 * parameter.
	 */
	public StockBaseInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,"","");
	}
	
	public StockBaseInfoView(Context cotext,String stockCode,String stockName) {
		super(cotext);
		initView(cotext,stockCode,stockName);
	}
	
	private void initView(Context context,String stockCode,String stockName) {
		LayoutInflater inflater = LayoutInflater.from(context);
		this.context = context;
		// In the layout editor nothing is inflated, so every view field and topicTagDao stay null.
		if(!isInEditMode()){
			// With attachToRoot true, inflate returns this view, so the lookups below search this
			// view's own children.
			View view = inflater.inflate(R.layout.stocktrade_detail_baseinfo, this, true);
			priceText = (StockTextView)view.findViewById(R.id.stock_price);
			percentText = (StockTextView)view.findViewById(R.id.stock_percent);
			pointText = (StockTextView)view.findViewById(R.id.stock_point);
			suspendedText = (TextView)view.findViewById(R.id.stock_trade_suspended);
			todayStartPriceText  = (TextView)view.findViewById(R.id.today_start_price);
			yesterdayStartPriceText = (TextView)view.findViewById(R.id.yesterday_start_price);
			volumeText = (TextView)view.findViewById(R.id.volume);
			maxPriceText = (TextView)view.findViewById(R.id.max_price);
			minPriceText = (TextView)view.findViewById(R.id.min_price);
			allPriceText = (TextView)view.findViewById(R.id.all_price);
			preRatioText = (TextView)view.findViewById(R.id.pre_ratio);
			bookValueText = (TextView)view.findViewById(R.id.book_value);
			maxPrice52WeeksText = (TextView)view.findViewById(R.id.max_price_52_weeks);
			minPrice52WeeksText = (TextView)view.findViewById(R.id.min_price_52_weeks);
			epsText = (TextView)view.findViewById(R.id.EPS);
			shareRepurchaseText = (TextView)view.findViewById(R.id.share_repurchase);
			topicTagLayout = (StockDetailTopicTagLayout)view.findViewById(R.id.topic_tag_layout);
			expandIcon = (ImageView)view.findViewById(R.id.expanded_stock_info);
			moreInfoLayout = view.findViewById(R.id.stock_more_info_layout);
			baseInfoLayout = view.findViewById(R.id.stock_base_info_layout);
			
			topicTagDao = new FavoriteStore(this.context);
		}
	}
	
	public void bindStockInfo(final StockTradeInfo stockTradeInfo){
		// A null info leaves every view as it was.
		if(stockTradeInfo != null){
			if(!stockTradeInfo.isSuspended()){
				priceText.setRiseInfo(stockTradeInfo.getRiseInfo());
				percentText.setRiseInfo(stockTradeInfo.getRiseInfo());
				pointText.setRiseInfo(stockTradeInfo.getRiseInfo());
				suspendedText.setVisibility(View.GONE);
				percentText.setVisibility(View.VISIBLE);
				pointText.setVisibility(View.VISIBLE);
				priceText.setVisibility(View.VISIBLE);
			}else{
				suspendedText.setVisibility(View.VISIBLE);
				percentText.setVisibility(View.GONE);
				pointText.setVisibility(View.GONE);
				priceText.setVisibility(View.GONE);
			}
			
			
			// Reapplies the current expanded state before filling the text, so a rebind never
			// resets a section the user opened.
			setStockInfoExpandView(stockTradeInfo);
			priceText.setText(stockTradeInfo.getPrice());
			percentText.setText(stockTradeInfo.getPercent());
			todayStartPriceText.setText(stockTradeInfo.getTodayStartPrice());
			yesterdayStartPriceText.setText(stockTradeInfo.getYesterdayStartPrice());
			pointText.setText(stockTradeInfo.getPoint());
			maxPriceText.setText(stockTradeInfo.getHighPriceText());
			minPriceText.setText(stockTradeInfo.getLowPriceText());
			volumeText.setText(stockTradeInfo.getVolume());
			allPriceText.setText(stockTradeInfo.getAllPrice());
			preRatioText.setText(stockTradeInfo.getPreRatio());
			bookValueText.setText(stockTradeInfo.getBookValue());
			maxPrice52WeeksText.setText(stockTradeInfo.getMaxPrice52Weeks());
			minPrice52WeeksText.setText(stockTradeInfo.getMinPrice52Weeks());
			epsText.setText(stockTradeInfo.getEps());
			shareRepurchaseText.setText(stockTradeInfo.getShareRepurchase());
			// Both the icon and the base info area toggle the section. Each bind installs new
			// listeners, which replace the ones from the previous bind.
			expandIcon.setOnClickListener(new ExpandClickListener(stockTradeInfo));
			baseInfoLayout.setOnClickListener(new ExpandClickListener(stockTradeInfo));
			
			View btnDimension=findViewById(R.id.go_dimensionView);
			// The anonymous listener captures this bind's stockTradeInfo, so the intent carries
			// the name and code of the stock most recently bound.
			btnDimension.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intentTalk=new Intent(StockBaseInfoView.this.context,StockDimensionDetailActivity.class);	
					intentTalk.putExtra("stock_name",stockTradeInfo.getName());
					intentTalk.putExtra("stock_code", stockTradeInfo.getCode());	
				StockBaseInfoView.this.context.startActivity(intentTalk);					
			
				}
				
			});
			
			// Tags are read from the store by stock code on every bind, replacing whatever topics
			// were shown before.
			topicTagLayout.setTopics(topicTagDao.getTopicsByStock(stockTradeInfo.getCode()));
			
		}
	}
	
	/**
	 * For example, with expanded true the extra section becomes visible and the icon switches to
	 * the expand drawable. With false it is removed from layout with GONE and the default drawable
	 * is used.
	 */
	private void setStockInfoExpandView(StockTradeInfo stockTradeInfo) {
		if(stockTradeInfo != null){
			if(expanded){
				moreInfoLayout.setVisibility(View.VISIBLE);
				expandIcon.setImageResource(R.drawable.icon_stock_detail_base_info_expand);
			}else{
				moreInfoLayout.setVisibility(View.GONE);
				expandIcon.setImageResource(R.drawable.icon_stock_detail_base_info_default);
			}
		}
		
	}

	// Toggles the extra stock info section on each click
	private class ExpandClickListener implements OnClickListener{
		private StockTradeInfo stockTradeInfo;
		public ExpandClickListener(StockTradeInfo stockTradeInfo){
			this.stockTradeInfo = stockTradeInfo;
		}
		@Override
		public void onClick(View v) {
			if(expanded){
				expanded = false;
			}else{
				expanded = true;
			}
			setStockInfoExpandView(stockTradeInfo);
		}
		
	}
	
	/**
	 * Gives the price text's top edge relative to its parent, which Android reports as 0 before
	 * the first layout pass.
	 */
	public int getTitleTop(){
		return priceText.getTop();
	}
	
	public int getTitleBottom(){
		return priceText.getBottom();
	}

}
