// Stand-in for the Facebook SDK's ShareVideoContent (the SDK is not served here): a video to share.
package com.facebook.share.model;

import android.content.Intent;

public class ShareVideoContent extends ShareContent {
    /** Extra in the share intent: the video's local Uri. */
    public static final String EXTRA_VIDEO_URL = "com.facebook.share.VIDEO_URL";

    private final ShareVideo video;

    private ShareVideoContent(ShareVideo video) {
        this.video = video;
    }

    @Override
    public void putExtras(Intent intent) {
        intent.putExtra(EXTRA_VIDEO_URL, video == null ? null : video.localUrl);
    }

    public static class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video);
        }
    }
}
