/* Stand-in for the Play Billing Library and the Play billing service: not the real library. */
package com.android.billingclient.api;

import java.util.List;

public class Purchase
{
    public @interface PurchaseState
    {
        int PURCHASED = 1;
    }

    private final String m_sku;
    private final String m_purchaseToken;
    private final boolean m_acknowledged;

    Purchase(String sku, String purchaseToken, boolean acknowledged)
    {
        m_sku = sku;
        m_purchaseToken = purchaseToken;
        m_acknowledged = acknowledged;
    }

    public String getSku()
    {
        return m_sku;
    }

    public String getPurchaseToken()
    {
        return m_purchaseToken;
    }

    /**
     * Always PURCHASED in this stub; the library also reports PENDING and UNSPECIFIED_STATE.
     */
    public int getPurchaseState()
    {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged()
    {
        return m_acknowledged;
    }

    public static class PurchasesResult
    {
        private final BillingResult m_billingResult;
        private final List<Purchase> m_purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList)
        {
            m_billingResult = billingResult;
            m_purchasesList = purchasesList;
        }

        public int getResponseCode()
        {
            return m_billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList()
        {
            return m_purchasesList;
        }
    }
}
