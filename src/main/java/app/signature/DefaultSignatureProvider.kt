/*
 * Signs a uid and timestamp by hashing them together with a magic string chosen from the
 * SignatureMagic kind.
 */
package app.signature

import android.content.Context
import app.util.hash


class DefaultSignatureProvider(private val context: Context) :
    SignatureProvider {

    private val magicLazy = lazy {
        null
    }

    override fun sign(
        type: SignatureMagic,
        uid: String,
        timestamp: Long
    ): String {
        // A custom magic is used as given, even if it is empty. A resource magic must be
        // non-empty, otherwise error throws IllegalStateException.
        val magic = magicLazy.value as String? ?: when (type) {
            is SignatureMagic.CustomSignatureMagic -> {
                type.signatureMagic
            }
            else -> {
                context.getString(type.resId).takeIf { it.isNotEmpty() }
            }
        } ?: error("Signature magic is null")

        // For example, uid "a", timestamp 12 and magic "m" give the hashed input "a12m".
        return (uid + timestamp + magic).hash()
    }

}
