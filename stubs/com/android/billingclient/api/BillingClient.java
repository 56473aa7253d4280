// Stand-in for Google Play Billing's BillingClient (the billing library is not served here): a
// store on the device. Products come from store.json beside this file; held purchases are kept in
// static state like a device's store. A purchase flow ends unpaid (USER_CANCELED) unless a test
// has called setNextPurchasePaid(true). Listeners are called on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static JSONArray products;
    private static final List<Purchase> heldPurchases = new ArrayList<>();
    private static boolean nextPurchasePaid;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener purchasesUpdatedListener;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private final BillingClient client = new BillingClient();

        public Builder setListener(PurchasesUpdatedListener listener) {
            client.purchasesUpdatedListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return client;
        }
    }

    // ---- test hooks ----

    /** The next purchase flow ends paid (true) or cancelled (false); it applies to one flow. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /** Empties the store of held purchases and clears the paid flag. */
    public static void resetStore() {
        heldPurchases.clear();
        nextPurchasePaid = false;
    }

    /** Puts a paid, unacknowledged purchase of a store product in the store and returns it. */
    public static Purchase holdPurchase(String sku) {
        JSONObject product = product(sku);
        if (product == null) {
            throw new IllegalArgumentException("not in store.json: " + sku);
        }
        Purchase purchase = newPurchase(sku, product.optString("type"));
        heldPurchases.add(purchase);
        return purchase;
    }

    // ---- client ----

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    /** Purchases of the given type held now, answered from the store at once. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : heldPurchases) {
            JSONObject product = product(purchase.getSku());
            if (product != null && skuType.equals(product.optString("type"))) {
                list.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    /** Details of the requested ids that the store has with the requested type. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            JSONObject product = product(sku);
            if (product != null && params.getSkuType().equals(product.optString("type"))) {
                try {
                    list.add(new SkuDetails(product.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list);
            }
        });
    }

    /**
     * Opens the purchase flow; its outcome goes to the PurchasesUpdatedListener. A product the
     * store does not have cannot be bought (ITEM_UNAVAILABLE, returned here). A product already
     * held ends as ITEM_ALREADY_OWNED. A paid purchase is held; a paid subscription change also
     * drops the replaced subscription.
     */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        final boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        final String sku = params.getSkuDetails().getSku();
        final JSONObject product = product(sku);
        if (product == null) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available: " + sku);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (findHeld(sku, null) >= 0) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned: " + sku), null);
                } else if (!paid) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase"), null);
                } else {
                    if (params.getOldSkuPurchaseToken() != null) {
                        int old = findHeld(null, params.getOldSkuPurchaseToken());
                        if (old >= 0) {
                            heldPurchases.remove(old);
                        }
                    }
                    Purchase purchase = newPurchase(sku, product.optString("type"));
                    heldPurchases.add(purchase);
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** Removes the held purchase with the token; ITEM_NOT_OWNED when none is held. */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        int index = findHeld(null, params.getPurchaseToken());
        final BillingResult result;
        if (index >= 0) {
            heldPurchases.remove(index);
            result = new BillingResult(BillingResponseCode.OK, "");
        } else {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }

    /** Marks the held purchase with the token acknowledged; ITEM_NOT_OWNED when none is held. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        int index = findHeld(null, params.getPurchaseToken());
        final BillingResult result;
        if (index >= 0) {
            Purchase held = heldPurchases.get(index);
            try {
                JSONObject json = new JSONObject(held.getOriginalJson());
                json.put("acknowledged", true);
                heldPurchases.set(index, new Purchase(json.toString(), held.getSignature()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            result = new BillingResult(BillingResponseCode.OK, "");
        } else {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    // ---- store ----

    /** Index of the held purchase with this sku or this token (whichever is given), or -1. */
    private static int findHeld(String sku, String purchaseToken) {
        for (int i = 0; i < heldPurchases.size(); i++) {
            Purchase purchase = heldPurchases.get(i);
            if (sku != null ? sku.equals(purchase.getSku()) : purchaseToken.equals(purchase.getPurchaseToken())) {
                return i;
            }
        }
        return -1;
    }

    private static Purchase newPurchase(String sku, String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("acknowledged", false);
            json.put("autoRenewing", SkuType.SUBS.equals(type));
            // The stand-in store holds no signing key, so purchases carry an empty signature.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject product(String sku) {
        if (products == null) {
            try (InputStream in = BillingClient.class.getResourceAsStream("store.json");
                 Scanner scanner = new Scanner(in, "UTF-8")) {
                products = new JSONArray(scanner.useDelimiter("\\A").next());
            } catch (Exception e) {
                throw new IllegalStateException("cannot read store.json", e);
            }
        }
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (product.optString("productId").equals(sku)) {
                return product;
            }
        }
        return null;
    }
}
