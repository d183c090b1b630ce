/* Part of the host (stubs/host): the phone facilities Robolectric lacks. */
package com.norlerex.host

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Stand-in for the phone's Android Keystore (absent under Robolectric, the host): an in-memory
 * "AndroidKeyStore" JCA provider, just enough for androidx.security's MasterKey and Tink's
 * AndroidKeystoreKmsClient (AES-GCM secret keys), so data/Session.kt can open its encrypted prefs.
 */
object FakeAndroidKeyStore {
    /**
     * Keys live only in this map, so unlike the phone's keystore they vanish when the process
     * ends.
     */
    val keys = ConcurrentHashMap<String, Key>()

    class Spi : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String?): Certificate? = null
        // Gives the current time even for an unknown alias, where the real keystore returns null.
        override fun engineGetCreationDate(alias: String?): Date = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String?): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class AesGen : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        override fun engineInit(random: SecureRandom?) {}
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        override fun engineGenerateKey(): SecretKey {
            val s = spec ?: error("KeyGenParameterSpec required")
            // A plain software AES key whose bytes are readable, unlike Keystore keys; only the
            // spec's size and alias are used.
            val key = KeyGenerator.getInstance("AES").apply { init(if (s.keySize > 0) s.keySize else 256) }.generateKey()
            keys[s.keystoreAlias] = key
            return key
        }
    }

    private class P : Provider("AndroidKeyStore", 1.0, "fake AndroidKeyStore for Robolectric") {
        init {
            put("KeyStore.AndroidKeyStore", Spi::class.java.name)
            put("KeyGenerator.AES", AesGen::class.java.name)
        }
    }

    fun install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(P())
        KeyStore.getInstance("AndroidKeyStore").load(null)
    }
}
