package com.ixtenix.felis.billing.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import callback.Loader
import androidx.fragment.app.FragmentActivity
import billing2.PricedProduct
import billing2.PurchaseUpdate

/**
 * Each implementation is loaded with a Context through Loader. BillingDelegate forwards every call
 * to the single implementation it loaded.
 */
interface Billing : Loader<Context> {

    /**
     * Activity result for relevant request codes is propagated via this method.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode The integer result code returned by the child activity
     *                    through its setResult().
     * @param data An Intent, which can return result data to the caller
     *               (various data can be attached to Intent "extras").
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun attachActivity(activity: FragmentActivity)

    fun handleIntent(intent: Intent)

    /**
     * Listeners get onAvailabilityChanged with the new state. Through BillingDelegate, listeners
     * added before loading are not kept.
     */
    fun addAvailabilityListener(listener: BooleanListener)
    fun removeAvailabilityListener(listener: BooleanListener)
    /**
     * @return `true`, when an implementation of the interface has been loaded.
     */
    fun isAvailable(): Boolean
    /**
     * Priced results for these products go to ProductsListener instances.
     */
    fun queryProducts(products: List<InAppProduct>)
    /**
     * Through BillingDelegate this returns false when no implementation is loaded.
     * developerPayload defaults to null.
     */
    fun purchase(activity: Activity, product: InAppProduct, developerPayload: String? = null): Boolean
    fun consumeProduct(product: InAppProduct)
    fun addProductsListener(listener: ProductsListener)
    fun removeProductsListener(listener: ProductsListener)
    fun addPurchaseListener(listener: PurchaseListener)
    fun removePurchaseListener(listener: PurchaseListener)

    /**
     * Through BillingDelegate this returns false when no implementation is loaded.
     */
    fun isPaidUser(): Boolean

    /**
     * @return `true`, if the subscription center can be opened
     */
    fun isSubscriptionCenterAvailable(): Boolean

    /**
     * Opens the subscription center
     *
     * @param activity     The activity from where the subscription center is opened
     * @param subscription Indicates which subscription is selected, can be null
     */
    fun openSubscriptionCenter(activity: Activity, subscription: String? = null)

    /**
     * Each purchase outcome reaches every registered listener as a PurchaseUpdate.
     */
    interface PurchaseListener {
        fun onPurchaseResult(purchase: PurchaseUpdate)
    }

    interface ProductsListener {
        fun onProductsReceived(products: List<PricedProduct>)
    }

    interface BooleanListener {
        fun onAvailabilityChanged(available: Boolean)
    }
}
