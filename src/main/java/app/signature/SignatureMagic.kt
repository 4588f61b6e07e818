/*
 * Names the magic strings that DefaultSignatureProvider mixes into signatures: six fixed kinds
 * that each point to a string resource, plus a custom kind that carries its own string. The
 * singleton objects define equality by type, a constant hash code and a short name, so they
 * compare and print predictably in sets, maps and logs.
 */
package app.signature

import androidx.annotation.StringRes
import com.ixtenix.coloring.R

/**
 * resId is read only for the non-custom kinds, which DefaultSignatureProvider resolves with
 * Context.getString.
 */
sealed class SignatureMagic(
    @StringRes internal val resId: Int
) {
    /**
     * The same equals, hashCode and toString pattern repeats in each of the six objects below.
     */
    object UserSupportSignatureMagic : SignatureMagic(R.string.felis_legacy_signature_magic_user_support) {

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            return other is UserSupportSignatureMagic
        }

        /**
         * A fixed constant keeps the hash the same for every instance that equals treats as equal.
         */
        override fun hashCode(): Int {
            return -286773015
        }

        override fun toString(): String {
            return "UserSupport"
        }

    }

    object EventSignatureMagic : SignatureMagic(R.string.felis_legacy_signature_magic_event) {

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            return other is EventSignatureMagic
        }

        override fun hashCode(): Int {
            return 1317990847
        }

        override fun toString(): String {
            return "Event"
        }

    }

    object HeartbeatSignatureMagic : SignatureMagic(R.string.felis_legacy_signature_magic_heartbeat) {

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            return other is HeartbeatSignatureMagic
        }

        override fun hashCode(): Int {
            return -1334585951
        }

        override fun toString(): String {
            return "Heartbeat"
        }

    }

    object UserStateSignatureMagic : SignatureMagic(R.string.felis_legacy_signature_magic_user_state) {

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            return other is UserStateSignatureMagic
        }

        override fun hashCode(): Int {
            return -1207045077
        }

        override fun toString(): String {
            return "UserState"
        }

    }

    object IapSignatureMagic : SignatureMagic(R.string.felis_legacy_signature_magic_iap) {

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            return other is IapSignatureMagic
        }

        override fun hashCode(): Int {
            return 381262525
        }

        override fun toString(): String {
            return "Iap"
        }

    }

    object RemoteConfigSignatureMagic : SignatureMagic(R.string.felis_legacy_signature_magic_remote_config) {

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            return other is RemoteConfigSignatureMagic
        }

        override fun hashCode(): Int {
            return 1624225891
        }

        override fun toString(): String {
            return "RemoteConfig"
        }

    }

    /**
     * Without an equals override, two custom magics holding the same string are not equal. The -1
     * resId is never resolved, since DefaultSignatureProvider takes the custom branch first.
     */
    class CustomSignatureMagic(
        internal val signatureMagic: String
    ): SignatureMagic(-1)

}
