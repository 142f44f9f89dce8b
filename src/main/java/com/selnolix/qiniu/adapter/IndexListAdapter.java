/*
 * Shows two sections of stock indexes, the domestic list and the foreign list. Each section has
 * its own header row, and a section is left out entirely, header included, when its list is empty.
 * Every position method decodes the same layout: with domestic rows present, position 0 is the
 * domestic header, 1..n are the domestic indexes, n+1 is the foreign header and the foreign
 * indexes follow it. With no domestic rows, the foreign header moves to position 0. Both lists are
 * dereferenced without null checks, so they must be non-null.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockIndex;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;

public class IndexListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<StockIndex> indexItems;//内盘指数 
    private List<StockIndex> foreignIndexItems;//外盘指数 
    private Context context;
  
    public IndexListAdapter(Context context,List<StockIndex> indexItems,List<StockIndex> foreignIndexItems) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.indexItems = indexItems;
        this.foreignIndexItems = foreignIndexItems;
    }

    @Override
    public int getCount() {
    	
    	int count=0;
        if (indexItems.size()!=0) {
        	// Each non-empty list adds one header row, so 3 domestic and 2 foreign indexes give 4
        	// + 3 = 7 rows.
        	count+=indexItems.size()+1;
		}
        if (foreignIndexItems.size()!=0) {
        	count+=foreignIndexItems.size()+1; 
		}
       
        return count;
    }

    @Override
    public Object getItem(int position) {
    	int indexItemLen=indexItems.size();
    	if (indexItemLen>0) {
			  if (position > 0 && position <=indexItemLen) {
		            // Position 0 is the domestic header, so domestic item i sits at position i +
		            // 1.
		            return indexItems.get(position - 1);
		        } else if (position > indexItemLen && position <= indexItemLen + 1 + foreignIndexItems.size()) {
		            // Foreign rows follow the n domestic rows and both headers, hence the
		            // subtraction of n + 2. With 3 domestic indexes, position 5 maps to foreign
		            // item 0.
		            return foreignIndexItems.get(position - indexItemLen - 2);//放到内盘指数之后，如果没有内盘指数 就放到列表头
		        }
		}else {
			if (position > 0 && position <=foreignIndexItems.size()) {
	           // Without domestic indexes only the foreign header comes first, so the offset is 1.
	           return foreignIndexItems.get(position - 1);
			}
		}
        
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
    	int type=ViewTypes.foreignIdxHD;
    	int len=indexItems.size();
    	if (len>0) {
    		if (position==0) {
				type=ViewTypes.idxHD;
			}else if (position==len+1) {
    			// Position n + 1 is the foreign header, directly after the n domestic rows.
    			type=ViewTypes.foreignIdxHD;
    		}else {
				// All remaining positions, domestic or foreign, are index rows.
				type=ViewTypes.indexs;
			}
		}else{
			if (position==0) {
				type=ViewTypes.foreignIdxHD;
			}else{
				type=ViewTypes.indexs;
			}
			
		}
        
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of ViewTypes values, because every type returned by
        // getItemViewType has to lie between 0 and this count minus one.
        return ViewTypes.typeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        // Only domestic index rows are clickable. Headers and foreign index rows stay disabled,
        // since every other branch leaves or sets false.
        boolean enable = false;
        int indexItemLen=indexItems.size();
        
        if (indexItemLen>0) {
        	if (position > 0 && position <=indexItemLen) {
                enable = true;
            } else if (position > indexItemLen && position <=indexItemLen + 1 + foreignIndexItems.size()) {
                enable = false;
            }
		
		}else { 
			if (position > 0 && position <= foreignIndexItems.size()) {
	           enable = false; 
			}
		}
        return enable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ViewTypes.idxHD:
                 //标题内盘指数
                if (convertView == null) {
                    // Header rows take fixed content from their layouts, so they need no holder
                    // and no data binding.
                    convertView = inflater.inflate(R.layout.list_header_index_info,null);
                }
                break;
            case ViewTypes.foreignIdxHD:
            	 //外盘指数标题，延时指数
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_header_foreign_index_info,null);
                }
               
                break;
            case ViewTypes.indexs:
                if (convertView == null) {
                    IndexHolder viewHolder = new IndexHolder();
                    convertView = inflater.inflate(R.layout.list_item_quotations_index, null);
                    viewHolder.name = (TextView) convertView.findViewById(R.id.index_name);
                    viewHolder.price = (StockTextView) convertView.findViewById(R.id.index_price);
                    viewHolder.percent = (StockTextView) convertView.findViewById(R.id.index_percent);
                    convertView.setTag(viewHolder);
                }
                IndexHolder indexHolder = (IndexHolder) convertView.getTag();
                StockIndex stockIndex = (StockIndex) getItem(position);
                if (stockIndex != null) {
                    indexHolder.name.setText(stockIndex.getName());
                    // Price and percent receive the same rise info.
                    int riseInfo = stockIndex.getRiseInfo();
                    indexHolder.price.setRiseInfo(riseInfo);
                    indexHolder.percent.setRiseInfo(riseInfo);
                    indexHolder.price.setText(stockIndex.getCurrentPriceText());
                    indexHolder.percent.setText(stockIndex.getPercent());
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    class IndexHolder {
        TextView name;
        StockTextView price;
        StockTextView percent;
    }
    /**
     * View type ids shared by getItemViewType and the getView switch; typeCount covers all three.
     */
    private static class ViewTypes {
        private final static int idxHD = 0;
        private final static int foreignIdxHD = 1;
        private final static int indexs = 2;

        public static int typeCount() {
            return 3;
        }

    }
}
