/*
 * Runs a scripted Unity session and prints each command, every Unity reply from the log, and any
 * toast the command showed. Pass other commands with -Dmessages.
 */
package com.Elrotec.AndroidLibrary;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The start: plays Unity's part, sending the commands of -Dmessages (split on ';') to the library. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void run()
    {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sending the log to stdout prints each Unity reply as it happens.
        ShadowLog.stream = System.out;
        Unity2Android unity2Android = new Unity2Android();
        unity2Android.Init("IAPManager", "OnAndroidMessage");
        String messages = System.getProperty("messages", "Setup;QuerySkuDetails gold_100 gold_500;Buy gold_100;RefreshGotGoods;Hello");
        for (String cmd : messages.split(";"))
        {
            System.out.println("> " + cmd);
            // The count taken before each command means only a toast shown by that command is
            // printed.
            int toasts = ShadowToast.shownToastCount();
            unity2Android.OnUnityMessage(1, cmd);
            if (ShadowToast.shownToastCount() > toasts)
            {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
