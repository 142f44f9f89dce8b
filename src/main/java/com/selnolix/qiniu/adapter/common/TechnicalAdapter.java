/*
 * Drives a selection list built from two string groups in the map: key 0 holds the ex items and
 * key 1 the cycle items. In stock mode the rows are an ex title, the ex items, a cycle title and
 * the cycle items; otherwise only the cycle title and the cycle items appear. getCount, getItem,
 * getItemViewType and setSelectedPosition all follow this one layout. The selected row of each
 * group is kept as a list position, which getView compares against to choose the checked or
 * unchecked icon.
 */
package com.selnolix.qiniu.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.qiniu.R;

import java.util.HashMap;

/**
 * 技术分析
 */
public class TechnicalAdapter extends BaseAdapter {
    private static final String TAG = TechnicalAdapter.class.getSimpleName();
    private Context mContext;
    private String[] exItems;
    private String[] cycleItems;
    /**
     * Selections are list positions, not array indexes, so the constructor must be given positions
     * in the same row layout.
     */
    private int exPosition = -1;
    private int cyclePosition = -1;
    private LayoutInflater inflater;
    /**
     * Selects stock mode; outside it exItems is never read.
     */
    private boolean stock;

    public TechnicalAdapter(Context context, HashMap<Integer, String[]> mData, boolean stock, int exPosition,
                            int cyclePosition) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        exItems = mData.get(0);
        cycleItems = mData.get(1);
        this.exPosition = exPosition;
        this.cyclePosition = cyclePosition;
        this.stock = stock;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (stock) {
            // Stock mode adds two title rows, but only when there is at least one item; 3 ex and 4
            // cycle items give 9 rows.
            count = exItems.length + cycleItems.length;
            if (count > 0) {
                count += 2;
            }
        } else {
            // Here the single title row is the cycle title.
            count = cycleItems.length;
            if (count > 0) {
                count++; // 一个标题
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;

        if (stock) {
            if (position == 0) {
                obj = null;
            } else if (position < exItems.length + 1) {
                obj = exItems[position - 1];
            } else if (position == exItems.length + 1) {
                // The cycle title row returns the Integer 2 rather than a string; getView does not
                // read it.
                obj = 2;
            } else {
                // Cycle items start two rows after the last ex item: with 3 ex items, position 6
                // returns cycleItems[6 - 2 - 3] = cycleItems[1].
                obj = cycleItems[position - 2 - exItems.length];
            }
        } else {
            // Position 0 and positions past the end return null.
            if (position != 0 && position < cycleItems.length + 1) {
                obj = cycleItems[position - 1];
            }
        }

        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    // 0: ex title, 1: ex item, 2: cycle title, 3: cycle item
    @Override
    public int getItemViewType(int position) {
        // Outside stock mode the result is never 0 or 1, so that mode's title shares the
        // cycle-title type.
        int type = 2;
        if (stock) {
            if (position == 0) {
                type = 0;
            } else if (position < exItems.length + 1) {
                type = 1;
            } else if (position == exItems.length + 1) {
                type = 2;
            } else {
                type = 3;
            }
        } else {
            if (position == 0) {
                type = 2;
            } else {
                type = 3;
            }
        }

        return type;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        String mExText;
        TechnicalViewHolder viewHolder;
        int type = getItemViewType(position);
        switch (type) {
            case 2:
                if (convertView == null) {
                    // The title text is set only on inflation; a recycled type-2 view already
                    // carries it.
                    convertView = inflater.inflate(R.layout.layout_live_technical_title, null);
                    TextView title = (TextView) convertView.findViewById(R.id.technical_ex_title);
                    title.setText(R.string.cycle);
                }
                break;
            case 3:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_live_technical_content, null);
                    viewHolder = new TechnicalViewHolder();
                    viewHolder.text = (TextView) convertView.findViewById(R.id.technical_ex_text);
                    viewHolder.chooseIcon = (ImageView) convertView.findViewById(R.id.technical_choose_btn);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (TechnicalViewHolder) convertView.getTag();
                }
                mExText = (String) getItem(position);
                viewHolder.text.setText(mExText);
                // The icon is reset on every bind, so a recycled row does not keep another row's
                // check.
                if (cyclePosition == position) {
                    viewHolder.chooseIcon.setImageResource(R.drawable.technical_choose);
                } else {
                    viewHolder.chooseIcon.setImageResource(R.drawable.technical_choose_no);
                }

                break;
            case 0:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_live_technical_title, null);
                    if (!stock) {
                        convertView.setVisibility(View.GONE);
                    } else {
                        TextView title = (TextView) convertView.findViewById(R.id.technical_ex_title);
                        title.setText(R.string.ex);
                    }

                }
                break;
            case 1:
                if (!stock) {
                    convertView.setVisibility(View.GONE);
                    break;
                }
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_live_technical_content, null);
                    viewHolder = new TechnicalViewHolder();
                    viewHolder.text = (TextView) convertView.findViewById(R.id.technical_ex_text);
                    viewHolder.chooseIcon = (ImageView) convertView.findViewById(R.id.technical_choose_btn);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (TechnicalViewHolder) convertView.getTag();
                }
                mExText = (String) getItem(position);
                viewHolder.text.setText(mExText);
                // Compared against the list position, matching what setSelectedPosition stores.
                if (exPosition == position) {
                    viewHolder.chooseIcon.setImageResource(R.drawable.technical_choose);
                } else {
                    viewHolder.chooseIcon.setImageResource(R.drawable.technical_choose_no);
                }

                break;

            default:
                break;
        }

        return convertView;
    }

    class TechnicalViewHolder {
        TextView text;
        ImageView chooseIcon;
    }

    /**
     * Ignores title rows, then routes the position to the ex or cycle selection by where it falls.
     * In stock mode any position past the cycle title counts as a cycle choice; outside it,
     * positions past the last item are ignored. Nothing is redrawn here, so the new check only
     * shows once the rows are rebound, for example after notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        if (stock) {
            if (position == 0 || position == exItems.length + 1) {
                return;
            }

            if (position < exItems.length + 1) {
                exPosition = position;
            } else {
                cyclePosition = position;
            }
        } else {
            if (position == 0) {
                return;
            }
            if (position < cycleItems.length + 1) {
                cyclePosition = position;
            }
        }
    }

    /**
     * A list position, not an index into the ex array; the index is this minus 1.
     */
    public int getExPosition() {
        return exPosition;
    }

    /**
     * Also a list position: in stock mode the cycle index is this minus (exItems.length + 2),
     * otherwise this minus 1.
     */
    public int getCyclePosition() {
        return cyclePosition;
    }
}
