/*
 * Holds the sync rules as constants and stateless functions. The table registry plus SETTINGS
 * define ENTITIES, whose order drives entityOrder. The key sets and prefixes decide which settings
 * belong to the store. The helpers pick the first-sync plan, drop columns and rejects on push, and
 * decide whether an incoming row replaces the local one. Callers pass in counts, flags and
 * versions; nothing is kept between calls.
 */
package it.cytelin.pos.core

/** Registry tabelle sincronizzate e regole del sync. */
object Sync {
    /** Colonne tecniche di ogni riga sincronizzata. */
    val TECHNICAL = setOf("id", "updatedAt", "deleted", "dirty", "version")
    /** Dimensione pagina del pull e dei lotti di push. */
    const val PULL_LIMIT = 500
    const val PUSH_BATCH = 200
    /** Entità delle impostazioni. */
    const val SETTINGS = "settings"

    /** Tabelle sincronizzate, nell'ordine usato da entityOrder. */
    val TABLES = listOf(
        SyncTable("vat_rates"),
        SyncTable("fiscal_depts"),
        SyncTable("centers", deviceColumns = setOf("ip", "port", "printerId", "copies")),
        SyncTable("categories", booleanColumns = setOf("shared")),
        SyncTable("products", booleanColumns = setOf("favorite", "shared", "localPrice")),
        SyncTable("variants"),
        SyncTable("rooms"),
        SyncTable("tables"),
        SyncTable("customers")
    )
    /** Tutte le entità sincronizzate, con le impostazioni in coda. */
    val ENTITIES: List<String> = TABLES.map { it.entity } + SETTINGS

    /** Chiavi di impostazione del negozio, più le chiavi dei coperti. */
    val STORE_SETTINGS = setOf(
        // A) dati della ditta
        "company_name","company_address","company_city","company_vat","company_cf",
        "company_cap","company_town","company_prov","company_regime",
        "company_phone","company_email","company_rea_office","company_rea_number",
        "company_capital","company_sole",
        // B) conto/stampa del locale
        "preconto_header","courtesy_msg","receipt_footer",
        // C) comande del locale
        "quota_names","courses",
        // E) numerazione fatture
        "inv_nc_separate","inv_start","inv_nc_start",
        // F) commercialista
        "accountant_email"
    ) + Covers.SETTING_KEYS // D) coperti
    /**
     * Any key starting with "invpay_", for example "invpay_cash", counts as a store setting
     * without being listed in STORE_SETTINGS.
     */
    private val STORE_SETTING_PREFIXES = listOf("invpay_") // prefissi di chiavi del negozio

    /**
     * Returns null for unknown entities, and also for SETTINGS, because it is appended to ENTITIES
     * but has no SyncTable.
     */
    fun table(entity: String) = TABLES.firstOrNull { it.entity == entity }
    fun isStoreSetting(key: String): Boolean =
        STORE_SETTINGS.contains(key) || STORE_SETTING_PREFIXES.any { key.startsWith(it) }
    /** Indice di bootstrap: le entità sconosciute vanno in fondo. */
    fun entityOrder(entity: String): Int = ENTITIES.indexOf(entity).let { if (it < 0) Int.MAX_VALUE else it }

    /** Piano del PRIMO sync: server vuoto → upload di tutto; locale senza documenti →
     *  sostituzione del locale; altrimenti unione. */
    enum class FirstSync { UPLOAD_ALL, REPLACE_LOCAL, MERGE }
    fun firstSync(serverRecords: Int, localHasDocuments: Boolean): FirstSync = when {
        // This is checked first, so an empty server always means a full upload, even when the
        // local side has no documents.
        serverRecords == 0 -> FirstSync.UPLOAD_ALL
        // Replacing is chosen only when the server has records and the local side has no
        // documents; local documents force a merge.
        !localHasDocuments -> FirstSync.REPLACE_LOCAL
        else -> FirstSync.MERGE
    }

    /** Stati di push contati come salvati. */
    fun isSaved(status: String): Boolean = status == "applied" || status == "unchanged"

    /** Colonne da NON uploadare: `shared` sempre e `localPrice` su righe non condivise. */
    fun skipOnPush(column: String, shared: Boolean): Boolean =
        column == "shared" || (column == "localPrice" && !shared)

    /** I rifiuti sui condivisi che non vanno riproposti come modifica. */
    fun discardOnReject(code: String): Boolean =
        code == "SHARED_READ_ONLY" || code == "SHARED_DEPT_IN_USE"

    /** Anti-clobber: la transizione applica solo se rende la riga più recente; a parità,
     *  vince l'esistente. Una riga locale `localDirty` non viene sovrascritta. */
    fun shouldApply(localExists: Boolean, localDirty: Boolean, localVersion: Long, incomingVersion: Long): Boolean =
        when {
            // An absent local row is always inserted, whatever its version.
            !localExists -> true
            // A dirty local row wins regardless of versions, so unpushed edits survive. Otherwise
            // equal versions keep the existing row: local 5 and incoming 5 give false, incoming 6
            // gives true.
            localDirty -> false
            else -> incomingVersion > localVersion
        }
}
