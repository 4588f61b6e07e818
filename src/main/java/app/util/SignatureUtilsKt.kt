/*
 * Returns lowercase hex SHA-1 digests of a package's signing certificates. Android 9 (P) and later
 * use signingInfo; older versions use the legacy signatures field. Lookup failures are caught, so
 * callers get an empty or partial list rather than an exception.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import app.lazy.LogUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun getSignatureHashes(
    context: Context,
    packageName: String
): List<String> {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val fingerprints: MutableList<String> = ArrayList()
        try {
            val packageManager = context.packageManager
            val flags = PackageManager.GET_SIGNING_CERTIFICATES
            val pkgInfo = packageManager.getPackageInfoCompat(packageName, flags)
            val signingInfo = pkgInfo.signingInfo!!
            // With several signers, each current signer is hashed; with one signer, its
            // certificate history is hashed instead, so a rotated key yields more than one entry.
            if (signingInfo.hasMultipleSigners()) {
                // multiple certs
                for (signature in signingInfo.apkContentsSigners) {
                    fingerprints.add(signatureSha1(signature))
                }
            } else {
                for (signature in signingInfo.signingCertificateHistory) {
                    fingerprints.add(signatureSha1(signature))
                }
            }
        } catch (e: Exception) {
            LogUtils.logger
        }
        // Returned even after an exception, so it may be empty or hold only the entries added
        // before the failure.
        return fingerprints
    }

    return try {
        val packageManager = context.packageManager
        val signature = packageManager
            .getPackageInfoCompat(
                packageName,
                PackageManager.GET_SIGNATURES
            )
            .signatures!![0]
        listOf(signatureSha1(signature))
    } catch (e: Exception) {
        LogUtils.logger
        emptyList()
    }
}

private fun signatureSha1(signature: Signature): String {
    val digestBytes = signature.toByteArray()
    return try {
        MessageDigest.getInstance("SHA-1")
            .digest(digestBytes)
            .toHex()
    } catch (no: NoSuchAlgorithmException) {
        LogUtils.logger
        // If no SHA-1 provider exists, the raw certificate bytes are returned as a string instead
        // of a digest.
        String(digestBytes)
    }
}

/**
 * Each byte becomes two lowercase hex digits; %02x formats a negative Byte as unsigned, so -1
 * becomes ff.
 */
private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
