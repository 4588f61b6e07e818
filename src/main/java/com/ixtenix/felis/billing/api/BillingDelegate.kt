/*
 * Forwards every Billing call to one implementation chosen in load, and does nothing or answers
 * false while none is loaded. load builds the candidate list, loads each candidate with the
 * application context, rejects more than one and stores the first. Until load has run, listener
 * registrations are dropped rather than queued, so load must come before any add-listener call.
 * isAvailable reports only whether a delegate has been stored.
 */
package com.ixtenix.felis.billing.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity as MainActivity
import app.billing4.GoogleBilling
import java.util.Arrays
import java.util.ServiceConfigurationError

/**
 * Singleton delegating to the single loaded [Billing] implementation. Multiple implementations
 * are not supported.
 */
object BillingDelegate : Billing {
    /**
     * Null until load stores an implementation; each forwarding call uses a safe call, so it is a
     * no-op while this is null.
     */
    private var delegate: Billing? = null

    override fun addPurchaseListener(listener: Billing.PurchaseListener) {
        delegate?.addPurchaseListener(listener)
    }

    override fun consumeProduct(product: InAppProduct) {
        delegate?.consumeProduct(product)
    }

    override fun queryProducts(products: List<InAppProduct>) {
        delegate?.queryProducts(products)
    }

    override fun attachActivity(activity: MainActivity) {
        delegate?.attachActivity(activity)
    }

    override fun openSubscriptionCenter(activity: Activity, subscription: String?) {
        delegate?.openSubscriptionCenter(activity, subscription)
    }

    override fun addAvailabilityListener(listener: Billing.BooleanListener) {
        delegate?.addAvailabilityListener(listener)
    }

    override fun addProductsListener(listener: Billing.ProductsListener) {
        delegate?.addProductsListener(listener)
    }

    override fun removePurchaseListener(listener: Billing.PurchaseListener) {
        delegate?.removePurchaseListener(listener)
    }

    override fun load(context: Context) {
        val applicationContext: Context = context.applicationContext
        // The list holds a single GoogleBilling; any failure while building it is rethrown as
        // ServiceConfigurationError with the cause kept.
        val iterator: Iterator<Billing> = try {
            Arrays.asList<Billing>(GoogleBilling()).iterator()
        } catch (e: Throwable) {
            throw ServiceConfigurationError(e.message, e)
        }
        // Every available implementation is loaded, but only a single one is allowed
        val loaded = ArrayList<Billing>()
        while (iterator.hasNext()) {
            val implementation = iterator.next()
            // Each candidate gets the application context rather than the passed context, so a
            // passed Activity is not handed on.
            implementation.load(applicationContext)
            loaded.add(implementation)
        }
        // This check runs only after every candidate's load has already run, so a second candidate
        // would be loaded before the exception.
        if (loaded.size > 1) {
            throw IllegalStateException(
                "Multiple implementations available when expecting only one for: '${Billing::class.java.name}'"
            )
        }
        // With no candidates this stays null, and isAvailable then returns false.
        delegate = loaded.firstOrNull()
    }

    override fun removeAvailabilityListener(listener: Billing.BooleanListener) {
        delegate?.removeAvailabilityListener(listener)
    }

    /**
     * Does not ask the delegate anything; true as soon as load has stored one.
     */
    override fun isAvailable(): Boolean = delegate != null

    override fun isPaidUser(): Boolean = delegate?.isPaidUser() ?: false

    override fun isSubscriptionCenterAvailable(): Boolean = delegate?.isSubscriptionCenterAvailable() ?: false

    override fun removeProductsListener(listener: Billing.ProductsListener) {
        delegate?.removeProductsListener(listener)
    }

    override fun handleIntent(intent: Intent) {
        delegate?.handleIntent(intent)
    }

    /**
     * Returns false when nothing is loaded, the same result callers see for a purchase the
     * delegate declines.
     */
    override fun purchase(activity: Activity, product: InAppProduct, developerPayload: String?): Boolean =
        delegate?.purchase(activity, product, developerPayload) ?: false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        delegate?.onActivityResult(requestCode, resultCode, data)
    }
}
