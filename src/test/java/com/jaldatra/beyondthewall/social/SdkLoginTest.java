/*
 * Tests login, binding, web dialogs and the user agreement through Social. Facebook and Google
 * screens are answered by taking the activity the game started for result and feeding a result
 * back through the Robolectric shadow. Web dialogs are found as the latest shown dialog and
 * checked through the URL their web view last loaded. Login answers are "90000<<<>>>" followed by
 * account JSON with uid, login_token, type and login_type.
 */
package com.jaldatra.beyondthewall.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.jaldatra.beyondthewall.GameHarness;
import com.jaldatra.beyondthewall.R;
import com.welbetec.gotsdk.internal.ui.GaeaWebDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class SdkLoginTest extends GameHarness {

    /**
     * Fails with the whole answer as message when it is not a success; otherwise parses the JSON
     * after the prefix.
     */
    private static JSONObject account(String arg) throws Exception {
        assertTrue(arg, arg.startsWith("90000<<<>>>"));
        return new JSONObject(arg.substring("90000<<<>>>".length()));
    }

    private IntentForResult started(String action) {
        // The start happens after posted work, so this polls until one is recorded. It then takes
        // it off the queue so the next call sees the following one.
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null, "nothing started for result");
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        return started;
    }

    private void answer(IntentForResult started, int resultCode, Intent data) {
        shadowOf(game).receiveResult(started.intent, resultCode, data);
    }

    private static Dialog newDialog(Dialog previous) {
        // Comparing with the previous dialog keeps a closed earlier dialog from being returned
        // again; null accepts any shown dialog.
        await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing(), "no web dialog");
        return ShadowDialog.getLatestDialog();
    }

    private static Uri loaded(Dialog dialog) {
        WebView web = dialog.findViewById(R.id.gaea_web_view);
        return Uri.parse(shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void guestLoginRegistersThenKeepsUidAfterRestart() throws Exception {
        // Login must wait for the SDK init at game start. A guest's first login registers; after
        // newProcessGame the same device logs in to the same uid with a new token.
        await(() -> Social.gataGameInited, "SDK init at game start did not succeed");
        Social.login(1);
        JSONObject first = account(awaitUnity("LoginCallBack"));
        assertEquals("register", first.getString("type"));
        assertEquals("guest", first.getString("login_type"));

        newProcessGame();
        Social.login(1);
        JSONObject again = account(awaitUnity("LoginCallBack"));
        assertEquals("login", again.getString("type"));
        assertEquals(first.getString("uid"), again.getString("uid"));
        assertNotEquals(first.getString("login_token"), again.getString("login_token"));
    }

    @Test
    public void facebookLoginIsReusedByAutoLoginThenBindAndCancel() throws Exception {
        // Type 2 opens the Facebook login screen for result; a RESULT_OK with a user id registers
        // a facebook account.
        Social.login(2);
        IntentForResult fb = started(LoginManager.ACTION_LOGIN);
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, fb.requestCode);
        answer(fb, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-42"));
        JSONObject fbAccount = account(awaitUnity("LoginCallBack"));
        assertEquals("facebook", fbAccount.getString("login_type"));
        assertEquals("register", fbAccount.getString("type"));

        newProcessGame();
        // Login type 1 after newProcessGame reuses the last account, so it logs in as facebook
        // with the same uid.
        Social.login(1);
        JSONObject auto = account(awaitUnity("LoginCallBack"));
        assertEquals(fbAccount.getString("uid"), auto.getString("uid"));
        assertEquals("facebook", auto.getString("login_type"));

        Social.bind(2);
        // Bind answers with the Facebook user id given by the screen.
        answer(started(LoginManager.ACTION_LOGIN), Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-43"));
        assertEquals("90000<<<>>>fb-43", awaitUnity("BindCallBack"));

        Social.login(2);
        // A cancelled screen gives 90001 with CANCEL.
        answer(started(LoginManager.ACTION_LOGIN), Activity.RESULT_CANCELED, null);
        assertEquals("90001<<<>>>CANCEL", awaitUnity("LoginCallBack"));
    }

    @Test
    public void googleLoginAndBindThroughSignInScreenAndFailedSignIn() throws Exception {
        Social.login(3);
        IntentForResult signIn = started(GoogleSignIn.ACTION_SIGN_IN);
        assertEquals(9001, signIn.requestCode);
        // The account id from the sign-in result becomes the account. A bind answers with the id
        // prefixed by "g", so "acc8" gives "gacc8".
        answer(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "acc7"));
        JSONObject google = account(awaitUnity("LoginCallBack"));
        assertEquals("google", google.getString("login_type"));
        assertEquals("register", google.getString("type"));

        Social.bind(3);
        answer(started(GoogleSignIn.ACTION_SIGN_IN), Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "acc8"));
        assertEquals("90000<<<>>>gacc8", awaitUnity("BindCallBack"));

        Social.login(3);
        // A failed sign-in answers 90002 with the status code's name.
        answer(started(GoogleSignIn.ACTION_SIGN_IN), Activity.RESULT_CANCELED,
                new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_FAILED));
        assertEquals("90002<<<>>>SIGN_IN_FAILED", awaitUnity("LoginCallBack"));
    }

    @Test
    public void helpCentreAndContactUsShowWebDialogWithClosingAndFilePicking() {
        // Arguments land in the helper centre URL by position: the fifth as server_id, the second
        // as account, the sixth as role_level and the fourth as type. game_id is fixed.
        Social.openHelperCenter("fr", "role9", "Hero", "12", "s3", "mt5");
        Dialog help = newDialog(null);
        Uri url = loaded(help);
        assertEquals("/web/helper_center", url.getPath());
        assertEquals("YOUR_GAME_ID", url.getQueryParameter("game_id"));
        assertEquals("s3", url.getQueryParameter("server_id"));
        assertEquals("role9", url.getQueryParameter("account"));
        assertEquals("mt5", url.getQueryParameter("role_level"));
        assertEquals("12", url.getQueryParameter("type"));
        // The close button dismisses the dialog.
        help.findViewById(R.id.gaea_web_close).performClick();
        assertFalse(help.isShowing());

        // Contact us takes server_id from the first argument and type from the last.
        Social.showContantUs("s4", "role9", "fr", "Hero", "1700000000", "7");
        Dialog contact = newDialog(help);
        url = loaded(contact);
        assertEquals("/web/contact_us", url.getPath());
        assertEquals("s4", url.getQueryParameter("server_id"));
        assertEquals("7", url.getQueryParameter("type"));

        WebView web = contact.findViewById(R.id.gaea_web_view);
        // A one-cell array holds the picked URIs because the lambda can only write to an
        // effectively final variable.
        Uri[][] picked = new Uri[1][];
        // Returning true means the dialog takes the file choice: it starts a GET_CONTENT pick for
        // result, and the returned data URI reaches the callback as a one-element array.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null));
        IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(GaeaWebDialog.FILE_CHOOSER_REQUEST_CODE, pick.requestCode);
        Uri file = Uri.parse("content://media/external/images/media/5");
        answer(pick, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }

    @Test
    public void agreementMustBeConfirmedOnceAndUrlsCarryLanguage() {
        // The first check answers 90000 with 1. Once confirmAgreement is answered with 90000, as
        // logged by GaeaGameHttpMethods, the check answers 90001 with 0.
        Social.checkAgreement();
        assertEquals("90000<<<>>>1", awaitUnity("CheckAgreementCallBack"));
        Social.confirmAgreement();
        await(() -> logs("GaeaGameHttpMethods").stream()
                .anyMatch(msg -> msg.startsWith("confirmAgreement GaeaResponse{code=90000")), "confirm not answered");
        Social.checkAgreement();
        assertEquals("90001<<<>>>0", awaitUnity("CheckAgreementCallBack"));

        // Agreement URLs put the given language in the language query parameter.
        Uri privacy = Uri.parse(Social.GetAgreementPrivacy("de"));
        assertEquals("/web/agreement/privacy", privacy.getPath());
        assertEquals("de", privacy.getQueryParameter("language"));
        Uri terms = Uri.parse(Social.GetAgreementTermsOfUse("ja"));
        assertEquals("/web/agreement/terms_of_use", terms.getPath());
        assertEquals("ja", terms.getQueryParameter("language"));
    }
}
