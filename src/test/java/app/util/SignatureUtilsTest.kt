/*
 * Checks getSignatureHashes against a package installed on the shadow package manager, plus the
 * result for an absent package. It also checks that PlayStoreChecker reports false for the test
 * context.
 */
package app.util

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignatureUtilsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun hashesTheSigningCertificateAsLowercaseSha1() {
        val cert = byteArrayOf(1, 2, 3, 4)
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.signed"
            signingInfo = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature(cert))) }
        })
        // %02x on a Byte gives two lowercase hex digits, adding 256 to negative values, so the
        // expected string is the lowercase hex SHA-1 of the certificate bytes.
        val expected = MessageDigest.getInstance("SHA-1").digest(cert).joinToString("") { "%02x".format(it) }

        assertEquals(listOf(expected), getSignatureHashes(context, "com.example.signed"))
    }

    @Test
    fun missingPackageGivesNoHashesAndNoPlayStore() {
        // An unknown package gives an empty list, not an exception.
        assertEquals(emptyList<String>(), getSignatureHashes(context, "com.example.absent"))
        assertFalse(PlayStoreChecker.isFromPlayStore(context))
    }
}
