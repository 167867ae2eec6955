// Stand-in for the pet shop's API server, which can't be had: its methods over HTTP on 127.0.0.1, state in memory.
package apistub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Base64

class ApiServer(seedPath: String = "stubs/api/seed.json", port: Int = 0) {
    private class ApiError(msg: String) : Exception(msg)

    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val baseUrl = "http://127.0.0.1:${http.address.port}/"
    private val gson = Gson()
    private val seed = gson.fromJson(File(seedPath).readText().replace("{base}", baseUrl), JsonObject::class.java)
    private fun list(k: String) = seed.getAsJsonArray(k).map { it.asJsonObject }
    private val users = list("users")
    private val stores = list("stores")
    private val cates = list("cates")
    private val goods = list("goods")
    private val cars = list("cars").toMutableList()
    private val orders = mutableListOf<JsonObject>()
    private val pics = HashMap<String, Pair<String, ByteArray>>()
    private var nextPic = 1001

    init {
        seed.getAsJsonObject("pics").entrySet().forEach { (k, v) -> pics[k] = "image/png" to Base64.getDecoder().decode(v.asString) }
        val now = now()
        list("orders").forEach { o -> orders += expand(o, now - o["ago"].asLong) }
        http.createContext("/") { ex -> synchronized(this) { serve(ex) } }
    }

    fun stop() = http.stop(0)

    @Synchronized fun order(id: String): JsonObject? = orders.find { it.s("id") == id }?.deepCopy()
    @Synchronized fun car(id: String): JsonObject? = cars.find { it.s("id") == id }?.deepCopy()
    @Synchronized fun store(id: String): JsonObject? = stores.find { it.s("store_id") == id }?.deepCopy()
    @Synchronized fun goods(id: String): JsonObject? = goods.find { it.s("id") == id }?.deepCopy()

    companion object {
        private val OPEN = setOf("initial", "store_confirm", "rider_confirm", "in_service")
        private val TAKEN = OPEN - "initial"
        private val LOGIN_FIELDS = ("_gm active_time address alibaichuan_id auth_code auto_login_code bg_img birthday company contact " +
            "country_no day_lottery_draw default_address email email_validate exp geohash head id idcode identity_validate idnumber " +
            "invite_id job_title last_login_ip last_login_time lat lng loc_area loc_country login login_device_cnt mobile nickname " +
            "password pay_secret phone_validate qq realname reg_device_id reg_from reg_ip reg_time score sex sign status subscribed " +
            "uid update_time user_device_number username weixin wx_unionid wx_validate wxapp_openid wxopenid").split(" ")

        fun start(seedPath: String = "stubs/api/seed.json", port: Int = 0): ApiServer = ApiServer(seedPath, port).also { it.http.start() }
    }

    // ---- helpers
    private fun now() = System.currentTimeMillis() / 1000
    private fun day(off: Long) = LocalDate.now().plusDays(off).format(DateTimeFormatter.BASIC_ISO_DATE)
    private fun fail(msg: String): Nothing = throw ApiError(msg)
    private fun JsonObject.s(k: String): String = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun JsonObject.put(k: String, v: Any) = add(k, v as? JsonElement ?: JsonPrimitive(v.toString()))
    private fun obj(vararg kv: Pair<String, Any>) = JsonObject().apply { kv.forEach { (k, v) -> put(k, v) } }
    private fun arr(l: Iterable<JsonElement>) = JsonArray().apply { l.forEach { add(it) } }
    private fun Map<String, String>.p(k: String) = this[k] ?: ""
    private fun Map<String, String>.req(k: String) = p(k).ifEmpty { fail("缺少参数 $k") }

    private fun storeOf(uid: String) = stores.find { uid.isNotEmpty() && it.s("uid") == uid }
        ?: cars.find { uid.isNotEmpty() && it.s("car_uid") == uid }?.let { c -> stores.find { it.s("store_id") == c.s("store_id") } }

    private fun resolveStore(storeId: String, uid: String): JsonObject {
        if (storeId.isEmpty()) return storeOf(uid) ?: fail("该用户没有店铺")
        val st = stores.find { it.s("store_id") == storeId } ?: fail("店铺不存在")
        if (uid.isNotEmpty() && storeOf(uid) !== st) fail("无权操作该店铺")
        return st
    }

    private fun findOrder(p: Map<String, String>) = orders.find { it.s("id") == p.req("order_id") } ?: fail("订单不存在")
    private fun findCar(id: String) = cars.find { it.s("id") == id } ?: fail("车辆不存在")
    private fun drivenCar(uid: String) = cars.find { uid.isNotEmpty() && it.s("car_uid") == uid } ?: fail("该用户没有服务车辆")

    private fun expand(o: JsonObject, created: Long): JsonObject {
        val c = list("customers")[o["cust"].asInt]
        val pet = list("pets")[o["pet"].asInt].deepCopy().apply { put("uid", c.s("uid")) }
        val bowl = list("bowls")[o["bowl"].asInt].deepCopy().apply { put("uid", c.s("uid")) }
        val items = o.getAsJsonObject("items").entrySet().map { (gid, cnt) ->
            val g = goods.first { it.s("id") == gid }
            obj("cate" to g.s("cate_id"), "cnt" to cnt.asString, "img" to g.s("cover"), "item_id" to gid, "price" to g.s("price"),
                "sku_id" to "0", "sku_title" to g.s("type"), "sub_title" to "", "title" to g.s("name"))
        }
        val st = stores.first()
        val orderDay = day(o["day"].asLong)
        val (ts, te) = o.s("time").split("-")
        val r = obj("id" to o.s("id"), "order_no" to "PS$orderDay${o.s("id")}", "order_status" to o.s("status"),
            "evaluate_status" to o.s("eval").ifEmpty { "wait" }, "order_type" to if (items.all { it.s("cate") == "6" }) "goods" else "service",
            "create_time" to created, "update_time" to created, "order_day" to orderDay, "time_start" to ts, "time_end" to te,
            "note" to o.s("note"), "uid" to c.s("uid"), "address_id" to c.s("address_id"), "address_detail" to c.s("address_detail"),
            "address_info" to obj("create_time" to "1704067200", "geohash" to "", "id" to c.s("address_id"), "is_default" to "1",
                "lat" to c.s("lat"), "lng" to c.s("lng"), "name" to c.s("name"), "phone" to c.s("phone")),
            "user_lat" to c.s("lat"), "user_lng" to c.s("lng"), "pet_id" to pet.s("id"), "pet_info" to pet,
            "bowl_id" to bowl.s("id"), "bowl_info" to bowl, "item_info" to arr(items),
            "order_price" to items.sumOf { it.s("price").toLong() * it.s("cnt").toLong() },
            "store_id" to st.s("store_id"), "store_uid" to st.s("uid"), "store_phone" to st.s("phone"))
        setCar(r, o.s("car").takeIf { it.isNotEmpty() }?.let { findCar(it) })
        return r
    }

    private fun setCar(o: JsonObject, car: JsonObject?) {
        o.put("store_car_id", car?.s("id") ?: "0")
        o.put("store_car_uid", car?.s("car_uid") ?: "0")
        for (k in listOf("name", "phone", "username")) o.put("store_car_$k", car?.s("car_$k") ?: "")
    }

    private fun stats(l: List<JsonObject>, pre: String): List<Pair<String, String>> {
        val done = l.filter { it.s("order_status") == "complete" }
        val today = done.filter { it.s("order_day") == day(0) }
        fun sum(x: List<JsonObject>) = x.sumOf { it.s("order_price").toLong() }.toString()
        return listOf("${pre}orders" to done.size.toString(), "${pre}today_orders" to today.size.toString(),
            "${pre}reserve_orders" to l.count { it.s("order_status") in TAKEN }.toString(),
            "${pre}amount" to sum(done), "${pre}today_amount" to sum(today))
    }

    private fun newest() = orders.sortedWith(compareByDescending<JsonObject> { it.s("create_time").toLong() }.thenByDescending { it.s("id").toLong() })

    private fun carView(c: JsonObject): JsonObject {
        val mine = newest().filter { it.s("store_car_id") == c.s("id") }
        return c.deepCopy().apply {
            add("orders", arr(mine.filter { it.s("order_status") in TAKEN }))
            stats(mine, "st_").forEach { (k, v) -> put(k, v) }
            put("evaluate_cnt", mine.count { it.s("evaluate_status") == "evaluated" })
        }
    }

    private fun page(l: List<JsonObject>, p: Map<String, String>): JsonObject {
        val size = (p.p("page_size").toIntOrNull() ?: 15).coerceAtLeast(1)
        val index = (p.p("page_index").toIntOrNull() ?: 1).coerceAtLeast(1)
        return obj("list" to arr(l.drop((index - 1) * size).take(size)))
    }

    private fun filtered(p: Map<String, String>, where: (JsonObject) -> Boolean) = newest().filter {
        where(it) && (p.p("order_status").isEmpty() || it.s("order_status") == p.p("order_status")) &&
            (p.p("evaluate_status").isEmpty() || it.s("evaluate_status") == p.p("evaluate_status"))
    }

    private fun move(o: JsonObject, from: Set<String>, to: String, ok: String): String {
        if (o.s("order_status") !in from) fail("订单状态为 ${o.s("order_status")}，不能改为 $to")
        o.put("order_status", to)
        o.put("update_time", now())
        return ok
    }

    private fun riderOrder(p: Map<String, String>): JsonObject {
        val o = findOrder(p)
        if (o.s("store_car_uid") != p.req("uid")) fail("该订单不是派给您的")
        return o
    }

    private fun ownerOrder(p: Map<String, String>): JsonObject {
        val o = findOrder(p)
        if (storeOf(p.req("uid"))?.s("store_id") != o.s("store_id")) fail("无权操作该订单")
        return o
    }

    private fun hhmm(v: String): String {
        val t = v.toIntOrNull()?.takeIf { it in 0..2359 && it % 100 < 60 } ?: fail("时间格式不对: $v")
        return t.toString().padStart(4, '0')
    }

    private fun saveCar(c: JsonObject, p: Map<String, String>, st: JsonObject) {
        for (k in listOf("car_name", "car_driver", "car_phone")) p.req(k)
        for (k in listOf("car_name", "car_driver", "car_phone", "car_no", "imgs")) if (k in p) c.put(k, p.p(k))
        for (k in listOf("lat", "lng")) c.put(k, p.p(k).toDoubleOrNull()?.toString() ?: c.s(k).ifEmpty { st.s(k) })
        c.put("car_username", p.p("car_driver"))
        c.put("car_uid", users.find { it.s("mobile") == p.p("car_phone") }?.s("uid") ?: "0")
        c.put("update_time", now())
    }

    // ---- methods
    private fun call(m: String, p: Map<String, String>): Any = when (m) {
        "By_User_login" -> {
            p.req("client_type")
            val u = users.find { p.req("username").let { n -> it.s("username") == n || it.s("mobile") == n } } ?: fail("用户不存在")
            if (u.s("password") != p.p("password")) fail("密码错误")
            JsonObject().apply {
                LOGIN_FIELDS.forEach { put(it, "") }
                u.entrySet().forEach { (k, v) -> add(k, v.deepCopy()) }
                put("password", "")
            }
        }
        "By_PsStore_detail" -> {
            val st = storeOf(p.req("uid")) ?: fail("该用户没有店铺")
            val sid = st.s("store_id")
            val info = obj(*(listOf("store_id", "lat", "lng", "open_time", "close_time", "open_status", "tz").map { it to st.s(it) } +
                stats(orders.filter { it.s("store_id") == sid }, "")).toTypedArray())
            val g = goods.first { it.s("id") == st.s("featured") }
            obj("info" to info, "goods" to obj(*listOf("id", "cate_id", "cover", "name", "price", "type", "is_hide").map { it to g.s(it) }.toTypedArray()),
                "car" to arr(cars.filter { it.s("store_id") == sid }.map { carView(it) }))
        }
        "By_PsStoreCar_location" -> {
            val c = drivenCar(p.req("uid"))
            val lat = p.req("lat").toDoubleOrNull() ?: fail("坐标不对")
            val lng = p.req("lng").toDoubleOrNull() ?: fail("坐标不对")
            c.put("lat", lat); c.put("lng", lng); c.put("update_time", now())
            "位置已更新"
        }
        "By_PsStoreCar_query" -> {
            val sid = resolveStore(p.p("store_id"), p.p("uid")).s("store_id")
            arr(cars.filter { it.s("store_id") == sid }.map { carView(it) })
        }
        "By_PsStoreCar_detail" -> carView(findCar(p.req("id")))
        "By_PsStoreCar_getLocation" -> findCar(p.req("id")).let { obj("lat" to it.s("lat"), "lng" to it.s("lng")) }
        "By_PsStoreCar_add" -> {
            val st = resolveStore(p.p("store_id"), p.p("store_uid"))
            val id = ((cars.maxOfOrNull { it.s("id").toInt() } ?: 0) + 1).toString()
            val c = obj("id" to id, "store_id" to st.s("store_id"), "store_uid" to st.s("uid"), "car_no" to "", "imgs" to "", "address" to "",
                "geohash" to "", "status" to "1", "create_time" to now())
            saveCar(c, p, st)
            cars += c
            carView(c)
        }
        "By_PsStoreCar_edit" -> {
            val st = resolveStore(p.p("store_id"), p.p("store_uid"))
            val c = findCar(p.req("id"))
            if (c.s("store_id") != st.s("store_id")) fail("车辆不属于该店铺")
            saveCar(c, p, st)
            carView(c)
        }
        "By_PsStoreCar_del" -> {
            val c = findCar(p.req("id"))
            cars.remove(c)
            "删除成功"
        }
        "By_PsOrders_myStore" -> {
            val sid = resolveStore(p.p("store_id"), p.p("store_uid")).s("store_id")
            page(filtered(p) { it.s("store_id") == sid }, p)
        }
        "By_PsOrders_myCar" -> {
            val cid = drivenCar(p.req("car_uid")).s("id")
            page(filtered(p) { it.s("store_car_id") == cid }, p)
        }
        "By_PsOrders_detail" -> {
            val o = findOrder(p)
            val items = o.getAsJsonArray("item_info").mapIndexed { i, e ->
                e.asJsonObject.deepCopy().apply { put("id", "${o.s("id")}${i + 1}"); put("order_id", o.s("id")) }
            }
            obj("order" to o.deepCopy(), "item" to arr(items), "evaluate" to JsonArray(), "his" to JsonArray(),
                "timeout" to if (o.s("order_status") == "initial") o.s("create_time").toLong() + 1800 else 0)
        }
        "By_PsOrders_storekeeperConfirm" -> {
            val o = ownerOrder(p)
            val c = findCar(p.req("car_id"))
            if (c.s("store_id") != o.s("store_id")) fail("车辆不属于该店铺")
            move(o, setOf("initial"), "store_confirm", "接单成功").also { setCar(o, c) }
        }
        "By_PsOrders_storekeeperDeny" -> move(ownerOrder(p), setOf("initial"), "store_deny", "已拒绝接单")
        "By_PsOrders_riderConfirm" -> move(riderOrder(p), setOf("store_confirm"), "rider_confirm", "确认成功")
        "By_PsOrders_riderStartService" -> move(riderOrder(p), setOf("rider_confirm"), "in_service", "开始服务")
        "By_PsOrders_userCancel" -> {
            val o = findOrder(p)
            if (p.req("uid") != o.s("uid") && storeOf(p.p("uid"))?.s("store_id") != o.s("store_id")) fail("无权操作该订单")
            move(o, OPEN, "cancel", "订单已取消")
        }
        "By_PsStore_hide", "By_PsStore_show" -> {
            val sid = resolveStore(p.p("store_id"), p.p("uid")).s("store_id")
            val g = goods.find { it.s("id") == p.req("id") && it.s("store_id") == sid } ?: fail("商品不存在")
            g.put("is_hide", if (m == "By_PsStore_hide") "1" else "0")
            "操作成功"
        }
        "By_PsStore_editOpenTime" -> {
            val st = resolveStore(p.p("id"), p.p("uid"))
            val (open, close) = hhmm(p.req("open_time")) to hhmm(p.req("close_time"))
            if (open >= close) fail("开始时间要早于结束时间")
            st.put("open_time", open); st.put("close_time", close)
            "修改成功"
        }
        "By_PsStoreGoods_cate" -> arr(cates.sortedBy { it.s("display_order").toInt() })
        "By_PsStoreGoods_query" -> {
            val sid = resolveStore(p.req("store_id"), "").s("store_id")
            arr(goods.filter { it.s("store_id") == sid && it.s("cate_id") == p.p("cate_id") }
                .map { g -> obj(*listOf("id", "name", "cover", "price", "type", "is_hide", "has_sku").map { it to g.s(it) }.toTypedArray()) })
        }
        "" -> fail("缺少参数 method")
        else -> fail("未知方法 $m")
    }

    // ---- HTTP
    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path
        try {
            if (ex.requestMethod == "GET" && path.startsWith("/pic/")) {
                val (type, bytes) = pics[path.removePrefix("/pic/")] ?: return send(ex, 404, "text/plain", "no such picture".toByteArray())
                return send(ex, 200, type, bytes)
            }
            val data = when {
                ex.requestMethod != "POST" -> return send(ex, 405, "text/plain", "POST only".toByteArray())
                path == "/" -> {
                    val p = String(ex.requestBody.readBytes(), Charsets.UTF_8).split("&").filter { it.isNotEmpty() }.associate {
                        val kv = it.split("=", limit = 2)
                        URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
                    }
                    call(p.p("method"), p)
                }
                path == "/upload" -> upload(ex)
                else -> return send(ex, 404, "text/plain", "not found".toByteArray())
            }
            reply(ex, "0", if (data is String) data else "ok", data as? JsonElement ?: JsonPrimitive(data.toString()))
        } catch (e: ApiError) {
            reply(ex, "1", e.message ?: "error", null)
        } catch (e: Exception) {
            reply(ex, "500", e.toString(), null)
        }
    }

    private fun reply(ex: HttpExchange, code: String, msg: String, data: JsonElement?) =
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(obj("code" to code, "msg" to msg).apply { add("data", data) }).toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun ByteArray.seek(what: ByteArray, from: Int): Int {
        outer@ for (i in from..size - what.size) {
            for (j in what.indices) if (this[i + j] != what[j]) continue@outer
            return i
        }
        return -1
    }

    private fun upload(ex: HttpExchange): JsonElement {
        val boundary = Regex("boundary=\"?([^\";]+)").find(ex.requestHeaders.getFirst("Content-Type") ?: "")?.groupValues?.get(1)
            ?: fail("需要 multipart/form-data")
        val body = "\r\n".toByteArray() + ex.requestBody.readBytes()
        val delim = "\r\n--$boundary".toByteArray()
        val fields = HashMap<String, String>()
        val files = mutableListOf<Pair<String, ByteArray>>()
        var i = body.seek(delim, 0)
        while (i >= 0) {
            val next = body.seek(delim, i + delim.size)
            if (next < 0) break
            val part = body.copyOfRange(i + delim.size + 2, next)
            val sep = part.seek("\r\n\r\n".toByteArray(), 0).takeIf { it >= 0 } ?: break
            val head = String(part, 0, sep, Charsets.UTF_8)
            val content = part.copyOfRange(sep + 4, part.size)
            val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
            if ("filename=" in head) {
                if (name == "image[]") files += (Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1) ?: "") to content
            } else fields[name] = String(content, Charsets.UTF_8)
            i = next
        }
        if (fields["uid"].isNullOrEmpty()) fail("缺少参数 uid")
        if (files.isEmpty()) fail("没有图片")
        return arr(files.map { (type, bytes) ->
            val id = (nextPic++).toString()
            pics[id] = type.ifEmpty { "application/octet-stream" } to bytes
            obj("id" to id, "imgurl" to "${baseUrl}pic/$id")
        })
    }
}
