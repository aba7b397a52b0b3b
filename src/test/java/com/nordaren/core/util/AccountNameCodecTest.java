package com.nordaren.core.util;

import static org.junit.Assert.assertEquals;

import com.nordaren.core.model.XmAppType;
import com.nordaren.core.sdkconfig.SdkIdentifierConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Account names go to the server with the app's identifier in front ("#id#name"), except for the
 * apps whose accounts are kept bare; decode strips the prefix again.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountNameCodecTest {

    @After
    public void tearDown() {
        // These are static and shared with other tests; -1 and null restore the unset state after
        // each test.
        SdkIdentifierConfig.identifierCode = -1;
        SdkIdentifierConfig.identifierString = null;
    }

    @Test
    public void otherAppsPrefixTheirIdentifierOnceAndDecodeStripsIt() {
        SdkIdentifierConfig.identifierCode = 99;
        SdkIdentifierConfig.identifierString = "ab";
        String encoded = AccountNameCodec.encode(" Bob@Mail.com");
        assertEquals("#ab#bob@mail.com", encoded);
        // Encoding an already prefixed name returns it unchanged, never "#ab##ab#...".
        assertEquals(encoded, AccountNameCodec.encode(encoded));
        assertEquals("bob@mail.com", AccountNameCodec.decode(encoded));
        // A name without a prefix decodes to itself.
        assertEquals("bob", AccountNameCodec.decode("bob"));
    }

    @Test
    public void bareAppsOnlyLowercaseAndTrim() {
        // PELRELIO is one of the bare apps, so identifierString is set but not used.
        SdkIdentifierConfig.identifierCode = XmAppType.PELRELIO.value;
        SdkIdentifierConfig.identifierString = "ab";
        assertEquals("bob@mail.com", AccountNameCodec.encode(" Bob@Mail.com "));
    }
}
