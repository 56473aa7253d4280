// Stand-in for the Facebook SDK's AccessToken (the SDK is not served here): the user and app a
// login was granted for; LoginManager sets the current one.
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String userId;
    private final String applicationId;

    public AccessToken(String userId, String applicationId) {
        this.userId = userId;
        this.applicationId = applicationId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " applicationId:" + applicationId + "}";
    }
}
