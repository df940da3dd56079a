/*
 * Stand-in for the app's backend token service, on 127.0.0.1: a query that names the user and the
 * room gets a TokenResponse with a token, any other a refusal.
 */
package tokenservice

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

object TokenService {
    fun start(port: Int = 0): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange ->
            val query = exchange.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=', "") }
            val user = query["user"].orEmpty()
            val room = query["room"].orEmpty()
            val reply = if (user.isBlank() || room.isBlank()) mapOf("response" to mapOf("response_id" to 0, "response_desc" to "No user or room"))
                else mapOf("response" to mapOf("response_id" to 1), "result" to "$user@$room")
            val body = Gson().toJson(reply).toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
}
