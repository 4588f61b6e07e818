package app.component

import billing.core.LoadProductsTask

abstract class BillingComponent {

    abstract fun getCoreProvider(): LoadProductsTask

    companion object {
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var component: ServiceComponent
    }
}
