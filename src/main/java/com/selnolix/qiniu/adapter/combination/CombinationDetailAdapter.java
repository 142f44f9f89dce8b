/*
 * Feeds a ListView with the detail page of one stock combination, laid out as a fixed header
 * block, one row per held stock and a fixed footer block. getCount and getItemViewType together
 * derive that layout from the combination's running flag and its stock positions. getView inflates
 * or recycles the matching layout, fills it from the shared CombinationDetail and attaches click
 * handlers that start other activities. The topic and industry lists behind the pie row are not
 * read from the model: notifyDataSetChanged rebuilds them by looking each held stock up in
 * FavoriteStore and grouping the stocks by name. Until notifyDataSetChanged has run once those
 * lists are null, so the pie row shows no data and its clicks do nothing.
 */
package com.selnolix.qiniu.adapter.combination;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockInfo;
import com.selnolix.qiniu.model.industry.IndustryItem;
import com.selnolix.qiniu.model.history.CombinationDetail;
import com.selnolix.qiniu.model.history.CombinationInfo;
import com.selnolix.qiniu.model.history.GainRecord;
import com.selnolix.qiniu.model.history.StockPosition;
import com.selnolix.qiniu.model.topic.TopicItem;
import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.gain.GainGraphView;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.ui.combination.HistoryChangesActivity;
import com.selnolix.qiniu.ui.combination.HistoryGainActivity;
import com.selnolix.qiniu.ui.discovery.DetailActivity;
import com.selnolix.qiniu.ui.stock.StockFavoriteIndustryActivity;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;
import com.selnolix.qiniu.view.HeadImageView;
import com.selnolix.qiniu.view.StockPie.IndustryPieView;
import com.selnolix.qiniu.view.StockPie.TopicPieView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Row layout for n counted stock positions: rows 0 to 3 are the gain header, admin title, logic
 * and holdings title; row 4 is the holdings sign or a waiting prompt; rows 5 to n+4 are stocks;
 * then come the pie or empty row, the gain title and the gain line.
 */
public class CombinationDetailAdapter extends BaseAdapter {
    /**
     * Used as the log tag for the debug message in PieCheckedListener.
     */
    private final static String TAG = CombinationDetailAdapter.class
            .getSimpleName();

    /**
     * View type ids handed to ListView, which uses them as indexes into its recycle pools, so they
     * must stay within 0 to 10 to match getViewTypeCount.
     */
    private static final int TYPE_COMBINATION_GAIN = 0;
    private static final int TYPE_COMBINATION_ADMIN_TITLE = 1;
    private static final int TYPE_COMBINATION_LOGIC = 2;
    private static final int TYPE_COMBINATION_HOLD_TITLE = 3;
    private static final int TYPE_COMBINATION_HOLD_STOCKS_SIGN = 4;
    private static final int TYPE_COMBINATION_HOLD_STOCKS = 5;
    private static final int TYPE_COMBINATION_GAIN_TITLE = 6;
    private static final int TYPE_COMBINATION_GAIN_LINE = 7;
    private static final int TYPE_COMBINATION_WAIT_FOR_TRADE = 8;
    private static final int TYPE_COMBINATION_HOLD_STOCKS_PIE = 9;
    private static final int TYPE_COMBINATION_EMPTY = 10;

    /**
     * Written only when position 4 is resolved. The pie row at position n+5 checks the same
     * combination state itself rather than reading this field.
     */
    private boolean showPie = true;
    /**
     * Shared by every row and every click handler. It is set once in the constructor and read
     * live, so changes made to it show after notifyDataSetChanged.
     */
    private CombinationDetail combinationData;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Built from the held stocks by buildIndustryItems inside notifyDataSetChanged and null before
     * that. The pie click handler reads this field at click time, so it sees the latest rebuilt
     * list.
     */
    private List<IndustryItem> industryItems;
    /**
     * Built by buildTopicItems in notifyDataSetChanged alongside industryItems and read the same
     * way by the topic pie's click handler.
     */
    private List<TopicItem> topicItems;

    /**
     * Builds no pie lists; they stay null until notifyDataSetChanged is called.
     */
    public CombinationDetailAdapter(Context context, CombinationDetail data) {
        this.combinationData = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The holdings sign is the default, and it survives only at position 4 when the
        // combination is neither uncommitted nor over and has holdings.
        int type = TYPE_COMBINATION_HOLD_STOCKS_SIGN;
        int runningFlag = combinationData.getCombinationInfo().getRunningFlag();

        // Uncommitted and over combinations always get the waiting prompt at position 4, as does a
        // running one without holdings.
        if (position == 4) {
            if (runningFlag == CombinationInfo.RUNNING_FLAG_NOT_COMMITTED
                    || runningFlag == CombinationInfo.RUNNING_FLAG_OVER) {
                type = TYPE_COMBINATION_WAIT_FOR_TRADE;
                showPie = false;
            } else {
                if (combinationData.hasHoldStocks()) {
                    showPie = true;
                } else {
                    type = TYPE_COMBINATION_WAIT_FOR_TRADE;
                    showPie = false;
                }
            }
        } else {

            // stockNum equals the number of stock rows, because getCount adds them to eight fixed
            // rows. Example: a running combination with 3 positions gives count 11 and stockNum 3,
            // so rows 5 to 7 are stocks, row 8 the pie, row 9 the gain title and row 10 the gain
            // line. When uncommitted, count is 8 and stockNum 0, so rows 5, 6 and 7 become empty,
            // gain title and gain line.
            int stockNum = getCount() - 8;
            if (position == 0) {
                type = TYPE_COMBINATION_GAIN;
            } else if (position == 1) {
                type = TYPE_COMBINATION_ADMIN_TITLE;
            } else if (position == 2) {
                type = TYPE_COMBINATION_LOGIC;
            } else if (position == 3) {
                type = TYPE_COMBINATION_HOLD_TITLE;
            } else if (position == stockNum + 5) {
                // Same condition as the holdings sign at position 4. An over combination still
                // lists its stock rows, since getCount counts them, but gets the empty row in the
                // pie slot.
                if (runningFlag != CombinationInfo.RUNNING_FLAG_NOT_COMMITTED
                        && runningFlag != CombinationInfo.RUNNING_FLAG_OVER
                        && combinationData.hasHoldStocks()) {
                    type = TYPE_COMBINATION_HOLD_STOCKS_PIE;
                } else {
                    type = TYPE_COMBINATION_EMPTY;
                }

            } else if (position == (stockNum + 6)) { // 和股票数目有关
                type = TYPE_COMBINATION_GAIN_TITLE;

            } else if (position == stockNum + 7) {
                type = TYPE_COMBINATION_GAIN_LINE;

            } else {
                // Whatever remains is a stock row, from position 5 up to stockNum + 4; getView
                // turns it into stock index position - 5.
                type = TYPE_COMBINATION_HOLD_STOCKS;
            }
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct type ids, 0 through 10.
        return 11;
    }

    @Override
    public int getCount() {
        // Eight fixed rows: the four header rows, the row at position 4, and the pie, gain title
        // and gain line rows at the end.
        int count = 8;
        // Stock rows are counted for every flag except uncommitted, including over; a null
        // positions list adds none.
        if (combinationData.getCombinationInfo().getRunningFlag() != CombinationInfo.RUNNING_FLAG_NOT_COMMITTED
                && combinationData.getStockPositions() != null) {
            count = count + combinationData.getStockPositions().size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Every position returns the whole CombinationDetail; rows are told apart by position
        // alone.
        return combinationData;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (combinationData == null) {
            return null;
        }

        // The type picks both the layout and the holder class kept in the view's tag. ListView
        // only hands back a convertView from the same type's pool, so the tag casts below depend
        // on getItemViewType agreeing with getCount.
        final int type = getItemViewType(position);

        GainViewHolder gainViewHolder;
        TitleViewHolder titleViewHolder;
        LogicViewHolder logicViewHolder;
        HoldStockViewHolder holdStockViewHolder;
        GainLineViewHolder lineViewHolder;

        CombinationInfo combinationInfo = combinationData.getCombinationInfo();

        switch (type) {
        case TYPE_COMBINATION_GAIN:
            if (convertView == null) {
                // Inflated with a null parent, so the root's layout parameters from the XML are
                // not resolved against the list.
                convertView = inflater.inflate(R.layout.view_combination_gain,
                        null);

                gainViewHolder = new GainViewHolder();
                // The holder is stored in the tag so that later binds of a recycled view skip the
                // findViewById lookups.
                convertView.setTag(gainViewHolder);

                gainViewHolder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_combination_name);
                gainViewHolder.restTimeView = (TextView) convertView
                        .findViewById(R.id.tv_rest_time);
                gainViewHolder.curGainView = (TextView) convertView
                        .findViewById(R.id.tv_cur_gain);
                gainViewHolder.targetGainView = (TextView) convertView
                        .findViewById(R.id.tv_target_gain);
                gainViewHolder.todayGainView = (TextView) convertView
                        .findViewById(R.id.tv_today_gain);
                gainViewHolder.iconView = (ImageView) convertView
                        .findViewById(R.id.iv_icon);

            } else {
                gainViewHolder = (GainViewHolder) convertView.getTag();
            }

            gainViewHolder.nameView.setText(combinationInfo.getName());
            gainViewHolder.targetGainView.setText(combinationInfo.getTargetGainText());

            int defaultColor = 0;
            int status = combinationInfo.getRunningFlag();
            // An over combination uses one fixed colour, shows the deadline text and a result
            // icon; any other state colours the current and today's gains separately through
            // UserUtil and hides the icon.
            if (status == CombinationInfo.RUNNING_FLAG_OVER) {
                // 已结束
                gainViewHolder.restTimeView.setText(combinationInfo.getDeadlineText());

                defaultColor = context.getResources().getColor(
                        R.color.tv_combination_black);
                gainViewHolder.curGainView.setTextColor(defaultColor);
                gainViewHolder.todayGainView.setTextColor(defaultColor);

                gainViewHolder.iconView.setVisibility(View.VISIBLE);
                // Strictly greater: a gain exactly equal to the target shows the not-reached icon.
                if (combinationInfo.getGain() > combinationInfo.getTargetGain()) {
                    gainViewHolder.iconView
                            .setImageResource(R.drawable.combination_icon_overstep);
                } else {
                    gainViewHolder.iconView
                            .setImageResource(R.drawable.combination_icon_no_reach);
                }

            } else {
                gainViewHolder.restTimeView.setText(combinationInfo.getRestTimeText());
                defaultColor = UserUtil.getGainColor(context, combinationInfo.getGain());
                gainViewHolder.curGainView.setTextColor(defaultColor);
                defaultColor = UserUtil.getGainColor(context, combinationInfo.getTodayGain());
                gainViewHolder.todayGainView.setTextColor(defaultColor);

                gainViewHolder.iconView.setVisibility(View.GONE);
            }

            // Both gain texts are set after the branch, so they are written for every state.
            gainViewHolder.todayGainView.setText(combinationInfo.getTodayGainText());
            gainViewHolder.curGainView.setText(combinationInfo.getGainText());

            break;
        case TYPE_COMBINATION_ADMIN_TITLE:
        case TYPE_COMBINATION_HOLD_TITLE:
        case TYPE_COMBINATION_GAIN_TITLE:
            // One title layout serves three types; every bind rewrites the main text and the
            // second title's visibility because a recycled view may come from another title type.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.view_combination_title, null);

                titleViewHolder = new TitleViewHolder();
                convertView.setTag(titleViewHolder);

                titleViewHolder.mainTitleView = (TextView) convertView
                        .findViewById(R.id.tv_main);
                titleViewHolder.nextTitleView = (TextView) convertView
                        .findViewById(R.id.tv_next);
            } else {
                titleViewHolder = (TitleViewHolder) convertView.getTag();
            }

            if (type == TYPE_COMBINATION_HOLD_TITLE) {
                titleViewHolder.mainTitleView.setText("当前持仓");

                if (combinationData.getCombinationInfo().getRunningFlag() != CombinationInfo.RUNNING_FLAG_NOT_COMMITTED) {
                    titleViewHolder.nextTitleView.setText("调仓记录");
                    titleViewHolder.nextTitleView.setVisibility(View.VISIBLE);

                } else {
                    titleViewHolder.nextTitleView.setVisibility(View.GONE);
                }

            } else if (type == TYPE_COMBINATION_GAIN_TITLE) {
                titleViewHolder.mainTitleView.setText("收益率曲线");
                titleViewHolder.nextTitleView.setText("历史收益");
                titleViewHolder.nextTitleView.setVisibility(View.VISIBLE);
            } else if (type == TYPE_COMBINATION_ADMIN_TITLE) {
                titleViewHolder.mainTitleView
                        .setText(R.string.combination_admin_name);
                titleViewHolder.nextTitleView.setVisibility(View.GONE);
            }

            // The listener is attached again on every bind because it captures this row's type,
            // and a recycled title view can switch between the three title types. The admin title
            // matches neither branch below, so clicking it does nothing.
            convertView
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (type == TYPE_COMBINATION_HOLD_TITLE) {
                                // 调仓记录
                                if (combinationData.getIndustries() != null
                                        && combinationData.getChangeHistory() != null) {
                                    if (combinationData.getCombinationInfo().getRunningFlag() != CombinationInfo.RUNNING_FLAG_NOT_COMMITTED) {
                                        Intent intent = new Intent(context,
                                                HistoryChangesActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("data",
                                                combinationData.getChangeHistory());
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    }
                                }

                            } else if (type == TYPE_COMBINATION_GAIN_TITLE) {
                                // 历史收益
                                if (combinationData.getGainRecords() != null) {
                                    Intent intent = new Intent(context,
                                            HistoryGainActivity.class);
                                    intent.putExtra("gain_data",
                                            combinationData.getGainRecords());
                                    context.startActivity(intent);
                                }

                            }

                        }

                    });

            break;
        case TYPE_COMBINATION_LOGIC:
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.view_combination_logic, null);

                logicViewHolder = new LogicViewHolder();
                convertView.setTag(logicViewHolder);

                logicViewHolder.headImage = (HeadImageView) convertView
                        .findViewById(R.id.head_img);
                logicViewHolder.adminNameView = (TextView) convertView
                        .findViewById(R.id.tv_combination_admin);
                logicViewHolder.logicView = (TextView) convertView
                        .findViewById(R.id.tv_combination_logic);

                // Attached only at inflation, unlike the title and stock listeners, because it
                // captures nothing row-specific and reads combinationData when clicked.
                convertView
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (combinationData != null
                                        && combinationData.getCombinationInfo() != null
                                        && combinationData.getCombinationInfo().getAdminUin() != 0) {
                                    Intent intent = new Intent(context,
                                            DetailActivity.class);
                                    intent.putExtra("intent_uin_data",
                                            combinationData.getCombinationInfo().getAdminUin() + "");
                                    context.startActivity(intent);
                                }
                            }
                        });

            } else {
                logicViewHolder = (LogicViewHolder) convertView.getTag();
            }

            logicViewHolder.headImage.setImageByKey(combinationData.getCombinationInfo().getHeadImageKey());
            logicViewHolder.adminNameView.setText(combinationData.getCombinationInfo()
                    .getAdminName());

            // A null description leaves the text view unchanged; an empty one is replaced by a
            // fixed placeholder sentence.
            String invesLogic = combinationData.getInvestDescription();
            if (invesLogic != null) {
                if (invesLogic.equals("")) {
                    invesLogic = "嘿嘿，我的选股方法暂时保密。";
                }
                logicViewHolder.logicView.setText(invesLogic);
            }

            break;
        case TYPE_COMBINATION_HOLD_STOCKS:
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.view_combination_hold_stock, null);

                holdStockViewHolder = new HoldStockViewHolder();
                convertView.setTag(holdStockViewHolder);

                holdStockViewHolder.stockNameView = (TextView) convertView
                        .findViewById(R.id.tv_stock_name);
                holdStockViewHolder.stockCodeView = (TextView) convertView
                        .findViewById(R.id.tv_stock_code);
                holdStockViewHolder.curPriceView = (TextView) convertView
                        .findViewById(R.id.tv_stock_cur_price);
                holdStockViewHolder.holdPriceView = (TextView) convertView
                        .findViewById(R.id.tv_stock_hold_price);
                holdStockViewHolder.holdPercentView = (TextView) convertView
                        .findViewById(R.id.tv_hold_percent);
            } else {
                holdStockViewHolder = (HoldStockViewHolder) convertView.getTag();
            }
            // get stock index
            int index = position - 5;
            final StockPosition stockHolder = combinationData.getStockPositions().get(
                    index);

            holdStockViewHolder.stockNameView.setText(stockHolder.getStockName());
            holdStockViewHolder.stockCodeView.setText(stockHolder.getStockCode());

            // One colour, chosen from the position's gain, is applied to both the current and the
            // holding price.
            defaultColor = UserUtil.getGainColor(context,
                    stockHolder.getGain());
            holdStockViewHolder.curPriceView.setTextColor(defaultColor);
            holdStockViewHolder.holdPriceView.setTextColor(defaultColor);

            holdStockViewHolder.curPriceView.setText(stockHolder.getCurrentPriceText());
            holdStockViewHolder.holdPriceView.setText(stockHolder.getHoldPriceText());
            holdStockViewHolder.holdPercentView.setText(stockHolder.getHoldPercentText());

            // Attached again on every bind because it captures this row's stock, and a recycled
            // view may now show a different one.
            convertView
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,
                                    StockTradeDetailActivity.class);
                            intent.putExtra("intent_flag_stockcode",
                                    stockHolder.getStockCode());
                            intent.putExtra("intent_flag_stockname",
                                    stockHolder.getStockName());
                            context.startActivity(intent);
                        }
                    });

            break;
        case TYPE_COMBINATION_GAIN_LINE:

            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.view_combination_gain_line, null);

                lineViewHolder = new GainLineViewHolder();

                lineViewHolder.gainGraph = (GainGraphView) convertView
                        .findViewById(R.id.view_gain_line);
                lineViewHolder.lineLayout = convertView
                        .findViewById(R.id.layout_line);
                lineViewHolder.noDataView = convertView
                        .findViewById(R.id.tv_no_data);

                convertView.setTag(lineViewHolder);
            } else {
                lineViewHolder = (GainLineViewHolder) convertView.getTag();
            }

            // bindGainLine chooses between the graph and the no-data view from the record count.
            bindGainLine(combinationData.getGainRecords(), lineViewHolder);

            break;

        // A static layout with no holder and nothing to bind.
        case TYPE_COMBINATION_HOLD_STOCKS_SIGN:
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.view_combination_hold_sign, null);
            }

            break;
        case TYPE_COMBINATION_HOLD_STOCKS_PIE:
            final PieViewHolder pieViewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.view_combination_detial_hold_stock_pie, null);

                pieViewHolder = new PieViewHolder();
                convertView.setTag(pieViewHolder);

                pieViewHolder.industryPie = (IndustryPieView) convertView
                        .findViewById(R.id.stock_favorite_industry);
                pieViewHolder.topicPie = (TopicPieView) convertView
                        .findViewById(R.id.stock_favorite_topic);
                pieViewHolder.radioGroup = (RadioGroup) convertView
                        .findViewById(R.id.radioGroup);

                // 点击事件处理

                pieViewHolder.radioGroup
                        .setOnCheckedChangeListener(new PieCheckedListener(
                                pieViewHolder.topicPie,
                                pieViewHolder.industryPie));

                // Attached once at inflation and reading industryItems at click time. The cast to
                // Serializable holds for the LinkedList that buildIndustryItems returns; an empty
                // or null list opens nothing.
                pieViewHolder.industryPie.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (industryItems != null && !industryItems.isEmpty()) {
                            Intent intent = new Intent(context,
                                    StockFavoriteIndustryActivity.class);
                            intent.putExtra(
                                    "intent_flag_data",
                                    (Serializable) industryItems);
                            intent.putExtra(
                                    "intent_flag_title",
                                    context.getString(R.string.stock_industry_title));
                            context.startActivity(intent);
                        }
                    }
                });

                // Same pattern as the industry pie, using topicItems and the topic title string.
                pieViewHolder.topicPie.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (topicItems != null && !topicItems.isEmpty()) {
                            Intent intent = new Intent(context,
                                    StockFavoriteIndustryActivity.class);
                            intent.putExtra(
                                    "intent_flag_data",
                                    (Serializable) topicItems);
                            intent.putExtra(
                                    "intent_flag_title",
                                    context.getString(R.string.stock_topic_title));
                            context.startActivity(intent);
                        }
                    }
                });

            } else {
                pieViewHolder = (PieViewHolder) convertView.getTag();
            }

            // A null list skips setData, so the pie keeps whatever data it already had.
            if (industryItems != null) {
                pieViewHolder.industryPie.setData(industryItems);
            }
            if (topicItems != null) {
                pieViewHolder.topicPie.setData(topicItems);
            }
            break;

        case TYPE_COMBINATION_WAIT_FOR_TRADE:
            PromptViewHolder holdStockPromptHolder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.view_combination_wait_for_trade, null);

                holdStockPromptHolder = new PromptViewHolder();
                holdStockPromptHolder.promptView = (TextView) convertView
                        .findViewById(R.id.hold_prompt);

                convertView.setTag(holdStockPromptHolder);
            } else {
                holdStockPromptHolder = (PromptViewHolder) convertView.getTag();
            }

            // The prompt text is set only once industries are loaded. Uncommitted and over
            // combinations each have their own string; any other flag reaching this row means a
            // combination without holdings, which gets the clear-prompt string.
            if (combinationData.getIndustries() != null) {
                int runningFlag = combinationData.getCombinationInfo().getRunningFlag();
                int resID = R.string.combination_detail_hold_prompt_clear;
                if (runningFlag == CombinationInfo.RUNNING_FLAG_NOT_COMMITTED) {
                    resID = R.string.combination_detail_hold_prompt_no_commit;
                } else if (runningFlag == CombinationInfo.RUNNING_FLAG_OVER) {
                    resID = R.string.combination_detail_hold_prompt_over;
                }

                holdStockPromptHolder.promptView.setText(resID);
            }

            break;
        case TYPE_COMBINATION_EMPTY:
            // A static layout filling the pie slot when no pie is shown.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_empty_view,
                        null);
            }

            break;
        default:
            break;
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Observers are notified, then the topic and industry lists are rebuilt from the current
        // positions on every call.
        super.notifyDataSetChanged();

        if (combinationData != null) {
            // A null positions list makes both lists null, which the pie row and its clicks treat
            // as no data.
            topicItems = buildTopicItems(combinationData
                    .getStockPositions());
            industryItems = buildIndustryItems(combinationData
                    .getStockPositions());
        }

    }

    /**
     * At least two records are needed to draw a line; with 0 or 1 record, or a null list, the
     * no-data view replaces the graph layout. Each record adds one gain and one time in the same
     * order, so index i of both lists describes the same point.
     */
    private void bindGainLine(ArrayList<GainRecord> data,
            GainLineViewHolder lineViewHolder) {

        if (data != null && data.size() >= 2) {
            ArrayList<Float> curCombinationGains = new ArrayList<Float>();

            ArrayList<Long> times = new ArrayList<Long>();

            // color1 goes with this combination's gain line and color2 with the reference gain
            // line taken from combinationData.
            int color1 = 0xFFD70A23;
            int color2 = 0xFF008AD3;

            for (GainRecord gain : data) {
                curCombinationGains.add(gain.getGain());
                times.add(gain.getTime());
            }

            lineViewHolder.lineLayout.setVisibility(View.VISIBLE);
            lineViewHolder.noDataView.setVisibility(View.GONE);

            lineViewHolder.gainGraph.setLines(curCombinationGains,
                    color1, combinationData.getReferenceGain(), color2, times);
        } else {
            lineViewHolder.noDataView.setVisibility(View.VISIBLE);
            lineViewHolder.lineLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Groups the held stocks by topic name. Each stock's topics come from FavoriteStore; the first
     * TopicItem seen for a name becomes that group and gets a fresh stock list, and later stocks
     * with the same topic name append to it. Example: stock A in topics X and Y and stock B in X
     * give X with A and B, and Y with A. Null input returns null and an empty list returns an
     * empty result, sorted by TopicItem's natural order.
     */
    public List<TopicItem> buildTopicItems(List<StockPosition> stockItems) {
        if (stockItems == null) {
            return null;
        }

        Map<String, TopicItem> mapTopic = new HashMap<String, TopicItem>();

        int len = stockItems.size();
        for (int i = 0; i < len; i++) {
            StockPosition stockItem = stockItems.get(i);

            // A new FavoriteStore is created for each stock, so there is one store and one lookup
            // per position.
            FavoriteStore favoriteStore = new FavoriteStore(context);
            List<TopicItem> items = favoriteStore.getTopicsByStock(stockItem
                    .getStockCode());

            if (items != null) {
                for (int j = 0; j < items.size(); j++) {
                    TopicItem item = items.get(j);

                    // Grouping is keyed by name, so same-named topics from different stocks merge
                    // into the first item seen. A stock listed twice in the input is added to its
                    // groups twice.
                    if (mapTopic.containsKey(item.getName())) {
                        TopicItem tempItem = mapTopic.get(item
                                .getName());
                        List<StockInfo> stockFavoriteItems = tempItem.getStocks();
                        StockInfo stockFavoriteItem = new StockInfo(
                                stockItem.getStockCode());
                        stockFavoriteItems.add(stockFavoriteItem);
                    } else {
                        mapTopic.put(item.getName(), item);

                        List<StockInfo> stockFavoriteItems = new ArrayList<StockInfo>();
                        StockInfo stockFavoriteItem = new StockInfo(
                                stockItem.getStockCode());
                        stockFavoriteItems.add(stockFavoriteItem);
                        // setStocks replaces whatever stock list the fetched item carried, so each
                        // group holds only stocks from this input.
                        item.setStocks(stockFavoriteItems);
                    }
                }
            }
        }

        // Copied into a LinkedList, which the topic pie's click handler passes on as a
        // Serializable extra.
        List<TopicItem> list = new LinkedList<TopicItem>(mapTopic.values());

        Collections.sort(list);

        return list;
    }

    /**
     * Same grouping as buildTopicItems, but FavoriteStore gives at most one industry per stock, so
     * each stock falls into at most one group. Example: stocks A and B in industry M and C in N
     * give M with A and B, and N with C.
     */
    public List<IndustryItem> buildIndustryItems(
            List<StockPosition> stockItems) {
        if (stockItems == null) {
            return null;
        }

        Map<String, IndustryItem> mapTopic = new HashMap<String, IndustryItem>();

        int len = stockItems.size();
        for (int i = 0; i < len; i++) {
            StockPosition stockItem = stockItems.get(i);

            FavoriteStore favoriteStore = new FavoriteStore(context);
            IndustryItem item = favoriteStore.getIndustryByStock(stockItem
                    .getStockCode());

            // A stock without an industry is left out of every group.
            if (item != null) {
                if (mapTopic.containsKey(item.getName())) {
                    IndustryItem tempItem = mapTopic.get(item
                            .getName());
                    List<StockInfo> stockFavoriteItems = tempItem.getStocks();
                    StockInfo stockFavoriteItem = new StockInfo(
                            stockItem.getStockCode());
                    stockFavoriteItems.add(stockFavoriteItem);
                } else {
                    mapTopic.put(item.getName(), item);

                    List<StockInfo> stockFavoriteItems = new ArrayList<StockInfo>();
                    StockInfo stockFavoriteItem = new StockInfo(
                            stockItem.getStockCode());
                    stockFavoriteItems.add(stockFavoriteItem);
                    item.setStocks(stockFavoriteItems);
                }
            }
        }

        // A LinkedList sorted by IndustryItem's natural order, passed on as a Serializable extra
        // by the industry pie's click handler.
        List<IndustryItem> list = new LinkedList<IndustryItem>(mapTopic.values());
        Collections.sort(list);

        return list;
    }

    /**
     * Each holder class caches the child views of one layout in that row's tag; which class a tag
     * holds depends on the row type.
     */
    class PromptViewHolder {
        TextView promptView;
    }

    class LogicViewHolder {
        HeadImageView headImage;
        TextView adminNameView;
        TextView logicView;
    }

    class HoldStockViewHolder {
        TextView stockNameView;
        TextView stockCodeView;
        TextView curPriceView;
        TextView holdPriceView;
        TextView holdPercentView;
    }

    class GainViewHolder {
        TextView nameView;
        TextView restTimeView;
        TextView curGainView;
        TextView targetGainView;
        TextView todayGainView;

        ImageView iconView;
    }

    class TitleViewHolder {
        TextView mainTitleView;
        TextView nextTitleView;
    }

    /**
     * bindGainLine always shows one of lineLayout and noDataView and hides the other.
     */
    class GainLineViewHolder {
        GainGraphView gainGraph;
        View lineLayout;
        View noDataView;
    }

    class PieViewHolder {
        IndustryPieView industryPie;
        TopicPieView topicPie;
        RadioGroup radioGroup;
    }

    /**
     * Switches the pie row between its topic and industry pies. It reads the group's checked id
     * instead of the checkedId argument, and any id other than the two radio buttons leaves both
     * visibilities unchanged.
     */
    private class PieCheckedListener implements
            RadioGroup.OnCheckedChangeListener {
        private View topicView;
        private View industryView;

        public PieCheckedListener(View topicView,
                View industryView) {
            this.topicView = topicView;
            this.industryView = industryView;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Logger2.debug(TAG, "OnPieCheckedChangeListener");

            int id = group.getCheckedRadioButtonId();

            switch (id) {
            case R.id.radio_topic:
                topicView.setVisibility(View.VISIBLE);
                industryView.setVisibility(View.GONE);
                break;
            case R.id.radio_industry:
                topicView.setVisibility(View.GONE);
                industryView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

}
