package it.cytelin.pos.core

/** Stato del dispositivo e della licenza ricevuto dal server. */
data class Lease(
  val deviceId: String,
  val deviceName: String,
  val storeId: String,
  val storeName: String,
  val tenantName: String,
  val mode: String,
  val status: String,
  val licenseStatus: String,
  val expiresOn: String,
  val messages: List<String>,
  val serverTime: Long,
  val warnAt: Long,
  val readOnlyAt: Long
)
