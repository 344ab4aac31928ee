/*
 * Immutable device record with value equality; lastSeen stays as raw text.
 */
package it.cytelin.pos.cloud

data class CloudDevice(
    val id: String,
    val name: String,
    val model: String,
    val lastSeen: String,
)
