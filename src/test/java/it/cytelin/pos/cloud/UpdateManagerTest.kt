/*
 * Self-update through the app's UpdateManager against the update server's stand-in: a newer,
 * intact APK is downloaded, offered and handed to the installer; the same version, or a file whose
 * hash differs from the metadata, is not offered.
 */
package it.cytelin.pos.cloud

import android.content.Intent
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import it.cytelin.pos.PosApp
import it.cytelin.pos.TestEnv
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateManagerTest {
    private val app = ApplicationProvider.getApplicationContext<PosApp>()
    /**
     * A fixed 10 000-byte body served as the APK. By default publish declares its own SHA-256, so
     * the download matches.
     */
    private val apk = ByteArray(10_000) { (it * 7).toByte() }

    @Before fun setUp() {
        TestEnv.pointAtStubs(app)
        // FileProvider keeps each authority's roots in a static cache; every test has its own filesDir.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }
    /**
     * Empties the update folder so no later test finds this test's latest.json or APK.
     */
    @After fun tearDown() { TestEnv.updateDir.listFiles()?.forEach { it.delete() } }

    /**
     * Writes the APK under a name built from the version, so 1.7.2 becomes ESysPOS_1_7_2.apk. It
     * then writes latest.json naming that file with its hash and size, and returns where the app
     * is expected to store the download.
     */
    private fun publish(version: String, sha: String = sha256(apk)): File {
        val file = "ESysPOS_${version.replace('.', '_')}.apk"
        File(TestEnv.updateDir, file).writeBytes(apk)
        File(TestEnv.updateDir, "latest.json").writeText(JSONObject().put("version", version).put("file", file)
            .put("sha256", sha).put("size", apk.size).toString())
        return File(app.filesDir, "updates/$file")
    }
    /**
     * Lowercase hex with two digits per byte, so a digest gives 64 characters.
     */
    private fun sha256(b: ByteArray) = MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }

    @Test fun newerVersionIsDownloadedVerifiedAndOffered() = runBlocking {
        val local = publish("1.7.2")
        app.updates.check()
        assertEquals("1.7.2", app.updates.available.value?.version)
        // The downloaded file under filesDir/updates is byte for byte the published one.
        assertArrayEquals(apk, local.readBytes())
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("it.cytelin.pos.fileprovider", intent.data!!.authority)
        // Masking checks that both flags are set while ignoring any other flags the intent
        // carries.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK,
            intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    @Test fun sameVersionOrWrongHashIsNotOffered() = runBlocking {
        // The first case publishes version 1.7.1. The second declares the hash of the reversed
        // bytes, so the download cannot match it.
        for (local in listOf(publish("1.7.1"), publish("1.8.0", sha = sha256(apk.reversedArray())))) {
            app.updates.check()
            assertNull(app.updates.available.value)
            // The rejected download is not left on disk.
            assertFalse(local.exists())
            // No installer screen is started for either case.
            assertNull(shadowOf(app).nextStartedActivity)
        }
    }
}
