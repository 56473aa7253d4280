/*
 * Owns the process's one Google Play Billing client through a lazily created singleton, and turns
 * each billing result into an onSuccess or onFail(code, debug message) call on a listener. init
 * must come first, because it builds the client that every other method uses. Queries, consume and
 * acknowledge each take their own listener. Purchase results instead arrive through the client's
 * single PurchasesUpdatedListener, which forwards them to whichever listener the latest
 * initiatePurchaseFlow stored.
 */
package com.welbetec.gotsdk.internal.googleinapp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Single owner of the Google Play Billing client. Results of the client arrive on the main thread
 * and are passed on to the listener of each call.
 */
public class GoogleBillingManager {
    private static GoogleBillingManager instance;
    private BillingClient billingClient;
    // 当前购买流程的回调，由 initiatePurchaseFlow 设置
    private GoogleBillingPurchaseUpdateListener purchaseUpdateListener;

    /**
     * synchronized so that two threads calling at the same moment cannot both see null and create
     * two managers.
     */
    public static synchronized GoogleBillingManager getInstance() {
        if (instance == null) {
            instance = new GoogleBillingManager();
        }
        return instance;
    }

    public void init(Context context, final GoogleBillingInitListener listener) {
        // The purchase listener is fixed when the client is built, so it reads the
        // purchaseUpdateListener field at the moment a result arrives rather than capturing a
        // listener here.
        billingClient = BillingClient.newBuilder(context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        int code = billingResult.getResponseCode();
                        if (code == BillingClient.BillingResponseCode.OK) {
                            // An OK result can carry several purchases, and each one triggers its
                            // own onSuccess, so the listener may be called more than once for a
                            // single flow.
                            for (Purchase purchase : purchases) {
                                purchaseUpdateListener.onSuccess(purchase);
                            }
                        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                            purchaseUpdateListener.onCancel();
                        } else {
                            purchaseUpdateListener.onFail(code, billingResult.getDebugMessage());
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
        // The connection is asynchronous: init returns before setup finishes and the init listener
        // hears the outcome later, so querying or buying should wait for its onSuccess.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onSuccess();
                } else {
                    listener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /** In-app and subscription purchases the user holds now. */
    public List<Purchase> queryPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        for (String skuType : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
            // A type whose query fails is skipped without a report, so failure shows only as fewer
            // purchases; an empty list can mean no purchases or two failed queries.
            if (result.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {
                purchases.addAll(result.getPurchasesList());
            }
        }
        return purchases;
    }

    /** Same purchases as queryPurchases, handed to the listener; a failed query is reported. */
    public void queryPurchasesAsync(GoogleBillingQueryPurchasesListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (String skuType : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
            BillingResult billingResult = result.getBillingResult();
            // Unlike queryPurchases, the first failing type ends the call: onFail gets that type's
            // code and onSuccess is never reached, so the listener hears exactly one result. The
            // queries themselves run on the caller's thread before this method returns.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                return;
            }
            purchases.addAll(result.getPurchasesList());
        }
        listener.onSuccess(purchases);
    }

    public void querySkuDetailsAsync(String skuType, List<String> skuIds,
                                     final GoogleBillingQuerySkuDetailsListener listener) {
        // skuType selects whether skuIds are looked up as in-app products or as subscriptions;
        // onSuccess receives whatever detail list the client returns for them.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuIds)
                .setType(skuType)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onSuccess(skuDetailsList);
                } else {
                    listener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Opens the purchase flow. With both oldSku and purchaseToken set, the held subscription
     * oldSku is replaced by the new one (订阅升级/降级).
     */
    public void initiatePurchaseFlow(Activity activity, SkuDetails skuDetails, String oldSku,
                                     String purchaseToken, GoogleBillingPurchaseUpdateListener listener) {
        // Stored before launching, because results from the purchase dialog arrive later through
        // the client's PurchasesUpdatedListener; a later call replaces this listener.
        purchaseUpdateListener = listener;
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
        // A replacement needs both values; if either is empty, the flow is a plain purchase of
        // skuDetails. Example: oldSku "vip_month" with its token turns buying "vip_year" into a
        // switch from one subscription to the other.
        if (!TextUtils.isEmpty(oldSku) && !TextUtils.isEmpty(purchaseToken)) {
            builder.setOldSku(oldSku, purchaseToken);
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, builder.build());
        // Only a launch failure is reported here. An OK launch only means the dialog opened, and
        // the outcome comes later through onPurchasesUpdated.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            listener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }

    public void consumeAsync(Purchase purchase, final GoogleBillingConsumeListener listener) {
        // Consuming uses only the purchase token; once it succeeds, the item can be bought again.
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onSuccess();
                } else {
                    listener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    public void acknowledgePurchase(Purchase purchase, final GoogleBillingAcknowledgeListener listener) {
        // Acknowledging also uses only the token, but unlike consuming it leaves the item owned.
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onSuccess();
                } else {
                    listener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * In every listener here, error_code is a BillingClient.BillingResponseCode value and msg is
     * the result's debug message.
     */
    public interface GoogleBillingInitListener {
        void onSuccess();

        void onFail(int error_code, String msg);
    }

    public interface GoogleBillingQueryPurchasesListener {
        void onSuccess(List<Purchase> purchases);

        void onFail(int error_code, String msg);
    }

    public interface GoogleBillingQuerySkuDetailsListener {
        void onSuccess(List<SkuDetails> skuDetailsList);

        void onFail(int error_code, String msg);
    }

    public interface GoogleBillingPurchaseUpdateListener {
        void onSuccess(Purchase purchase);

        void onCancel();

        void onFail(int error_code, String msg);
    }

    public interface GoogleBillingConsumeListener {
        void onSuccess();

        void onFail(int error_code, String msg);
    }

    public interface GoogleBillingAcknowledgeListener {
        void onSuccess();

        void onFail(int error_code, String msg);
    }
}
