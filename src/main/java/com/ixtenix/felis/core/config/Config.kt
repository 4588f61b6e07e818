package com.ixtenix.felis.core.config

import androidx.lifecycle.h0_2
import androidx.lifecycle.i0
import app.config3.ConfigResult
import app.config3.PendingRefreshReason

/**
 * Access interface for the server configuration.
 */
interface Config {

    /**
     * State for parsed server configs.
     */
    val configState: h0_2<ConfigResult>

    /**
     * The load functions declare Any? as result, so this interface gives callers no type checking
     * and the value may be null.
     */
    suspend fun loadConfig(): Any?

    suspend fun loadFirstSection(): Any?

    suspend fun loadSecondSection(): Any?

    suspend fun loadThirdSection(): Any?

    suspend fun loadFourthSection(): Any?

    suspend fun loadFifthSection(): Any?

    suspend fun loadSixthSection(): Any?

    suspend fun loadSeventhSection(): Any?

    suspend fun loadEighthSection(): Any?

    suspend fun loadNinthSection(): Any?

    suspend fun loadTenthSection(): Any?

    /**
     * Observes the parsed server config state.
     *
     * @param observer called with the config state.
     * @return Subscription created for the observer.
     */
    fun observeConfig(observer: suspend (ConfigResult) -> Unit): i0

    /**
     * Refreshes the configs, optionally for a pending refresh reason.
     */
    fun refresh(pendingRefreshReason: PendingRefreshReason? = null)
}
