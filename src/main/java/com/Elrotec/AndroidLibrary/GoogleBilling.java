/*
 * Bridges text commands from Unity to the billing helper and sends billing events back to Unity as
 * messages. OnUnityMessage splits the incoming string on spaces and dispatches on the first word
 * to setup, purchase refresh, price lookup or purchase. The inner listener turns each helper
 * callback into a CallUnity reply whose first word names the event. Setup must come first, because
 * it hands the Unity activity and this listener to the helper that every later command reports
 * through.
 */
package com.Elrotec.AndroidLibrary;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class GoogleBilling extends UnityInteractive
{
    private GoogleBillingUtil m_googleBillingUtil = new GoogleBillingUtil();
    public GoogleBilling(int tag,Unity2Android unity2Android)
    {
        super(tag,unity2Android);
    }

    @Override
    public void OnUnityMessage(String message)
    {
        // For example, "QuerySkuDetails a b" gives ["QuerySkuDetails","a","b"], so product ids
        // cannot contain spaces.
        String[] msg=message.split(" ");
        if(msg[0].equals("Setup"))
        {
            m_googleBillingUtil.clientConnection(m_unity2Android.GetUnityActivity(),new BillingListener());

        }

        else if(msg[0].equals("RefreshGotGoods"))
        {
            m_googleBillingUtil.queryPurchases();
        }
        else if(msg[0].equals("QuerySkuDetails"))
        {
            // Every word after the command is taken as a product id; with none, an empty list is
            // passed on.
            List<String> skuList=new ArrayList<String>();
            for(int index=1;index<msg.length;index++)
            {
                skuList.add(msg[index]);
            }
            m_googleBillingUtil.querySkuDetails(skuList);
        }
        else if(msg[0].equals("Buy"))
        {
            m_googleBillingUtil.buy(msg[1]);
        }
        else
        {
            ShowAndroidLog("Error: 未知的命令 "+ msg[0]);
        }
    }

    private class BillingListener implements GoogleBillingUtil.BillingUpdatesListener
    {
        @Override
        public void onBillingClientSetupFinished(int responseCode)
        {
            // Replies with the numeric response code as text after the event name.
            CallUnity("SetupFinish",responseCode+"");
        }

        @Override
        public void onRefreshGoodsList(List<String> purchaseskuList)
        {
            String[] arySkuList=new String[purchaseskuList.size()];
            for(int index=0;index<purchaseskuList.size();index++)
            {
                arySkuList[index]=purchaseskuList.get(index);
            }
            // The list is copied into an array so each product id becomes its own space-separated
            // word in the reply.
            CallUnity("RefreshGotGoods",arySkuList);
        }

        @Override
        public void onGotGoods(String productId)
        {
            CallUnity("GotGoods", productId);
        }

        @Override
        public void onSkuDetails(SkuDetails skuDetails)
        {
            // Details arrive one product at a time as "sku|price", so Unity receives one
            // QuerySkuDetails message per newly seen product.
            CallUnity("QuerySkuDetails",skuDetails.getSku()+"|"+skuDetails.getPrice());
        }

        @Override
        public void onError(String function,int errorCode)
        {
            CallUnity("LogError","<color=#00ff00>[Android]</color>" + "Fun:"+function+" ErrorCode:"+errorCode);
        }

        @Override
        public void onLog(String msg)
        {
            CallUnity("Log","<color=#00ff00>[Android]</color>" + msg);
        }
    }
}
