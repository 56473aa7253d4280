// Stand-in for the Facebook SDK's ShareLinkContent (the SDK is not served here): a link to share.
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    /** Extra in the share intent: the link (Uri). */
    public static final String EXTRA_CONTENT_URL = "com.facebook.share.CONTENT_URL";

    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Override
    public void putExtras(Intent intent) {
        intent.putExtra(EXTRA_CONTENT_URL, contentUrl);
    }

    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl);
        }
    }
}
