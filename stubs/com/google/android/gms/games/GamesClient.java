// Stand-in for Play Games' GamesClient (play-services-games is not served here): keeps the view
// Play Games popups would be shown over.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    private View viewForPopups;

    GamesClient() {
    }

    public void setViewForPopups(View view) {
        viewForPopups = view;
    }
}
