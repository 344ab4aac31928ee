package it.cytelin.pos.core

/** Registrazione di una tabella del registry. */
data class SyncTable(
    val entity: String,
    /** Colonne solo del dispositivo. */
    val deviceColumns: Set<String> = emptySet(),
    /** Colonne booleane. */
    val booleanColumns: Set<String> = emptySet()
)
