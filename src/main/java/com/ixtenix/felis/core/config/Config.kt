package com.ixtenix.felis.core.config

import androidx.lifecycle.LiveData
import app.config3.Analytics
import app.config3.ConfigResult
import app.config3.ConnectivityTest
import app.config3.DeviceInfo
import app.config3.ExternalApp
import app.config3.General
import app.config3.PendingRefreshReason
import app.config3.User
import app.config3.UserSupport
import app.config3.VideoGallery
import com.ixtenix.felis.core.config.domain.Ads

/**
 * Access interface for the server configuration.
 */
interface Config {

    /**
     * State for parsed server configs.
     */
    fun getConfigState(): LiveData<ConfigResult>

    /**
     * The loaded config, or null while none has been loaded.
     */
    suspend fun loadConfig(): Any?

    /**
     * The section getters return null while no config is loaded.
     */
    suspend fun getVideoGallery(): VideoGallery?

    suspend fun getDeviceInfo(): DeviceInfo?

    suspend fun getUserSupport(): UserSupport?

    suspend fun getExternalApps(): List<ExternalApp>?

    suspend fun getUser(): User?

    suspend fun getGeneral(): General?

    /**
     * The server timestamp of the loaded config.
     */
    suspend fun getConfigVersion(): Long?

    suspend fun getConnectivityTest(): ConnectivityTest?

    suspend fun getAds(): Ads?

    suspend fun getAnalytics(): Analytics?

    /**
     * Gives a LiveData of [getter]'s result, evaluated again on each new config state.
     */
    fun <T> observeConfig(getter: suspend (Config) -> T): LiveData<T>

    /**
     * Refreshes the configs, optionally for a pending refresh reason.
     */
    fun refresh(pendingRefreshReason: PendingRefreshReason? = null)
}
