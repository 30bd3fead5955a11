// Stand-in for the CoinGecko price API, run on this machine: answers
// GET /api/v3/simple/price?ids=bitcoin&vs_currencies=<codes> from a price table given at start.
package coingecko

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONObject

/** Starts the server on 127.0.0.1 (port 0 picks a free one); prices maps lower-case codes to price strings. */
fun startCoinGeckoServer(port: Int, prices: Map<String, String>): HttpServer {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/api/v3/simple/price") { exchange ->
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), Charsets.UTF_8)
        }
        val reply = JSONObject()
        if ("bitcoin" in query["ids"].orEmpty().split(",")) {
            val bitcoin = JSONObject()
            // Prices go out as JSON strings here, unlike CoinGecko, which sends numbers.
            query["vs_currencies"].orEmpty().split(",").forEach { code -> prices[code]?.let { bitcoin.put(code, it) } }
            reply.put("bitcoin", bitcoin)
        }
        val body = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
    server.start()
    return server
}

/** Arguments: the port, then code=price pairs, for example `8089 usd=65000.5 eur=60123.25`. */
fun main(args: Array<String>) {
    val server = startCoinGeckoServer(args[0].toInt(), args.drop(1).associate { it.substringBefore("=").lowercase() to it.substringAfter("=") })
    println("CoinGecko stand-in on http://127.0.0.1:${server.address.port}")
}
