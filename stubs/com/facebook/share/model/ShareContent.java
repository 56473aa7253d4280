// Stand-in for the Facebook SDK's ShareContent (the SDK is not served here): the common type of
// what ShareDialog shows; each kind writes itself into the intent sent to the Facebook app.
package com.facebook.share.model;

import android.content.Intent;

public abstract class ShareContent {
    public abstract void putExtras(Intent intent);
}
