/*
 * Wraps the server's /app-api/v1 JSON endpoints as suspend functions. Each one builds a path and
 * an optional JSON body, sends it through the shared private call helper on the IO dispatcher, and
 * decodes the returned envelope. The helper prefixes the session's server URL and adds a Bearer
 * header when auth is requested. It turns unparseable replies, a success flag that is not true,
 * and I/O failures into ApiException. Most endpoints decode only the envelope's data field, while
 * the transaction and notification lists also read pagination or unread and latest_id beside it.
 */
package com.norlerex.app.data

import android.content.Context
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * Tipis di atas endpoint /app-api/v1 server. Call dengan auth menyuntik Bearer token, dan semua call mengurai
 * envelope {success, data|error, pagination}. Error jadi [ApiException] yang jelas.
 */
class Api private constructor(private val session: Session) {

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * ignoreUnknownKeys lets the server add fields without breaking decoding. coerceInputValues
     * makes a null or unknown enum value fall back to the property's default. explicitNulls=false
     * lets absent nullable fields decode as null.
     */
    val json = Json { ignoreUnknownKeys = true; explicitNulls = false; coerceInputValues = true }

    private suspend fun call(method: String, path: String, body: JsonElement? = null, auth: Boolean = true): JsonObject =
        withContext(Dispatchers.IO) {
            // serverUrl and token are read on every call, so a changed session takes effect on the
            // next request without rebuilding this object.
            val req = Request.Builder()
                .url(session.serverUrl + "/app-api/v1" + path)
                .header("Accept", "application/json")
                .apply { if (auth) session.token?.let { header("Authorization", "Bearer $it") } }
                .method(method, body?.toString()?.toRequestBody(JSON) ?: if (method == "POST") "{}".toRequestBody(JSON) else null)
                .build()

            // I/O failures while executing or reading the response are reported as a network error
            try {
                client.newCall(req).execute().use {
                    // A missing body becomes an empty string, which fails parsing below and so is
                    // reported as BAD_RESPONSE.
                    val text = it.body?.string().orEmpty()
                    // Anything that is not a JSON object counts as a bad response, including a
                    // JSON array or an HTML error page. An HTML 502 page, for example, gives
                    // BAD_RESPONSE carrying http 502.
                    val obj = runCatching { json.parseToJsonElement(text).jsonObject }.getOrNull()
                        ?: throw ApiException("BAD_RESPONSE", "Server tidak merespons dengan benar (HTTP ${it.code}).", it.code)
                    // A missing, non-boolean or false success flag is treated as failure even when
                    // the HTTP status is 200.
                    val ok = obj["success"]?.jsonPrimitive?.booleanOrNull == true
                    if (!ok) {
                        // When error is absent, the exception falls back to code ERROR and a
                        // generic message.
                        val err = obj["error"]?.jsonObject
                        throw ApiException(
                            code = err?.get("code")?.jsonPrimitive?.content ?: "ERROR",
                            message = err?.get("message")?.jsonPrimitive?.content ?: "Terjadi kesalahan.",
                            http = it.code,
                        )
                    }
                    obj
                }
            } catch (e: IOException) {
                // http 0 marks that no HTTP response was obtained.
                throw ApiException("NETWORK", "Tidak bisa terhubung ke server. Periksa koneksi internet.", 0)
            }
        }

    /**
     * getValue throws if the envelope has no data key, so only endpoints that always return data
     * should use this.
     */
    private inline fun <reified T> JsonObject.data(): T =
        json.decodeFromJsonElement(this.getValue("data"))

    suspend fun config(): AppConfig = call("GET", "/config", auth = false).data()

    suspend fun login(email: String, password: String): LoginResult {
        val body = buildJsonObject {
            put("email", email.trim())
            put("password", password)
            // The device label is cut to at most 80 characters.
            put("device_name", (Build.MANUFACTURER + " " + Build.MODEL).take(80))
        }
        return call("POST", "/auth/login", body, auth = false).data()
    }

    /**
     * Only the server side is told; this method does not touch the stored session token.
     */
    suspend fun logout() { call("POST", "/auth/logout") }

    suspend fun me(): Me = call("GET", "/me").data()

    suspend fun summary(env: String): Summary = call("GET", "/summary?env=${env.urlEncode()}").data()

    suspend fun transactions(env: String, status: String?, page: Int): TxPage {
        val q = buildString {
            // env and status are URL-encoded, while the page number is inserted as is.
            append("/transactions?env=${env.urlEncode()}&page=$page")
            status?.let { append("&status=${it.urlEncode()}") }
        }
        val obj = call("GET", q)
        // A reply without pagination, page or pages throws instead of defaulting.
        val pagination = obj.getValue("pagination").jsonObject
        return TxPage(
            items = json.decodeFromJsonElement(ListSerializer(TxItem.serializer()), obj.getValue("data")),
            page = pagination.getValue("page").jsonPrimitive.int,
            pages = pagination.getValue("pages").jsonPrimitive.int,
        )
    }

    suspend fun transaction(id: String, env: String): TxDetail =
        call("GET", "/transactions/${id.urlEncode()}?env=${env.urlEncode()}").data()

    suspend fun notifications(afterId: Long? = null, beforeId: Long? = null, limit: Int = 30): NotificationPage {
        // limit is always sent, so afterId=5 with defaults yields "limit=30&after_id=5".
        val qs = buildList {
            add("limit=$limit")
            afterId?.let { add("after_id=$it") }
            beforeId?.let { add("before_id=$it") }
        }.joinToString("&")
        val obj = call("GET", "/notifications?$qs")
        return NotificationPage(
            items = json.decodeFromJsonElement(ListSerializer(NotificationItem.serializer()), obj.getValue("data")),
            unread = obj.getValue("unread").jsonPrimitive.int,
            latestId = obj.getValue("latest_id").jsonPrimitive.long,
        )
    }

    suspend fun markRead(upToId: Long) {
        val body = buildJsonObject { put("up_to_id", upToId) }
        call("POST", "/notifications/read", body)
    }

    suspend fun withdrawInfo(env: String): WithdrawInfo = call("GET", "/withdrawals?env=${env.urlEncode()}").data()

    suspend fun requestWithdrawal(env: String, amount: Long, bankAccountId: String, password: String): WithdrawalItem {
        val body = buildJsonObject {
            put("amount", amount)
            put("bank_account_id", bankAccountId)
            put("password", password)
        }
        return call("POST", "/withdrawals?env=${env.urlEncode()}", body).data()
    }

    suspend fun createPayment(env: String, amount: Long, description: String?): TxDetail {
        val body = buildJsonObject {
            put("amount", amount)
            // A blank description is left out, and other values are trimmed, so " coffee " is sent
            // as "coffee".
            description?.takeIf { it.isNotBlank() }?.let { put("description", it.trim()) }
        }
        return call("POST", "/payments?env=${env.urlEncode()}", body).data()
    }

    suspend fun registerPush(token: String, sound: String? = null) {
        // sound is sent only when provided, so a token-only registration omits the field.
        val body = buildJsonObject { put("token", token); sound?.let { put("sound", it) } }
        call("POST", "/devices/push", body)
    }

    suspend fun setSound(key: String) {
        val body = buildJsonObject { put("sound", key) }
        call("POST", "/devices/sound", body)
    }

    /**
     * URLEncoder does form encoding, so a space becomes "+" rather than "%20".
     */
    private fun String.urlEncode() = URLEncoder.encode(this, "UTF-8")

    companion object {
        @Volatile private var instance: Api? = null
        // Double-checked locking: @Volatile makes the stored instance visible across threads. The
        // context is used only on the first creation.
        fun get(context: Context): Api = instance ?: synchronized(this) {
            instance ?: Api(Session.get(context)).also { instance = it }
        }
        private val JSON = "application/json".toMediaType()
    }
}
