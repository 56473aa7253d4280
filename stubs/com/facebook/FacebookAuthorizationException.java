// Stand-in for the Facebook SDK's FacebookAuthorizationException (the SDK is not served here):
// the error a login ends in.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
