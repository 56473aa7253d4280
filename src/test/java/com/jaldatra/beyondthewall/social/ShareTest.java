/*
 * Tests Facebook sharing through Social and GaeaGame. Each share starts the Facebook app for
 * result, which shareIntent takes after idling and checks for the share request code and app
 * package. The result fed back is reported as "code<<<>>>message" to the share's callback. Photos
 * need the Facebook app installed and bytes that decode to an image, while a link share goes out
 * before the app is installed.
 */
package com.jaldatra.beyondthewall.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.jaldatra.beyondthewall.GameHarness;
import com.welbetec.gotsdk.GaeaGame;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.util.ArrayList;
import java.util.List;

public class ShareTest extends GameHarness {
    /**
     * Image bytes shared as a photo with width and height 1.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

    private Intent shareIntent() {
        idleFor(0);
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(ShareDialog.SHARE_REQUEST_CODE, started.requestCode);
        assertEquals(ShareDialog.FACEBOOK_APP_PACKAGE, started.intent.getPackage());
        return started.intent;
    }

    private void installFacebook() {
        PackageInfo info = new PackageInfo();
        info.packageName = ShareDialog.FACEBOOK_APP_PACKAGE;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    @Test
    public void sharesGoToFacebookAppAndItsResultReachesUnity() {
        // The link share goes out even before the Facebook app is installed; a RESULT_OK with a
        // post id answers onSuccess.
        Social.shareFBLink("https://example.com/event");
        Intent link = shareIntent();
        assertEquals(Uri.parse("https://example.com/event"), link.getParcelableExtra(ShareLinkContent.EXTRA_CONTENT_URL));
        shadowOf(game).receiveResult(link, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-1"));
        assertEquals("90000<<<>>>onSuccess", awaitUnity("FacebookShareLinkBuffCallBack"));

        // Photo sharing is refused without the installed app, as the second test shows.
        installFacebook();
        Social.shareFBPhoto(PNG, 1, 1);
        Intent photo = shareIntent();
        List<Bitmap> photos = photo.getParcelableArrayListExtra(SharePhotoContent.EXTRA_PHOTOS);
        assertEquals(1, photos.get(0).getWidth());
        shadowOf(game).receiveResult(photo, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-2"));
        assertEquals("90000<<<>>>onSuccess", awaitUnity("FacebookShareImageBuffCallBack"));

        Uri video = Uri.parse("file:///sdcard/clip.mp4");
        Social.shareFBVideo(video);
        assertEquals(video, shareIntent().getParcelableExtra(ShareVideoContent.EXTRA_VIDEO_URL));
        List<String> results = new ArrayList<>();
        // Called directly with a listener, a cancelled result reaches it as 90001 with onCancel.
        GaeaGame.shareFBVideo(game, video, (code, result) -> results.add(code + " " + result));
        shadowOf(game).receiveResult(shareIntent(), Activity.RESULT_CANCELED, null);
        assertEquals("[90001 onCancel]", results.toString());
    }

    @Test
    public void photoThatIsNoImageOrWithoutFacebookAppIsRefused() {
        // Otherwise the shadow BitmapFactory would decode any bytes, so the not-an-image case
        // could not fail.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The missing app is checked first: even valid image bytes answer 90005.
        Social.shareFBPhoto(PNG, 1, 1);
        assertEquals("90005<<<>>>Please install facebook app!", awaitUnity("FacebookShareImageBuffCallBack"));
        installFacebook();
        Social.shareFBPhoto("not an image".getBytes(), 1, 1);
        assertEquals("90002<<<>>>Please put your photo!", awaitUnity("FacebookShareImageBuffCallBack"));
        // Neither refusal started an activity.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }
}
