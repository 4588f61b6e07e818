package app.signature

/**
 * Provider for signature calculation
 */
interface SignatureProvider {

    /**
     * Method for calculating signature
     *
     * @param type magic that will be used for signature calculation
     * @param uid string which will be hashed/signed
     * @param timestamp timestamp
     * @return signature string
     */
    fun sign(type: SignatureMagic, uid: String, timestamp: Long): String
}
