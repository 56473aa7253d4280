/*
 * Drives an in-app purchase through Google Play Billing and the game's order server.
 * startPurCharse looks for an unacknowledged purchase of the same product, querySkuDetails
 * resolves the product as a subscription or one-time item, createGaeaOrder obtains a server order
 * number, launchPurchaseFlow runs the billing flow, and gaeaGooglePayment has the server verify
 * the purchase. consumeProduct or acknowledgePurchase then settles it with Play and reports it to
 * AppsFlyer and Facebook. The static flags isAdditionalOrder, isReplaceOrder and isAutoRenew steer
 * these shared callbacks into normal, recovery or already-subscribed paths. finish reports the
 * outcome, hides the progress dialog and clears all three flags.
 */
package com.welbetec.gotsdk.internal.googleinapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.welbetec.gotsdk.GaeaGame;
import com.welbetec.gotsdk.GaeaGameCallback;
import com.welbetec.gotsdk.internal.GaeaConfig;
import com.welbetec.gotsdk.internal.GaeaGameSharedPreferencesUtil;
import com.welbetec.gotsdk.internal.GaeaGameUtil;
import com.welbetec.gotsdk.internal.GaeaLog;
import com.welbetec.gotsdk.internal.http.GaeaGameHttpConstant;
import com.welbetec.gotsdk.internal.http.GaeaGameHttpUtil;
import com.welbetec.gotsdk.internal.http.GaeaResponse;
import com.welbetec.gotsdk.internal.http.IHttpResultListener;
import com.welbetec.gotsdk.internal.login.GaeaUserInfo;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold the activity and spinner of one purchase run. The game callback and the three
 * mode flags are static, so every instance shares them, and they keep their values until finish
 * resets them.
 */
public class GaeaGooglePurchase {
    private final static String TAG = "GaeaGooglePurchase";
    /**
     * Set in startPurCharse when an unacknowledged purchase of the requested product is found. It
     * makes querySkuDetails skip order creation and verify that purchase instead, and after
     * consumption it makes consumeProduct restart startPurCharse to buy the product normally.
     */
    public static boolean isAdditionalOrder = false; // 是否是补单订单
    /**
     * Set by startReplacementOrders while it sweeps unacknowledged purchases. It routes
     * querySkuDetails straight to verification, makes consume and acknowledge loop back into
     * startReplacementOrders, and stops finish from calling the game callback.
     */
    public static boolean isReplaceOrder = false; // 是否是替补订单
    /**
     * Set when an already acknowledged, auto-renewing purchase of the requested product exists.
     * startPurCharse then ends at once with code 90000 and the message that the item is
     * subscribed. Only finish clears it.
     */
    public static boolean isAutoRenew = false; // 是否自动订阅
    /**
     * Game callback of the current run, stored by startPurCharse. It is static so that init's
     * failure path and finish can reach it.
     */
    static com.welbetec.gotsdk.GaeaGameCallback mGaeaGameCallback;
    // 设置一个弱引用指向Activity
    WeakReference<Activity> mActivity;
    /**
     * Spinner shown by startPurCharse for the whole run. finish dismisses it, and the
     * additional-order path dismisses it before startPurCharse creates a new one.
     */
    private com.kaopiz.kprogresshud.KProgressHUD progressHUD = null;
    public static final String GOOGLE_IabHelper_NULL = "pay fail, IabHelper is null";

    /**
     * Connects the billing manager that every query and purchase method below relies on. A
     * successful connection is only logged.
     */
    public static void init(Context context) {
        GoogleBillingManager.getInstance().init(context,
                new GoogleBillingManager.GoogleBillingInitListener() {
                    @Override
                    public void onSuccess() {
                        GaeaLog.e(TAG, "google billing init success.");
                    }

                    @Override
                    public void onFail(int error_code, String msg) {
                        GaeaLog.e(TAG, "google billing init fail, code: " + error_code + ", message: " + msg);

                        // mGaeaGameCallback stays null until startPurCharse stores one, so a
                        // connection failure before any purchase has begun is only logged.
                        if (null != mGaeaGameCallback) {
                            mGaeaGameCallback.onComplete(error_code, msg);
                        }
                    }
                });
    }

    /** Current in-app purchase pay options */
    /**
     * @param activity  Currently there are mainly two kinds of general, one is to directly create an
     *                  activity object and call the method directly;
     *                  if some scenes do processing after the callback of , and also need to call
     *                  the pay API, it is more convenient to send in the current activity object.
     * @param orderInfo Order details);
     * @param callback  pay and Return the list of order details
     */
    public void startPurCharse(final Activity activity,
                               final GaeaGameOrderInfo orderInfo,
                               com.welbetec.gotsdk.GaeaGameCallback callback) {
        GaeaLog.i(TAG,
                "开始调用googleInAppPurchasev3() 正常支付流程方法" + ", ProductId: "
                        + orderInfo.getProductId());

        // The spinner is cancellable, so the user can dismiss it while the asynchronous steps keep
        // running.
        progressHUD = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        // Held weakly so that this object doesn't keep the activity alive across the billing and
        // HTTP callbacks; launchPurchaseFlow checks get() for null before using it.
        mActivity = new WeakReference<Activity>(activity);
        mGaeaGameCallback = callback;
        // Carries the product ID and the game order data through every later step. The SkuDetails,
        // price, server order number and Play purchase are filled in along the way.
        final GoogleOrderInfo googleOrderInfo = new GoogleOrderInfo();
        googleOrderInfo.setProductId(orderInfo.getProductId());
        googleOrderInfo.setOrderInfo(orderInfo);
        // 需要先去查询当前有没有在google掉单的订单，有的话，需要去补单
        isAdditionalOrder = false;
        // Returns the purchases the billing client has cached, directly rather than through a
        // callback. A null or empty result means there is nothing to recover.
        List<Purchase> purchaseList = GoogleBillingManager.getInstance().queryPurchases();
        if (purchaseList != null && purchaseList.size() > 0) {
            for (Purchase purchase : purchaseList) {
                // 这里还需要验证一下产品ID是否一致，假如用户修改增加了补单的流程，这里未进行补单就直接购买，会导致新订单丢失
                GaeaLog.d(TAG, "需要补单的商品ID ：" + purchase.getSku());
                // Only a purchase of the same product counts. An unacknowledged one is recovered
                // with the server order number that createGaeaOrder saved under
                // gaeaorder_<productId>. An acknowledged, auto-renewing one marks the product as
                // already subscribed. Example: ordering gem_100 while an unacknowledged gem_100
                // purchase exists sets isAdditionalOrder; a pending purchase of another product is
                // ignored here.
                if (purchase != null && purchase.getSku().equals(orderInfo.getProductId())) {
                    // 验证下是否已经确认
                    if (!purchase.isAcknowledged()) {
                        isAdditionalOrder = true;
                        googleOrderInfo.setPurchase(purchase);
                        googleOrderInfo.setGaeaOrderNo(GaeaGameSharedPreferencesUtil.getString("gaeaorder_" +
                                purchase.getSku()));
                    }else { // 验证是否正常订阅
                        if (purchase.isAutoRenewing()) {
                            isAutoRenew = true;
                        }
                    }
                }

            }
        } else { // 没有购买
            GaeaLog.d(TAG, "没有掉单的商品");
        }

        // An existing subscription ends the run before any product query or order creation.
        // Otherwise querySkuDetails continues, in recovery or normal mode depending on
        // isAdditionalOrder.
        if (!isAutoRenew) {
            querySkuDetails(googleOrderInfo);
        }else{
            finish(90000,
                    "Commodity has been subscribed");
        }
    }

    /** Continue to replenish orders after completing the order */
    public void startReplacementOrders() {
        // 需要先去查询当前有没有在google掉单的订单，有的话，需要去补单
        try {
            GaeaLog.i(TAG, "开始调用google补单的方法");

            // Takes only the first unacknowledged purchase. After consumeProduct or
            // acknowledgePurchase settles it, they call this method again, so pending purchases
            // are drained one per round until a scan finds none.
            Purchase waitAcknowledgePurchase = null;
            List<Purchase> purchaseList = GoogleBillingManager.getInstance().queryPurchases();
            if (purchaseList != null && purchaseList.size() > 0) {
                for (Purchase purchase : purchaseList) {
                    if (purchase != null) {
                        // 验证下是否已经确认
                        if (!purchase.isAcknowledged()) {
                            waitAcknowledgePurchase = purchase;
                            break;
                        }
                    }
                }
            }

            if (waitAcknowledgePurchase != null) {
                // The rebuilt order info carries only the product ID, the purchase and the saved
                // server order number; no game order data is attached to it.
                isReplaceOrder = true;
                GoogleOrderInfo googleOrderInfo = new GoogleOrderInfo();
                googleOrderInfo.setProductId(waitAcknowledgePurchase.getSku());
                googleOrderInfo.setPurchase(waitAcknowledgePurchase);
                googleOrderInfo.setGaeaOrderNo(GaeaGameSharedPreferencesUtil.getString("gaeaorder_" +
                        waitAcknowledgePurchase.getSku()));
                querySkuDetails(googleOrderInfo);
            } else { // 没有购买
                Log.d(TAG, "没有掉单的商品");
                // The sweep ends here without calling the game callback. A sweep never reports
                // success to the game, and finish suppresses its failures.
                isReplaceOrder = false;
            }
        } catch (Exception e) {
            // Exceptions during the scan are logged and not reported to the game.
            GaeaLog.i(TAG, "startReplacementOrders: " + e.toString());
        }
    }

    /**
     * 商品列表
     *
     * @param list     String list of the ProductId
     * @param callback callback for commodity details
     */
    public void getProductInfo(
            List<String> list,
            final com.welbetec.gotsdk.GaeaGameCallback callback) {
        GaeaLog.i(TAG, "开始调用获取google商品信息的方法");
        final List<String> productIdList = list;
        final List<String> list1 = new ArrayList<>();
        // Queries one-time products first and subscriptions second with the same ID list. Each
        // item's raw JSON is appended to list1, which both callbacks share, and the game gets one
        // combined result only after the second query. Example: with gem_100 as a one-time product
        // and vip_month as a subscription, list1 ends with their two JSON strings in that order. A
        // failure in either query reports that error and drops whatever was gathered.
        GoogleBillingManager.getInstance().querySkuDetailsAsync(
                BillingClient.SkuType.INAPP, list,
                new GoogleBillingManager.GoogleBillingQuerySkuDetailsListener() {
                    @Override
                    public void onSuccess(List<SkuDetails> skuDetailsList) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            GaeaLog.d(TAG, "SkuDetails ：" + skuDetails.getOriginalJson());
                            list1.add(skuDetails.getOriginalJson());
                        }

                        GoogleBillingManager.getInstance().querySkuDetailsAsync(
                                BillingClient.SkuType.SUBS, productIdList,
                                new GoogleBillingManager.GoogleBillingQuerySkuDetailsListener() {
                                    @Override
                                    public void onSuccess(List<SkuDetails> skuDetailsList) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            GaeaLog.d(TAG, "SkuDetails ：" + skuDetails.getOriginalJson());
                                            list1.add(skuDetails.getOriginalJson());
                                        }

                                        Gson gson = new Gson();
                                        // Gson encodes the list as a JSON array of strings, so
                                        // each product's JSON arrives escaped inside a string
                                        // element rather than as a nested object.
                                        final String json = gson.toJson(list1);
                                        GaeaLog.i(TAG, "获取的google商品信息：" + json);
                                        callback.onComplete(90000, json);
                                    }

                                    @Override
                                    public void onFail(int error_code, String msg) {
                                        GaeaLog.e(TAG, "pay finish, code: " + error_code + ", message: " + msg);
                                        callback.onComplete(error_code, msg);
                                    }
                                });
                    }

                    @Override
                    public void onFail(int error_code, String msg) {
                        GaeaLog.e(TAG, "pay finish, code: " + error_code + ", message: " + msg);
                        callback.onComplete(error_code, msg);
                    }
                });
    }

    /**
     * Reports every purchase the billing client returns, as a JSON array of their raw JSON
     * strings, with code 90000 on success.
     */
    public void getPurchaseInfo(final com.welbetec.gotsdk.GaeaGameCallback callback) {
        GaeaLog.i(TAG, "开始调用获取google商品信息的方法");
        GoogleBillingManager.getInstance().queryPurchasesAsync(
                new GoogleBillingManager.GoogleBillingQueryPurchasesListener() {
                    @Override
                    public void onSuccess(List<Purchase> purchases) {
                        List<String> list1 = new ArrayList<>();
                        for (Purchase purchase : purchases) {
                            GaeaLog.d(TAG, "purchase ：" + purchase.getOriginalJson());
                            list1.add(purchase.getOriginalJson());
                        }

                        Gson gson = new Gson();
                        final String json = gson.toJson(list1);
                        GaeaLog.i(TAG, "获取的google购买信息：" + json);
                        callback.onComplete(90000, json);
                    }

                    @Override
                    public void onFail(int error_code, String msg) {
                        GaeaLog.e(TAG, "getPurchaseInfo finish, code: " + error_code + ", message: " + msg);
                        callback.onComplete(error_code, msg);
                    }
                });
    }

    /**
     * Looks up the purchase token of one product for launchPurchaseFlow. The first purchase whose
     * SKU matches productId wins; if none matches, the callback gets 90002 with "purchase not
     * exist". TextUtils.equals also treats two nulls as equal.
     */
    public void getPurchaseInfo(final String productId, final GaeaGamePurchaseCallback callback) {
        GaeaLog.i(TAG, "开始调用获取google商品信息的方法");
        GoogleBillingManager.getInstance().queryPurchasesAsync(
                new GoogleBillingManager.GoogleBillingQueryPurchasesListener() {
                    @Override
                    public void onSuccess(List<Purchase> purchases) {
                        boolean exist = false;
                        for (Purchase purchase : purchases) {
                            GaeaLog.d(TAG, "purchase ：" + purchase.getOriginalJson());
                            if (TextUtils.equals(productId, purchase.getSku())) {
                                exist = true;
                                callback.onSuccess(purchase.getPurchaseToken());
                                break;
                            }
                        }

                        if (!exist) {
                            callback.onFail(90002,
                                    "purchase not exist");
                        }
                    }

                    @Override
                    public void onFail(int error_code, String msg) {
                        GaeaLog.e(TAG, "getPurchaseInfo finish, code: " + error_code + ", message: " + msg);
                        callback.onFail(error_code, msg);
                    }
                });
    }

    /**
     * Resolves the product type by asking for subscription details first. It falls back to
     * one-time product details when that query returns nothing or fails. The stored SkuDetails
     * type later decides both the order endpoint and whether the purchase is consumed or
     * acknowledged.
     */
    public void querySkuDetails(final GoogleOrderInfo googleOrderInfo) {
        GaeaLog.i(TAG, "查询商品的信息的商品ID： " + googleOrderInfo.getProductId());
        // 需要去区分是否是订阅的商品
        // 查询订阅信息
        GoogleBillingManager.getInstance().querySkuDetailsAsync(
                BillingClient.SkuType.SUBS, Arrays.asList(googleOrderInfo.getProductId()),
                new GoogleBillingManager.GoogleBillingQuerySkuDetailsListener() {

                    @Override
                    public void onSuccess(List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                GaeaLog.d(TAG, "SkuDetails ：" + skuDetails.getOriginalJson());
                                googleOrderInfo.setSkuDetails(skuDetails);

                                // Converts micro-units to a two-decimal amount, rounding half up.
                                // Example: 1234567 micros gives 1.234567, stored as "1.23";
                                // 1000000 micros becomes "1.0", because Double.toString keeps one
                                // decimal.
                                final double amount = skuDetails.getPriceAmountMicros() / 1000000.0;
                                BigDecimal amount_decimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
                                double amount_double = amount_decimal.doubleValue();
                                GaeaLog.d(TAG, "amount_double ：" + amount_double);
                                googleOrderInfo.setPriceAmount(Double.toString(amount_double));
                                googleOrderInfo.setPriceCurrency(skuDetails.getPriceCurrencyCode());
                                // Recovery runs already have a Play purchase and a saved order
                                // number, so they skip both order creation and the billing flow.
                                if (!isAdditionalOrder && !isReplaceOrder) {
                                    createGaeaOrder(googleOrderInfo);
                                } else { // 表示是补单，直接去验证商品有效性
                                    gaeaGooglePayment(googleOrderInfo);
                                }
                            }
                        } else { // 没有订阅信息，去查询消耗型的商品
                            // An empty subscription result means the ID is not a subscription, so
                            // the same ID is retried as a one-time product.
                            GoogleBillingManager.getInstance().querySkuDetailsAsync(
                                    BillingClient.SkuType.INAPP, Arrays.asList(googleOrderInfo.getProductId()),
                                    new GoogleBillingManager.GoogleBillingQuerySkuDetailsListener() {
                                        @Override
                                        public void onSuccess(List<SkuDetails> skuDetailsList) {
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                GaeaLog.d(TAG, "SkuDetails ：" + skuDetails.getOriginalJson());
                                                googleOrderInfo.setSkuDetails(skuDetails);

                                                final double amount = skuDetails.getPriceAmountMicros() / 1000000.0;
                                                BigDecimal amount_decimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
                                                double amount_double = amount_decimal.doubleValue();
                                                GaeaLog.d(TAG, "amount_double ：" + amount_double);
                                                googleOrderInfo.setPriceAmount(Double.toString(amount_double));
                                                googleOrderInfo.setPriceCurrency(skuDetails.getPriceCurrencyCode());
                                                if (!isAdditionalOrder && !isReplaceOrder) {
                                                    createGaeaOrder(googleOrderInfo);
                                                } else { // 表示是补单，直接去验证商品有效性
                                                    gaeaGooglePayment(googleOrderInfo);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFail(int error_code, String msg) {
                                            finish(error_code, msg);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFail(int error_code, String msg) {
                        // A failed subscription query also falls back to the one-time query, so a
                        // failure is reported only if that query fails as well.
                        GoogleBillingManager.getInstance().querySkuDetailsAsync(
                                BillingClient.SkuType.INAPP, Arrays.asList(googleOrderInfo.getProductId()),
                                new GoogleBillingManager.GoogleBillingQuerySkuDetailsListener() {
                                    @Override
                                    public void onSuccess(List<SkuDetails> skuDetailsList) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            GaeaLog.d(TAG, "SkuDetails ：" + skuDetails.getOriginalJson());
                                            googleOrderInfo.setSkuDetails(skuDetails);

                                            final double amount = skuDetails.getPriceAmountMicros() / 1000000.0;
                                            BigDecimal amount_decimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
                                            double amount_double = amount_decimal.doubleValue();
                                            GaeaLog.d(TAG, "amount_double ：" + amount_double);
                                            googleOrderInfo.setPriceAmount(Double.toString(amount_double));
                                            googleOrderInfo.setPriceCurrency(skuDetails.getPriceCurrencyCode());
                                            if (!isAdditionalOrder && !isReplaceOrder) {
                                                createGaeaOrder(googleOrderInfo);
                                            } else { // 表示是补单，直接去验证商品有效性
                                                gaeaGooglePayment(googleOrderInfo);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFail(int error_code, String msg) {
                                        finish(error_code, msg);
                                    }
                                });
                    }
                });
    }

    /**
     * Asks the order server for an order number tied to the player's login token, product, server,
     * role and game order, then hands over to the billing flow. The TreeMap sends the parameters
     * sorted by key. The endpoint follows the SkuDetails type, and a type that is neither INAPP
     * nor SUBS sends no request.
     */
    private void createGaeaOrder(final GoogleOrderInfo googleOrderInfo) {
        GaeaLog.i(TAG, "createGaeaOrder 创建gaea订单");
        Map<String, String> params = new TreeMap<>();
        params.put("login_token", GaeaUserInfo.getInstance().getLoginToken());
        params.put("good_id", googleOrderInfo.getOrderInfo().getProductId());
        params.put("server_id", googleOrderInfo.getOrderInfo().getServerId());
        params.put("role_id", googleOrderInfo.getOrderInfo().getRoleId());
        params.put("game_order_id", googleOrderInfo.getOrderInfo().getGameOrderId());
        params.put("pay_ext", googleOrderInfo.getOrderInfo().getPayExt());
        params.put("role_level", googleOrderInfo.getOrderInfo().getRoleLevel() + "");
        IHttpResultListener callback = new IHttpResultListener() {

            @Override
            public void onComplete(GaeaResponse response) {
                try {
                    GaeaLog.d(TAG, response.toString());
                    if (response.getSuccess()) {
                        JSONObject jsonObj = (JSONObject) response.getData();

                        // The order number is saved under gaeaorder_<productId> before the
                        // purchase starts, so that startPurCharse and startReplacementOrders can
                        // find it if the purchase is left unacknowledged. A later order for the
                        // same product overwrites it.
                        final String gaeaOrderNo = jsonObj.getString("order_id");
                        GaeaLog.e(TAG, "gaeaOrderNo====>" + gaeaOrderNo);
                        GaeaGameSharedPreferencesUtil.setString("gaeaorder_" +
                                googleOrderInfo.getProductId(), gaeaOrderNo);
                        googleOrderInfo.setGaeaOrderNo(gaeaOrderNo);
                        // 调用Google的支付方法完成支付
                        launchPurchaseFlow(googleOrderInfo);
                    } else {
                        finish(response.getCode(), response.getMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish(90002,
                            e.getMessage());
                }
            }

            @Override
            public void onError(Exception e) {
                e.getStackTrace();
                finish(90002,
                        e.getMessage());

            }
        };

        if (googleOrderInfo.getSkuDetails().getType().equals(BillingClient.SkuType.INAPP)) {
            GaeaGameHttpUtil.asyncRequest(GaeaGameHttpConstant.PASSPORT_API_CREATEORDER_URL,
                    params,
                    callback);
        } else if (googleOrderInfo.getSkuDetails().getType().equals(BillingClient.SkuType.SUBS)) {
            GaeaGameHttpUtil.asyncRequest(GaeaGameHttpConstant.PASSPORT_API_CREATE_SUBSCRIPTION_ORDER_URL,
                    params,
                    callback);
        }
    }

    /**
     * Proceeds only while the weak-referenced activity still exists. When the game order names a
     * current product, that product's purchase token is looked up first and passed with its ID to
     * the billing flow. Otherwise that ID and an empty token are passed.
     */
    private void launchPurchaseFlow(final GoogleOrderInfo googleOrderInfo) {
        if (null != mActivity.get()) {
            GaeaLog.i(TAG, "launchPurchaseFlow start: " + googleOrderInfo.getProductId()
                    + mActivity.get().getClass().getSimpleName());

            if (!TextUtils.isEmpty(googleOrderInfo.getOrderInfo().getCurProductId())) {
                // 先获取当前用户的PurchaseToken
                getPurchaseInfo(googleOrderInfo.getOrderInfo().getCurProductId(), new GaeaGamePurchaseCallback() {
                    @Override
                    public void onSuccess(String purchaseToken) {
                        GoogleBillingManager.getInstance().initiatePurchaseFlow(mActivity.get(),
                                googleOrderInfo.getSkuDetails(), googleOrderInfo.getOrderInfo().getCurProductId(),
                                purchaseToken,
                                new GoogleBillingManager.GoogleBillingPurchaseUpdateListener() {
                                    @Override
                                    public void onSuccess(Purchase purchase) {
                                        GaeaLog.e(TAG, "launchPurchaseFlow success");
                                        // A null purchase from the listener is reported as success
                                        // without server verification.
                                        if (purchase == null) {
                                            finish(90000, "Consumption finished And result is Success.");
                                        } else { // 购买成功后需要去验证一下购买是否正确
                                            // The hosting purchase activity, matched by class
                                            // name, is closed once Play returns a purchase; server
                                            // verification continues after that.
                                            if (null != mActivity.get()
                                                    && mActivity.get().getClass().getName().
                                                    contains("GaeaGamePurchaseActivity")) {
                                                mActivity.get().finish();
                                            }

                                            // Stored so that gaeaGooglePayment can send its JSON
                                            // and consumeProduct or acknowledgePurchase can settle
                                            // it.
                                            googleOrderInfo.setPurchase(purchase);
                                            gaeaGooglePayment(googleOrderInfo);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        // Cancellation is reported with 90001, and no server call
                                        // is made.
                                        finish(90001,
                                                "user cancelled the purchase flow");
                                    }

                                    @Override
                                    public void onFail(int error_code, String msg) {
                                        finish(error_code, msg);
                                    }
                                });
                    }

                    @Override
                    public void onFail(int error_code, String msg) {
                        finish(error_code, msg);
                    }
                });
            } else {
                GoogleBillingManager.getInstance().initiatePurchaseFlow(mActivity.get(),
                        googleOrderInfo.getSkuDetails(), googleOrderInfo.getOrderInfo().getCurProductId(), "",
                        new GoogleBillingManager.GoogleBillingPurchaseUpdateListener() {
                            @Override
                            public void onSuccess(Purchase purchase) {
                                GaeaLog.e(TAG, "launchPurchaseFlow success");
                                if (null != mActivity.get()
                                        && mActivity.get().getClass().getName().
                                        contains("GaeaGamePurchaseActivity")) {
                                    mActivity.get().finish();
                                }

                                googleOrderInfo.setPurchase(purchase);
                                gaeaGooglePayment(googleOrderInfo);
                            }

                            @Override
                            public void onCancel() {
                                finish(90001,
                                        "user cancelled the purchase flow");
                            }

                            @Override
                            public void onFail(int error_code, String msg) {
                                finish(error_code, msg);
                            }
                        });
            }
        }
    }

    // 向服务器校验购买信息
    private void gaeaGooglePayment(final GoogleOrderInfo googleOrderInfo) {
        GaeaLog.i(TAG, "gaeaGooglePayment 校验商品信息");
        // Sends the server order number, the purchase JSON when there is one, and the price and
        // currency captured by querySkuDetails. Example: for 1234567 micros in EUR it sends amount
        // "1.23" and currency "EUR".
        Map<String, String> params = new TreeMap<>();
        params.put("game_id", com.welbetec.gotsdk.GaeaGame.game_id);
        params.put("order_id", googleOrderInfo.getGaeaOrderNo());
        if (googleOrderInfo.getPurchase() != null) {
            params.put("response_data", googleOrderInfo.getPurchase().getOriginalJson());
        }
        params.put("amount", googleOrderInfo.getPriceAmount());
        params.put("currency", googleOrderInfo.getPriceCurrency());
        params.put("udid", GaeaGameUtil.getLocalDeviceId());
        IHttpResultListener callback = new IHttpResultListener() {
            @Override
            public void onComplete(GaeaResponse response) {
                GaeaLog.i(TAG, "gaeaGooglePayment " + response);
                // The purchase is settled with Play only after the server accepts it. One-time
                // products are consumed so that they can be bought again; subscriptions are
                // acknowledged. Until then the purchase stays unacknowledged, and the recovery
                // scans in startPurCharse and startReplacementOrders pick it up again.
                if (response.getSuccess()) {//表示支付成功）
                    // 后台商品信息校验成功，需要去消耗商品
                    if (googleOrderInfo.getSkuDetails().getType().equals(BillingClient.SkuType.INAPP)) {
                        consumeProduct(googleOrderInfo);
                    } else if (googleOrderInfo.getSkuDetails().getType().equals(BillingClient.SkuType.SUBS)) {
                        acknowledgePurchase(googleOrderInfo);
                    }
                } else { // 服务器验证失败
                    // A rejected verification ends the run and leaves the purchase unsettled with
                    // Play.
                    finish(response.getCode(), response.getMessage());
                }
            }

            @Override
            public void onError(Exception e) {
                GaeaLog.i(TAG, "发生未知错误 : " + e.getMessage());
                finish(90002,
                        e.getMessage());
            }
        };
        GaeaGameHttpUtil.asyncRequest(GaeaGameHttpConstant.PASSPORT_API_PAYMENT_URL, params, callback);
    }

    // 消耗google内部消耗型商品方法
    private void consumeProduct(final GoogleOrderInfo googleOrderInfo) {
        GaeaLog.i(TAG, "后台商品信息校验成功=====, consumeProduct start");
        GoogleBillingManager.getInstance().consumeAsync(googleOrderInfo.getPurchase(),
                new GoogleBillingManager.GoogleBillingConsumeListener() {
                    @Override
                    public void onSuccess() {
                        GaeaLog.i(TAG, "Consumption finished And result is Success.");
                        // 如果本次有掉单的商品，需要继续补单 成功之后再去调用上报的方法
                        appsFlyerPay(googleOrderInfo);
                        // The sale is reported first, and the run then continues by mode. A
                        // replacement sweep looks for the next pending purchase, and a normal run
                        // reports 90000. An additional-order run restarts startPurCharse with the
                        // same game order, so the product the player asked for is bought after the
                        // recovered one.
                        if (isReplaceOrder) {
                            startReplacementOrders();
                        } else if (!isAdditionalOrder) {
                            finish(90000,
                                    "Consumption finished And result is Success.");
                        } else { // 是补单完成之后，再走正常的支付流程
                            if (googleOrderInfo.getOrderInfo() != null) {
                                if (progressHUD != null && progressHUD.isShowing()) {
                                    progressHUD.dismiss();
                                }

                                // startPurCharse shows a new spinner and clears isAdditionalOrder,
                                // which is why the current spinner is dismissed first.
                                startPurCharse(mActivity.get(), googleOrderInfo.getOrderInfo(),
                                        mGaeaGameCallback);
                            }
                        }
                    }

                    @Override
                    public void onFail(int error_code, String msg) {
                        finish(error_code, msg);
                    }
                });
    }

    private void acknowledgePurchase(final GoogleOrderInfo googleOrderInfo) {
        GaeaLog.i(TAG, "后台商品信息校验成功=====, consumeProduct start");
        // Subscriptions have no additional-order restart: after acknowledgment the run reports
        // 90000, unless a replacement sweep continues instead.
        GoogleBillingManager.getInstance().acknowledgePurchase(googleOrderInfo
                        .getPurchase(),
                new GoogleBillingManager.GoogleBillingAcknowledgeListener() {
                    @Override
                    public void onSuccess() {
                        GaeaLog.i(TAG, "Consumption finished And result is Success.");
                        // 如果本次有掉单的商品，需要继续补单 成功之后再去调用上报的方法
                        appsFlyerPay(googleOrderInfo);
                        if (isReplaceOrder) {
                            startReplacementOrders();
                        } else {
                            finish(90000,
                                    "Consumption finished And result is Success.");
                        }
                    }

                    @Override
                    public void onFail(int error_code, String msg) {
                        finish(error_code, msg);
                    }
                });
    }

    // appsflyer支付上报
    public void appsFlyerPay(GoogleOrderInfo googleOrderInfo) {
        // Reports a settled purchase to AppsFlyer, which validates the signed purchase with the
        // Play key, and to Facebook as a purchase event. Each report sits in its own try, so a
        // failure in one stops neither the other nor the caller's next step.
        String amount_string = googleOrderInfo.getPriceAmount();
        String currency_string = googleOrderInfo.getPriceCurrency();
        Purchase purchase = googleOrderInfo.getPurchase();
        // The validator listener only logs the AppsFlyer validation outcome; it has no effect on
        // the purchase flow.
        try {
            // 注册购买校验结果回调
            AppsFlyerLib.getInstance().
                    registerValidatorListener(mActivity.get(), new AppsFlyerInAppPurchaseValidatorListener() {
                        @Override
                        public void onValidateInApp() {
                            GaeaLog.i(TAG, "Purchase validated successfully");
                        }

                        @Override
                        public void onValidateInAppFailure(String error) {
                            GaeaLog.i(TAG, "onValidateInAppFailure called: " + error);
                        }
                    });
            GaeaLog.i(TAG, "GaeaAdPurcharse google_play_key====" + GaeaConfig.google_play_key);
            GaeaLog.i(TAG, "GaeaAdPurcharse signature====" + purchase.getSignature());
            GaeaLog.i(TAG, "GaeaAdPurcharse purchaseData====" + purchase.getOriginalJson());
            GaeaLog.i(TAG, "GaeaAdPurcharse pay_amount====" + amount_string);
            GaeaLog.i(TAG, "GaeaAdPurcharse pay_currency====" + currency_string);
            // Amount and currency are the rounded price strings from querySkuDetails. The last
            // argument, for extra event parameters, is left null.
            AppsFlyerLib.getInstance().validateAndLogInAppPurchase(mActivity.get(),
                    GaeaConfig.google_play_key, // google_play_key
                    purchase.getSignature(), // signature
                    purchase.getOriginalJson(), // originalJson
                    amount_string,
                    currency_string, null
            );
        } catch (Exception e) {
            GaeaLog.i(TAG, "appflyer submit purcharse error");
            e.printStackTrace();
        }

        try {
            AppEventsLogger logger = null;
            logger = AppEventsLogger.newLogger(mActivity.get());
            if (logger != null) {
                GaeaLog.i(TAG, "facebook submit purchase " + amount_string);
                Bundle parameter = new Bundle();
                parameter.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "google");
                // The amount string is parsed back to a number and the currency code to a
                // Currency. An unparsable amount or an unknown code throws, and the exception is
                // only logged. Example: "1.23" and "EUR" log a purchase of 1.23 EUR.
                logger.logPurchase(BigDecimal.valueOf(Double.valueOf(amount_string)), Currency.getInstance(currency_string), parameter);
            }
        } catch (Exception e) {
            GaeaLog.i(TAG, "appflyer submit purcharse error");
            e.printStackTrace();
        }


    }

    /**
     * Common exit for every failure and every completed run that isn't a sweep. It hides the
     * spinner and tells the game the result unless a replacement sweep is active. It then clears
     * all three mode flags, so the next startPurCharse starts in normal mode. The callback check
     * reads isReplaceOrder before the reset.
     */
    private void finish(int code, String msg) {
        GaeaLog.e(TAG, "pay finish, code: " + code + ", message: " + msg);
        if (progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
        }

        if (null != mGaeaGameCallback && !isReplaceOrder) { // 补单失败，不回调给游戏
            mGaeaGameCallback.onComplete(code, msg);
        }

        isAdditionalOrder = false;
        isReplaceOrder = false;
        isAutoRenew = false;
    }

}
