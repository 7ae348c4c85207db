/*
 * Shows a row of paid products fetched from the server and, for QR channels, creates an order for
 * the focused product, shows a QR code for it and polls the order state until it is paid. Worker
 * threads and a Timer make each PayApi call and post the raw JSON reply to the handler, which runs
 * on the main thread and sends it on by message code: 1 for products, 2 for an order, 6 for a QR
 * code, 10000 for a poll and 15000 for a recheck. The flow is onCreate, requestPayInfo,
 * showProducts, then on focus requestOrder, handleOrderResult, requestQrCode and startPolling, and
 * finally showSuccess on a paid poll. The shared fields number, orderId, orderCode and pollTimer
 * link these steps. A back press reports failure and opens a failure page that can recheck the
 * order.
 */
package com.priritro.huanxiang_3jidisdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priritro.huanxiang_3jidisdk.R;
import com.priritro.huanxiang_3jidisdk.core.ActivityHolder;
import com.priritro.huanxiang_3jidisdk.core.DeviceUtil;
import com.priritro.huanxiang_3jidisdk.core.DialogFactory;
import com.priritro.huanxiang_3jidisdk.core.ImageLoader;
import com.priritro.huanxiang_3jidisdk.core.PayApi;
import com.priritro.huanxiang_3jidisdk.entity.SetPice;
import com.priritro.huanxiang_3jidisdk.entity.SetPriceApk;
import com.priritro.huanxiang_3jidisdk.entity.SetPriceRes;
import com.priritro.huanxiang_3jidisdk.entity.SetPriceResVo;
import com.priritro.huanxiang_3jidisdk.mir.Priritro;
import com.priritro.huanxiang_3jidisdk.mir.PriritroLive;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {
    private ImageView bgImage;
    private ViewStub bodyStub, successStub, failStub;
    private LinearLayout productLayout;
    public ActivityHolder activityHolder;
    /**
     * Replaced in onCreate by the "JSESSIONID" extra, which is null when that extra is absent, and
     * sent with the order, QR and state requests.
     */
    private String sessionId = "";
    private String appkey = "YOUR_APP_KEY";
    /**
     * A channel counts as a QR channel when it contains "3jidi" or equals "pashanhu"; only those
     * get QR images, order follow-up and polling.
     */
    private String channelType;
    private String apkType;
    private ProgressDialog progressDialog;
    //当前选择的商品价格id
    private String selectedId = "";
    /**
     * Parsed product list; its indexes line up with smallImages and qrImages.
     */
    private SetPriceResVo priceResVo = new SetPriceResVo();
    private List<SetPriceRes> priceResList = new ArrayList<SetPriceRes>();
    /**
     * Index of the focused product, which also tags order and QR replies; it is only reassigned on
     * QR channels, so elsewhere it stays 0.
     */
    private int number = 0;
    /**
     * pageIdKey, pageId and privilege are sent as they are with every insertOrder call.
     */
    private String pageIdKey = "userCenterPageID";
    private String pageId = "homeActuserCenterPage";
    private String privilege = "0";
    /**
     * Set from the last order reply with code "0000"; used for the QR code, polling and the
     * failure page recheck.
     */
    private String orderId;
    private String orderPrice; //订单价格
    /**
     * Reported through payResult on success and failure; it is still null if no order has
     * succeeded yet.
     */
    private String orderCode; //订单编号
    private String productId; //产品ID
    private String logsId; //充值日志订单ID
    private String productName; //产品名称


    /**
     * One view per product, filled in showProducts; qrImages is only allocated for QR channels and
     * stays null otherwise.
     */
    private ImageView[] smallImages;
    private ImageView[] qrImages;

    /**
     * Created lazily by startPolling; cancelled and nulled on a paid poll, on failure and in
     * onDestroy.
     */
    private Timer pollTimer;

    //支付成功显示返回按钮
    private ImageView successBackView;

    //充值失败显示返回和支付两个按钮，成功显示返回按钮
    private ImageView failBackView, failPayView;

    private String pendingText = "";

    /**
     * -1 when the intent has no fromType, which sends results through Priritro.
     */
    private int fromType = -1;

    //请求子线程返回，更新UI
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the reply string exactly as the worker received it from PayApi.
            switch (msg.what) {
                case 1://返回所有产品信息
                    showProducts((String) msg.obj);
                    break;
                case 2://返回订单编号和总价格
                    // arg1 is the product the order was asked for; the reply for a product that
                    // has lost focus is dropped, as is the code reply (6) for one.
                    if (msg.arg1 == number) {
                        handleOrderResult((String) msg.obj, 1);
                    }
                    break;
                case 6://一码付二维码
                    if (msg.arg1 == number) {
                        showQrCode((String) msg.obj);
                    }
                    break;
                // Poll replies carry no product index, so any running poll can end the page with
                // success.
                case 10000://轮询订单状态
                    handlePollResult((String) msg.obj);
                    break;
                // Posted only by checkOrderAgain from the failure page.
                case 15000://再次检查订单状态
                    showRepayDialog((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        activityHolder = new ActivityHolder(PayActivity.this);
        bgImage = (ImageView) this.findViewById(R.id.activity_payment_one_qr_v2_bg);
        bodyStub = (ViewStub) this.findViewById(R.id.payment_v2_viewstub_body);
        // Once inflated, later setVisibility calls on bodyStub act on the inflated layout, which
        // is how the product page is hidden and shown again.
        bodyStub.inflate();

        productLayout = (LinearLayout) this.findViewById(R.id.activity_payment_one_qr_v2_product_lLayout);

        sessionId = getIntent().getStringExtra("JSESSIONID");
        channelType = getIntent().getStringExtra("channelType");
        apkType = getIntent().getStringExtra("apkType");
        // Missing fromType falls back to -1, which showSuccess and showFailure route to Priritro.
        fromType = getIntent().getIntExtra("fromType", -1);

        // Called after the extras are read, because the worker thread passes apkType and
        // channelType to the server.
        requestPayInfo();
    }

    /**
     * 下载支付相关信息
     */
    public void requestPayInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // parseInt throws on a non-numeric version string, which ends this thread before
                // any message is posted.
                int versionCode = Integer.parseInt(DeviceUtil.getVersionCode(PayActivity.this));
                String result = PayApi.queryProduct(apkType, channelType, appkey, "TV", versionCode);
                // The reply is handed to the main thread as message 1, where showProducts builds
                // the views.
                handler.sendMessage(handler.obtainMessage(1, result));
            }
        }).start();
    }

    /**
     * 下载成功填充产品列表
     */
    public void showProducts(String payResultOfProduct) {
        try {
            // org.json turns a JSON null in "result" into the string "null" through getString,
            // which is treated as a channel with no products; the toast then ends the method.
            JSONObject jsonObject = new JSONObject(payResultOfProduct);
            String result = jsonObject.getString("result");
            if (result.equals("null")){
                Toast.makeText(PayActivity.this, "请联系技术人员添加渠道", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextUtils.isEmpty(payResultOfProduct)) {
                // Fills priceResVo; every index below assumes the parsed list matches the product
                // count.
                parseProducts(payResultOfProduct);
                // An empty result list throws at index number and is caught below, leaving the
                // page without products.
                loadImage(bgImage, priceResVo.getResult().get(number).getApk().getEntity_picture());

                int count = priceResVo.getResult().size();
                smallImages = new ImageView[count];

                // The same QR channel test repeats in the focus listener and handleOrderResult,
                // and the arrays depend on it: qrImages exists only when it holds.
                if (channelType.contains("3jidi") || "pashanhu".equals(channelType)) {
                    qrImages = new ImageView[count];
                }

                for (int i = 0; i < count; i++) {
                    // Final copies let the focus listener know which product and slot it belongs
                    // to.
                    final int position = i;
                    final SetPriceApk priceApk = priceResVo.getResult().get(i).getApk();
                    // Inflated without a parent; sizes are set later through RelativeLayout params
                    // on each focus change.
                    View itemView = LayoutInflater.from(PayActivity.this).inflate(R.layout.item_payment_view_v2_iv, null);
                    smallImages[i] = (ImageView) itemView.findViewById(R.id.item_payment_v2_iv);

                    if (channelType.contains("3jidi") || "pashanhu".equals(channelType)) {
                        qrImages[i] = (ImageView) itemView.findViewById(R.id.item_payment_v2_qr_iv);
                        qrImages[i].setVisibility(View.VISIBLE);
                    }
                    loadImage(smallImages[i], priceApk.getSetprice_apk_small_prcture());

                    // Gaining focus enlarges the item, shows its big picture and QR slot and
                    // requests an order; losing focus shrinks it back and hides the QR slot.
                    smallImages[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                //3jidi和pashanhu渠道显示二维码
                                if (channelType.contains("3jidi") || "pashanhu".equals(channelType)) {
                                    // selectedId and number only follow focus on QR channels,
                                    // which is what lets the handler drop replies for products
                                    // that have lost focus.
                                    selectedId = priceApk.getId();
                                    number = position;
                                    qrImages[position].setVisibility(View.VISIBLE);
                                    //auto_grade为xyz时，二维码位置特殊处理
                                    if (priceApk.getAuto_grade().equals("xyz")){
                                        // For grade "xyz" the QR is pinned at 220 by 220 to the
                                        // parent's top right, with top margin h_60 and right
                                        // margin w_320.
                                        int width = (int)getResources().getDimension(R.dimen.w_220);
                                        int height = (int)getResources().getDimension(R.dimen.h_220);
                                        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width, height);
                                        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                        rl.topMargin = (int) getResources().getDimension(R.dimen.h_60);
                                        rl.rightMargin = (int) getResources().getDimension(R.dimen.w_320);
                                        qrImages[position].setLayoutParams(rl);
                                    }
                                }
                                // Focused size is 770 by 550 by default and 1100 by 550 with a
                                // left margin of w_100 for grade "xyz".
                                int width = (int) getResources().getDimension(R.dimen.w_770);
                                int height = (int) getResources().getDimension(R.dimen.h_550);
                                //auto_grade为xyz时，图片尺寸特殊处理
                                if (priceApk.getAuto_grade().equals("xyz")){
                                    width = (int) getResources().getDimension(R.dimen.w_1100);
                                    height = (int) getResources().getDimension(R.dimen.h_550);
                                }
                                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width, height);
                                if (priceApk.getAuto_grade().equals("xyz")){
                                    rl.leftMargin = (int) getResources().getDimension(R.dimen.w_100);
                                }
                                smallImages[position].setLayoutParams(rl);
                                loadImage(smallImages[position], priceApk.getSetprice_apk_big_prcture());
                                // A new order is requested on every focus gain, so moving from
                                // product 0 to 1 and back to 0 creates three orders.
                                requestOrder(priceApk.getId());
                            } else {

                                if (channelType.contains("3jidi") || "pashanhu".equals(channelType)) {
                                    qrImages[position].setVisibility(View.GONE);
                                }
                                // Restores the unfocused 155 by 450 size and the small picture.
                                smallImages[position].setLayoutParams(new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_155),
                                        (int) getResources().getDimension(R.dimen.h_450)));
                                loadImage(smallImages[position], priceApk.getSetprice_apk_small_prcture());

                            }
                        }
                    });

                    productLayout.addView(itemView);
                }
                // When the view can take focus this fires the listener above, so the first
                // product's order is requested without any key press.
                smallImages[number].requestFocus();
            }

        } catch (Exception e) {
            // JSON errors and an empty product list all end here and leave the page as far as it
            // was built.
            e.printStackTrace();
        }
    }

    /**
     * 解析商品信息
     *
     * @param result Json结果
     */
    private void parseProducts(String result) {
        // Clears any earlier result before the new reply is parsed.
        if (priceResVo != null) {
            if (priceResVo.getResult() != null) {
                priceResVo.getResult().clear();
            }
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getJSONArray throws when "result" is missing or not an array, which skips the loop
            // entirely.
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                JSONObject resObj = obj.getJSONObject("apk");
                SetPriceRes res = new SetPriceRes();
                SetPriceApk apk = new SetPriceApk();
                // getString throws when a key is absent, so every key read here is required; the
                // isEmpty checks only skip storing empty strings. A missing key stops the loop,
                // keeping the products parsed so far.
                if (!TextUtils.isEmpty(resObj.getString("auto_grade"))) {
                    apk.setAuto_grade(resObj.getString("auto_grade"));

                }
                if (!TextUtils.isEmpty(resObj.getString("auto_subject"))) {
                    apk.setAuto_subject(resObj.getString("auto_subject"));

                }
                // coin, deadline and privilege are read as ints, so getInt also accepts numeric
                // strings, and are stored as strings.
                apk.setCoin(String.valueOf(resObj.getInt("coin")));
                apk.setDeadline(String.valueOf(resObj.getInt("deadline")));

                if (!TextUtils.isEmpty(resObj.getString("entity_picture"))) {
                    apk.setEntity_picture(resObj.getString("entity_picture"));

                }
                if (!TextUtils.isEmpty(resObj.getString("id"))) {
                    apk.setId(resObj.getString("id"));

                }
                apk.setPrivilege(String.valueOf(resObj.getInt("privilege")));
                // The nested setprice object is required, but it is only attached to the product
                // when its entity_picture is not empty.
                JSONObject setPriceObj = resObj.getJSONObject("setprice");
                SetPice setPice = new SetPice();
                if (!TextUtils.isEmpty(setPriceObj.getString("entity_picture"))) {
                    setPice.setEntity_picture(setPriceObj.getString("entity_picture"));
                    apk.setSetprice(setPice);

                }
                if (!TextUtils.isEmpty(resObj.getString("setprice_apk_big_prcture"))) {
                    apk.setSetprice_apk_big_prcture(resObj.getString("setprice_apk_big_prcture"));
                }
                if (!TextUtils.isEmpty(resObj.getString("setprice_apk_name"))) {
                    apk.setSetprice_apk_name(resObj.getString("setprice_apk_name"));

                }
                if (!TextUtils.isEmpty(resObj.getString("setprice_apk_small_prcture"))) {
                    apk.setSetprice_apk_small_prcture(resObj.getString("setprice_apk_small_prcture"));

                }
                res.setApk(apk);
                priceResList.add(res);
            }
            // Stores the accumulated list as the product result used by showProducts.
            priceResVo.setSetPriceRes(priceResList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求生成订单
     *
     * @param setPriceId 商品ID
     */
    private void requestOrder(String setPriceId) {
        // The spinner stays up until handleOrderResult dismisses it.
        showDialog();
        // Captures the focused index now, so the reply can be matched later: focus 0, move to 1
        // before the reply, and the reply tagged 0 is dropped by the handler.
        final int index = number;
        // Any product other than "v2_set_apk_1_1" is ordered with privilege "0".
        if (!"v2_set_apk_1_1".equals(setPriceId)) {
            privilege = "0";
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PayApi.insertOrder(setPriceId, apkType, channelType, pageId, privilege, pageIdKey, sessionId);
                // Reply goes out as message 2 with the captured index in arg1.
                handler.sendMessage(handler.obtainMessage(2, index, 0, result));
            }
        }).start();
    }

    /**
     * 填充订单数据，并处理后续逻辑
     *
     * @param payResultOfOrder 订单结果
     * @param payMode          支付模式
     */
    private void handleOrderResult(String payResultOfOrder, int payMode) {
        dismissDialog();
        if (TextUtils.isEmpty(payResultOfOrder) && !TextUtils.equals("null", payResultOfOrder)) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(payResultOfOrder);
            // A reply with an "unlogined" key stops here without storing any order fields.
            if (jsonObject.has("unlogined")) {

                DialogFactory.createProgressDialog(getApplication(), "订单异常!", true);
                return;
            }
            String code = jsonObject.getString("code");
            // Only code "0000" stores the order; other codes keep the previous order's fields.
            if (TextUtils.equals("0000", code)) {
                orderId = jsonObject.getString("orderId");
                orderPrice = jsonObject.getString("orderPrice");
                orderCode = jsonObject.getString("orderCode");
                productId = jsonObject.getString("productId");
                logsId = jsonObject.getString("logsID");
                productName = jsonObject.getString("productName");

                // "ShaFa" channels are excluded even when they contain "3jidi": "3jidiShaFa" gets
                // no QR code or polling, while "3jidi_tv" gets both.
                if (!channelType.contains("ShaFa") && (channelType.contains("3jidi") || "pashanhu".equals(channelType))) {
                    requestQrCode(orderId);
                    startPolling(orderId);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 请求一码付二维码图片
     *
     * @param orderId 订单ID
     */
    public void requestQrCode(String orderId) {
        // Tagged with the focused index like requestOrder, so a QR reply for a product that has
        // lost focus is dropped by the handler.
        final int index = number;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PayApi.createOneQrCode(orderId, apkType, channelType, sessionId);
                handler.sendMessage(handler.obtainMessage(6, index, 0, result));
            }
        }).start();
    }

    /**
     * 填充二维码图片
     *
     * @param payResultOfQrCode 二维码结果
     */
    public void showQrCode(String payResultOfQrCode) {
        if (!TextUtils.isEmpty(payResultOfQrCode)) {
            try {
                JSONObject jsonObject = new JSONObject(payResultOfQrCode);
                String url = jsonObject.getString("oneqr_code_url");
                // The handler has already checked that number still matches the requesting
                // product, so the code lands in that product's QR slot.
                loadImage(qrImages[number], url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 每2s轮询订单状态
     *
     * @param orderId 订单ID
     */
    public void startPolling(String orderId) {
        // A cancelled Timer cannot schedule again, which is why every cancel also nulls the field
        // so a fresh Timer is made here.
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        // Delay 0 and period 2000 ms: the first check runs at once, then every 2 s on the timer
        // thread. Each call adds another task to the same timer, and one cancel stops all of them.
        pollTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                String result = PayApi.checkOrderState(orderId, sessionId);
                handler.sendMessage(handler.obtainMessage(10000, result));

            }
        }, 0, 2000);
    }

    /**
     * 解析轮询后带回来的支付状态信息
     *
     * @param payResultOfPollOrderStatus 支付状态JSON结构
     */
    public void handlePollResult(String payResultOfPollOrderStatus) {

        if (!TextUtils.isEmpty(payResultOfPollOrderStatus)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(payResultOfPollOrderStatus);
                if (jsonObject.has("result")) {
                    int result = jsonObject.getInt("result");
                    // Only result 1 counts as paid; any other value, a missing key or bad JSON
                    // leaves polling running.
                    if (result == 1) {
                        // Stopping first keeps later poll replies from opening the success page
                        // again.
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer = null;
                        }
                        onPaySuccess(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 支付成功
     *
     * @param mode 支付模式，未用到
     */
    private void onPaySuccess(Integer mode) {
        // mode is passed on unchanged to showSuccess.
        showSuccess(mode);
    }

    /**
     * 显示支付成功页面
     *
     * @param mode 支付模式，未用到
     */
    private void showSuccess(Integer mode) {
        //通知支付结果
        if (fromType == 0){
            //回调接口
            PriritroLive.getInstance(getApplicationContext()).payResult(0, orderCode, fromType);
        } else {
            //回调接口
            Priritro.getInstance(getApplicationContext()).payResult(0, orderCode, fromType);
        }

        // Hides the product page that bodyStub inflated in onCreate.
        if (bodyStub != null) {
            bodyStub.setVisibility(View.GONE);
        }

        // A ViewStub can be inflated only once, so it is inflated on first success only; a
        // non-null successStub also tells onBackPressed that success was shown.
        if (successStub == null) {
            successStub = (ViewStub) this.findViewById(R.id.payment_v2_viewstub_successd);
            successStub.inflate();
        }

        // Listeners are set again on every call, replacing the earlier ones.
        successBackView = (ImageView) this.findViewById(R.id.success_back);
        successBackView.setOnFocusChangeListener(new FocusScaleListener());
        successBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Moves remote-control focus to the only button on the success page.
        successBackView.requestFocus();
        successStub.setVisibility(View.VISIBLE);
    }

    /**
     * 显示支付失败页面
     * @param mode 支付模式，未用到
     */
    private void showFailure(final Integer mode) {
        //通知支付结果
        if (fromType == 0){
            //回调接口
            PriritroLive.getInstance(getApplicationContext()).payResult(1, orderCode, fromType);
        } else {
            //回调接口
            Priritro.getInstance(getApplicationContext()).payResult(1, orderCode, fromType);
        }

        //停止轮询
        if (pollTimer != null) {
            // Polling stops here, so a payment made after this point is only seen by the recheck
            // button.
            pollTimer.cancel();
            pollTimer = null;
        }

        if (bodyStub != null) {
            bodyStub.setVisibility(View.GONE);
        }

        // Inflated on first failure only, as with successStub; later failures just show it again.
        if (failStub == null) {
            failStub = (ViewStub) this.findViewById(R.id.payment_v2_viewstub_fail);
            failStub.inflate();
            failStub.setVisibility(View.VISIBLE);
        } else {
            failStub.setVisibility(View.VISIBLE);
        }

        failBackView = (ImageView) this.findViewById(R.id.fail_back);
        failPayView = (ImageView) this.findViewById(R.id.fail_pay);
        failBackView.setOnFocusChangeListener(new FocusScaleListener());
        failPayView.setOnFocusChangeListener(new FocusScaleListener());

        // The pay button does not create a new order; it rechecks the last orderId.
        failPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOrderAgain(orderId);
            }
        });


        failBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Focus starts on the retry button rather than on back.
        failPayView.requestFocus();
    }

    /**
     * 再次检查订单状态
     * @param orderId 订单id
     */
    public void checkOrderAgain(String orderId) {
        // One-off state check, separate from the timer, posted as message 15000.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PayApi.checkOrderState(orderId, sessionId);
                handler.sendMessage(handler.obtainMessage(15000, result));
            }
        }).start();
    }

    /**
     * 再次检查订单状态后的处理
     * @param result 结果
     */
    public void showRepayDialog(String result){
        if (!TextUtils.isEmpty(result)){
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("result")){
                    int state = jsonObject.getInt("result");
                    // State 1 means the order is already paid: confirming returns to the product
                    // page, while cancelling leaves the failure page open.
                    if (state == 1){
                        new AlertDialog.Builder(this).setTitle("提示").setMessage("您的订单已经支付成功，您确定重新支付一次吗？")
                                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (failStub != null){
                                            failStub.setVisibility(View.GONE);
                                        }
                                        if (bodyStub != null){
                                            bodyStub.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }).setNegativeButton("取消",null).create().show();
                    } else {
                        // Any other state goes straight back to the product page. Polling is not
                        // restarted here; the next focus gain creates an order, and that order
                        // starts it again.
                        if (failStub != null){
                            failStub.setVisibility(View.GONE);
                        }
                        if (bodyStub != null){
                            bodyStub.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The success page has already reported the payment: back only closes it.
        if (successStub != null) {
            // The success page has already reported; back only closes it.
            finish();
            return;
        }
        // Every back press outside the success page, including on the failure page, calls
        // showFailure and reports code 1 again.
        showFailure(0);
    }

    /**
     * 创建缩放动画
     *
     * @param start    开始尺寸
     * @param end      缩放后的尺寸
     * @param duration 所需时间
     */
    public static Animation createScaleAnimation(float start, float end, int duration) {
        // Scales X and Y alike about the view's centre, for example from 1.0 to 1.5 over 100 ms.
        Animation anim = new ScaleAnimation(start, end,//X
                start, end,//Y
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        // Keeps the end scale after the animation, so a focused button stays enlarged until focus
        // leaves.
        anim.setFillAfter(true);
        anim.setDuration(duration);
        return anim;
    }

    /**
     * 获取焦点后放大，同时失去焦点缩放至原样
     */
    private class FocusScaleListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Grows to 1.5 times on focus and shrinks back to normal size on blur, each over 100
            // ms.
            if (hasFocus) {
                v.startAnimation(createScaleAnimation(1.f, 1.5f, 100));
            } else {
                v.startAnimation(createScaleAnimation(1.5f, 1.f, 100));
            }
        }
    }

    //统一图片加载
    public void loadImage(View imageView, String url) {
        // Every product, background and QR picture passes through this single loader.
        ImageLoader.getInstance(this).display(imageView, url);
    }

    public void showDialog() {
        // The dialog is built once and reused for every order request.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.request_data));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        // Skips showing while already visible or while the activity is finishing, since a dialog
        // cannot be shown on a closing window.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so polling does not go on after the page is gone.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    public void dismissDialog() {
        // Safe to call when no dialog was ever created or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
