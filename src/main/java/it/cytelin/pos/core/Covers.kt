/*
 * The cover-charge (coperto) settings: the store-setting keys that configure it, synced with the
 * other store settings (Sync.STORE_SETTINGS adds them).
 */
package it.cytelin.pos.core

/** Coperti: chiavi delle impostazioni di negozio. */
object Covers {
    val SETTING_KEYS: Set<String> = setOf("cover_enabled", "cover_price", "cover_dept", "cover_names")
}
