// Stand-in for the newspaper's sign-in service, an outside server that can't be had here. It runs on
// this machine, where the string resources point: it takes the logout request at /logout, and a
// credential check elsewhere, accepting the tokens that it was started with and refusing others
// with a message. It keeps and prints each request.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class SignInService(private val tokens: Set<String>, port: Int = 8089) {
    /** Each request's path and its query's parameters. */
    val requests = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            requests += path to query
            println("sign-in service: $path $query")
            val (code, message) = when {
                path == "/logout" -> 200 to "Logged out"
                query["password"] in tokens -> 200 to "Logged in"
                else -> 403 to "Unknown login"
            }
            val body = message.toByteArray()
            exchange.sendResponseHeaders(code, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(1)
}

fun main(tokens: Array<String>) {
    SignInService(tokens.toSet())
}
