package com.ixtenix.felis.core.networking

import app.signature.SignatureMagic

/**
 * Provides [CommonQueryParams] and appropriate signature headers for typical requests.
 */
interface CommonQueryParamsProvider {

    /**
     * Returns a LinkedHashMap, so parameters iterate in insertion order. Unlike the other members,
     * this does not suspend and accepts a null signature.
     */
    fun getQueryParams(signature: SignatureMagic?, condition: String): LinkedHashMap<String, String>

    /**
     * Collects [CommonQueryParams] and signer information and generates the appropriate signature headers. This method
     * suspends until the required information for signing is available.
     *
     * @param signature [SignatureMagic] to control the type of signature and its content type.
     */
    suspend fun collectCommonParams(signature: SignatureMagic?): Map<String, String>

    /**
     * Generates the appropriate signature headers.
     *
     * @param signature [SignatureMagic] to control the type of signature and its content type.
     * @param timestamp The timestamp used in signature generation process. Defaults to [System.currentTimeMillis].
     */
    suspend fun generateSignatureParams(
        signature: SignatureMagic,
        timestamp: Long = System.currentTimeMillis()
    ): Map<String, String>
}
