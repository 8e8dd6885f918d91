/* Stand-in for the Play Billing Library and the Play billing service: not the real library. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/** The service's work is done in memory and answered at once on the calling thread. */
public class BillingClient
{
    public @interface BillingResponseCode
    {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType
    {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType
    {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** The user's purchases that are owned, and all purchases made: the service's side, shared by every client. */
    private static final List<Purchase> s_owned = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> s_history = new ArrayList<>();

    private final PurchasesUpdatedListener m_listener;
    private boolean m_ready;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        m_listener = listener;
    }

    public static Builder newBuilder(Context context)
    {
        // The context is dropped here, unlike the Play Billing Library, whose builder keeps it and
        // whose build throws when it is null.
        return new Builder();
    }

    public static class Builder
    {
        private PurchasesUpdatedListener m_listener;

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            m_listener = listener;
            return this;
        }

        public Builder enablePendingPurchases()
        {
            // Empty here: the library's build throws IllegalArgumentException when
            // enablePendingPurchases was not called or no listener was set. This stub's build
            // checks neither.
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient(m_listener);
        }
    }

    /** For tests only: the user pays for an in-app product, and owns the purchase until it is consumed. */
    public static Purchase userPays(String sku, boolean acknowledged)
    {
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString(), acknowledged);
        s_owned.add(purchase);
        s_history.add(new PurchaseHistoryRecord());
        return purchase;
    }

    public void startConnection(BillingClientStateListener listener)
    {
        m_ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady()
    {
        return m_ready;
    }

    public void endConnection()
    {
        m_ready = false;
    }

    public BillingResult isFeatureSupported(String feature)
    {
        // Every feature is reported as supported here, even with no connection, unlike the
        // library, which can answer FEATURE_NOT_SUPPORTED or SERVICE_DISCONNECTED.
        return new BillingResult(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType)
    {
        List<Purchase> purchases = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType))
        {
            purchases.addAll(s_owned);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener)
    {
        Properties catalog = new Properties();
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-products.properties"))
        {
            catalog.load(in);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.m_skus)
        {
            if (SkuType.INAPP.equals(params.m_type) && catalog.containsKey(sku))
            {
                details.add(new SkuDetails(sku, catalog.getProperty(sku)));
            }
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    /** The user pays only where a test has made them: otherwise the flow is cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        for (Purchase purchase : s_owned)
        {
            if (purchase.getSku().equals(params.m_skuDetails.getSku()))
            {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
                return new BillingResult(BillingResponseCode.OK);
            }
        }
        m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
    {
        String token = params.getPurchaseToken();
        for (Purchase purchase : s_owned)
        {
            if (purchase.getPurchaseToken().equals(token))
            {
                s_owned.remove(purchase);
                listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), token);
                return;
            }
        }
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED), token);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener)
    {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType))
        {
            records.addAll(s_history);
        }
        listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records);
    }
}
