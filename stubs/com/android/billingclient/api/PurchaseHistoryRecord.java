/* Stand-in for the Play Billing Library and the Play billing service: not the real library. */
package com.android.billingclient.api;

public class PurchaseHistoryRecord
{
    final String m_sku;
    final String m_purchaseToken;

    PurchaseHistoryRecord(String sku, String purchaseToken)
    {
        m_sku = sku;
        m_purchaseToken = purchaseToken;
    }
}
