/*
 * Shared test helper: starts the two stand-ins of stubs/ once per JVM (the portal and the update
 * server over a temp folder), points the running app's "device" settings at them, and stores a
 * lease on the device as the portal would have sent it (active register, active licence,
 * read-only date a year ahead), so a test can begin behind CloudManager.canSync().
 */
package it.cytelin.pos

import android.content.Context
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.cancel
import org.json.JSONArray
import org.json.JSONObject
import stubs.PortalServer
import stubs.UpdateServer

object TestEnv {
    /** Files served by the update server (latest.json and the APK it names). */
    val updateDir: File = Files.createTempDirectory("pos-updates").toFile().apply { deleteOnExit() }
    val portal: PortalServer by lazy { PortalServer() }
    val updates: UpdateServer by lazy { UpdateServer(updateDir) }

    /** The app of the test before: its beat and update check keep running on their own threads. */
    private var lastApp: PosApp? = null

    fun pointAtStubs(context: Context) {
        // Robolectric starts a new PosApp for each test; the previous one's background loops are
        // stopped so that they don't call the shared stand-ins during later tests.
        val app = context.applicationContext as PosApp
        if (lastApp !== app) { lastApp?.appScope?.cancel(); lastApp = app }
        context.getSharedPreferences("device", Context.MODE_PRIVATE).edit()
            .putString("cloud_url", portal.url).putString("update_url", updates.url).commit()
    }

    fun storeActiveLease(context: Context) {
        val now = Instant.now()
        val lease = JSONObject().put("deviceId", "dev-1").put("deviceName", "Cassa 1").put("storeId", "store-1")
            .put("storeName", "Bar di prova").put("tenantName", "Prova srl").put("mode", "standard").put("status", "active")
            .put("license", JSONObject().put("status", "active").put("expiresOn", LocalDate.now().plusYears(1).toString()))
            .put("messages", JSONArray()).put("serverTime", now.toString())
            .put("warnAt", now.plus(Duration.ofDays(330)).toString()).put("readOnlyAt", now.plus(Duration.ofDays(365)).toString())
        context.getSharedPreferences("cloud", Context.MODE_PRIVATE).edit().putString("lease", lease.toString()).commit()
    }
}
