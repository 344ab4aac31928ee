/*
 * Receipts already sent to the portal whose sales may not yet be in the stock levels read from it.
 * SyncEngine adds a receipt when the portal saves it and clears the ids it had seen once a stock
 * read completes; until then Repo.stock() keeps subtracting their lines.
 */
package it.cytelin.pos.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object StockPending {
    private val _ids = MutableStateFlow<Set<String>>(emptySet())
    val ids: StateFlow<Set<String>> = _ids.asStateFlow()

    fun add(id: String) = _ids.update { it + id }

    /** Toglie solo questi id: quelli aggiunti nel frattempo restano. */
    fun clear(ids: Set<String>) = _ids.update { it - ids }
}
