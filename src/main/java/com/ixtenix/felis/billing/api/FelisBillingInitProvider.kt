package com.ixtenix.felis.billing.api

import app.lazy.InitializerProvider

/**
 * Initializer that loads [BillingDelegate].
 */
class FelisBillingInitProvider : InitializerProvider(BillingDelegate::load)
