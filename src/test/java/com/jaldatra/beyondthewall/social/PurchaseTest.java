/*
 * Drives Social.pay, product lists and purchase settling against the BillingClient store. Its held
 * purchases and paid flag are static, so they are reset before each test. Answers arrive as
 * "code<<<>>>message", and the order id of each sku is read from shared preferences under
 * "gaeaorder_" plus the sku. A flow ends cancelled unless pay is told the purchase is paid.
 * holdPurchase leaves a paid, unsettled purchase that the next pay or a replacement run must
 * settle.
 */
package com.jaldatra.beyondthewall.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.jaldatra.beyondthewall.GameHarness;
import com.welbetec.gotsdk.GaeaGame;
import com.welbetec.gotsdk.internal.GaeaGameSharedPreferencesUtil;
import com.welbetec.gotsdk.internal.googleinapp.GaeaGooglePurchase;
import com.welbetec.gotsdk.internal.googleinapp.GoogleBillingManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PurchaseTest extends GameHarness {
    /**
     * Answer for a consumable that was verified and consumed; a subscription gives the same answer
     * after being acknowledged.
     */
    private static final String DONE = "90000<<<>>>Consumption finished And result is Success.";

    @Before
    public void emptyStore() {
        BillingClient.resetStore();
    }

    @After
    public void playServicesBack() {
        // A test that makes Play Services missing would otherwise leave later tests unable to list
        // products.
        GoogleApiAvailability.setAvailabilityForTest(ConnectionResult.SUCCESS);
    }

    private void login() {
        Social.login(1);
        assertTrue(awaitUnity("LoginCallBack").startsWith("90000<<<>>>"));
    }

    private String pay(String sku, boolean paid) {
        // The paid flag covers only the next flow, so each pay sets it again.
        BillingClient.setNextPurchasePaid(paid);
        Social.pay(sku, "game-" + sku, "s1", "r1", "12", "ext");
        return awaitUnity("PayCallBack");
    }

    private static List<String> held() {
        List<String> json = new ArrayList<>();
        for (Purchase purchase : GoogleBillingManager.getInstance().queryPurchases()) {
            json.add(purchase.getOriginalJson());
        }
        return json;
    }

    private static String orderOf(String sku) {
        return GaeaGameSharedPreferencesUtil.getString("gaeaorder_" + sku);
    }

    @Test
    public void productListHoldsKnownDetailsAndNeedsPlayServices() throws Exception {
        // "unknown" is not in the store and is dropped; the details keep the requested order.
        Social.requireProductList("gem_small,gem_big,unknown");
        String[] answer = awaitUnity("RequireProductListCallBack").split("<<<>>>");
        assertEquals("90000", answer[0]);
        JSONArray details = new JSONArray(answer[1]);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < details.length(); i++) {
            ids.add(new JSONObject(details.getString(i)).getString("productId"));
        }
        assertEquals(Arrays.asList("gem_small", "gem_big"), ids);

        // With Play Services missing, the answer is code 3 instead of a product list.
        GoogleApiAvailability.setAvailabilityForTest(ConnectionResult.SERVICE_MISSING);
        Social.requireProductList("gem_small");
        assertEquals("3<<<>>>resMessage", awaitUnity("RequireProductListCallBack"));
    }

    @Test
    public void paidGemIsOrderedVerifiedAndConsumedOnlyAfterLogin() {
        // Before login the pay is refused with 91002. After login the first order id, GO1, is
        // stored and the consumed purchase leaves the store.
        assertEquals("91002<<<>>>invalid login_token", pay("gem_small", true));
        login();
        assertEquals(DONE, pay("gem_small", true));
        assertEquals("GO1", orderOf("gem_small"));
        assertTrue(held().isEmpty());
    }

    @Test
    public void unpaidPayKeepsOrderThatRepairSettlesBeforeTheNextPurchase() {
        login();
        assertEquals("90001<<<>>>user cancelled the purchase flow", pay("gem_small", false));
        // The cancelled pay kept its order GO1, and this held purchase is settled with it before
        // the new flow, which takes GO2.
        BillingClient.holdPurchase("gem_small");
        assertEquals(DONE, pay("gem_small", true));
        assertTrue(held().isEmpty());
        assertEquals("GO2", orderOf("gem_small"));
    }

    @Test
    public void rejectedVerificationReportsServerCodeAndKeepsPurchase() {
        Purchase stuck = BillingClient.holdPurchase("gem_big");
        // Even with no login, the held purchase is sent for verification first, and the server's
        // rejection of GO77 comes back with its code 91003. The purchase stays held because it was
        // never consumed.
        GaeaGameSharedPreferencesUtil.setString("gaeaorder_gem_big", "GO77");
        assertEquals("91003<<<>>>unknown order_id GO77", pay("gem_big", true));
        assertEquals(Collections.singletonList(stuck.getOriginalJson()), held());
    }

    @Test
    public void replacementSettlesHeldPurchasesWithoutCallingTheGame() {
        login();
        pay("gem_small", false);
        pay("gem_big", false);
        BillingClient.holdPurchase("gem_small");
        BillingClient.holdPurchase("gem_big");
        // Replacement settles both held purchases with the orders kept by the two cancelled pays;
        // the static isReplaceOrder flag is polled until the run ends.
        new GaeaGooglePurchase().startReplacementOrders();
        await(() -> !GaeaGooglePurchase.isReplaceOrder, "replacement did not end");
        assertTrue(held().isEmpty());

        Purchase stuck = BillingClient.holdPurchase("gem_small");
        GaeaGameSharedPreferencesUtil.setString("gaeaorder_gem_small", "GO77");
        new GaeaGooglePurchase().startReplacementOrders();
        await(() -> !GaeaGooglePurchase.isReplaceOrder, "failed replacement did not end");
        assertEquals(Collections.singletonList(stuck.getOriginalJson()), held());
        // Only the two cancelled pays answered PayCallBack; neither replacement run, the failing
        // one included, called the game.
        assertEquals(2, unity("PayCallBack").size());
    }

    @Test
    public void paidSubscriptionIsAcknowledgedAndNotBoughtAgain() throws Exception {
        login();
        // A subscription is acknowledged instead of consumed, so it stays held. A second pay finds
        // it and answers without buying, leaving the held list equal.
        assertEquals(DONE, pay("vip_month", true));
        List<String> held = held();
        assertEquals(1, held.size());
        JSONObject vip = new JSONObject(held.get(0));
        assertEquals("vip_month", vip.getString("productId"));
        assertTrue(vip.getBoolean("acknowledged"));
        assertEquals("90000<<<>>>Commodity has been subscribed", pay("vip_month", true));
        assertEquals(held, held());
    }

    @Test
    public void purchaseInfoListsHeldPurchases() {
        List<String> got = new ArrayList<>();
        // Asked before anything is held, the answer is an empty JSON list. Later it is a JSON list
        // of each held purchase's original JSON as strings, in held order.
        GaeaGame.getPurchaseInfo((code, result) -> got.add(code + " " + result));
        String gem = BillingClient.holdPurchase("gem_big").getOriginalJson();
        String vip = BillingClient.holdPurchase("vip_month").getOriginalJson();
        GaeaGame.getPurchaseInfo((code, result) -> got.add(code + " " + result));
        await(() -> got.size() == 2, "no purchase info");
        assertEquals(Arrays.asList("90000 []", "90000 " + new Gson().toJson(Arrays.asList(gem, vip))), got);
    }
}
