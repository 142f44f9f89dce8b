/*
 * Shows one defeat challenge between a fighter and an optional challenger, and lets the user
 * challenge it, bet on a side, stop it or share it. The defeat is read from the DefeatManager
 * cache when it is there and shown at once, then fetched again from DefeatClient. The server copy
 * replaces the field, is saved back to the cache and is redrawn by refreshView. refreshView binds
 * both sides, sets the buttons for the defeat's status and reloads the gambler list page by page.
 * Results from the stock search, challenge and bet screens come back through onActivityResult and
 * update the shared defeat and views in place.
 */
package com.selnolix.qiniu.ui.defeat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.Defeat;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.adapter.GamblerAdapter;
import com.selnolix.qiniu.net.ApiClient;
import com.selnolix.qiniu.net.DefeatClient;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.DefeatManager;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.ui.discovery.DetailActivity;
import com.selnolix.qiniu.ui.search.StockDefeatSearchActivity;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;
import com.selnolix.qiniu.view.DefeatNumView;
import com.selnolix.qiniu.view.DefeatXListView;
import com.selnolix.qiniu.view.HeadImageView;
import com.selnolix.qiniu.view.QScrollView;
import com.selnolix.qiniu.view.ShowTextActivity;
import com.selnolix.qiniu.view.TipsDialog;
import com.selnolix.qiniu.view.ShareDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DefeatDetailActivity extends Activity implements QScrollView.OnScrollListener {
    /**
     * Set to the activity itself in onCreate, so that anonymous listeners and callbacks can use it
     * as their Context.
     */
    private Context context;
    /**
     * The defeat being shown; it is replaced on each successful loadDefeat, and its gambler list
     * is filled in place by loadComments.
     */
    private Defeat defeat;
    private DefeatClient api;
    /**
     * Read from the "id" extra; it is 0 when the extra is absent, and it keys the cache lookup and
     * every request.
     */
    private long defeatId;
    private Button btn_defeat_left;

    private Button btn_defeat_right;

    private GamblerAdapter commentAdapter;
    private ImageView iv_status;
    private ImageView iv_challenger_flag;
    private ImageView iv_fighter_flag;
    private TextView tv_gambler_empty;
    private DefeatXListView list_gambler;
    private View view_splite;
    private DefeatManager dataManager;
    private ImageView iv_wait;
    private ProgressBar pb_loading;
    private ProgressBar pb_gambler_loading;
    private DefeatNumView dv_defeat_num;
    private QScrollView scrollview;
    private TextView tv_list_title_top;
    private TextView tv_list_title_bottom;
    private View ly_content;
    private ShareDialog shareDialog;
    /**
     * Set on every refreshView by comparing the fighter's uin with the logged-in user's uin; it
     * picks stop or challenge for the right button.
     */
    private Boolean isSelf;
    /**
     * Guards the invite dialog's confirm button, so that only one share request is in flight at a
     * time.
     */
    private boolean isSubmitting;
    /**
     * Records which side the last bet screen was opened for, so onActivityResult knows which
     * gambler text to refresh.
     */
    private boolean isLeftBet;
    private View layout_defeat_btn;
    /**
     * Comes from the "create" extra; refreshView shows the fighter tips dialog once and then
     * clears this flag.
     */
    private boolean showFighterDialogFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defeat_detail);
        context = this;
        api = DefeatClient.getInstance(context);
        defeatId = getIntent().getLongExtra("id", 0);
        showFighterDialogFlag = getIntent().getBooleanExtra("create", false);

        dataManager = DefeatManager.getInstance(context);
        defeat = dataManager.getDefeat(defeatId);
        if (defeat == null) {
            loadDefeat(true);
        } else {
            initViews();
            refreshView();
            loadDefeat(false);
        }
    }

    /**
     * initFlag tells the callback whether the views still need building. On failure the activity
     * finishes, even when a cached copy is already on screen.
     */
    private void loadDefeat(final boolean initFlag) {
        api.requestDefeat(defeatId, new ResponseCallback() {

            @Override
            public void onFailure(int errorCode, String errorString) {
                ToastUtil.show(context, "系统繁忙，无法获取求败信息");
                finish();
            }

            @Override
            public void onSuccess(Object object) {
                try {
                    // Only a JSONException is caught; on a parse failure the old defeat and views
                    // stay as they were.
                    defeat = Defeat.fromJson((JSONObject) object, context);
                    dataManager.saveDefeat(defeat);
                    // initViews is only called on the first load. A refresh of a cached defeat
                    // reuses the views that were already built, the gambler list re-bound to the
                    // new defeat's list.
                    if (initFlag) {
                        initViews();
                    } else {
                        commentAdapter = new GamblerAdapter(defeat.getGamblers(), context);
                        list_gambler.setAdapter(commentAdapter);
                    }
                    refreshView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void initViews() {
        // The fighter's nickname is looked up by uin through Defeat.getUserInfo rather than read
        // from the fighter object; an empty name falls back to a generic title.
        final long uin = defeat.getFighter().getUin();
        final String fighterName = Defeat.getUserInfo(uin).getNickName();
        TextView title = (TextView) findViewById(R.id.title);
        if (TextUtils.isEmpty(fighterName)) {
            title.setText("求败详情");
        } else {
            title.setText(fighterName + "的求败");
        }
        TextView tv_title_next = (TextView) findViewById(R.id.tv_title_next);
        tv_title_next.setText(R.string.defeat_title_share);
        tv_title_next.setVisibility(View.VISIBLE);
        tv_title_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareMenu();
            }
        });
        // ly_content is the view rendered to a bitmap when the defeat is shared.
        ly_content = findViewById(R.id.ly_content);

        tv_gambler_empty = (TextView) findViewById(R.id.tv_gambler_empty);
        tv_gambler_empty.setVisibility(View.GONE);
        list_gambler = (DefeatXListView) findViewById(R.id.list_gambler);
        list_gambler.setPullLoadEnable(true);
        list_gambler.setPullRefreshEnable(true);
        // Pull-to-refresh restarts from page 0 and re-enables load-more, which loadComments turns
        // off once a short page arrives.
        list_gambler.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                list_gambler.setPullLoadEnable(true);
                page = 0;
                loadComments();
            }

            @Override
            public void onLoadMore() {
                loadComments();
            }
        });
        commentAdapter = new GamblerAdapter(defeat.getGamblers(), context);
        list_gambler.setAdapter(commentAdapter);
        // The list stays hidden behind pb_gambler_loading until the first gambler page arrives in
        // loadComments.
        list_gambler.setVisibility(View.GONE);

        pb_gambler_loading = (ProgressBar) findViewById(R.id.pb_gambler_loading);
        pb_gambler_loading.setVisibility(View.VISIBLE);

        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        pb_loading.setVisibility(View.GONE);

        layout_defeat_btn = findViewById(R.id.layout_defeat_btn);

        btn_defeat_left = (Button) findViewById(R.id.btn_defeat_left);
        btn_defeat_right = (Button) findViewById(R.id.btn_defeat_right);
        view_splite = findViewById(R.id.view_splite);

        // groomViews holds the fighter side's widgets and brideViews holds the challenger side's;
        // bindFighter fills either one.
        groomViews = new FighterViews();
        groomViews.headImage = (HeadImageView) findViewById(R.id.hi_fighter_head);
        groomViews.nameText = (TextView) findViewById(R.id.tv_fighter_name);
        groomViews.winRateText = (TextView) findViewById(R.id.tv_fighter_win_rate);
        groomViews.declarationText = (TextView) findViewById(R.id.tv_fighter_declaration);
        groomViews.stockNameText = (TextView) findViewById(R.id.tv_fighter_stock_name);
        groomViews.stockPriceText = (TextView) findViewById(R.id.tv_fighter_stock_price);
        groomViews.gamblerText = (TextView) findViewById(R.id.tv_fighter_gambler);
        groomViews.moneyImage = (ImageView) findViewById(R.id.iv_fighter_gambler_money);
        groomViews.layout = findViewById(R.id.layout_fighter);

        brideViews = new FighterViews();
        brideViews.headImage = (HeadImageView) findViewById(R.id.hi_challenger_head);
        brideViews.nameText = (TextView) findViewById(R.id.tv_challenger_name);
        brideViews.winRateText = (TextView) findViewById(R.id.tv_challenger_win_rate);
        brideViews.declarationText = (TextView) findViewById(R.id.tv_challenger_declaration);
        brideViews.stockNameText = (TextView) findViewById(R.id.tv_challenger_stock_name);
        brideViews.stockPriceText = (TextView) findViewById(R.id.tv_challenger_stock_price);
        brideViews.gamblerText = (TextView) findViewById(R.id.tv_challenger_gambler);
        brideViews.moneyImage = (ImageView) findViewById(R.id.iv_challenger_gambler_money);
        brideViews.layout = findViewById(R.id.layout_chellenger);

        scrollview = (QScrollView) findViewById(R.id.scrollview);
        scrollview.setOnScrollListener(DefeatDetailActivity.this);
        tv_list_title_top = (TextView) findViewById(R.id.tv_list_title_top);
        tv_list_title_bottom = (TextView) findViewById(R.id.tv_list_title_bottom);

        View parent = findViewById(R.id.parent_layout);

        // After each layout pass the floating list title is placed again. Otherwise the parent's
        // layout would put it back where the layout file has it, out of step with the current
        // scroll position.
        parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                onScrollChanged(scrollview.getScrollY());
            }
        });

        iv_status = (ImageView) findViewById(R.id.iv_status);
        dv_defeat_num = (DefeatNumView) findViewById(R.id.dv_defeat_num);
        iv_fighter_flag = (ImageView) findViewById(R.id.iv_fighter_flag);
        iv_challenger_flag = (ImageView) findViewById(R.id.iv_challenger_flag);

        iv_wait = (ImageView) findViewById(R.id.iv_wait);

    }

    FighterViews groomViews;
    FighterViews brideViews;

    /**
     * Groups the widgets of one side of the defeat, so the same binding code serves both the
     * fighter and the challenger.
     */
    class FighterViews {
        HeadImageView headImage;
        TextView nameText;
        TextView winRateText;
        TextView declarationText;
        TextView stockNameText;
        TextView stockPriceText;
        TextView gamblerText;
        ImageView moneyImage;
        View layout;
    }

    /**
     * With no fighter, or a uin of 0, only the default head image is set and the other widgets
     * keep whatever they showed before. isOver greys the price; otherwise the price is coloured by
     * the sign of the stock's change.
     */
    private void bindFighter(final Defeat.DefeatFighter fighter, FighterViews viewGroup, boolean isOver) {
        if (fighter == null || fighter.getUin() == 0) {
            // 显示无人应战
            viewGroup.headImage.setImageByResID(R.drawable.headimg_man);
        } else {

            final long uin = fighter.getUin();

            UserInfo2 info = Defeat.getUserInfo(uin);

            // Tapping anywhere on the side's layout opens that user's detail page.
            viewGroup.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserDetail(uin);
                }
            });
            viewGroup.nameText.setText(info.getNickName());
            viewGroup.winRateText.setText(info.getWinRate());
            viewGroup.declarationText.setText(fighter.getDeclaration());
            // The declaration can be tapped to open the full text in ShowTextActivity, but only
            // when it is not empty.
            if (!TextUtils.isEmpty(fighter.getDeclaration())) {
                viewGroup.declarationText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShowTextActivity.class);
                        intent.putExtra("txt", fighter.getDeclaration());
                        startActivity(intent);
                    }
                });
            }
            viewGroup.gamblerText.setText(fighter.getGambler());

            final String stockCode = fighter.getStockCode();
            StockTradeInfo stock = fighter.getStock();

            // Without stock data, the stock name and price widgets are left unchanged and get no
            // click handler.
            if (stock != null) {
                final String stockName = stock.getName();
                viewGroup.stockNameText.setText(stockName);

                if (isOver) {
                    viewGroup.stockPriceText.setTextColor(context.getResources().getColor(R.color.gray));
                } else {
                    if (stock.getChange() > 0) {
                        viewGroup.stockPriceText.setTextColor(context.getResources().getColor(R.color.stock_rise));
                    } else if (stock.getChange() < 0) {
                        viewGroup.stockPriceText.setTextColor(context.getResources().getColor(R.color.stock_slumped));
                    } else {
                        viewGroup.stockPriceText.setTextColor(context.getResources().getColor(R.color.black));
                    }
                }
                viewGroup.stockPriceText.setText(fighter.getPriceText());

                viewGroup.stockNameText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StockTradeDetailActivity.class);
                        intent.putExtra("intent_flag_stockname", stockName);
                        intent.putExtra("intent_flag_stockcode", stockCode);
                        startActivity(intent);
                    }
                });
            }

        }

    }

    private void openUserDetail(long uin) {
        Intent intent = new Intent(context, DetailActivity.class);
        // The uin is passed as a string extra, not as a long.
        intent.putExtra("intent_uin_data", Long.toString(uin));
        startActivity(intent);
    }

    /**
     * Builds the screen from the current defeat, and is called after every load. It sets the
     * buttons from the status, marks the result, binds both sides, recomputes the money images,
     * and restarts the gambler list at page 0.
     */
    private void refreshView() {

        boolean showOver = false;
        dv_defeat_num.setNum(defeat.getDefeatNum());
        // UserUtil.getUin must return a numeric string, because parseLong throws otherwise.
        isSelf = defeat.getFighter().getUin() == Long.parseLong(UserUtil.getUin(context));

        btn_defeat_left.setText("押注" + defeat.getFighter().getStock().getName());

        int status = defeat.getStatus();

        // Statuses 1 and 2 are the only ones with action buttons. 3 and 4 also show win and lose
        // flags, 6 and 7 show the over image without flags, and 5 hides the buttons but keeps the
        // pk image. Any other status leaves the button bar as it was and shows pk.
        if (status == 1 || status == 2) {

            showOver = false;
            layout_defeat_btn.setVisibility(View.VISIBLE);

            btn_defeat_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startCreateBet(true);
                }
            });

            // 是否有挑战者
            if (defeat.hasChallenger()) {
                btn_defeat_right.setText("押注" + defeat.getChallenger().getStock().getName());
                btn_defeat_left.setVisibility(View.VISIBLE);
                view_splite.setVisibility(View.VISIBLE);

            } else {
                btn_defeat_left.setVisibility(View.GONE);
                view_splite.setVisibility(View.GONE);
                // 判断用户
                if (isSelf) {
                    btn_defeat_right.setText(R.string.defeat_btn_stop);
                } else {
                    btn_defeat_right.setText(R.string.defeat_btn_challenger);

                    // A user whose participate count is above zero cannot challenge; stopDefeat
                    // resets this count to 0 on success.
                    int num = ApiClient.getInstance(context).getUserInfo().getParticipateNum();
                    if (num > 0) {
                        btn_defeat_right.setEnabled(false);
                    } else {
                        btn_defeat_right.setEnabled(true);
                    }
                }

            }

            // The click reads hasChallenger again at tap time rather than using the state from
            // when the listener was set. A challenge saved in onActivityResult therefore turns
            // this button into a bet button without rebinding.
            btn_defeat_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 判断是否有挑战者

                    if (defeat.hasChallenger()) { // 押注

                        startCreateBet(false);

                    } else { // 应战

                        if (isSelf) {
                            stopDefeat();
                        } else {
                            searchStock();
                        }
                    }
                }
            });

        } else if (status == 4 || status == 3) {
            showOver = true;
            layout_defeat_btn.setVisibility(View.GONE);
            // The result code decides which of the two flags shows win and which shows lose.
            setResultImages(defeat.getResult(), iv_fighter_flag, iv_challenger_flag);
        } else if (status == 7 || status == 6) {
            showOver = true;
            layout_defeat_btn.setVisibility(View.GONE);
        } else if (status == 5) {
            layout_defeat_btn.setVisibility(View.GONE);
            showOver = false;
        }

        if (showOver) {
            iv_status.setBackgroundResource(R.drawable.defeat_over);
        } else {
            iv_status.setBackgroundResource(R.drawable.defeat_pk);
        }

        // 求胜者信息栏
        bindFighter(defeat.getFighter(), groomViews, showOver);

        // 静候者信息栏
        bindFighter(defeat.getChallenger(), brideViews, showOver);

        if (!defeat.hasChallenger()) {
            iv_wait.setVisibility(View.VISIBLE);
        } else {
            iv_wait.setVisibility(View.GONE);
        }

        updateMoneyImages();

        // 读取押注列表
        page = 0;
        // Every refresh reloads the gamblers from the first page, replacing what was listed.
        loadComments();

        if (showFighterDialogFlag) {
            showFighterDialog();
            showFighterDialogFlag = false;
        }
    }

    private void showFighterDialog() {
        TipsDialog tipsDialog = new TipsDialog(context);
        tipsDialog.setMessage(R.string.defeat_dialog_fighter_content);
        tipsDialog.show();
    }

    /**
     * Rates 0 and 1 share the smallest image. A rate above 5 or below 0 matches no branch and
     * leaves the image unchanged.
     */
    private void setMoneyImage(ImageView iv_challenger_gambler_money, long rate) {
        if (rate == 1 || rate == 0) {
            iv_challenger_gambler_money.setImageResource(R.drawable.defeat_money1);
        } else if (rate == 2) {
            iv_challenger_gambler_money.setImageResource(R.drawable.defeat_money2);
        } else if (rate == 3) {
            iv_challenger_gambler_money.setImageResource(R.drawable.defeat_money3);
        } else if (rate == 4) {
            iv_challenger_gambler_money.setImageResource(R.drawable.defeat_money4);
        } else if (rate == 5) {
            iv_challenger_gambler_money.setImageResource(R.drawable.defeat_money5);
        }

    }

    /**
     * Images are only set for sides with a positive stake; a side with no stake keeps its current
     * image.
     */
    private void updateMoneyImages() {
        // 设置双方下注比例
        if (defeat.hasChallenger()) {
            long fmoney = defeat.getFighter().getMoney();
            long cmoney = defeat.getChallenger().getMoney();

            if (fmoney > 0 && cmoney > 0) {

                if (fmoney > cmoney) {
                    groomViews.moneyImage.setImageResource(R.drawable.defeat_money5);
                    // The larger stake always gets the full image and the smaller one is scaled in
                    // fifths of it. For example, fighter 1000 and challenger 450 gives 450 * 5 =
                    // 2250, then 2250 / 1000 = 2, so the challenger shows defeat_money2.
                    long rate = cmoney * 5 / fmoney;
                    setMoneyImage(brideViews.moneyImage, rate);

                } else {

                    brideViews.moneyImage.setImageResource(R.drawable.defeat_money5);
                    // Equal stakes land here. For example, 300 each gives 300 * 5 / 300 = 5, so
                    // both sides show defeat_money5.
                    long rate = fmoney * 5 / cmoney;
                    setMoneyImage(groomViews.moneyImage, rate);
                }

            } else if (fmoney > 0) {
                groomViews.moneyImage.setImageResource(R.drawable.defeat_money5);
            } else if (cmoney > 0) {
                brideViews.moneyImage.setImageResource(R.drawable.defeat_money5);
            }

        } else {
            if (defeat.getFighter().getMoney() > 0) {
                groomViews.moneyImage.setImageResource(R.drawable.defeat_money5);
            }
        }

    }

    // ([1） 胜方 2）负方 3） 平 4） 双负])
    private void setResultImages(int win, ImageView iv_fighter_flag, ImageView iv_challenger_flag) {

        iv_fighter_flag.setVisibility(View.VISIBLE);
        iv_challenger_flag.setVisibility(View.VISIBLE);
        // Each case sets both flags; any other result code shows both flags with whatever images
        // they already had.
        switch (win) {
        case 1: // 求败胜利
            iv_fighter_flag.setImageResource(R.drawable.defeat_win);
            iv_challenger_flag.setImageResource(R.drawable.defeat_lose);
            break;

        case 2: // 应战胜利
            iv_challenger_flag.setImageResource(R.drawable.defeat_win);
            iv_fighter_flag.setImageResource(R.drawable.defeat_lose);
            break;

        case 3: // 平局
            iv_challenger_flag.setImageResource(R.drawable.defeat_win);
            iv_fighter_flag.setImageResource(R.drawable.defeat_win);
            break;

        case 4:
            iv_challenger_flag.setImageResource(R.drawable.defeat_lose);
            iv_fighter_flag.setImageResource(R.drawable.defeat_lose);
            break;

        default:
            break;
        }
    }

    /**
     * The next gambler page to request. It is reset to 0 for a full reload and advanced only after
     * a full page arrives.
     */
    private int page = 0;

    /**
     * Both are stopped on every response, because either gesture may have started the request.
     */
    private void stopCommentLoading() {
        list_gambler.stopRefresh();
        list_gambler.stopLoadMore();
    }

    private void loadComments() {
        // The page is captured at request time, and on success page is set back to it. The count
        // check and increment below then work from the page this response answers, even if page
        // was reset while the request was running.
        final int requestPage = page;
        api.requestGamblers(defeatId, page, 10, new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorString) {
                stopCommentLoading();
                pb_gambler_loading.setVisibility(View.GONE);
                // After a failure, load-more stays off until a pull-to-refresh turns it back on.
                list_gambler.setPullLoadEnable(false);
            }

            @Override
            public void onSuccess(Object object) {
                stopCommentLoading();
                page = requestPage;

                Logger2.debug("DefeatDetailActivity", "object:" + object);
                if (page == 0) {
                    // Page 0 replaces the list; later pages are appended by parseGamblers.
                    defeat.getGamblers().clear();
                }
                JSONObject jsonObject = (JSONObject) object;
                defeat.parseGamblers(jsonObject);
                commentAdapter.notifyDataSetChanged();

                if (list_gambler.getVisibility() == View.GONE) {
                    pb_gambler_loading.setVisibility(View.GONE);
                    list_gambler.setVisibility(View.VISIBLE);
                }
                int count = defeat.getGamblers().size();
                // The list is taken as ended when more than 5 of the expected rows are missing. On
                // page 0, 3 gamblers give 10 - 3 = 7, so load-more is turned off. 6 gamblers give
                // 10 - 6 = 4, so page still moves to 1.
                int pageCount = (page + 1) * 10;
                if (pageCount - count > 5) {

                    if (count == 0) {
                        tv_gambler_empty.setVisibility(View.VISIBLE);
                        list_gambler.setVisibility(View.GONE);
                    } else {
                        tv_gambler_empty.setVisibility(View.GONE);
                        list_gambler.setVisibility(View.VISIBLE);
                    }
                    list_gambler.setPullLoadEnable(false);
                } else {
                    page++;
                }
            }
        });
    }

    // 打开押注页面
    private void startCreateBet(Boolean isLeft) {
        if (!defeat.hasChallenger()) {
            ToastUtil.show(context, "无人应战,不可押注");
        } else {
            Intent intent = new Intent(context, CreateDefeatActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("id", defeatId);
            intent.putExtra("bet", isLeft);
            isLeftBet = isLeft;
            startActivityForResult(intent, 2);
        }

    }

    private void showShareMenu() {
        shareDialog = new ShareDialog(context);
        shareDialog.setSimpleMode(false);
        shareDialog.setShareListener(new ShareDialog.ShareListener() {
            @Override
            public void onShareClick(int pos) {

                shareDialog.cancel();

                Platform platform = null;

                // The SDK is initialised before any getPlatform call; onDestroy stops it.
                ShareSDK.initSDK(context);

                switch (pos) {
                case 1:
                    Logger2.debug("DefeatDetailActivity", "微信分享！！");
                    platform = ShareSDK.getPlatform(context, Wechat.NAME);
                    break;
                case 2:
                    platform = ShareSDK.getPlatform(context, WechatMoments.NAME);
                    break;
                case 3:
                    platform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
                    break;
                case 4:
                    platform = ShareSDK.getPlatform(context, QQ.NAME);
                    break;
                case 5:
                    inviteDefeat();
                    break;
                case 6:
                    showInviteDialog();
                    break;

                default:
                    break;
                }

                if (platform != null) {
                    Logger2.debug("DefeatDetailActivity", "不为空");
                    // saveShareImage must run first, because it enables and builds ly_content's
                    // drawing cache, which setImageData reads next.
                    String path = saveShareImage();
                    Platform.ShareParams sp = new Platform.ShareParams();

                    sp.setTitle("分享求败");
                    sp.setText("测试求败内容");

                    sp.setTitleUrl("http://www.share-site.example");

                    sp.setImageData(ly_content.getDrawingCache());
                    sp.setImagePath(path);

                    sp.setShareType(Platform.SHARE_IMAGE);

                    // 执行图文分享
                    platform.setPlatformActionListener(new ShareActionListener());
                    platform.share(sp);
                }
            }
        });
        shareDialog.show();

    }

    /**
     * Logs cancel and complete, and prints the stack trace of a failed share; none of these
     * changes the screen.
     */
    class ShareActionListener implements PlatformActionListener {

        // 取消分享
        @Override
        public void onCancel(Platform arg0, int arg1) {
            Logger2.info("onLeftCancel Platform:" + arg0);
        }

        // 分享成功
        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            Logger2.info("onComplete Platform:" + arg1 + ",data:" + arg2);
        }

        // 分享失败
        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            arg2.printStackTrace();
        }

    }

    /**
     * Renders ly_content to a JPEG at quality 90 in the app's external pictures directory. Each
     * share overwrites the same share.jpg. The path is returned even when writing fails, so a
     * caller cannot tell from it whether the file was written.
     */
    private String saveShareImage() {
        ly_content.setDrawingCacheEnabled(true);
        ly_content.buildDrawingCache();

        Bitmap bitmap = ly_content.getDrawingCache();
        File f;

        String mDirPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();

        String mFilePath = mDirPath + "/share.jpg";

        try {
            f = new File(mFilePath);
            FileOutputStream fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mFilePath;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the initSDK call made each time a share position is chosen.
        ShareSDK.stopSDK(context);
        super.onDestroy();
    }

    /**
     * The message typed in the dialog is sent for this defeat. The dialog closes on either
     * outcome, and isSubmitting is cleared on both so that confirm works again.
     */
    private void showInviteDialog() {
        final DefeatShareDialog dialog = new DefeatShareDialog(context);
        dialog.setChallengeId(defeatId);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSubmitting) {
                    return;
                }
                isSubmitting = true;
                api.requestShare(defeatId, dialog.getMessage(), new ResponseCallback() {

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        isSubmitting = false;
                        ToastUtil.show(context, "服务器繁忙，请稍后再试");
                        dialog.cancel();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        isSubmitting = false;
                        ToastUtil.show(context, "分享成功");
                        dialog.cancel();
                    }
                });

            }
        });

        dialog.show();

    }

    /**
     * 终止求败
     */
    private void stopDefeat() {

        // Stopping is refused once either side has any gamblers. Otherwise pb_loading's visibility
        // serves as the in-flight guard, so repeated taps send a single request.
        if (defeat.getFighter().getGamblerCount() > 0 || defeat.getChallenger().getGamblerCount() > 0) {
            ToastUtil.show(context, "已有股友参与押注，未能终止求败");
            return;
        }
        if (pb_loading.getVisibility() != View.VISIBLE) {
            pb_loading.setVisibility(View.VISIBLE);
            api.requestStop(defeatId, new ResponseCallback() {

                @Override
                public void onFailure(int errorCode, String errorString) {
                    pb_loading.setVisibility(View.GONE);
                    ToastUtil.show(context, "系统繁忙，请稍后再试");
                }

                @Override
                public void onSuccess(Object object) {
                    pb_loading.setVisibility(View.GONE);
                    // Clearing the participate count and setting status 7 locally, then saving,
                    // keeps the cached copy and the challenge check in step with the server before
                    // the screen closes.
                    ApiClient.getInstance(context).getUserInfo().setParticipateNum(0);
                    defeat.setStatus(7);
                    defeat.save();
                    finish();
                    ToastUtil.show(context, "终止成功");
                }
            });
        }

    }

    private void inviteDefeat() {
        Intent intent = new Intent(context, InviteDefeatActivity.class);
        intent.putExtra("defeat_id", defeatId);
        startActivity(intent);
    }

    private void searchStock() {
        Intent intent = new Intent(DefeatDetailActivity.this, StockDefeatSearchActivity.class);
        // The fighter's stock code is passed as a filter for the search screen; the chosen stock
        // comes back with request code 1.
        intent.putExtra("intent_flag_filter_stockcode", defeat.getFighter().getStockCode());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String stockCode = data.getStringExtra("intent_flag_stockcode");
            Intent intent = new Intent(DefeatDetailActivity.this, CreateDefeatActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("stock", stockCode);
            intent.putExtra("id", defeatId);
            startActivityForResult(intent, 3);
        } else if (requestCode == 3 && resultCode == RESULT_OK) { // 保存应战成功
            // The challenger is filled from the returned extras and the user's own uin, so the
            // side can be drawn at once. loadDefeat(false) then replaces it with the server's
            // copy.
            Defeat.DefeatFighter challenger = defeat.getChallenger();
            challenger.setDeclaration(data.getStringExtra("challenger_declaration"));
            challenger.setStockCode(data.getStringExtra("challenger_stockcode"));
            challenger.setUin(Long.parseLong(UserUtil.getUin(context)));
            // The price text is built from the challenger's stock price and percent, separated by
            // a space.
            challenger.setPriceText(challenger.getStock().getPrice() + " " + challenger.getStock().getPercent());

            bindFighter(challenger, brideViews, false);
            defeat.setStatus(2);
            iv_wait.setVisibility(View.GONE);

            // 设置左右显示和空行显示
            btn_defeat_right.setText("押注" + defeat.getChallenger().getStock().getName());
            btn_defeat_left.setVisibility(View.VISIBLE);
            view_splite.setVisibility(View.VISIBLE);

            loadDefeat(false);
        } else if (requestCode == 2 && resultCode == RESULT_OK) { // 保存押注

            // 更新钱袋子
            if (isLeftBet) {
                groomViews.gamblerText.setText(defeat.getFighter().getGambler());
            } else {
                brideViews.gamblerText.setText(defeat.getChallenger().getGambler());
            }
            page = 0;
            loadComments();
            updateMoneyImages();
        }
    }

    /**
     * Has the signature of a click handler that a layout onClick attribute can name.
     */
    public void onBack(View view) {
        finish();
    }

    @Override
    public void onScrollChanged(int flag) {
        // 动态设置列表标题滚动位置
        int e = Math.max(flag, tv_list_title_bottom.getTop());
        tv_list_title_top.layout(0, e, tv_list_title_top.getWidth(), e + tv_list_title_top.getHeight());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are reported under the same name in onResume and onPause, so each
        // visible period is measured once.
        com.stats.agent.Analytics.onPageStart("DefeatDetailActivity");
        com.stats.agent.Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd("DefeatDetailActivity");
        com.stats.agent.Analytics.onPause(this);
    }
}
