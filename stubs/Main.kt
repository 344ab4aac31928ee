/*
 * Runs both stand-ins standalone (the portal and the update server) until the process is stopped:
 * stubs.MainKt [update-folder] [portal-port] [update-port], defaults "updates", 8480 and 8481.
 */
package stubs

import java.io.File

fun main(args: Array<String>) {
    val dir = File(args.getOrNull(0) ?: "updates").apply { mkdirs() }
    val portal = PortalServer(args.getOrNull(1)?.toInt() ?: 8480)
    val updates = UpdateServer(dir, args.getOrNull(2)?.toInt() ?: 8481)
    println("Portale (sostituto): ${portal.url}")
    println("Server aggiornamenti (sostituto): ${updates.url} -> ${dir.absolutePath}")
    while (true) Thread.sleep(60_000)
}
