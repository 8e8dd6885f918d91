/* Stand-in for the Play Billing Library and the Play billing service: not the real library. */
package com.android.billingclient.api;

public class BillingResult
{
    private final int m_responseCode;

    BillingResult(int responseCode)
    {
        m_responseCode = responseCode;
    }

    public int getResponseCode()
    {
        return m_responseCode;
    }
}
