/*
 * Plays Unity's side against Unity2Android: each test sends text commands through OnUnityMessage
 * and checks the replies, which the UnityPlayer stub writes to the "Unity" log. Every test starts
 * from a Robolectric Activity, an Init naming the receiver "IAPManager.OnAndroidMessage", and a
 * "Setup" command. After each test, destroy is called on a new GoogleBillingUtil. Purchases come
 * from BillingClient.userPays, whose lists are static in the stub.
 */
package com.Elrotec.AndroidLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest
{
    private Unity2Android m_unity2Android;

    @Before
    public void setUp()
    {
        // The Activity must be in place before Init and Setup, since this static field is the only
        // Activity the tests give the library.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        m_unity2Android = new Unity2Android();
        // These two names reappear as the prefix that received() checks and strips from every
        // reply.
        m_unity2Android.Init("IAPManager", "OnAndroidMessage");
        // Every command here is sent with 1, and received() expects each reply to begin with "1:".
        m_unity2Android.OnUnityMessage(1, "Setup");
    }

    @After
    public void tearDown()
    {
        new GoogleBillingUtil().destroy();
    }

    /** What Unity received, without the "IAPManager.OnAndroidMessage: 1:" before each message. */
    private List<String> received()
    {
        // For example, the log line "IAPManager.OnAndroidMessage: 1:SetupFinish 0" becomes
        // "SetupFinish 0".
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
        {
            // Any Unity message without the expected prefix fails the test, with the whole message
            // shown.
            assertTrue(item.msg, item.msg.startsWith("IAPManager.OnAndroidMessage: 1:"));
            messages.add(item.msg.substring("IAPManager.OnAndroidMessage: 1:".length()));
        }
        return messages;
    }

    @Test
    public void setupReportsFinish()
    {
        // SetupFinish must be the first message Unity gets, ahead of anything else Setup sends.
        assertEquals("SetupFinish 0", received().get(0));
    }

    @Test
    public void destroyThenSetupConnectsAnew()
    {
        new GoogleBillingUtil().destroy();
        m_unity2Android.OnUnityMessage(1, "Setup");
        m_unity2Android.OnUnityMessage(1, "QuerySkuDetails gold_100");
        // One SetupFinish comes from setUp and one from the Setup after destroy, so the count is
        // exactly 2.
        assertEquals(2, received().stream().filter("SetupFinish 0"::equals).count());
        assertTrue(received().contains("QuerySkuDetails gold_100|$0.99"));
    }

    @Test
    public void querySkuDetailsAnswersEachKnownSkuOnce()
    {
        m_unity2Android.OnUnityMessage(1, "QuerySkuDetails gold_100 gold_500");
        m_unity2Android.OnUnityMessage(1, "QuerySkuDetails gold_100 unknown_sku");
        List<String> details = new ArrayList<>();
        for (String message : received())
        {
            if (message.startsWith("QuerySkuDetails"))
            {
                details.add(message);
            }
        }
        // gold_100 was asked for twice but must be answered once, and unknown_sku is not in the
        // stub's billing-products.properties, so it gets no answer.
        assertEquals(List.of("QuerySkuDetails gold_100|$0.99", "QuerySkuDetails gold_500|$3.99"), details);
    }

    @Test
    public void paidBuyFetchesDetailsThenConsumesAndGivesGoods()
    {
        // Without this purchase the stub's launchBillingFlow would cancel; false leaves it
        // unacknowledged.
        BillingClient.userPays("gold_500", false);
        m_unity2Android.OnUnityMessage(1, "Buy gold_500");
        List<String> messages = received();
        assertTrue(messages.indexOf("QuerySkuDetails gold_500|$3.99") >= 0);
        // Buy must fetch the product's details before the goods are given.
        assertTrue(messages.indexOf("GotGoods gold_500") > messages.indexOf("QuerySkuDetails gold_500|$3.99"));
        // After consumption gold_500 is gone from the stub's owned list, so a bare
        // "RefreshGotGoods" reply is expected; clearing the log keeps earlier replies out of this
        // check.
        ShadowLog.clear();
        m_unity2Android.OnUnityMessage(1, "RefreshGotGoods");
        assertTrue(received().contains("RefreshGotGoods"));
    }

    @Test
    public void unpaidBuyIsCancelled()
    {
        m_unity2Android.OnUnityMessage(1, "Buy gold_100");
        List<String> messages = received();
        // With no userPays for gold_100, the stub answers USER_CANCELED, and only this log line
        // reaches Unity.
        assertTrue(messages.contains("Log <color=#00ff00>[Android]</color>取消购买"));
        assertFalse(messages.contains("GotGoods gold_100"));
    }

    @Test
    public void refreshListsAcknowledgedAndConsumesTheRest()
    {
        // The acknowledged no_ads is expected in the refresh list, while the unacknowledged
        // gold_100 is expected to be consumed and given as GotGoods.
        Purchase kept = BillingClient.userPays("no_ads", true);
        BillingClient.userPays("gold_100", false);
        m_unity2Android.OnUnityMessage(1, "RefreshGotGoods");
        List<String> messages = received();
        assertTrue(messages.contains("RefreshGotGoods no_ads"));
        assertTrue(messages.contains("GotGoods gold_100"));
        // s_owned is static, so without this consume no_ads would stay owned for any later test
        // that shares the stub's lists.
        BillingClient.newBuilder(UnityPlayer.currentActivity).build().consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(kept.getPurchaseToken()).build(), (result, token) -> { });
    }

    @Test
    public void unknownCommandShowsToast()
    {
        m_unity2Android.OnUnityMessage(1, "Hello");
        // An unknown command is answered with a toast.
        assertEquals("Error: 未知的命令 Hello", ShadowToast.getTextOfLatestToast());
    }
}
