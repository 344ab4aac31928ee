/*
 * Self-update metadata accepted by AppUpdate.validate: the version offered, its APK file name on
 * the update server, the lower-case SHA-256 of the file and its size in bytes.
 */
package it.cytelin.pos.core

data class AppUpdateInfo(
    val version: String,
    val file: String,
    val sha256: String,
    val size: Long
)
