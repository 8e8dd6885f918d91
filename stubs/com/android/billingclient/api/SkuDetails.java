/* Stand-in for the Play Billing Library and the Play billing service: not the real library. */
package com.android.billingclient.api;

public class SkuDetails
{
    private final String m_sku;
    private final String m_price;

    SkuDetails(String sku, String price)
    {
        m_sku = sku;
        m_price = price;
    }

    public String getSku()
    {
        return m_sku;
    }

    public String getPrice()
    {
        return m_price;
    }
}
