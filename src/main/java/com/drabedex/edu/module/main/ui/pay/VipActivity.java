/*
 * Membership purchase screen: it loads the product list to fill the price and description, lets
 * the user pick Alipay or WeChat Pay, and asks the order presenter to create an order for a
 * logged-in user. When the order comes back in onOrder, the chosen payment helper is started, and
 * results reach the screen as broadcasts caught by the receiver registered in onCreate. Each
 * onResume re-checks whether the user has already bought, from a preference flag or the
 * order-check API, and locks the pay button once bought. Server errors shaped as status:message
 * with status -2 or -3 send the user to login.
 */
package com.drabedex.edu.module.main.ui.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.module.main.api.ThinkTrainApi;
import com.drabedex.edu.module.main.base.BackBaseActivity;
import com.drabedex.edu.module.main.presenter.ProductOrderPresenter;
import com.drabedex.edu.module.main.view.OrderView;
import com.drabedex.edu.module.main.model.GsonProductBuy;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.model.OrderEntity;
import com.drabedex.edu.module.main.model.ProductBuyEntity;
import com.drabedex.edu.module.main.model.ProductEntity;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.edu.module.main.navigation.PreferenceHelper;
import com.drabedex.edu.module.main.ui.user.LoginActivity;
import com.drabedex.edu.thinking.wx.WxPayHelper;
import com.drabedex.module.common.base.RequestCallback;
import com.drabedex.module.common.utils.StringUtils;
import com.drabedex.module.common.utils.ToastUtils;
import com.drabedex.module.common.http.JsonUtils;
import com.drabedex.pay.zhifubao.AliPayHelper;

import java.util.List;

/**
 * VIP页面
 */
public class VipActivity extends BackBaseActivity implements OrderView {
    private TextView descText;
    private TextView priceText;
    private TextView oldPriceText;
    private RelativeLayout aliPayLayout, wxPayLayout;
    private ImageView aliCheck, wxCheck, vipIcon;
    private Button payButton;

    private ProductOrderPresenter presenter;
    private int payType = 0;//0支付宝 1 微信
    /**
     * Stays 0 until onProducts fills it from the first product; the pay button refuses to create
     * an order while it is 0.
     */
    private int productId = 0;
    /**
     * Amount handed to the payment helpers; the 98.00 default is used only if onProducts never
     * replaces it.
     */
    private double price = 98.00;
    /**
     * Set from the order-check result or the local paid flag; while true, the pay button only
     * shows a toast.
     */
    private boolean bought = false;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so one instance lives for
     * the whole activity.
     */
    PayResultReceiver receiver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    public void initView() {
        descText = findViewById(R.id.tv_txt1);
        priceText = findViewById(R.id.tv_price);
        oldPriceText = findViewById(R.id.tv_price_old);
        // setFlags replaces all of the paint's flags, so anti-aliasing has to be set again
        // alongside the strike-through.
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        payButton = findViewById(R.id.btn_pay);
        vipIcon = findViewById(R.id.iv_vip_icon);
        aliPayLayout = findViewById(R.id.rel_btn_zfb);
        wxPayLayout = findViewById(R.id.rel_btn_wx);
        aliCheck = findViewById(R.id.iv_check_zfb);
        wxCheck = findViewById(R.id.iv_check_wx);
    }

    @Override
    public void initListener() {
        // The two payment rows act as a radio pair: each one sets payType and swaps the two check
        // icons.
        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 0;
                aliCheck.setImageResource(R.drawable.btn_vip_chosed);
                wxCheck.setImageResource(R.drawable.btn_vip_unchoose);
            }
        });
        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;
                aliCheck.setImageResource(R.drawable.btn_vip_unchoose);
                wxCheck.setImageResource(R.drawable.btn_vip_chosed);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored login record is read on every tap, so a login finished meanwhile in
                // LoginActivity is picked up without reopening this screen.
                LoginCodeEntity entity = DbHelper.getLoginCode();
                if (entity != null) {
                    if (bought) {
                        ToastUtils.show("已经购买，不用重复购买...");
                    } else {
                        // Payment names sent to the server: payType 0 sends alipay, and any other
                        // value sends appWxPay.
                        String payment = "appWxPay";
                        if (payType == 0) payment = "alipay";

                        // productId is still 0 when the product list has not loaded yet or came
                        // back empty.
                        if (productId > 0) {
                            presenter.createOrder(entity.getToken(), entity.getUser_id(), productId, payment);
                        } else {
                            ToastUtils.show("请求失败,请稍后再试...");
                        }
                    }
                } else {
                    ToastUtils.show("请您先登录...");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("VIP解锁");

        // Registering here keeps the receiver paired with unregisterReceiver in onDestroy, which
        // throws IllegalArgumentException for a receiver that was never registered.
        registerPayReceiver();
        presenter = new ProductOrderPresenter();
        presenter.attachView(this);
        // Products arrive asynchronously in onProducts; until then the pay button cannot create an
        // order.
        presenter.loadProducts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the bought state updates after returning from the login screen
        // or a payment screen.
        refreshVipState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        presenter.detachView();
    }

    /**
     * 查询是否购买
     */
    private void refreshVipState() {
        // Without a stored login nothing is checked, and the button keeps whatever it currently
        // shows.
        final LoginCodeEntity entity = DbHelper.getLoginCode();
        if (entity != null) {
            final int userId = entity.getUser_id();
            boolean isPayed = PreferenceHelper.isUserPaid(userId);
            if (!isPayed) {
                //本地存储为已经支付，不再查询网络
                bought = true;
                payButton.setText("已购买");
                vipIcon.setImageResource(R.drawable.icon_vip_color);
                payButton.setTextColor(context.getResources().getColor(R.color.gray_AD));
                payButton.setBackgroundResource(R.drawable.btn_vip_yjs);
            } else {
                //本地存储为未支付，查询网络
                ThinkTrainApi.checkOrder(entity.getToken(), entity.getUser_id(), new RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResult((String) o);
                    }

                    public void handleResult(String info) {
                        GsonProductBuy trainInfo = JsonUtils.parseObject(info, GsonProductBuy.class);
                        // Only a parsed answer with code 0 and a non-null data object changes the
                        // page; a parse failure or any other code leaves it unchanged.
                        if (trainInfo != null && trainInfo.getCode() == 0) {
                            ProductBuyEntity buy = trainInfo.getData();
                            if (buy != null) {
                                bought = buy.isIs_buy();
                                if (bought) {
                                    PreferenceHelper.setUserPaid(userId);//缓存支付
                                    payButton.setText("已购买");
                                    vipIcon.setImageResource(R.drawable.icon_vip_color);
                                    payButton.setTextColor(context.getResources().getColor(R.color.gray_AD));
                                    payButton.setBackgroundResource(R.drawable.btn_vip_yjs);
                                } else {
                                    payButton.setText("立即支付");
                                    vipIcon.setImageResource(R.drawable.icon_vip);
                                    payButton.setTextColor(context.getResources().getColor(R.color.white));
                                    payButton.setBackgroundResource(R.drawable.btn_vip_ljzf);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Errors go through showError, which may redirect to login for status -2
                        // or -3.
                        showError(error);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onStart() {

                    }
                });
            }
        }
    }

    @Override
    public void showError(String message) {
        super.showError(message);
        if (!StringUtils.isEmpty(message)) {
            // Messages are expected as status:message; for example, -2:expired splits into two
            // parts with status -2, which opens login and closes this screen. A message with no
            // colon, or with more than one, is ignored here.
            String[] arr = message.split(":");
            if (arr != null && arr.length == 2) {
                int status = StringUtils.toInt(arr[0]);
                if (status == -2 || status == -3) {//状态码为-2或-3时需要重新登录
                    //跳转到登录页面
                    startActivity(new Intent(context, LoginActivity.class));
                    finish();
                }
            }
        }
    }

    @Override
    public void onProducts(List<ProductEntity> products) {
        // Only the first product is used; a null or empty list keeps productId at 0, which blocks
        // ordering.
        if (products != null && products.size() > 0) {
            ProductEntity p = products.get(0);
            productId = p.getId();
            descText.setText(p.getDesc());
            // Double.parseDouble throws NumberFormatException on a non-numeric price, so the price
            // string must be a plain number such as 98.00.
            price = Double.parseDouble(p.getPrice());
            // The label shows the raw server string, while price keeps the parsed value for the
            // payment call.
            priceText.setText("¥ " + p.getPrice());
            oldPriceText.setText("原价: ¥" + p.getOriginal_price());
        }
    }

    @Override
    public void onOrder(OrderEntity orderEntity) {
        if (orderEntity != null) {
            // payType is read when the order arrives, not when the button was tapped, so switching
            // the method in between changes which helper runs.
            if (payType == 1) {
                // The WeChat helper returns nothing here; a result can only reach this screen as a
                // broadcast that PayResultReceiver listens for.
                WxPayHelper.pay(context, price, "儿童思维训练", orderEntity.getOrder_sn());//微信
            } else {
                //支付宝
                new AliPayHelper().pay(this, price, "儿童思维训练", orderEntity.getOrder_sn(), new AliPayHelper.PayCallback() {
                    @Override
                    public void onResult(int status, String resultInfo) {
                        // Status 100 is the only success value; every other status is reported as
                        // a failure together with its number.
                        if (status == 100) {//"支付成功"
                            ToastUtils.show("支付成功...");
                            Intent intent = new Intent();
                            // Both outcomes are rebroadcast under the same action the WeChat flow
                            // uses, with PAYCODE 0 for success and the raw status otherwise, so
                            // PayResultReceiver handles both providers in one way.
                            intent.setAction("com.drabedex.edu.wxapi.WXPayEntryActivity");
                            intent.putExtra("PAYCODE", "0");
                            context.sendBroadcast(intent);
                        } else {
                            ToastUtils.show("支付失败..." + status);
                            Intent intent = new Intent();
                            intent.setAction("com.drabedex.edu.wxapi.WXPayEntryActivity");
                            intent.putExtra("PAYCODE", status + "");
                            context.sendBroadcast(intent);

                        }
                    }
                });

            }
        }
    }

    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("zfb_vip_guli_action");
        filter.addAction("com.drabedex.edu.wxapi.WXPayEntryActivity");
        receiver = new PayResultReceiver();
        registerReceiver(receiver, filter);
    }

    class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("zfb_vip_guli_action".equals(action)) {

            } else if ("com.drabedex.edu.wxapi.WXPayEntryActivity".equals(action)) {
                // Only PAYCODE 0 is acted on and failure codes are dropped; the bought state
                // itself is refreshed only on the next onResume.
                String paycode = intent.getStringExtra("PAYCODE");
                if ("0".equals(paycode)) {
                    ToastUtils.show("支付成功...");
                }
            }
        }
    }
}
