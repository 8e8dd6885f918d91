/* Stand-in for the Play Billing Library and the Play billing service: not the real library. */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams
{
    final List<String> m_skus;
    final String m_type;

    private SkuDetailsParams(List<String> skus, String type)
    {
        m_skus = skus;
        m_type = type;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private List<String> m_skus;
        private String m_type;

        public Builder setSkusList(List<String> skus)
        {
            m_skus = skus;
            return this;
        }

        public Builder setType(String type)
        {
            m_type = type;
            return this;
        }

        public SkuDetailsParams build()
        {
            // This stub builds even with the SKU list or type unset, unlike the Play Billing
            // Library, which throws.
            return new SkuDetailsParams(m_skus, m_type);
        }
    }
}
