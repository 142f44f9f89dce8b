/*
 * One screen serves three modes, chosen by the "type" extra: creating a new challenge on a stock,
 * joining an existing one found by "id", and placing a bet on one side of an existing one.
 * onCreate reads the extras, initViews wires the widgets and listeners, and loadData asks the
 * server for the user's available money while it fills in labels for the chosen mode. loadData
 * then calls loadStockInfo, which shows the stock from the local table or, if absent, from a
 * network request. The money response sets maxMoney and the seek bar range. maxMoney stays 0 until
 * that response arrives, or when funds are too low, and submit refuses to send while it is 0.
 * submit sends the create, join or bet request for the mode, and handleError turns the server's
 * JSON error code into a tip, a toast or closing the screen.
 */
package com.selnolix.qiniu.ui.defeat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.Defeat;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.net.DefeatClient;
import com.selnolix.qiniu.net.ApiClient;
import com.selnolix.qiniu.db.table.StockTradeTable;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.util.DefeatManager;
import com.selnolix.qiniu.view.StockImageView;
import com.selnolix.qiniu.view.TipsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateDefeatActivity extends Activity {

    /**
     * Value 3 is the betting mode, sent through placeBet in submit.
     */
    private int type;//1 发起求败，2 应邀

    private TextView titleView;
    private TextView stockTitleView;
    private TextView moneyTitleView;

    private Context context;
    private StockImageView stockImageView;
    private TextView stockNameView;
    private TextView stockCodeView;
    private TextView stockPriceView;
    private TextView stockPercentView;


    private TextView moneyView;
    private View moneyLayout;
    private TextView maxMoneyView;
    private TextView minMoneyView;
    private TextView hintView;
    private SeekBar moneySeekBar;
    /**
     * Set while the listener itself calls setProgress, so the nested onProgressChanged that call
     * triggers only resets the flag and returns instead of snapping again.
     */
    private Boolean seekSyncing = false;

    private String stockCode;
    private String declaration;
    private EditText declarationEdit;

    private ProgressBar loadingBar;

    private DefeatClient requestClient;

    private Defeat defeatInfo;

    private DefeatManager defeatManager;
    private long defeatId;
    /**
     * A value of 0 means the limit is unknown or the user lacks funds. Both the seek listener and
     * submit check for it.
     */
    private int maxMoney = 0;
    /**
     * Both the step and the minimum stake. It is 1000 for create and join, and loadData lowers it
     * to 100 for bets.
     */
    private int unitMoney = 1000;

    private TipsDialog tipDialog;

    /**
     * The stake of the challenge being joined (type 2), which applyMoneyLimit compares against the
     * available money.
     */
    private long challengeMoney;

    /**
     * Ensures the hint is removed only on the first text change; later edits skip setHint.
     */
    private boolean hintCleared;

    /**
     * Picks which side's stock is shown in loadData and is sent with placeBet. It defaults to true
     * when the extra is missing.
     */
    private boolean bet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_defeat);
        context = this;

        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        // Betting takes no "stock" extra. Its stock code is read later in loadData from the stored
        // defeat.
        if (type == 3) {
            defeatId = intent.getLongExtra("id", 0);
            bet = intent.getBooleanExtra("bet", true);
        } else {
            if (type == 2) {
                defeatId = intent.getLongExtra("id", 0);
            }
            stockCode = intent.getStringExtra("stock");
        }

        // initViews must run first, because loadData writes to the title, label and edit views
        // that it looks up.
        initViews();
        loadData();
    }

    private void initViews() {
        defeatManager = DefeatManager.getInstance(this);

        titleView = (TextView) findViewById(R.id.title);
        TextView nextTextView = (TextView) findViewById(R.id.tv_title_next);
        nextTextView.setText(R.string.defeat_confirm);
        nextTextView.setVisibility(View.VISIBLE);
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.info("CreateDefeatActivity", "确认发起");
                submit();
            }
        });

        stockImageView = (StockImageView) findViewById(R.id.stock_image);
        stockNameView = (TextView) findViewById(R.id.stock_name);
        stockCodeView = (TextView) findViewById(R.id.stock_code);
        stockPriceView = (TextView) findViewById(R.id.stock_price);
        stockPercentView = (TextView) findViewById(R.id.stock_percent);

        moneyView = (TextView) findViewById(R.id.tv_defeat_money);
        moneyLayout = findViewById(R.id.layout_defeat_money);
        maxMoneyView = (TextView) findViewById(R.id.tv_defeat_money_max);
        minMoneyView = (TextView) findViewById(R.id.tv_defeat_money_min);
        hintView = (TextView) findViewById(R.id.tv_defeat_hint);

        moneySeekBar = (SeekBar) findViewById(R.id.sb_defeat_money);
        // Joining hides the money controls and uses the fixed challenge stake, so no seek listener
        // is attached.
        if (type != 2) {
            moneySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int sbprogress, boolean fromUser) {
                    // Until the money limit is known, drags are not snapped.
                    if (maxMoney == 0) {
                        return;
                    }
                    if (seekSyncing) {
                        seekSyncing = false;
                    } else {
                        seekSyncing = true;
                        // 取乘数
                        int progress;
                        // Snaps down to a multiple of unitMoney, with unitMoney as the floor. With
                        // a unit of 1000, a drag to 2750 gives 2750 / 1000 * 1000 = 2000, and a
                        // drag to 400 gives 1000.
                        if (sbprogress < unitMoney) {
                            progress = unitMoney;
                        } else {
                            progress = sbprogress / unitMoney * unitMoney;
                        }
                        moneyView.setText(Integer.toString(progress));
                        // When the snapped value differs from the current one, this call re-enters
                        // onProgressChanged, which sees seekSyncing is true and just clears it.
                        moneySeekBar.setProgress(progress);
                        seekSyncing = false;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        declarationEdit = (EditText) findViewById(R.id.et_defeat_declaration);
        declarationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Once the hint is cleared it becomes "", so if the user deletes all text, the
                // fallback in submit reads an empty hint and the declaration stays empty.
                if (!hintCleared) {
                    hintCleared = true;
                    declarationEdit.setHint("");
                }
            }
        });

        loadingBar = (ProgressBar) findViewById(R.id.pb_create_loading);
        // The loading bar stays visible until the money request returns. submit also treats its
        // visibility as a request-in-flight flag.
        showLoading();

        moneyTitleView = (TextView) findViewById(R.id.tv_money_title);
        stockTitleView = (TextView) findViewById(R.id.tv_stock_title);
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * A single dialog is created lazily and reused for every tip.
     */
    private void showTip(String msg) {
        if (tipDialog == null) {
            tipDialog = new TipsDialog(context);
        }
        tipDialog.setMessage(msg);
        tipDialog.show();
    }

    /**
     * Create or bet mode: with a unit of 1000, a max of 5500 sets the seek bar to 0..5500 and the
     * stake to 1000, while a max of 800 zeroes maxMoney and shows the low-funds tip. Join mode:
     * with challengeMoney at 3000, a max of 2000 zeroes maxMoney.
     */
    private void applyMoneyLimit(int max) {
        maxMoney = max;
        // The range is set from max before the checks, so the seek bar keeps that range even when
        // maxMoney is then zeroed.
        moneySeekBar.setMax(maxMoney);
        if (type == 2) {
            if (max < challengeMoney) {
                maxMoney = 0;
                showTip("您今日的可用资金不足，不可参与求败");
                return;
            }
            hintView.setText("求败最大可用资金为" + maxMoney + ",必须使用本局相同资金应战");
        } else {
            if (max < unitMoney) {
                maxMoney = 0;
                showTip("您今日的可用资金不足，不可参与求败");
                return;
            }
            hintView.setText("可参与资金上限为" + maxMoney + ",资金需为" + unitMoney + "的倍数");
            moneySeekBar.setProgress(unitMoney);
            moneyView.setText(Integer.toString(unitMoney));
        }
        maxMoneyView.setText(Integer.toString(maxMoney));
        // The minimum label shows unitMoney in every mode, including join.
        minMoneyView.setText(Integer.toString(unitMoney));
    }

    private void loadData() {
        // Makes sure a cached user-info entry, with a bankroll of 0, exists for the current user.
        // getUin returns a String that is parsed as a long here, so a non-numeric value throws
        // NumberFormatException.
        if (Defeat.getUserInfo(Long.parseLong(UserUtil.getUin(context))) == null) {
            UserInfo2 info = new UserInfo2();
            info.setBankroll(0d);
            Defeat.putUserInfo(UserUtil.getUin(context), info);
        }
        requestClient = DefeatClient.getInstance(this);
        // The request is asynchronous, so the mode setup below runs without waiting for it.
        requestClient.requestAvailableMoney(new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                Logger2.info("CreateDefeatActivity", "object:" + object);
                hideLoading();
                JSONObject jsonObject = (JSONObject) object;
                try {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Expects a response shaped like {"data":{"money":n}}. If parsing fails, it is
                    // only printed, maxMoney stays 0, and submit keeps refusing.
                    applyMoneyLimit(data.getInt("money"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                hideLoading();
            }
        });
        if (type == 1) {
            titleView.setText(R.string.defeat_create);

            defeatInfo = new Defeat();
            defeatInfo.setStatus(1);
            String userId = UserUtil.getUin(context);
            defeatInfo.getFighter().setUin(Long.parseLong(userId));
            defeatInfo.getFighter().setStockCode(stockCode);
        } else if (type == 2) {
            // Join and bet both read the stored defeat by the id extra from the local manager.
            defeatInfo = defeatManager.getDefeat(defeatId);
            long cUin = defeatInfo.getFighter().getUin();
            // This lookup assumes that user info for the challenge's creator is already cached.
            String cName = Defeat.getUserInfo(cUin).getNickName();
            titleView.setText("应战" + cName + "的求败");
            challengeMoney = defeatInfo.getMoney();
            moneyLayout.setVisibility(View.GONE);
            // The fixed stake is only displayed; joinDefeat in submit does not send a money value.
            moneyView.setText(Long.toString(challengeMoney));
            stockTitleView.setText(R.string.defeat_txt_challeng_stock);
            moneyTitleView.setText(R.string.defeat_txt_challeng_money);
        } else if (type == 3) {
            defeatInfo = defeatManager.getDefeat(defeatId);
            if (bet) {
                stockTitleView.setText(R.string.defeat_txt_fighter_stock);
                titleView.setText(R.string.defeat_btn_gambler_a);
                stockCode = defeatInfo.getFighter().getStockCode();
            } else {
                stockTitleView.setText(R.string.defeat_txt_challenger_stock);
                titleView.setText(R.string.defeat_btn_gambler_b);
                stockCode = defeatInfo.getChallenger().getStockCode();
            }
            moneyTitleView.setText(R.string.defeat_txt_gambler_money);
            declarationEdit.setHint(R.string.defeat_hint_gambler);
            // Bets use a smaller step, which the seek snapping and applyMoneyLimit's minimum check
            // both read from unitMoney.
            unitMoney = 100;
        }
        loadStockInfo();

    }

    /**
     * Colors the price and percent by the sign of the change: rising, falling or black when
     * unchanged. For create and join it sets the default declaration hint and attaches the quote
     * to the fighter or challenger. It calls update on the defeat in every mode.
     */
    private void showStockInfo(StockTradeInfo stockInfo) {
        stockNameView.setText(stockInfo.getName());
        if (stockInfo.getChange() > 0) {
            stockPriceView.setTextColor(context.getResources().
                    getColor(R.color.stock_rise));
            stockPercentView.setTextColor(context.getResources().
                    getColor(R.color.stock_rise));
        } else if (stockInfo.getChange() < 0) {
            stockPriceView.setTextColor(context.getResources().
                    getColor(R.color.stock_slumped));
            stockPercentView.setTextColor(context.getResources().
                    getColor(R.color.stock_slumped));
        } else {
            stockPriceView.setTextColor(context.getResources().
                    getColor(R.color.black));
            stockPercentView.setTextColor(context.getResources().
                    getColor(R.color.black));
        }
        stockPriceView.setText(stockInfo.getPrice());
        stockPercentView.setText(stockInfo.getPercent());
        if (type == 1) {
            declaration = getResources().getString(R.string.defeat_txt_fighter_declaration);
            declarationEdit.setHint(declaration);
            defeatInfo.getFighter().setStockTradeInfo(stockInfo);
        } else if (type == 2) {
            declaration = getResources().getString(R.string.defeat_txt_challenger_declaration);
            declarationEdit.setHint(declaration);
            defeatInfo.getChallenger().setStockTradeInfo(stockInfo);
        }
        defeatInfo.update();
        if (type != 3) {
            // trade status 3: limit up
            if (stockInfo.getState() == 3) {
                showTip("不得挑选涨停股发起或应战");
            }
        }
    }

    /**
     * The local trade table is read first and closed straight after. The network is used only when
     * no row exists, and if that request fails the name and price stay blank.
     */
    private void loadStockInfo() {
        stockImageView.setImage(stockCode);
        stockCodeView.setText(stockCode);
        StockTradeTable stockTradeTable = new StockTradeTable(context);
        StockTradeInfo stockInfo = stockTradeTable.getStockTradeInfo(stockCode);
        stockTradeTable.close();
        if (stockInfo != null) {
            showStockInfo(stockInfo);
        } else {
            Logger2.info("CreateDefeatActivity", "没有获取到股票数据，发起一个请求");

            StockClient client = new StockClient(context);
            client.requestTradeInfo(stockCode, new ResponseCallback() {
                @Override
                public void onSuccess(Object object) {
                    StockTradeInfo stockInfo = (StockTradeInfo) object;
                    if (stockInfo != null) {
                        showStockInfo(stockInfo);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorString) {

                }
            });
        }
    }

    private void submit() {
        // Covers both the case where the money response has not arrived and the case where funds
        // were too low.
        if (maxMoney == 0) {
            ToastUtil.show(context, "没有获取到资金");
            return;
        }
        final String money = moneyView.getText().toString();
        declaration = declarationEdit.getEditableText().toString();
        // Create and join fall back to the hint text as the declaration. A bet with no typed text
        // sends an empty declaration.
        if (TextUtils.isEmpty(declaration) && type != 3) {
            declaration = declarationEdit.getHint().toString();
        }
        // Returning before showLoading means repeated taps while a request is running send nothing
        // more.
        if (loadingBar.getVisibility() == View.VISIBLE) {
            return;
        }
        showLoading();
        if (type == 1) {
            // moneyView only ever holds digits written by this class through Integer.toString or
            // Long.toString, so the parse gets a number.
            defeatInfo.setMoney(Long.parseLong(money));
            defeatInfo.getFighter().setDeclaration(declaration);
            requestClient.createDefeat(stockCode, money, declaration, new ResponseCallback() {
                @Override
                public void onSuccess(Object object) {
                    hideLoading();
                    Logger2.info("CreateDefeatActivity", "object:" + object);
                    JSONObject jsonObject = (JSONObject) object;
                    try {
                        // The response's "data" field is the new defeat's id. The defeat is saved
                        // locally under that id before the detail screen opens with the "create"
                        // flag.
                        long id = jsonObject.getLong("data");
                        defeatInfo.setId(id);
                        defeatManager.saveDefeat(defeatInfo);
                        Intent intent = new Intent(CreateDefeatActivity.this, DefeatDetailActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("create", true);
                        startActivity(intent);
                        finish();
                        ApiClient.getInstance(context).getUserClient().refresh(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorString) {
                    Logger2.error("CreateDefeatActivity", "errorCode:" + errorCode + ",errorString:" + errorString);
                    hideLoading();
                    handleError(errorString);
                }
            });
        } else if (type == 2) {
            // The challenger's declaration and stock code go back to the caller through setResult.
            // The activity stays open to show the confirmation dialog.
            requestClient.joinDefeat(stockCode, declaration, defeatId, new ResponseCallback() {
                @Override
                public void onSuccess(Object object) {
                    Logger2.info("CreateDefeatActivity", "object:" + object);
                    hideLoading();
                    Intent data = new Intent();
                    data.putExtra("challenger_declaration", declaration);
                    data.putExtra("challenger_stockcode", stockCode);
                    setResult(RESULT_OK, data);
                    ApiClient.getInstance(context).getUserClient().refresh(1);
                    showChallengeDialog();
                }

                @Override
                public void onFailure(int errorCode, String errorString) {
                    Logger2.error("CreateDefeatActivity", "errorCode:" + errorCode + ",errorString:" + errorString);
                    hideLoading();
                    handleError(errorString);
                }

            });
        } else if (type == 3) {
            requestClient.placeBet(defeatId, declaration, money, bet, new ResponseCallback() {
                @Override
                public void onSuccess(Object object) {
                    hideLoading();
                    Logger2.info("CreateDefeatActivity", "object:" + object);
                    ToastUtil.show(context, "押注成功");
                    // Records the stake on the chosen side in the in-memory defeat before the
                    // screen closes.
                    defeatInfo.addBet(bet, Integer.parseInt(money));
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String errorString) {
                    hideLoading();
                    handleError(errorString);
                }

            });
        }
    }

    private void showChallengeDialog() {
        TipsDialog dialog = new TipsDialog(context);
        dialog.setMessage(R.string.defeat_dialog_challenger_content);
        dialog.show();
    }

    /**
     * Public and takes a View, so a layout click attribute can call it. It reports a cancel to the
     * caller.
     */
    public void onBack(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * errorString must be JSON with an integer "code". Otherwise the JSONException is only printed
     * and the user sees no message. Code 602 also refreshes the user data, 606 and 607 close the
     * screen, and 607 also marks the defeat with status 7 locally.
     */
    private void handleError(String errorString) {
        try {
            JSONObject errorJson = new JSONObject(errorString);
            int errorCode = errorJson.getInt("code");
            switch (errorCode) {
                case 601:
                    showTip("资金不足,无法参与求败");
                    break;
                case 602:
                    showTip(context.getResources().getString(R.string.defeat_txt_once));
                    ApiClient.getInstance(context).getUserClient().refresh(1);
                    break;

                case 603:
                    showTip("不得挑选涨停股发起或应战");
                    break;
                case 606:
                    ToastUtil.show(context, "已有用户加入,不可加入");
                    finish();
                    break;
                case 607:
                    ToastUtil.show(context, "求败已终止,不可加入");
                    defeatInfo.setStatus(7);
                    finish();
                    break;
                default:
                    // Unknown codes get a generic failure toast that matches the mode.
                    if (type == 3) {
                        ToastUtil.show(context, "押注失败,请稍后再试");
                    } else if (type == 2) {
                        ToastUtil.show(context, "加入求败失败,请稍后再试");
                    } else {
                        ToastUtil.show(context, "发起求败失败,请稍后再试");
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports both the page start and the activity resume, and onPause mirrors them with the
        // end and pause calls.
        com.stats.agent.Analytics.onPageStart("CreateDefeatActivity");
        com.stats.agent.Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd("CreateDefeatActivity");
        com.stats.agent.Analytics.onPause(this);
    }

}
