/*
 * With serverUp returning false the SDK init fails, and a login then reports 90004 instead of
 * reaching an account.
 */
package com.jaldatra.beyondthewall.social;

import static org.junit.Assert.assertEquals;

import com.jaldatra.beyondthewall.GameHarness;

import org.junit.Test;

public class SdkServerDownTest extends GameHarness {

    @Override
    protected boolean serverUp() {
        return false;
    }

    @Test
    public void loginWhenInitFailsReports90004() {
        Social.login(1);
        assertEquals("90004<<<>>>init gaea game fail", awaitUnity("LoginCallBack"));
    }
}
