// Stand-in for the Facebook SDK's SharePhotoContent (the SDK is not served here): pictures to share.
package com.facebook.share.model;

import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {
    /** Extra in the share intent: the pictures (ArrayList<Bitmap>). */
    public static final String EXTRA_PHOTOS = "com.facebook.share.PHOTOS";

    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    @Override
    public void putExtras(Intent intent) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (SharePhoto photo : photos) {
            bitmaps.add(photo.bitmap);
        }
        intent.putParcelableArrayListExtra(EXTRA_PHOTOS, bitmaps);
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhotos(List<SharePhoto> photos) {
            this.photos.addAll(photos);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos));
        }
    }
}
