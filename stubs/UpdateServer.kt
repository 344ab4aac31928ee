/*
 * Stands in for the update server (BuildConfig.UPDATE_URL): serves the files of one folder as they
 * are (GET /<name>, e.g. latest.json and the APK it names) from 127.0.0.1, in-process; anything
 * else is 404.
 */
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class UpdateServer(private val dir: File, port: Int = 0) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex ->
            val name = ex.requestURI.path.removePrefix("/")
            val f = File(dir, name)
            ex.requestBody.close()
            if (ex.requestMethod == "GET" && name.isNotEmpty() && '/' !in name && name != ".." && f.isFile) {
                ex.sendResponseHeaders(200, f.length())
                ex.responseBody.use { out -> f.inputStream().use { it.copyTo(out) } }
            } else {
                ex.sendResponseHeaders(404, -1); ex.close()
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
