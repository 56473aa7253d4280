// Stand-in for Play Games' PlayersClient (play-services-games is not served here): the current
// player is the signed-in account's player.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    /** A player's id is this prefix followed by the signed-in account's id. */
    public static final String PLAYER_ID_PREFIX = "g";

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(new Player(PLAYER_ID_PREFIX + account.getId()));
    }
}
