/*
 * Hands PhoneNumberVerifier a number first through an external action's JSON data and then through
 * an intent extra, reading back the stored number after each call. The stored number is shared
 * across the three calls, so their order matters.
 */
package com.norveza.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norveza.android.app.AppContext;
import com.norveza.service.external.ExternalAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A phone number handed in by an outside link is kept for the notice; an empty one is not.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberVerifierTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theNumberOfALinkOrAnIntentIsKeptAndAnEmptyOneIsNot() {
        ExternalAction action = new ExternalAction();
        action.setData("{\"params\":{\"phoneNumber\":\"13800000000\"}}");
        // checkPhoneNumber takes an intent and an action; each call passes null for the source it
        // is not testing.
        assertTrue(PhoneNumberVerifier.checkPhoneNumber(null, action));
        assertEquals("13800000000", PhoneNumberVerifier.getPhoneNumber());

        ExternalAction empty = new ExternalAction();
        empty.setData("{\"params\":{\"phoneNumber\":\"\"}}");
        // An empty number returns false and leaves the number stored by the previous call in
        // place.
        assertFalse(PhoneNumberVerifier.checkPhoneNumber(null, empty));
        assertEquals("13800000000", PhoneNumberVerifier.getPhoneNumber());

        // The intent path returns false, yet it still replaces the stored number with its extra.
        assertFalse(PhoneNumberVerifier.checkPhoneNumber(new Intent().putExtra("phoneNumber", "13900000000"), null));
        assertEquals("13900000000", PhoneNumberVerifier.getPhoneNumber());
    }
}
