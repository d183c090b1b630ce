/*
 * PaymentsServer: a stand-in for the payments server (`/app-api/v1`, see src/main/java/com/norlerex/app/data/Api.kt), used by the
 * tests and the app's start driver. All state is kept in memory and every reply is computed from it.
 * This is the project's own code, built on the JDK's HttpServer and kotlinx-serialization-json only.
 *
 * Plain rules it picks where the contract is silent:
 * - One merchant (see seed). Each login issues a new random token; logout or revokeAll() ends tokens.
 *   Wrong login answers 422 INVALID_CREDENTIALS (a 401 would sign the app out).
 * - `env` is "live" or "test"; when absent it is "live"; any other value answers 422 INVALID_ENV.
 * - Transaction lists: newest first (created_at), 10 a page, pages = max(1, ceil(n/10)); a page below 1
 *   counts as 1, a page past the end is empty. `status` filters by exact match.
 * - Fee = 2% of amount rounded down, at least 1000. Customer bearer: total = amount + fee + unique_code,
 *   net = amount + unique_code; merchant bearer: total = amount + unique_code, net = total - fee.
 *   New payments: bearer "customer", unique_code 0, expires_at now+24h. Nothing expires or settles by
 *   itself, and withdrawals stay REQUESTED.
 * - Balance per env: PAID and settled -> available, PAID unsettled -> pending; each withdrawal not
 *   REJECTED/FAILED is taken from available; REQUESTED/PROCESSING ones are also shown as reserved.
 * - Stats per env cover transactions created in the last 30 days: count, paid, volume = sum of total of PAID.
 * - Notifications are shared by both envs; `unread` counts all of them; limit defaults to 30 (1..100).
 * - Withdraw rules: min 50000, fee 6500 for both envs. Refusals (in order): password, unknown account,
 *   unverified account, below min, above available; each is HTTP 422.
 * - Malformed JSON body: 400 BAD_REQUEST; missing or wrong-typed required field: 422 VALIDATION_ERROR;
 *   unknown route: 404 NOT_FOUND.
 * - /devices/push stores token -> sound ("" when none given) and sets the current sound when given;
 *   /devices/sound sets the current sound only.
 * - Buyer payment (no auth): GET /pay/{id} shows a tiny HTML page, POST /pay/{id} pays a PENDING
 *   transaction (JSON envelope reply; 404 unknown, 422 NOT_PAYABLE when not PENDING).
 */
package com.norlerex.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.*
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PaymentsServer(private val port: Int = 0) {

    private class Tx(
        val id: String, val env: String, val invoiceId: String, val merchantRef: String?,
        var status: String, val amount: Long, val uniqueCode: Long, val feeBearer: String,
        val description: String?, val createdAt: Instant, var paidAt: Instant? = null,
        val expiresAt: Instant? = null, var settledAt: Instant? = null,
    ) {
        val fee get() = maxOf(1000L, amount * 2 / 100)
        val total get() = if (feeBearer == "merchant") amount + uniqueCode else amount + fee + uniqueCode
        val net get() = if (feeBearer == "merchant") amount + uniqueCode - fee else amount + uniqueCode
    }

    private class Bank(val id: String, val code: String, val no: String, val name: String,
                       val primary: Boolean, val status: String, val note: String?)

    private class Withdrawal(val id: String, val env: String, val amount: Long, val fee: Long,
                             var status: String, val bank: Bank, val createdAt: Instant)

    private class Notif(val id: Long, val kind: String, val refId: String?, val env: String, val title: String,
                        val body: String, var read: Boolean, val amount: Long?, val createdAt: Instant)

    private class Fail(val status: Int, val code: String, message: String) : Exception(message)

    private val lock = Any()
    private val random = SecureRandom()
    private val tokens = mutableSetOf<String>()
    private val txs = mutableListOf<Tx>()
    private val banks = mutableListOf<Bank>()
    private val withdrawals = mutableListOf<Withdrawal>()
    private val notifs = mutableListOf<Notif>()
    private val pushTokenMap = linkedMapOf<String, String>()
    private var currentSound: String? = null
    private var nextNotifId = 1L
    private var nextWithdrawalNo = 1
    private val nextTxNo = mutableMapOf("live" to 1, "test" to 1)

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    val url: String get() = "http://127.0.0.1:" + (server?.address?.port ?: port)

    // Run configuration.
    var push: JsonObject = buildJsonObject { put("enabled", false) }
        get() = synchronized(lock) { field }
        set(value) = synchronized(lock) { field = value }
    var latestApp: JsonObject? = null
        get() = synchronized(lock) { field }
        set(value) = synchronized(lock) { field = value }
    var summaryFailure: String? = null
        get() = synchronized(lock) { field }
        set(value) = synchronized(lock) { field = value }
    /** Called with each request's path parts and query before it is answered; a test may hold a reply here. */
    @Volatile var beforeReply: ((List<String>, Map<String, String>) -> Unit)? = null

    // What tests read back.
    val pushTokens: Map<String, String> get() = synchronized(lock) { LinkedHashMap(pushTokenMap) }
    val sound: String? get() = synchronized(lock) { currentSound }

    fun tokenValid(token: String): Boolean = synchronized(lock) { token in tokens }
    fun revokeAll() = synchronized(lock) { tokens.clear() }

    fun pay(txId: String) {
        synchronized(lock) {
            try { payTx(txId) } catch (f: Fail) { throw IllegalStateException(f.message) }
        }
    }

    fun pendingIds(env: String): List<String> = synchronized(lock) {
        newestFirst(env).filter { it.status == "PENDING" }.map { it.id }
    }

    fun addNotification(kind: String, title: String, body: String, refId: String? = null,
                        env: String = "live", amount: Long? = null): Long = synchronized(lock) {
        notify(kind, refId, env, title, body, amount, now())
    }

    fun notificationCount(): Int = synchronized(lock) { notifs.size }
    fun unreadCount(): Int = synchronized(lock) { notifs.count { !it.read } }

    init { seed() }

    fun start(): PaymentsServer {
        val pool = Executors.newFixedThreadPool(4)
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        s.executor = pool
        s.start()
        server = s
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    // ---- seed ----

    private fun seed() {
        val now = now()
        fun ago(h: Long, m: Long = 0) = now.minus(Duration.ofHours(h).plusMinutes(m))
        banks += Bank("ba1", "BCA", "1234567890", "Toko Contoh", true, "verified", null)
        banks += Bank("ba2", "BNI", "9876543210", "Toko Contoh", false, "pending", "Menunggu pemeriksaan")

        // (status, amount, hours ago, bearer, unique code, settled)
        val live = listOf(
            Seed("PAID", 150000, 19 * 24L), Seed("PAID", 75000, 17 * 24L, "merchant", 123),
            Seed("PAID", 300000, 15 * 24L), Seed("EXPIRED", 50000, 13 * 24L),
            Seed("PAID", 120000, 11 * 24L), Seed("PAID", 25000, 9 * 24L),
            Seed("PAID", 200000, 7 * 24L, "merchant", 457), Seed("CANCELLED", 45000, 6 * 24L),
            Seed("PAID", 90000, 4 * 24L), Seed("PAID", 60000, 3 * 24L),
            Seed("PAID", 175000, 8, settled = false), Seed("PENDING", 35000, 5), Seed("PENDING", 100000, 2),
        )
        val test = listOf(Seed("PAID", 80000, 8 * 24L), Seed("EXPIRED", 40000, 5 * 24L), Seed("PENDING", 55000, 3))
        for ((env, list) in listOf("live" to live, "test" to test)) for ((i, s) in list.withIndex()) {
            val created = ago(s.hoursAgo)
            val paid = if (s.status == "PAID") created.plus(Duration.ofMinutes(5)) else null
            val ref = if (i % 3 == 0) "ORD-" + (1001 + i) else null
            val tx = newTx(env, s.amount, "Pesanan ${s.amount / 1000}rb", created, s.bearer, s.uniqueCode, ref)
            tx.status = s.status
            tx.paidAt = paid
            if (paid != null && s.settled) tx.settledAt = paid.plus(Duration.ofDays(1))
            txs += tx
        }
        val tx11 = txs.first { it.id == "tx_live_11" }
        notify("payment.paid", tx11.id, "live", "Pembayaran masuk", "${tx11.invoiceId} dibayar", tx11.net, tx11.paidAt!!)
        notify("bank.verified", "ba1", "live", "Rekening terverifikasi",
               "Rekening BCA 1234567890 sudah terverifikasi.", null, ago(4))
        notify("withdrawal.success", null, "live", "Penarikan berhasil",
               "Dana penarikan sudah dikirim ke rekening BCA 1234567890.", null, ago(1))
    }

    private class Seed(val status: String, val amount: Long, val hoursAgo: Long, val bearer: String = "customer",
                       val uniqueCode: Long = 0, val settled: Boolean = true)

    private fun newTx(env: String, amount: Long, description: String?, created: Instant, bearer: String = "customer",
                      uniqueCode: Long = 0, merchantRef: String? = null): Tx {
        val n = nextTxNo.getValue(env)
        nextTxNo[env] = n + 1
        val id = "tx_${env}_" + n.toString().padStart(2, '0')
        val invoice = "INV-" + (if (env == "live") "L" else "T") + "-" + n.toString().padStart(4, '0')
        return Tx(id, env, invoice, merchantRef, "PENDING", amount, uniqueCode, bearer, description, created,
                  expiresAt = created.plus(Duration.ofHours(24)))
    }

    // ---- state helpers (called holding the lock) ----

    private fun now(): Instant = Instant.now().truncatedTo(ChronoUnit.SECONDS)

    private fun newestFirst(env: String) = txs.filter { it.env == env }.sortedByDescending { it.createdAt }

    private fun notify(kind: String, refId: String?, env: String, title: String, body: String,
                       amount: Long?, at: Instant): Long {
        val id = nextNotifId++
        notifs += Notif(id, kind, refId, env, title, body, false, amount, at)
        return id
    }

    private fun payTx(id: String) {
        val tx = txs.firstOrNull { it.id == id } ?: throw Fail(404, "NOT_FOUND", "Transaksi tidak ditemukan.")
        if (tx.status != "PENDING") throw Fail(422, "NOT_PAYABLE", "Transaksi tidak bisa dibayar.")
        tx.status = "PAID"
        tx.paidAt = now()
        notify("payment.paid", tx.id, tx.env, "Pembayaran masuk", "${tx.invoiceId} dibayar", tx.net, tx.paidAt!!)
    }

    private fun balance(env: String): Triple<Long, Long, Long> {
        var pending = 0L
        var available = 0L
        var reserved = 0L
        for (t in txs) if (t.env == env && t.status == "PAID") {
            if (t.settledAt != null) available += t.net else pending += t.net
        }
        for (w in withdrawals) if (w.env == env) {
            if (w.status != "REJECTED" && w.status != "FAILED") available -= w.amount
            if (w.status == "REQUESTED" || w.status == "PROCESSING") reserved += w.amount
        }
        return Triple(pending, available, reserved)
    }

    // ---- JSON shapes ----

    private fun balanceJson(env: String) = balance(env).let { (p, a, r) ->
        buildJsonObject { put("pending", p); put("available", a); put("reserved", r) }
    }

    private fun rulesJson() = buildJsonObject { put("min", WITHDRAW_MIN); put("fee", WITHDRAW_FEE) }

    private fun JsonObjectBuilder.putOpt(key: String, value: Any?) {
        when (value) {
            null -> {}
            is String -> put(key, value)
            is Number -> put(key, value)
            is Boolean -> put(key, value)
            else -> put(key, value.toString())
        }
    }

    private fun JsonObjectBuilder.txItemFields(t: Tx) {
        put("id", t.id)
        put("invoice_id", t.invoiceId)
        putOpt("merchant_ref", t.merchantRef)
        put("status", t.status)
        put("amount", t.amount)
        put("total_amount", t.total)
        put("net_amount", t.net)
        put("created_at", t.createdAt.toString())
        putOpt("paid_at", t.paidAt)
    }

    private fun txItem(t: Tx) = buildJsonObject { txItemFields(t) }

    private fun txDetail(t: Tx) = buildJsonObject {
        txItemFields(t)
        put("fee", t.fee)
        put("unique_code", t.uniqueCode)
        put("fee_bearer", t.feeBearer)
        putOpt("description", t.description)
        putOpt("expires_at", t.expiresAt)
        putOpt("settled_at", t.settledAt)
        if (t.status == "PENDING") put("pay_url", "$url/pay/${t.id}")
    }

    private fun bankJson(b: Bank) = buildJsonObject {
        put("id", b.id); put("bank_code", b.code); put("account_no", b.no); put("account_name", b.name)
        put("is_primary", b.primary); put("status", b.status); putOpt("review_note", b.note)
    }

    private fun withdrawalJson(w: Withdrawal) = buildJsonObject {
        put("id", w.id); put("amount", w.amount); put("fee", w.fee); put("net", w.amount - w.fee)
        put("status", w.status); put("bank", bankJson(w.bank)); put("created_at", w.createdAt.toString())
    }

    private fun notifJson(n: Notif) = buildJsonObject {
        put("id", n.id); put("kind", n.kind); putOpt("ref_id", n.refId); put("env", n.env)
        put("title", n.title); put("body", n.body); put("read", n.read); putOpt("amount", n.amount)
        put("created_at", n.createdAt.toString())
    }

    // ---- HTTP ----

    private class Req(val method: String, val parts: List<String>, val query: Map<String, String>,
                      val body: JsonObject, val token: String?)

    private class Reply(val status: Int, val body: String, val type: String = "application/json; charset=utf-8")

    private fun ok(data: JsonElement?, extra: JsonObjectBuilder.() -> Unit = {}) = Reply(200, buildJsonObject {
        put("success", true)
        put("data", data ?: JsonNull)
        extra()
    }.toString())

    private fun failure(status: Int, code: String, message: String) = Reply(status, buildJsonObject {
        put("success", false)
        putJsonObject("error") { put("code", code); put("message", message) }
    }.toString())

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val req = parse(ex)
            beforeReply?.invoke(req.parts, req.query)
            synchronized(lock) { route(req) }
        } catch (f: Fail) {
            failure(f.status, f.code, f.message ?: "")
        } catch (e: Exception) {
            failure(500, "SERVER_ERROR", "Terjadi kesalahan pada server.")
        }
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parse(ex: HttpExchange): Req {
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore("=")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val path = ex.requestURI.path
        val text = ex.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        // The buyer's form on /pay/{id} posts form data, which is not read.
        val body = if (text.isBlank() || path.startsWith("/pay/")) JsonObject(emptyMap()) else
            runCatching { Json.parseToJsonElement(text) as JsonObject }
                .getOrElse { throw Fail(400, "BAD_REQUEST", "Permintaan tidak valid.") }
        val token = ex.requestHeaders.getFirst("Authorization")
            ?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
        val parts = path.split("/").filter { it.isNotEmpty() }
        return Req(ex.requestMethod.uppercase(), parts, query, body, token)
    }

    private fun route(r: Req): Reply {
        val p = r.parts
        if (p.size == 2 && p[0] == "pay") return if (r.method == "GET") payPage(p[1]) else {
            if (r.method != "POST") throw notFound()
            payTx(p[1]); ok(txDetail(txs.first { it.id == p[1] }))
        }
        if (p.size < 3 || p[0] != "app-api" || p[1] != "v1") throw notFound()
        val path = p.drop(2)
        val key = r.method + " /" + path.joinToString("/")
        if (key == "GET /config") return config()
        if (key == "POST /auth/login") return login(r.body)
        if (r.token == null || r.token !in tokens) throw Fail(401, "UNAUTHORIZED", "Sesi berakhir. Silakan masuk lagi.")
        if (path.size == 2 && path[0] == "transactions" && r.method == "GET") return txDetailRoute(path[1], env(r))
        return when (key) {
            "POST /auth/logout" -> { tokens.remove(r.token); ok(null) }
            "GET /me" -> me()
            "GET /summary" -> summary(env(r))
            "GET /transactions" -> transactions(env(r), r.query["page"], r.query["status"])
            "GET /notifications" -> notifications(r.query)
            "POST /notifications/read" -> markRead(r.body)
            "GET /withdrawals" -> withdrawInfo(env(r))
            "POST /withdrawals" -> withdraw(env(r), r.body)
            "POST /payments" -> createPayment(env(r), r.body)
            "POST /devices/push" -> registerPush(r.body)
            "POST /devices/sound" -> { currentSound = r.body.str("sound", required = true); ok(null) }
            else -> throw notFound()
        }
    }

    private fun notFound() = Fail(404, "NOT_FOUND", "Tidak ditemukan.")

    private fun env(r: Req): String {
        val env = r.query["env"]?.takeIf { it.isNotEmpty() } ?: "live"
        if (env != "live" && env != "test") throw Fail(422, "INVALID_ENV", "Lingkungan tidak dikenal.")
        return env
    }

    private fun invalid(field: String) = Fail(422, "VALIDATION_ERROR", "Isian $field tidak valid.")

    private fun JsonObject.str(key: String, required: Boolean = false): String? {
        val v = this[key]
        if (v == null || v is JsonNull) return if (required) throw invalid(key) else null
        return (v as? JsonPrimitive)?.takeIf { it.isString }?.content ?: throw invalid(key)
    }

    private fun JsonObject.long(key: String): Long =
        ((this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull })?.longOrNull ?: throw invalid(key)

    // ---- routes (called holding the lock) ----

    private fun config() = ok(buildJsonObject {
        put("push", push)
        latestApp?.let { put("latest_app", it) }
    })

    private fun login(body: JsonObject): Reply {
        val email = body.str("email")?.trim()
        val password = body.str("password")
        if (!email.equals(EMAIL, ignoreCase = true) || password != PASSWORD)
            throw Fail(422, "INVALID_CREDENTIALS", "Email atau password salah.")
        val token = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        tokens += token
        return ok(buildJsonObject {
            put("token", token)
            putJsonObject("user") { put("id", USER_ID); put("name", USER_NAME); put("email", EMAIL) }
        })
    }

    private fun me() = ok(buildJsonObject {
        put("id", USER_ID); put("name", USER_NAME); put("email", EMAIL)
        put("business_name", BUSINESS_NAME); put("kyc_status", KYC_STATUS)
        put("withdraw", rulesJson()); put("web_url", url)
    })

    private fun summary(env: String): Reply {
        summaryFailure?.let { throw Fail(500, "SERVER_ERROR", it) }
        val list = newestFirst(env)
        val since = now().minus(Duration.ofDays(30))
        val recent = list.filter { !it.createdAt.isBefore(since) }
        val paid = recent.filter { it.status == "PAID" }
        return ok(buildJsonObject {
            put("env", env)
            put("balance", balanceJson(env))
            putJsonObject("stats") {
                put("count", recent.size); put("volume", paid.sumOf { it.total }); put("paid", paid.size)
            }
            put("withdraw", rulesJson())
            put("recent", JsonArray(list.take(5).map { txItem(it) }))
            put("unread", notifs.count { !it.read })
        })
    }

    private fun transactions(env: String, pageArg: String?, status: String?): Reply {
        val list = newestFirst(env).filter { status.isNullOrEmpty() || it.status == status }
        val pages = maxOf(1, (list.size + PAGE_SIZE - 1) / PAGE_SIZE)
        val page = maxOf(1, pageArg?.toIntOrNull() ?: 1)
        val items = list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { txItem(it) }
        return ok(JsonArray(items)) {
            putJsonObject("pagination") { put("page", page); put("pages", pages) }
        }
    }

    private fun txDetailRoute(id: String, env: String): Reply {
        val tx = txs.firstOrNull { it.id == id && it.env == env }
            ?: throw Fail(404, "NOT_FOUND", "Transaksi tidak ditemukan.")
        return ok(txDetail(tx))
    }

    private fun notifications(q: Map<String, String>): Reply {
        val limit = (q["limit"]?.toIntOrNull() ?: 30).coerceIn(1, 100)
        val after = q["after_id"]?.toLongOrNull()
        val before = q["before_id"]?.toLongOrNull()
        val items = notifs.sortedByDescending { it.id }
            .filter { (after == null || it.id > after) && (before == null || it.id < before) }
            .take(limit).map { notifJson(it) }
        return ok(JsonArray(items)) {
            put("unread", notifs.count { !it.read })
            put("latest_id", notifs.maxOfOrNull { it.id } ?: 0L)
        }
    }

    private fun markRead(body: JsonObject): Reply {
        val upTo = body.long("up_to_id")
        notifs.filter { it.id <= upTo }.forEach { it.read = true }
        return ok(null)
    }

    private fun withdrawInfo(env: String): Reply {
        val history = withdrawals.filter { it.env == env }.reversed()
        val open = history.firstOrNull { it.status == "REQUESTED" || it.status == "PROCESSING" }
        return ok(buildJsonObject {
            put("env", env)
            put("balance", balanceJson(env))
            put("rules", rulesJson())
            put("kyc_status", KYC_STATUS)
            put("accounts", JsonArray(banks.map { bankJson(it) }))
            open?.let { put("open", withdrawalJson(it)) }
            put("history", JsonArray(history.map { withdrawalJson(it) }))
        })
    }

    private fun withdraw(env: String, body: JsonObject): Reply {
        val amount = body.long("amount")
        val bankId = body.str("bank_account_id", required = true)
        if (body.str("password") != PASSWORD) throw Fail(422, "INVALID_PASSWORD", "Password salah.")
        val bank = banks.firstOrNull { it.id == bankId }
            ?: throw Fail(422, "BANK_NOT_FOUND", "Rekening tidak ditemukan.")
        if (bank.status != "verified") throw Fail(422, "BANK_NOT_VERIFIED", "Rekening belum diverifikasi.")
        if (amount < WITHDRAW_MIN) throw Fail(422, "BELOW_MINIMUM", "Nominal di bawah minimal penarikan.")
        if (amount > balance(env).second) throw Fail(422, "INSUFFICIENT_BALANCE", "Saldo tidak cukup.")
        val w = Withdrawal("wd_" + (nextWithdrawalNo++).toString().padStart(2, '0'), env, amount, WITHDRAW_FEE,
                           "REQUESTED", bank, now())
        withdrawals += w
        return ok(withdrawalJson(w))
    }

    private fun createPayment(env: String, body: JsonObject): Reply {
        val amount = body.long("amount")
        val description = body.str("description")?.trim()?.takeIf { it.isNotEmpty() }
        if (amount < 1000) throw Fail(422, "AMOUNT_TOO_SMALL", "Nominal minimal Rp1.000.")
        if (description != null && description.length > 100)
            throw Fail(422, "DESCRIPTION_TOO_LONG", "Deskripsi maksimal 100 karakter.")
        val tx = newTx(env, amount, description, now())
        txs += tx
        return ok(txDetail(tx))
    }

    private fun registerPush(body: JsonObject): Reply {
        val token = body.str("token", required = true)!!
        if (token.isBlank()) throw invalid("token")
        val sound = body.str("sound")
        pushTokenMap[token] = sound ?: ""
        if (sound != null) currentSound = sound
        return ok(null)
    }

    private fun payPage(id: String): Reply {
        val tx = txs.firstOrNull { it.id == id } ?: throw Fail(404, "NOT_FOUND", "Transaksi tidak ditemukan.")
        val html = """
            <!doctype html><html><head><meta charset="utf-8"><title>${tx.invoiceId}</title></head><body>
            <h1>${tx.invoiceId}</h1><p>Total: Rp${tx.total}</p><p>Status: ${tx.status}</p>
            <form method="post" action="/pay/${tx.id}"><button type="submit">Bayar</button></form>
            </body></html>
        """.trimIndent()
        return Reply(200, html, "text/html; charset=utf-8")
    }

    companion object {
        const val EMAIL = "merchant@contoh.test"
        const val PASSWORD = "rahasia123"
        private const val USER_ID = "u1"
        private const val USER_NAME = "Toko Contoh"
        private const val BUSINESS_NAME = "Toko Contoh Jaya"
        private const val KYC_STATUS = "verified"
        private const val WITHDRAW_MIN = 50000L
        private const val WITHDRAW_FEE = 6500L
        private const val PAGE_SIZE = 10

        @JvmStatic
        fun main(args: Array<String>) {
            val server = PaymentsServer(args.getOrNull(0)?.toIntOrNull() ?: 8765).start()
            println(server.url)
            Thread.currentThread().join()
        }
    }
}
