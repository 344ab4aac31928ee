/*
 * The portal's stock answers as the app reads them: StockOverview from GET /device/stock/overview
 * (and the stock settings calls), StockLogRow for each row of GET /device/stock/movements, and
 * StockJson turning the JSON bodies into them.
 */
package it.cytelin.pos.cloud

import org.json.JSONArray
import org.json.JSONObject

/** Stato del magazzino sul portale: attivo, prodotti seguiti, prodotti sotto la scorta minima. */
data class StockOverview(val enabled: Boolean, val products: Int = 0, val belowMin: Int = 0)

/** Riga del registro movimenti di un prodotto. */
data class StockLogRow(val dateTime: Long, val reason: String, val subReason: String, val qty: Double, val note: String)

object StockJson {
    fun overview(o: JSONObject) = StockOverview(
        enabled = o.optBoolean("enabled", false),
        products = o.optInt("products", 0),
        belowMin = o.optInt("belowMin", 0))

    fun log(o: JSONObject): List<StockLogRow> {
        val a = o.optJSONArray("movements") ?: JSONArray()
        return (0 until a.length()).map { a.getJSONObject(it) }.map {
            StockLogRow(it.optLong("dateTime"), it.optString("reason"), it.optString("subReason"),
                it.optDouble("qty", 0.0), it.optString("note"))
        }
    }
}
