/*
 * Tests Api against a local PaymentsServer stub: sign-in and token use, how error envelopes and
 * transport failures become ApiException, transaction paging and filtering per environment, and
 * notification cursors. Each test first points Session's server URL at a server, and later calls
 * send the token stored in Session.
 */
package com.norlerex.app

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norlerex.app.data.Api
import com.norlerex.app.data.ApiException
import com.norlerex.app.data.Session
import com.norlerex.stub.PaymentsServer
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(AndroidJUnit4::class)
class ApiTest {
    private val server = PaymentsServer()
    private val ctx get() = ApplicationProvider.getApplicationContext<Application>()
    private val session get() = Session.get(ctx)
    private val api get() = Api.get(ctx)

    @Before fun start() { server.start() }
    @After fun stop() = server.stop()

    /**
     * Runs the suspend block to completion and returns the ApiException it threw. A normal return,
     * or any other throwable, fails the test with an AssertionError.
     */
    private fun failure(block: suspend () -> Unit): ApiException =
        runCatching { runBlocking { block() } }.exceptionOrNull() as? ApiException
            ?: throw AssertionError("expected an ApiException")

    @Test
    fun signInThroughTheStoredServerThenCallsWithTheToken() {
        // A fresh session starts on the build's base URL. The setter is expected to trim spaces
        // and the trailing slash, so the padded value reads back as the bare stub URL.
        assertEquals(BuildConfig.BASE_URL, session.serverUrl)
        session.serverUrl = "  ${server.url}/ "
        assertEquals(server.url, session.serverUrl)

        // The email is padded too and login still succeeds, so surrounding spaces are expected to
        // be trimmed.
        val auth = runBlocking { api.login(" ${PaymentsServer.EMAIL} ", PaymentsServer.PASSWORD) }
        assertEquals("Toko Contoh", auth.user.name)
        assertTrue(server.tokenValid(auth.token))
        // Until the token is stored in Session, an authenticated call fails as unauthorized.
        assertTrue(failure { api.summary("live") }.isUnauthorized())

        session.token = auth.token
        val s = runBlocking { api.summary("live") }
        assertEquals(1_015_080L, s.balance.available)
        assertEquals(175_000L, s.balance.pending)
        assertEquals(9L to 13L, s.stats.paid to s.stats.count)
        assertEquals(80_000L, runBlocking { api.summary("test") }.balance.available)
    }

    @Test
    fun envelopeErrorsBecomeApiExceptions() {
        session.serverUrl = server.url
        // A wrong password comes back as a 422 with the server's code and message, and it does not
        // count as unauthorized.
        val refused = failure { api.login(PaymentsServer.EMAIL, "salah") }
        assertEquals(Triple("INVALID_CREDENTIALS", "Email atau password salah.", 422),
            Triple(refused.code, refused.message, refused.http))
        assertFalse(refused.isUnauthorized())

        // Port 0 lets the OS pick a free port. Every path answers 502 with an HTML body, which
        // should surface as BAD_RESPONSE carrying the HTTP status.
        val html = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = "<html><body>Bad gateway</body></html>".toByteArray()
                ex.sendResponseHeaders(502, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            session.serverUrl = "http://127.0.0.1:${html.address.port}"
            val bad = failure { api.config() }
            assertEquals("BAD_RESPONSE" to 502, bad.code to bad.http)
            assertTrue(bad.message.contains("HTTP 502"))
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave it bound.
            html.stop(0)
        }

        // Binds a free port and closes it at once, so nothing listens there and the connection is
        // refused. That case maps to NETWORK with http 0.
        val port = ServerSocket(0).use { it.localPort }
        session.serverUrl = "http://127.0.0.1:$port"
        val down = failure { api.config() }
        assertEquals("NETWORK" to 0, down.code to down.http)
    }

    @Test
    fun transactionsPageAndFilterPerEnv() = runBlocking {
        session.serverUrl = server.url
        session.token = api.login(PaymentsServer.EMAIL, PaymentsServer.PASSWORD).token

        // Thirteen live transactions at ten per page give two pages, newest first, so page 2 holds
        // the last three.
        val first = api.transactions("live", null, 1)
        assertEquals(listOf(10, 1, 2), listOf(first.items.size, first.page, first.pages))
        assertEquals("tx_live_13", first.items.first().id)
        val second = api.transactions("live", null, 2)
        assertEquals(listOf("tx_live_03", "tx_live_02", "tx_live_01"), second.items.map { it.id })
        assertEquals(73_623L, second.items[1].netAmount)

        // Status and env both narrow the list: only two live transactions are pending, and they
        // fit on one page.
        val pending = api.transactions("live", "PENDING", 1)
        assertEquals(listOf("tx_live_13", "tx_live_12"), pending.items.map { it.id })
        assertEquals(1, pending.pages)
        assertEquals(listOf("tx_test_01"), api.transactions("test", "PAID", 1).items.map { it.id })
    }

    @Test
    fun notificationsFollowAfterAndBeforeCursors() = runBlocking {
        session.serverUrl = server.url
        session.token = api.login(PaymentsServer.EMAIL, PaymentsServer.PASSWORD).token

        val all = api.notifications()
        assertEquals(listOf(3L, 2L, 1L), all.items.map { it.id })
        assertEquals(3 to 3L, all.unread to all.latestId)
        assertEquals("tx_live_11", all.items.last().refId)

        assertEquals(listOf(3L), api.notifications(limit = 1).items.map { it.id })
        // Both cursors are exclusive: beforeId 3 drops id 3, and afterId 1 with beforeId 3 leaves
        // only id 2.
        assertEquals(listOf(2L, 1L), api.notifications(beforeId = 3).items.map { it.id })
        assertEquals(listOf(2L), api.notifications(afterId = 1, beforeId = 3).items.map { it.id })

        val id = server.addNotification("payment.paid", "Pembayaran masuk", "INV-L-0012 dibayar", "tx_live_12")
        // afterId returns only notices newer than the cursor, while unread and latestId still
        // describe the whole inbox.
        val fresh = api.notifications(afterId = 3)
        assertEquals(listOf(id), fresh.items.map { it.id })
        assertEquals(4 to id, fresh.unread to fresh.latestId)
    }
}
