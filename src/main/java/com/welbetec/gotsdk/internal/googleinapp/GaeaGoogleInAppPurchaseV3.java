/*
 * Runs a Google Play in-app billing flow on a shared singleton. Each public entry point stores the
 * activity and callback, then initIabHelper builds an IabHelper, waits for setup and queries
 * inventory for the chosen product IDs. The inventory result either returns SKU JSON (product-info
 * mode), sends an owned unconsumed purchase to server verification, or creates a server order and
 * launches the Play purchase with that order ID as developer payload. Verification success leads
 * to consumption, the success callback and an AppsFlyer event. Each outcome ends in finish, which
 * calls back and drops the helper and singleton.
 */
package com.welbetec.gotsdk.internal.googleinapp;

import android.app.Activity;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.welbetec.gotsdk.GaeaGame;
import com.welbetec.gotsdk.GaeaGameCallback;
import com.welbetec.gotsdk.GaeaSDKApplication;
import com.welbetec.gotsdk.internal.GaeaConfig;
import com.welbetec.gotsdk.internal.GaeaGameUtil;
import com.welbetec.gotsdk.internal.GaeaLog;
import com.welbetec.gotsdk.internal.googleinapp.util.IabHelper;
import com.welbetec.gotsdk.internal.googleinapp.util.IabResult;
import com.welbetec.gotsdk.internal.googleinapp.util.Inventory;
import com.welbetec.gotsdk.internal.googleinapp.util.Purchase;
import com.welbetec.gotsdk.internal.googleinapp.util.SkuDetails;
import com.welbetec.gotsdk.internal.http.GaeaGameHttpConstant;
import com.welbetec.gotsdk.internal.http.GaeaGameHttpUtil;
import com.welbetec.gotsdk.internal.http.GaeaResponse;
import com.welbetec.gotsdk.internal.http.IHttpResultListener;
import com.welbetec.gotsdk.internal.login.GaeaUserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GaeaGoogleInAppPurchaseV3 {

    /**
     * Read only inside the setup callback of initIabHelper, where true makes it query the item
     * list reported by the helper instead of the single ordered product; startPurCharse resets it
     * and startReplacementOrders sets it.
     */
    public boolean isAdditionalOrder = false;//是否为补订单 true补单 false不是补单

    public static final String GOOGLE_IabHelper_NULL = "pay fail, IabHelper is null";

    public static final String GOOGLE_KEY_NULL = "google key is null.";

    private static final String TAG = "GaeaGoogleInAppPurchaseV3";
    /**
     * Replaced by every initIabHelper call and set to null by finish, which is why each
     * asynchronous step checks it before use.
     */
    private IabHelper mHelper;
    private GaeaGameCallback gaeaGameCallback;
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object; finish
     * writes null here to retire the current instance.
     */
    private static volatile GaeaGoogleInAppPurchaseV3 mSingleton;
    /**
     * Used to construct the helper and as the activity that hosts the Play purchase screen.
     */
    public Activity mActivity;
    /**
     * Non-null only after getProductInfo; it switches the inventory callback into reporting SKU
     * JSON instead of buying, and a fresh instance starts with null.
     */
    private List<String> mProductIdList;
    /**
     * The caller's order from startPurCharse; the inventory callback copies the Play price and
     * currency into it before the server order is created.
     */
    private GaeaGameOrderInfo mGaeaGameOrderInfo;

    private GaeaGoogleInAppPurchaseV3() {
    }

    /**
     * Passed to launchPurchaseFlow and matched in onActivityResult so only this flow's result
     * reaches the helper.
     */
    public static final int GOOGLEPAY_REQUEST_CODE = 1001;

    /**
     * Because finish nulls mSingleton, a call after any completed flow returns a new instance
     * whose fields are all at their defaults.
     */
    public static GaeaGoogleInAppPurchaseV3 getInstance() {
        if (mSingleton == null) {
            synchronized (GaeaGoogleInAppPurchaseV3.class) {
                if (mSingleton == null) {
                    mSingleton = new GaeaGoogleInAppPurchaseV3();
                }
            }
        }
        return mSingleton;
    }

    /**
     * Entry point for a normal purchase; a null order is reported as 90002 at once without
     * creating a helper.
     */
    public void startPurCharse(Activity activity, GaeaGameOrderInfo gaeaOrderInfo, GaeaGameCallback callback) {
        GaeaLog.i(TAG, ">>>>>>>>>>>>>>>, ProductId: " + (gaeaOrderInfo == null ? null : gaeaOrderInfo.getProductId()));
        GaeaLog.i(TAG, "开始调用googleInAppPurchasev3() 正常支付流程方法");
        gaeaGameCallback = callback;
        mActivity = activity;
        if (gaeaOrderInfo == null) {
            finish(90002, "product info is null.");
            return;
        }
        // Clears a flag that an earlier replacement call on this same instance may have set, so
        // setup queries the ordered product.
        isAdditionalOrder = false;
        mGaeaGameOrderInfo = gaeaOrderInfo;
        initIabHelper();
    }

    /**
     * Stores no callback, so results go to whatever callback this instance already holds; on a
     * fresh instance that is null and finish only logs and resets state.
     */
    public void startReplacementOrders(Activity activity) {
        GaeaLog.i(TAG, "开始调用google补单的方法");
        mActivity = activity;
        isAdditionalOrder = true;//补单
        initIabHelper();
    }

    /**
     * Product-info mode: setting mProductIdList makes the inventory callback answer with SKU JSON
     * and never start a purchase.
     */
    public void getProductInfo(Activity activity, List<String> productIds, GaeaGameCallback gaeaGameCallback) {
        GaeaLog.i(TAG, "开始调用获取google商品信息的方法");
        mActivity = activity;
        this.gaeaGameCallback = gaeaGameCallback;
        mProductIdList = productIds;
        initIabHelper();
    }

    /**
     * 初始化支付参数
     */
    private void initIabHelper() {
        GaeaLog.i(TAG, "Creating IAB helper.");
        // Without a key no helper is created and the flow ends with 90002.
        if (null == GaeaConfig.google_play_key) {
            finish(90002, "google_play_key is null.");
            return;
        }
        mHelper = new IabHelper(mActivity, GaeaConfig.google_play_key);
        GaeaLog.i(TAG, "IabHelper init start :" + GaeaConfig.google_play_key);
        mHelper.enableDebugLogging(GaeaLog.getDebugFlag());
        // Setup completes asynchronously; all further work continues inside this listener.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                GaeaLog.i(TAG, "IabSetup Finished.");
                if (result.isFailure()) {
                    //失败
                    GaeaLog.e(TAG, "Google 支付初始化失败");
                    GaeaLog.e(TAG, "Problem setting up in-app billing:" + result);
                    finish(result.getResponse(), result.toString());
                    return;
                }
                // Picks the IDs to query: a product-info call with ["a","b"] queries both, a
                // replacement queries the helper's item list, and a purchase queries only the
                // order's product.
                List<String> productIds = new ArrayList<>();
                if (null != mProductIdList) {
                    productIds = mProductIdList;
                } else {
                    if (isAdditionalOrder) {
                        if (null != mHelper) {
                            productIds.addAll(mHelper.getItemsList());
                        }
                        // An empty item list ends a replacement quietly: the singleton is dropped
                        // with no callback and no query.
                        if(productIds.size()<=0){
                            mSingleton = null;
                            return;
                        }
                    } else {
                        productIds.add(mGaeaGameOrderInfo.getProductId());
                    }
                }
                queryProductInfo(productIds);

            }
        });
    }

    /**
     * 获取商品详细信息.
     *
     * @param productIds
     */
    private void queryProductInfo(final List<String> productIds) {
        GaeaLog.i(TAG, "queryProductInfo start");
        if (mHelper != null) {
            // Asks the helper for SKU details of productIds together with owned purchases, so both
            // hasDetails and hasPurchase can be checked below.
            mHelper.queryInventoryAsync(true, productIds, new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    GaeaLog.i(TAG, "Query inventory finished. result：" + result.isSuccess());
                    try {
                        if (result.isFailure()) {
                            //失败做出提示后退出SDK
                            GaeaLog.e(TAG, "Query inventory failure.data：" + result);
                            finish(result.getResponse(), result.toString());
                            return;
                        }
                        List<String> data_list = new ArrayList<>();//存储商品详情的json
                        for (String productId : productIds) {
                            GaeaLog.i(TAG, "Query inventory finish, productId：" + productId);

                            // A single ID without details stops the loop and reports code 4 naming
                            // that product, even when other IDs had details.
                            if (!inventory.hasDetails(productId)) {
                                GaeaLog.e(TAG, "Query inventory was failure--. SkuDetails==null, product is not exists");
                                finish(4, "4:Item unavailable for" + productId);
                                return;
                            }
                            GaeaLog.i(TAG, "Query inventory was successful--. SkuDetails：" + inventory.getSkuDetails(productId));
                            SkuDetails skuDetail = inventory.getSkuDetails(productId);
                            GaeaGameOrderInfo orderInfo = new GaeaGameOrderInfo();
                            orderInfo.setProductId(productId);
                            GaeaLog.i(TAG, "商品的格式化价格,该价格不含税 货币：" + skuDetail.getPrice());
                            String currencyCode = skuDetail.getCurrency();
                            String priceAmount = skuDetail.getPriceAmount();
                            GaeaLog.i(TAG, "货币类型：" + currencyCode);
                            GaeaLog.i(TAG, "货币钱数：" + priceAmount);
                            orderInfo.setAmount(priceAmount);
                            orderInfo.setCurrency(currencyCode);
                            // In product-info mode each SKU's JSON is collected and purchase
                            // handling is skipped.
                            if (null != mProductIdList) {
                                data_list.add(skuDetail.getJson());
                                continue;
                            }
                            // An owned purchase still in inventory has not been consumed; it is
                            // verified with the server under its developer payload, which
                            // launchPurchaseFlow set to the server order ID, instead of creating a
                            // new order.
                            if (inventory.hasPurchase(productId)) {
                                /**
                                 * 上次支付没有消耗掉的商品，先调用GAEA的校验，校验成功后再消耗
                                 */
                                Purchase purchase = inventory.getPurchase(productId);
                                GaeaLog.i(TAG, "上次掉单的，未消耗的商品的信息：" + purchase.toString());
                                orderInfo.setGaeaOrderId(purchase.getDeveloperPayload());

                                gaeaGooglePayment(purchase, orderInfo);
                            } else {
                                // Copies the queried Play price and currency into the caller's
                                // order so the server order and later verification carry Play's
                                // values.
                                mGaeaGameOrderInfo.setProductId(productId);
                                mGaeaGameOrderInfo.setAmount(priceAmount);
                                mGaeaGameOrderInfo.setCurrency(currencyCode);
                                //如果没有调用获取商品信息的方法则标识为正常创建订单支付流程
                                createGaeaOrder(mGaeaGameOrderInfo);
                            }
                        }
                        // Only product-info mode reports here; for example ["a","b"] yields a JSON
                        // array of two SKU JSON strings with code 90000, while purchase paths
                        // report later from their own callbacks.
                        if (null != mProductIdList) {
                            Gson gson = new Gson();
                            String jsonStr = gson.toJson(data_list);
                            GaeaLog.i(TAG, "获取的google商品信息：" + jsonStr);
                            finish(90000, jsonStr);
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                        finish(90002, e.getMessage());
                    }
                }
            });
        }
    }


    /**
     * 创建订单
     *
     * @param gaeaOrderInfo productId
     */

    private void createGaeaOrder(final GaeaGameOrderInfo gaeaOrderInfo) {
        GaeaLog.i(TAG, "createGaeaOrder 创建gaea订单");
        // TreeMap keeps the request parameters in key order.
        Map<String, String> private_params = new TreeMap<String, String>();
        private_params.put("login_token", GaeaUserInfo.getInstance().getLoginToken());
        private_params.put("good_id", gaeaOrderInfo.getProductId());
        private_params.put("server_id", gaeaOrderInfo.getServerId());
        private_params.put("role_id", gaeaOrderInfo.getRoleId());
        private_params.put("game_order_id", gaeaOrderInfo.getGameOrderId());
        private_params.put("pay_ext", gaeaOrderInfo.getPayExt());

        IHttpResultListener listener = new IHttpResultListener() {
            @Override
            public void onComplete(GaeaResponse response) {
                try {
                    GaeaLog.d(TAG, response.toString());
                    if (response.getSuccess()) {
                        JSONObject jsonObject = (JSONObject) response.getData();
                        // getString throws JSONException when order_id is absent, which the catch
                        // below reports as 90002.
                        String orderId = jsonObject.getString("order_id");
                        gaeaOrderInfo.setGaeaOrderId(orderId);

                        launchPurchaseFlow(gaeaOrderInfo);
                    } else {
                        finish(response.getCode(), response.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish(90002, e.getMessage());
                }
            }

            @Override
            public void onError(Exception e) {
                e.getStackTrace();
                finish(90002, e.getMessage());
            }
        };
        GaeaGameHttpUtil.asyncRequest(GaeaGameHttpConstant.PASSPORT_API_CREATEORDER_URL, private_params, listener);
    }

    /**
     * 发起内购请求
     *
     * @param gaeaOrderInfo
     */
    private void launchPurchaseFlow(final GaeaGameOrderInfo gaeaOrderInfo) {
        final String productId = gaeaOrderInfo.getProductId();
        final String gaeaOrderNo = gaeaOrderInfo.getGaeaOrderId();
        GaeaLog.i(TAG, "launchPurchaseFlow start : productId===>" + productId);
        if (mHelper != null) {
            // Clears the helper's in-progress marker left by the inventory query so the helper
            // accepts a new asynchronous operation.
            mHelper.flagEndAsync();
            // The server order ID goes in as developer payload, so it comes back through
            // Purchase.getDeveloperPayload for verification, consumption and later recovery of
            // unconsumed purchases.
            mHelper.launchPurchaseFlow(mActivity, productId, GOOGLEPAY_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    GaeaLog.i(TAG, "launchPurchaseFlow Purchase finished: " + result);
                    if (result.isFailure()) {
                        GaeaLog.i(TAG, "result.getResponse() " + result.getResponse());
                        finish(result.getResponse(), result.toString());
                        return;
                    }
                    GaeaLog.d(TAG, "Gaea的订单号 gaeaOrderId ====》" + gaeaOrderNo);
                    gaeaGooglePayment(purchase, gaeaOrderInfo);
                }
            }, gaeaOrderNo);
        }

    }

    /**
     * 消耗商品并回调结果
     *
     * @param purchase
     */
    private void consumeProduct(final Purchase purchase, final GaeaGameOrderInfo gaeaOrderInfo) {
        GaeaLog.i(TAG, "consumeProduct 获取商品的详细信息并消耗掉");
        if (mHelper != null) {
            mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (result.isSuccess()) {
                        GaeaLog.i(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                        // 获取订单号
                        String gaeaOrderNo = purchase.getDeveloperPayload();
                        GaeaLog.i(TAG, "gaeaOrderNo:" + gaeaOrderNo);
                        gaeaOrderInfo.setGaeaOrderId(gaeaOrderNo);
                        gaeaOrderInfo.setProductId(purchase.getSku());
                        gaeaOrderInfo.setPayExt(purchase.getDeveloperPayload());
                        gaeaOrderInfo.setTransNo(purchase.getOrderId());
                        gaeaOrderInfo.setPaySignData(purchase.getOriginalJson());

                        GaeaLog.i(TAG, "Consumption finished And result is Success. Purchase: " + purchase + ", result: " + result);

                        // Calling finish first does not affect appsFlyerPay, which uses only the
                        // purchase, the order and the configured key, none of which finish clears.
                        finish(90000, result.toString());
                        // 第三方 AppsFlyer 接入
                        appsFlyerPay(gaeaOrderInfo,purchase);
                    } else {
                        GaeaLog.e(TAG, "Consumption error.");
                        finish(result.getResponse(), result.toString());
                    }
                }
            });

        }
    }

    /**
     * 校验商品是否存在等信息
     *
     * @param purchase
     * @param orderInfo
     */
    private void gaeaGooglePayment(final Purchase purchase, final GaeaGameOrderInfo orderInfo) {
        GaeaLog.i(TAG, "gaeaGooglePayment 校验商品信息");
        Map<String, String> private_params = new TreeMap<String, String>();
        private_params.put("game_id", GaeaGame.game_id);
        private_params.put("order_id", orderInfo.getGaeaOrderId());
        private_params.put("response_data", purchase.getOriginalJson());
        private_params.put("amount", orderInfo.getAmount());
        private_params.put("currency", orderInfo.getCurrency());//currencyCode
        private_params.put("udid", GaeaGameUtil.getLocalDeviceId());

        IHttpResultListener listener = new IHttpResultListener() {
            @Override
            public void onComplete(GaeaResponse response) {
                GaeaLog.i(TAG, "gaeaGooglePayment " + response);
                if (response.getSuccess()) {
                    consumeProduct(purchase, orderInfo);
                } else {
                    finish(response.getCode(), response.toString());
                }
            }

            @Override
            public void onError(Exception e) {
                GaeaLog.i(TAG, "发生未知错误 : " + e.getMessage());
                finish(90002, e.getMessage());

            }
        };
        GaeaGameHttpUtil.asyncRequest(GaeaGameHttpConstant.PASSPORT_API_PAYMENT_URL, private_params, listener);

    }

    /**
     * The hosting activity must forward its results here; only GOOGLEPAY_REQUEST_CODE is handled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GOOGLEPAY_REQUEST_CODE) {// Pass on the activity result to the helper for handling
            GaeaLog.d(TAG, "执行googlepay onActivityResult(" + requestCode + "," + resultCode + ")");
            try {
                // A non-OK result returns before the helper sees it, so this path produces no
                // callback.
                if (Activity.RESULT_OK != resultCode) {
                    GaeaLog.e(TAG, "onActivityResult user cancelled");
                    return;
                }
                if (null != mHelper) {
                    // A true return means the helper has processed the result and will call the
                    // purchase listener; the purchase data and signature extras are only logged.
                    if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
                        //屏蔽回调，依赖PurchaseFlow回调
                        GaeaLog.i(TAG, "onActivityResult handleActivityResult true ");
                        //支付数据
                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        GaeaLog.i(TAG, purchaseData);
                        //签名字符串
                        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                        GaeaLog.i(TAG, dataSignature);

                    } else {
                        GaeaLog.e(TAG, "onActivityResult handleActivityResult false ");
                    }
                }
            } catch (Exception e) {
                GaeaLog.e(TAG, "googlepay onActivityResult" + e.getStackTrace());
                e.getMessage();
            }
        }
    }

    /**
     * Forwards the configured key, purchase signature, raw purchase JSON, price and currency to
     * AppsFlyer for validation and tracking; exceptions are only logged, so they cannot change the
     * result already reported.
     */
    public void appsFlyerPay(GaeaGameOrderInfo gaeaOrderInfo,Purchase purchase) {
        try {
            GaeaLog.i(TAG, "GaeaAdPurcharse google_play_key====" + GaeaConfig.google_play_key);
            GaeaLog.i(TAG, "GaeaAdPurcharse signature====" + purchase.getSignature());
            GaeaLog.i(TAG, "GaeaAdPurcharse purchaseData====" + purchase.getOriginalJson());
            GaeaLog.i(TAG, "GaeaAdPurcharse pay_amount====" + gaeaOrderInfo.getAmount());
            GaeaLog.i(TAG, "GaeaAdPurcharse pay_currency====" + gaeaOrderInfo.getCurrency());
            AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(GaeaSDKApplication.getContext(),
                    GaeaConfig.google_play_key,
                    purchase.getSignature(),
                    purchase.getOriginalJson(),
                    gaeaOrderInfo.getAmount(),
                    gaeaOrderInfo.getCurrency(),
                    null
            );
        } catch (Exception e) {
            GaeaLog.i(TAG, "appflyer submit purcharse error");
            e.printStackTrace();
        }
    }

    /**
     * Single exit for every outcome: calls the stored callback if one is set, then drops the
     * helper and the singleton so the next getInstance starts clean.
     */
    public void finish(int code, String msg) {
        GaeaLog.i(TAG, "code : " + code + ", message : " + msg);
        if (gaeaGameCallback != null) {
            // Listeners created earlier still hold this instance, so any callback that arrives
            // after finish runs against it and not against a newer singleton.
            gaeaGameCallback.onComplete(code, msg);
        }
        if (null != mHelper) {
            mHelper = null;
        }
        mSingleton = null;
    }

}
