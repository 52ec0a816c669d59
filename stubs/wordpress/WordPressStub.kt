// Stand-in for the add-on catalog's WordPress REST server: a small HTTP server on 127.0.0.1 at a
// free port. GET <base>posts?include=a,b,c&per_page=N&orderby=include answers the posts of
// posts.json whose ids are listed, in the listed order, at most N; /files/<name> serves the
// pictures and add-on files kept in files/. "{base}" in the data becomes this server's address.
package wordpress

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class WordPressStub(private val dir: File = File("stubs/wordpress")) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val address = "http://127.0.0.1:${server.address.port}"

    /** The REST base, in front of "posts?..." */
    val base = "$address/wp-json/wp/v2/"

    init {
        server.createContext("/wp-json/wp/v2/posts") { exchange ->
            respond(exchange, "application/json", posts(exchange.requestURI.rawQuery.orEmpty()).toByteArray())
        }
        server.createContext("/files/") { exchange ->
            val file = File(dir, "files/" + File(exchange.requestURI.path).name)
            if (file.isFile) {
                respond(exchange, if (file.name.endsWith(".png")) "image/png" else "application/octet-stream", file.readBytes())
            } else {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        server.start()
    }

    private fun posts(query: String): String {
        val params = query.split("&").associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val data = JSONArray(File(dir, "posts.json").readText().replace("{base}", address))
        val posts = (0 until data.length()).map { data.getJSONObject(it) }
        val include = params["include"]?.split(",")?.mapNotNull { it.trim().toIntOrNull() }
        val chosen: List<JSONObject> = when {
            include == null -> posts
            params["orderby"] == "include" -> include.mapNotNull { id -> posts.find { it.getInt("id") == id } }
            else -> posts.filter { it.getInt("id") in include }
        }
        // per_page has no upper limit here, whereas WordPress rejects values above 100.
        return JSONArray(chosen.take(params["per_page"]?.toIntOrNull() ?: 10)).toString()
    }

    private fun respond(exchange: HttpExchange, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        // WordPress also sends X-WP-Total and X-WP-TotalPages headers, which this stub never
        // sends.
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    override fun close() = server.stop(0)
}
