/*
 * Wraps the Play Billing client: it connects, looks up and caches product details, launches
 * purchases, consumes purchased items and reports each outcome through a BillingUpdatesListener.
 * clientConnection must run first, because it builds the client and stores the activity and
 * listener that the other methods use. Each request is wrapped in a Runnable and passed to
 * executeServiceRequest, which runs it at once while connected or after a new connection succeeds.
 * Purchases from onPurchasesUpdated and from queryPurchases are handled the same way:
 * unacknowledged ones are consumed and then reported, and acknowledged ones are reported directly.
 */
package com.Elrotec.AndroidLibrary;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoogleBillingUtil implements PurchasesUpdatedListener{
    /**
     * Used only for the Android log lines written by areSubscriptionsSupported and destroy.
     */
    private static final String TAG = "ContentValues";
    /***获取商品详细信息<商品ID,商品详细信息>*/
    private HashMap<String, SkuDetails> m_skuDetailsMap=new HashMap<String, SkuDetails>();
    /**与Google Play连接状态*/
    private boolean mIsServiceConnected;
    /**BillingClient实例*/
    private static BillingClient mBillingClient;
    /**Activity实例*/
    private Activity mActivity;
    /**监听接口*/
    private BillingUpdatesListener mBillingUpdatesListener;
    /**订单号->订单商品ID<订单号，订单商品ID>*/
    private HashMap<String, String> mTokensToBeConsumed;

    /**
     * 初始化
     */
    public void clientConnection(Activity activity,BillingUpdatesListener billingUpdatesListener) {
        // The client field is static, so it is built only when none exists and is then shared by
        // every instance. Its purchase listener stays the instance that built it.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        // The listener and activity are replaced on every call, so a repeated setup redirects all
        // later callbacks.
        mBillingUpdatesListener=billingUpdatesListener;
        mActivity=activity;
        // On success the OK code is reported here; on failure startServiceConnection reports the
        // failing code itself.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished(BillingClient.BillingResponseCode.OK);
            }
        });
    }

    /**
     * executeOnSuccess runs only after an OK setup result. A failed setup reports onError plus
     * onBillingClientSetupFinished with the failing code, and the runnable is dropped.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    // Set before the runnable runs, so requests it issues through
                    // executeServiceRequest run directly instead of reconnecting again.
                    mIsServiceConnected = true;
                    executeOnSuccess.run();
                }
                else
                {
                    mBillingUpdatesListener.onError("startServiceConnection",billingResponseCode);
                    mBillingUpdatesListener.onBillingClientSetupFinished(billingResponseCode);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; the next executeServiceRequest starts a new connection.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * 商品交易更新
     * @param billingResult
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases)
    {
        // Called by the billing client whenever purchases change, because the client was built
        // with this object as its listener.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            mBillingUpdatesListener.onLog("购买刷新 num="+purchases.size());
            for (Purchase purchase : purchases)
            {
                mBillingUpdatesListener.onLog("道具 sku="+purchase.getSku()+" state="+purchase.getPurchaseState());
                // Pending or unknown states are logged and skipped; they are only delivered once a
                // later update or query shows them as purchased.
                if(purchase.getPurchaseState()!=Purchase.PurchaseState.PURCHASED)
                {
                    continue;
                }
                // An unacknowledged purchase goes to consumption first, and its onGotGoods comes
                // from the consume callback, not from here.
                if(!purchase.isAcknowledged())
                {
                    consumeAsync(purchase);
                }
                else
                {
                    mBillingUpdatesListener.onGotGoods(purchase.getSku());
                }
            }
        }
        else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
        {
            // A cancelled purchase is only logged, not reported through onError.
            mBillingUpdatesListener.onLog("取消购买");
        }
        else
        {
            mBillingUpdatesListener.onError("onPurchasesUpdated",billingResult.getResponseCode());
        }
    }

    /**
     * client queryPurchase实例
     */
    public void queryPurchases()
    {
        Runnable queryToExecute = new Runnable()
        {
            @Override
            public void run()
            {
                mBillingUpdatesListener.onLog("获取已购买的商品...");
                // This form of queryPurchases returns its result directly, so the whole refresh
                // completes inside the runnable.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    // Subscription purchases are merged in only when the device supports them and
                    // the second query succeeds. A failed subscription query is reported, but the
                    // in-app results are still delivered.
                    if (areSubscriptionsSupported())
                    {
                        Purchase.PurchasesResult subscriptionResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

                        if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                        }
                        else
                        {
                            mBillingUpdatesListener.onError("queryPurchases1",subscriptionResult.getResponseCode());
                        }
                    }
                    List<Purchase> purchaseList=purchasesResult.getPurchasesList();
                    mBillingUpdatesListener.onLog("获取已购物品列表成功 num="+purchaseList.size());
                    List<String> skuList=new ArrayList<>();
                    for (Purchase purchase : purchaseList)
                    {
                        mBillingUpdatesListener.onLog("道具 sku="+purchase.getSku()+" state="+purchase.getPurchaseState());
                        if(purchase.getPurchaseState()!=Purchase.PurchaseState.PURCHASED)
                        {
                            continue;
                        }
                        // As in onPurchasesUpdated, unacknowledged purchases are sent to
                        // consumption and reported later one by one. The list passed to
                        // onRefreshGoodsList therefore holds only acknowledged products.
                        if(!purchase.isAcknowledged())
                        {
                            consumeAsync(purchase);
                        }
                        else
                        {
                            skuList.add(purchase.getSku());
                        }
                    }
                    // Sent even when the list is empty, so every successful refresh produces a
                    // reply.
                    mBillingUpdatesListener.onRefreshGoodsList(skuList);
                }
                else
                {
                    mBillingUpdatesListener.onError("queryPurchases2",purchasesResult.getResponseCode());
                }
            }
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * 查询购买订单历史
     * @param skuType
     */
    public static void queryPurchaseHistoryAsync(String skuType)
    {
        mBillingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener()
        {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList)
            {
            }
        });
    }

    /**
     * 执行服务请求
     * @param runnable
     */
    private void executeServiceRequest(Runnable runnable) {
        // When disconnected, the request is handed to startServiceConnection. It runs only if that
        // reconnect succeeds; otherwise the listener gets onError and onBillingClientSetupFinished
        // with the failure code.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * 判断该设备System是否支持订阅
     * @return
     */
    public boolean areSubscriptionsSupported()
    {
        // queryPurchases uses this to decide whether to also fetch subscription purchases; any
        // non-OK result is logged and treated as unsupported.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * 销毁
     * 断开与Bill系统连接
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");

        // Only a ready client is ended and cleared, and a client that is not ready is kept.
        // Because the field is static, the next clientConnection after clearing builds a new
        // client.
        if (mBillingClient != null && mBillingClient.isReady())
        {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * 发起购买
     * @param skuDetails
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails, final @BillingClient.SkuType String billingType) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onLog("发起购买 suk="+skuDetails.getSku()+" price="+skuDetails.getPrice());
                // The purchase flow is built from SkuDetails returned by an earlier query, which
                // is why buy looks them up before calling this.
                BillingFlowParams purchaseParams =
                        BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails).build();
                // This only opens the purchase screen; the purchase result arrives later in
                // onPurchasesUpdated.
                BillingResult billingResult =mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK)
                {
                    mBillingUpdatesListener.onLog("发起购买成功");
                }
                else
                {
                    mBillingUpdatesListener.onError("querySkuDetailsAsync",billingResult.getResponseCode());
                }
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * 获取商品详情
     * @param productID
     * @return
     */
    public SkuDetails getSkuDetails(String productID)
    {
        // Returns the details cached by an earlier querySkuDetailsAsync, or null if no query has
        // returned that product.
        if(m_skuDetailsMap.containsKey(productID))
        {
            return m_skuDetailsMap.get(productID);
        }
        return null;
    }

    /**
     * 购买商品
     * @param productID
     */
    public void buy(final String productID)
    {
        // With cached details the purchase starts at once. Otherwise a one-product in-app query
        // runs first, and the purchase starts in its completion runnable after the cache has been
        // filled.
        final SkuDetails skuDetails=getSkuDetails(productID);
        if(skuDetails==null)
        {
            List<String> skuList=new ArrayList<>();
            skuList.add(productID);
            querySkuDetailsAsync(BillingClient.SkuType.INAPP,skuList,new Runnable() {
                @Override
                public void run()
                {
                    initiatePurchaseFlow(getSkuDetails(productID),BillingClient.SkuType.INAPP);
                }
            });
        }
        else
        {
            initiatePurchaseFlow(skuDetails,BillingClient.SkuType.INAPP);
        }
    }

    /**
     * 查询商品信息
     * @param skuList
     */
    public void querySkuDetails(List<String> skuList)
    {
        // Price queries are always for in-app products and pass no completion runnable, so results
        // reach the caller only through onSkuDetails.
        mBillingUpdatesListener.onLog("查询SKUList num="+skuList.size());
        querySkuDetailsAsync(BillingClient.SkuType.INAPP,skuList,null);
    }

    /**
     *
     * @param itemType 区分订阅还是消耗品
     * @param skuList 商品列表
     * @param executeWhenFinished 商品查询完毕后执行Runnable
     */
    public void querySkuDetailsAsync(final @BillingClient.SkuType String itemType, final List<String> skuList, final Runnable executeWhenFinished)
    {
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Query the sku details async
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // The same itemType applies to every id in skuList, so one call cannot mix in-app
                // products and subscriptions.
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null&& skuDetailsList.size()>0) {
                                for (SkuDetails skuDetails:skuDetailsList)
                                {
                                    String productID=skuDetails.getSku();
                                    String price=skuDetails.getPrice();
                                    mBillingUpdatesListener.onLog("sku:"+productID+" price:"+price);
                                    // Products already cached are skipped, so onSkuDetails fires
                                    // only the first time a product is seen; a second query for
                                    // the same id logs its price but sends nothing new.
                                    if(!m_skuDetailsMap.containsKey(productID))
                                    {
                                        m_skuDetailsMap.put(productID, skuDetails);
                                        mBillingUpdatesListener.onSkuDetails(skuDetails);
                                    }
                                }
                            }
                            // The completion runnable runs after any OK response, including an
                            // empty or null list; on a non-OK response it does not run.
                            if (executeWhenFinished != null) {
                                executeWhenFinished.run();
                            }
                        }else {
                            mBillingUpdatesListener.onError("querySkuDetailsAsync",billingResult.getResponseCode());
                        }
                    }
                });
            }
        };
        executeServiceRequest(queryRequest);
    }

    /**
     * 处理商品(消耗品)
     * @param purchase
     */
    public void consumeAsync(Purchase purchase)
    {
        final String purchaseToken = purchase.getPurchaseToken();
        final String sku=purchase.getSku();
        final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // The map is created on the first consumption. It maps purchase token to product id so the
        // consume callback can report which product was granted.
        if (mTokensToBeConsumed == null)
        {
            mTokensToBeConsumed = new HashMap<>();
        }
        else if (mTokensToBeConsumed.containsKey(purchaseToken))
        {
            // Token is already being consumed.
            return;
        }
        // Nothing in this class removes entries, so within one instance a token is submitted for
        // consumption at most once, even if later purchase updates list it again.
        mTokensToBeConsumed.put(purchaseToken,sku);
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener()
        {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token)
            {
                int responseCode=billingResult.getResponseCode();
                if(responseCode==BillingClient.BillingResponseCode.OK)
                {
                    // The token passed back identifies the purchase, and the product id is looked
                    // up from the map filled above.
                    mBillingUpdatesListener.onGotGoods(mTokensToBeConsumed.get(token));
                }
                else
                {
                    mBillingUpdatesListener.onError("consumeAsync",responseCode);
                }
            }
        };
        Runnable consumeRequest = new Runnable()
        {
            @Override
            public void run()
            {
                // The token and product id are read back here only for the log line before the
                // consume call.
                String token=consumeParams.getPurchaseToken();
                String sku=mTokensToBeConsumed.get(token);
                mBillingUpdatesListener.onLog("消耗商品:sku:"+sku+" token"+token);
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };
        // Like the other requests, consumption waits for a reconnect when the service is
        // disconnected.
        executeServiceRequest(consumeRequest);
    }

    /**
     * Creates an unconnected helper; clientConnection must be called before any method that
     * touches the client or listener.
     */
    public GoogleBillingUtil()
    {

    }

    /**
     * 公共接口
     */
    public interface BillingUpdatesListener
    {
        /**初始化完成*/
        void onBillingClientSetupFinished(int responseCode);
        /**获取已购买的商品信息*/
        void onRefreshGoodsList(List<String> skuList);
        /**购买成功*/
        void onGotGoods(String sku);
        /**获取商品详细信息*/
        void onSkuDetails(SkuDetails skuDetails);
        /**错误处理*/
        void onError(String function,int code);
        /**调试日志*/
        void onLog(String msg);
    }
}
