/*
 * Turns a lease JSON object into a Lease, reading each string field as an empty string when it is
 * missing or JSON null. The three timestamps go through License.parseIso.
 */
package it.cytelin.pos.cloud

import it.cytelin.pos.core.Lease
import it.cytelin.pos.core.License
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
