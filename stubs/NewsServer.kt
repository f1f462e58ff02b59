/*
 * Stand-in for the app's news API (Constant.BASE_URL), which can't be had here. It serves the
 * news items of a JSON file on this machine's loopback; the app reaches it through the JVM's
 * http.proxyHost/http.proxyPort. Only the calls the app makes are served.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Serves news items read once from a local JSON file, newest postAt first, over an HTTP server
 * bound to loopback on a free port. Requests are handled one at a time under a lock on the server
 * object. API calls are refused unless enck decrypts to a Unix time within 300 seconds of now.
 * List replies hold ten items per page. Likes and dislikes are kept per deviceId, in memory only.
 * Any exception thrown while handling becomes a 400 JSON reply with success false.
 */
class NewsServer(private val newsFile: File) {
    private val items: List<JSONObject> = JSONArray(newsFile.readText()).let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }.sortedByDescending { it.getString("postAt") }
    }
    /** deviceId -> (newsId -> true for a like, false for a dislike) */
    private val votes = HashMap<String, HashMap<String, Boolean>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange ->
            try {
                synchronized(this) { handle(exchange) }
            } catch (e: Exception) {
                reply(exchange, 400, fail("Bad request: ${e.message}"))
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** Starts the server and routes this JVM's plain HTTP through it. */
    fun startAsProxy() = start().apply {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
    }

    private fun handle(exchange: HttpExchange) {
        val parts = exchange.requestURI.path.removePrefix("/").removePrefix("ENews/").split("/")
        val query = if (exchange.requestMethod == "POST") exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                    else exchange.requestURI.rawQuery ?: ""
        val fields = query.split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val api = parts[0]
        if (api !in listOf("getList", "getByCategories", "getFavoriteNewsList", "likeNews", "dislikeNews")) {
            val file = File(newsFile.absoluteFile.parentFile, parts.last())
            if (exchange.requestMethod == "GET" && file.isFile) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { it.write(file.readBytes()) }
            } else {
                reply(exchange, 404, fail("Unknown API: ${exchange.requestURI.path}"))
            }
            return
        }
        val time = try { decrypt(fields.getValue("enck")).toLong() } catch (e: Exception) { 0L }
        if (Math.abs(System.currentTimeMillis() / 1000 - time) > 300) {
            reply(exchange, 403, fail("Invalid or expired key"))
            return
        }
        val deviceVotes = votes.getOrPut(fields["deviceId"] ?: "") { HashMap() }
        when (api) {
            "getList" -> list(exchange, items, parts[1])
            "getByCategories" -> decrypt(parts[1]).let { tag -> list(exchange, items.filter { it.getString("category") == tag }, parts[2]) }
            "getFavoriteNewsList" -> list(exchange, items.filter { deviceVotes[it.getString("newsId")] == true }, parts[1])
            else -> {
                val newsId = decrypt(parts[1])
                val like = api == "likeNews"
                if (deviceVotes[newsId] == like) {
                    reply(exchange, 200, fail("You have already ${if (like) "liked" else "disliked"} this news"))
                } else {
                    deviceVotes[newsId] = like
                    reply(exchange, 200, JSONObject().put("success", true))
                }
            }
        }
    }

    private fun list(exchange: HttpExchange, news: List<JSONObject>, page: String) {
        val pageItems = news.drop((page.toInt() - 1) * PAGE_SIZE).take(PAGE_SIZE)
        reply(exchange, 200, JSONObject().put("success", true).put("datasets", JSONArray(pageItems)))
    }

    private fun fail(message: String) = JSONObject().put("success", false).put("message", message)

    private fun reply(exchange: HttpExchange, status: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val PAGE_SIZE = 10

        /** Reverses MCrypt.encrypt: hex, AES-128-CBC with the app's key and IV, zero padding. */
        fun decrypt(hex: String): String {
            val cipher = Cipher.getInstance("AES/CBC/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec("fnzSportNewsKey1".toByteArray(), "AES"),
                    IvParameterSpec("fnzSportNewsIv16".toByteArray()))
            val bytes = cipher.doFinal(ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() })
            return String(bytes, Charsets.UTF_8).trimEnd('\u0000')
        }
    }
}
