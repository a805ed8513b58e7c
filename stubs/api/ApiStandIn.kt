// Stand-in for the pharmacy's API server, which can't be had here: an HTTP server on 127.0.0.1 (a
// free port) that answers RequestInterface's paths under /api/. Each answer is computed from the
// request and from the JSON files in the data folder: stubs/api/data, or the folder that the
// system property api.data names.

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object ApiStandIn {
    private const val PAGE_SIZE = 50
    private var server: HttpServer? = null

    /** The bodies of the capture/info requests it recorded, oldest first. */
    val devices: MutableList<JsonObject> = java.util.Collections.synchronizedList(ArrayList())

    /** Starts the server, once, and returns its base URL: http://127.0.0.1:PORT/api/ */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also {
            it.createContext("/api/") { exchange -> answer(exchange) }
            it.start()
            server = it
        }
        return "http://127.0.0.1:${running.address.port}/api/"
    }

    private fun answer(exchange: HttpExchange) {
        val text = exchange.requestBody.reader().readText()
        val body = if (text.isBlank()) JsonObject() else JsonParser().parse(text).asJsonObject
        val reply = when (exchange.requestURI.path.removePrefix("/api/")) {
            "banners" -> reply(1, "Banners").apply { add("response_obj", data("banners")) }
            "data" -> reply(1, "Data").apply { add("response_obj", data("about")) }
            "check/version" -> checkVersion(body)
            "capture/info" -> captureInfo(body)
            "query/products" -> products(body)
            "query/product_detail" -> productDetail(body)
            "query/stores" -> stores(body)
            else -> null
        }
        val bytes = reply?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (reply == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun data(name: String): JsonElement {
        val folder = File(System.getProperty("api.data", "stubs/api/data"))
        return JsonParser().parse(File(folder, "$name.json").readText())
    }

    private fun reply(code: Int, message: String) = JsonObject().apply {
        addProperty("response_code", code)
        addProperty("response_message", message)
    }

    private fun JsonObject.text(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun List<JsonElement>.page(pageId: Int) =
        JsonArray().also { page -> drop((pageId - 1).coerceAtLeast(0) * PAGE_SIZE).take(PAGE_SIZE).forEach(page::add) }

    private fun checkVersion(body: JsonObject): JsonObject {
        val latest = data("version").asJsonObject["latest"].asInt
        return if (body["version"].asInt >= latest) reply(1, "The app is up to date")
        else reply(0, "Version $latest is out: update the app to go on.")
    }

    private fun captureInfo(body: JsonObject): JsonObject {
        if (body.text("device_id").isEmpty() || body.text("gcm_id").isEmpty()) {
            return reply(0, "device_id and gcm_id are required")
        }
        devices.add(body)
        println("capture/info: " + listOf("device_id", "device_os", "gcm_id", "app_version", "os_version")
            .joinToString(" ") { "$it=${body.text(it)}" })
        return reply(1, "Device recorded")
    }

    private fun products(body: JsonObject): JsonObject {
        val query = body.text("query")
        val found = data("products").asJsonArray.map { it.asJsonObject }.filter { product ->
            listOf("name", "composition", "company_name").any { product.text(it).contains(query, ignoreCase = true) }
        }
        return reply(1, "${found.size} products").apply { add("response_obj", found.page(body["page_id"].asInt)) }
    }

    private fun productDetail(body: JsonObject): JsonObject {
        val products = data("products").asJsonArray.map { it.asJsonObject }
        val id = body["product_id"].asInt
        val product = products.find { it["id"].asInt == id } ?: return reply(0, "No product with id $id")
        val similar = products.filter {
            it !== product && it.text("composition").equals(product.text("composition"), ignoreCase = true)
        }
        return reply(1, "Product").apply {
            add("product_detail", JsonArray().apply { add(product) })
            add("similar_product", JsonArray().apply { similar.forEach(::add) })
        }
    }

    private fun stores(body: JsonObject): JsonObject {
        val query = body.text("query")
        val lat = body.text("lat").toDoubleOrNull() ?: 0.0
        val lng = body.text("lng").toDoubleOrNull() ?: 0.0
        val expressOnly = body["is_express_delivery"]?.asInt == 1
        val found = data("stores").asJsonArray.map { it.asJsonObject }
            .filter { store -> listOf("name", "city", "state", "pincode").any { store.text(it).contains(query, ignoreCase = true) } }
            .filter { !expressOnly || it["is_express_delivery"].asInt == 1 }
            .map { store ->
                store.deepCopy().apply {
                    addProperty("distance", distanceKm(lat, lng, store.text("lat").toDouble(), store.text("lng").toDouble()))
                }
            }
            .sortedBy { it["distance"].asDouble }
        return reply(1, "${found.size} stores").apply { add("response_obj", found.page(body["page_id"].asInt)) }
    }

    /** Great-circle distance on a sphere of the Earth's mean radius. */
    private fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(a))
    }
}
