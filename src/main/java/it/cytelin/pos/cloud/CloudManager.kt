/*
 * Turns a lease JSON object into a Lease, reading each string field as an empty string when it is
 * missing or JSON null. The three timestamps go through License.parseIso.
 */
package it.cytelin.pos.cloud

import android.app.Application
import android.content.Context
import it.cytelin.pos.BuildConfig
import it.cytelin.pos.core.Lease
import it.cytelin.pos.core.License
import it.cytelin.pos.data.Repo
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal fun parseLease(o: JSONObject): Lease {
    // A missing license object makes licenseStatus and expiresOn empty instead of failing.
    val lic = o.optJSONObject("license") ?: JSONObject()
    // Blank entries are dropped, so ["a", " ", ""] becomes ["a"].
    val messages = o.optJSONArray("messages") ?: JSONArray()
    return Lease(
        deviceId = o.optStringSafe("deviceId"),
        deviceName = o.optStringSafe("deviceName"),
        storeId = o.optStringSafe("storeId"),
        storeName = o.optStringSafe("storeName"),
        tenantName = o.optStringSafe("tenantName"),
        mode = o.optStringSafe("mode"),
        status = o.optStringSafe("status"),
        licenseStatus = lic.optStringSafe("status"),
        expiresOn = lic.optStringSafe("expiresOn"),
        messages = (0 until messages.length()).map { messages.optString(it) }.filter { it.isNotBlank() },
        serverTime = License.parseIso(o.optStringSafe("serverTime")),
        warnAt = License.parseIso(o.optStringSafe("warnAt")),
        readOnlyAt = License.parseIso(o.optStringSafe("readOnlyAt")),
    )
}

/** optString() senza il caso JSONObject.NULL ("null" letterale) */
private fun JSONObject.optStringSafe(key: String): String =
    if (isNull(key)) "" else optString(key)

/**
 * Collegamento al portale: chiamate HTTP/JSON (api), la licenza del dispositivo (lease) e il beat
 * che lancia la sincronizzazione. L'indirizzo del portale e' l'impostazione "cloud_url" del
 * dispositivo (predefinito BuildConfig.CLOUD_URL), letta a ogni chiamata. La cassa sincronizza solo
 * con una lease salvata attiva (canSync); il portale e' anche il server delle licenze.
 */
class CloudManager(app: Application, repo: Repo) {

    /** Risposta del portale: code -1 = errore di rete; error = messaggio del portale o della rete. */
    class Response(val code: Int, val body: JSONObject?, val error: String)

    private val device = app.getSharedPreferences("device", Context.MODE_PRIVATE)
    /** Holds the lease exactly as the portal sent it (key "lease"). */
    private val prefs = app.getSharedPreferences("cloud", Context.MODE_PRIVATE)
    @Volatile private var sync: SyncEngine? = null

    private val _lease = MutableStateFlow(storedLease())
    val lease: StateFlow<Lease?> = _lease
    private val _leaseMessage = MutableStateFlow("")
    val leaseMessage: StateFlow<String> = _leaseMessage

    fun setSync(s: SyncEngine) { sync = s }

    private fun baseUrl() = (device.getString("cloud_url", null)?.takeIf { it.isNotBlank() } ?: BuildConfig.CLOUD_URL).trimEnd('/')

    suspend fun api(method: String, path: String, body: JSONObject? = null): Response = withContext(Dispatchers.IO) {
        try {
            val c = URL(baseUrl() + path).openConnection() as HttpURLConnection
            try {
                c.requestMethod = method
                c.connectTimeout = 15000; c.readTimeout = 30000
                c.setRequestProperty("Accept", "application/json")
                if (body != null) {
                    c.doOutput = true
                    c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    c.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                }
                val code = c.responseCode
                val stream = if (code >= 400) c.errorStream else c.inputStream
                val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
                val json = runCatching { JSONObject(text) }.getOrNull()
                // Only an error answer carries a message; the portal names it "error" or "message".
                val error = if (code in 200..299) "" else json?.let { it.optStringSafe("error").ifBlank { it.optStringSafe("message") } }.orEmpty()
                Response(code, json, error)
            } finally { c.disconnect() }
        } catch (e: Exception) {
            Response(-1, null, e.message ?: e.javaClass.simpleName)
        }
    }

    private fun storedLease(): Lease? =
        prefs.getString(P_LEASE, null)?.let { runCatching { parseLease(JSONObject(it)) }.getOrNull() }

    /** Vero solo con una lease salvata attiva (cassa e licenza) e non ancora in sola lettura. */
    fun canSync(): Boolean {
        // Read from the stored copy at each call, so a lease stored meanwhile counts at once.
        val l = storedLease().also { _lease.value = it } ?: return false
        return l.status == "active" && l.licenseStatus == "active" &&
            (l.readOnlyAt == 0L || System.currentTimeMillis() < l.readOnlyAt)
    }

    /** Chiede la lease al portale: 200 la salva, un rifiuto (401/403) la cancella, un altro errore la lascia. */
    internal suspend fun refreshLease() {
        val r = api("GET", "/device/lease")
        val body = r.body
        when {
            r.code == 200 && body != null -> {
                val l = parseLease(body)
                prefs.edit().putString(P_LEASE, body.toString()).apply()
                _lease.value = l
                _leaseMessage.value = l.messages.joinToString("\n")
            }
            r.code == 401 || r.code == 403 -> {
                prefs.edit().remove(P_LEASE).apply()
                _lease.value = null
                _leaseMessage.value = r.error.ifBlank { "Cassa non attiva sul portale (errore ${r.code})" }
            }
            else -> _leaseMessage.value = r.error.ifBlank { "Portale non raggiungibile" }
        }
    }

    /** Un battito: un giro di sincronizzazione se la cassa e' attiva e c'e' qualcosa da fare. */
    internal suspend fun beat() {
        val s = sync ?: return
        if (canSync() && s.due()) s.sync()
    }

    /** Attende SETTLE_MS, poi lease subito e ogni LEASE_EVERY_MS (a ogni battito finche' manca); un battito ogni BEAT_MS. */
    fun start(scope: CoroutineScope) {
        scope.launch {
            delay(SETTLE_MS)
            // Counted in beats, so the lease is asked at start and then every LEASE_EVERY_MS; a register
            // without a lease asks again at each beat, so one just activated on the portal starts soon.
            var sinceLease = LEASE_EVERY_MS
            while (isActive) {
                try {
                    if (sinceLease >= LEASE_EVERY_MS || storedLease() == null) { sinceLease = 0L; refreshLease() }
                    beat()
                } catch (e: Exception) {
                    if (!isActive) break
                }
                delay(BEAT_MS); sinceLease += BEAT_MS
            }
        }
    }

    companion object {
        private const val P_LEASE = "lease"
        /** Time a host has to point "cloud_url" at its own portal before the first call. */
        const val SETTLE_MS = 5000L
        const val BEAT_MS = 60000L
        const val LEASE_EVERY_MS = 4 * 3600000L
    }
}
