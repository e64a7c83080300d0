// Stand-in for the operator's backend (the server behind ApiInterface), for runs and tests: a small
// HTTP server on 127.0.0.1 that reads the app's multipart forms and answers from accounts.json
// (system property backend.data). Start: BackendStub.main([port]) or BackendStub.start(port).
package stubs.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.FileReader
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

object BackendStub {
    private val mGson = GsonBuilder().disableHtmlEscaping().create()

    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args.firstOrNull()?.toInt() ?: 8089)
        println("Backend stub on http://127.0.0.1:${server.address.port}/")
    }

    fun start(port: Int = 0): HttpServer {
        val data = FileReader(System.getProperty("backend.data", "stubs/backend/accounts.json"))
                .use { mGson.fromJson(it, JsonObject::class.java) }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange ->
            try {
                handle(exchange, data)
            } catch (e: Exception) {
                reply(exchange, 500, mapOf("message" to e.toString()))
            }
        }
        server.start()
        return server
    }

    private fun handle(aExchange: HttpExchange, aData: JsonObject) {
        if (aExchange.requestMethod != "POST") return reply(aExchange, 405, mapOf("message" to "POST only"))
        val form = parseMultipart(aExchange)
        val query = parseQuery(aExchange.requestURI.rawQuery ?: "")
        when (aExchange.requestURI.path) {
            "/joi_fr_login_prod.php" ->
                if (form["task"] == "faq_videos") videos(aExchange, aData) else login(aExchange, aData, form)
            "/index.php" -> {
                if (form["token"] != aData["token"].asString) return reply(aExchange, 403, mapOf("message" to "Invalid token"))
                when (query["option"] to query["task"]) {
                    "com_acnapi" to "getUrl" -> getUrl(aExchange, aData, form["userID"])
                    "com_acnapi" to "forgotPassword" -> forgotPassword(aExchange, aData, form["username"])
                    else -> reply(aExchange, 404, mapOf("message" to "Unknown task"))
                }
            }
            else -> reply(aExchange, 404, mapOf("message" to "Not found"))
        }
    }

    private fun accounts(aData: JsonObject) = aData.getAsJsonArray("accounts").map { it.asJsonObject }

    private fun login(aExchange: HttpExchange, aData: JsonObject, aForm: Map<String, String>) {
        val account = accounts(aData).firstOrNull { it["email"].asString.equals(aForm["EmailAddress"], true) }
        if (account == null || account["password"].asString != aForm["Password"] || aForm["SiteRegionCode"].isNullOrEmpty()) {
            return reply(aExchange, 200, mapOf("statusCode" to 401, "message" to "Invalid e-mail address or password."))
        }
        val numbers = account.getAsJsonArray("numbers")
        if (numbers.size() == 0) {
            return reply(aExchange, 200, mapOf("statusCode" to 301, "message" to "This account has no subscription."))
        }
        reply(aExchange, 200, mapOf(
                "statusCode" to 200,
                "message" to "success",
                "responseJSON" to mapOf("id" to account["id"], "username" to account["username"],
                        "name" to account["name"], "email" to account["email"]),
                "AccountMSISDNs" to mapOf("AccountMSISDNs" to numbers, "NumberOfMSISDNs" to numbers.size().toString()),
                "name" to account["name"]))
    }

    private fun videos(aExchange: HttpExchange, aData: JsonObject) {
        val videos = aData.getAsJsonArray("videos").map { it.asJsonObject }
        reply(aExchange, 200, mapOf("statusCode" to "200", "message" to "success", "responseJSON" to mapOf(
                "title" to videos.map { it["title"] }, "url" to videos.map { it["url"] })))
    }

    private fun getUrl(aExchange: HttpExchange, aData: JsonObject, aUserId: String?) {
        val account = accounts(aData).firstOrNull { it["id"].asString == aUserId }
                ?: return reply(aExchange, 404, mapOf("message" to "Unknown user"))
        val selfcare = aData.getAsJsonObject("selfcare")
        val other = aData.getAsJsonObject("other").deepCopy()
        other.add("need_activation", account["need_activation"])
        val subscriptions = account.getAsJsonArray("numbers").map { it.asJsonObject }.map { number ->
            val sub = "&subscription=" + number["SubscriptionId"].asString
            mapOf("status" to number["Status"], "number" to number["MSISDN"],
                    "usage" to selfcare["usage"].asString + sub,
                    "history" to selfcare["history"].asString + sub,
                    "service" to selfcare["service"].asString + sub)
        }
        reply(aExchange, 200, mapOf("message" to "success", "statusCode" to "200", "responseJSON" to mapOf(
                "other" to other, "selfcare" to selfcare, "subscription" to subscriptions)))
    }

    private fun forgotPassword(aExchange: HttpExchange, aData: JsonObject, aUserName: String?) {
        accounts(aData).firstOrNull { it["email"].asString.equals(aUserName, true) || it["username"].asString == aUserName }
                ?: return reply(aExchange, 404, mapOf("message" to "Unknown user"))
        reply(aExchange, 200, mapOf("token" to UUID.randomUUID().toString()))
    }

    /** Parts of a multipart/form-data body, by name; the boundary comes from Content-Type. */
    private fun parseMultipart(aExchange: HttpExchange): Map<String, String> {
        val body = aExchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val contentType = aExchange.requestHeaders.getFirst("Content-Type") ?: return emptyMap()
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1) ?: return emptyMap()
        val form = HashMap<String, String>()
        for (part in body.split("--$boundary")) {
            val split = part.indexOf("\r\n\r\n")
            if (split < 0) continue
            val name = Regex("name=\"([^\"]*)\"").find(part.substring(0, split))?.groupValues?.get(1) ?: continue
            form[name] = part.substring(split + 4).removeSuffix("\r\n")
        }
        return form
    }

    private fun parseQuery(aQuery: String) = aQuery.split("&").filter { "=" in it }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun reply(aExchange: HttpExchange, aCode: Int, aBody: Any) {
        val bytes = mGson.toJson(aBody).toByteArray(Charsets.UTF_8)
        aExchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        aExchange.sendResponseHeaders(aCode, bytes.size.toLong())
        aExchange.responseBody.use { it.write(bytes) }
    }
}
