/*
 * What the Altro sheet shows of the sync, as SyncEngine.refreshView builds it from its stored
 * state: channel availability, last good round, pending records and documents, the last error,
 * the rejected records' texts, conflicts, whether a round is running and the first-sync choice.
 */
package it.cytelin.pos.cloud

data class SyncView(
    val available: Boolean = true,
    val lastSync: Long = 0,
    val pending: Int = 0,
    val lastError: String = "",
    val rejected: List<String> = emptyList(),
    val conflicts: Int = 0,
    val running: Boolean = false,
    val pendingDocs: Int = 0,
    val docsAvailable: Boolean = true,
    val waitingChoice: Boolean = false
)
