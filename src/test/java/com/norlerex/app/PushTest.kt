/*
 * Tests push registration and delivery, and the periodic check used when push is off. Some tests
 * run the full app; others call PushService and PollWorker directly. AppState.foreground decides
 * whether a message or a poll result only signals the open app or posts a system notification.
 * Session's lastNotificationId is the cursor the worker advances.
 */
package com.norlerex.app

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.google.firebase.messaging.RemoteMessage
import com.norlerex.app.data.Api
import com.norlerex.app.data.Session
import com.norlerex.app.notify.AppState
import com.norlerex.app.notify.PollWorker
import com.norlerex.app.notify.PushService
import com.norlerex.stub.PaymentsServer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class PushTest {
    private val ctx: Application = ApplicationProvider.getApplicationContext()
    private val session get() = Session.get(ctx)
    private val server = PaymentsServer()
    /**
     * Robolectric shadow of the notification manager, used to read the notifications that were
     * posted.
     */
    private val notices get() = shadowOf(ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @After fun stop() = server.stop()

    private fun signIn() {
        // Starts the stub and signs in through Api directly, storing the URL and token in Session
        // without any UI.
        server.start()
        session.serverUrl = server.url
        session.token = runBlocking { Api.get(ctx).login(PaymentsServer.EMAIL, PaymentsServer.PASSWORD) }.token
    }

    /**
     * Polls every 10 ms and fails once five seconds have passed, for work that finishes on other
     * threads.
     */
    private fun until(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!check()) { assertTrue(System.currentTimeMillis() < end); Thread.sleep(10) }
    }

    /**
     * Applies the TestApp rule by hand around the body, so each test can build its own TestApp
     * configuration.
     */
    private fun withApp(app: TestApp, body: TestApp.() -> Unit) =
        app.apply(object : Statement() { override fun evaluate() = app.body() }, Description.EMPTY).evaluate()

    /**
     * Work queued under the unique name. get() blocks until WorkManager answers.
     */
    private fun checkWork() = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("payment-check").get()

    @Test
    fun pushCredentialsInConfigRegisterTheTokenAndAccountShowsPush() = withApp(TestApp {
        push = buildJsonObject {
            put("enabled", true); put("apiKey", "k"); put("appId", "1:2:android:3"); put("projectId", "p"); put("senderId", "123")
        }
    }) {
        // With push credentials in the config, the app registers a token with the server. The stub
        // keys it by token and stores the value default.
        compose.waitUntil(5_000) { server.pushTokens.isNotEmpty() }
        assertEquals(listOf("default"), server.pushTokens.values.toList())
        click("Akun")
        waitFor("Seketika (push)")
        assertTrue(session.pushActive)
    }

    @Test
    fun signInSchedulesTheCheckWithoutPushAndSignOutCancelsIt() = withApp(TestApp(signedIn = false)) {
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(PaymentsServer.EMAIL)
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(PaymentsServer.PASSWORD)
        click("Masuk")
        waitFor("Beranda")
        // Without push, sign-in must leave exactly one enqueued periodic check that repeats every
        // 15 minutes.
        val work = checkWork().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertEquals(TimeUnit.MINUTES.toMillis(15), work.periodicityInfo?.repeatIntervalMillis)

        click("Akun")
        waitFor("Identitas terverifikasi")
        waitFor("Dicek tiap ±15 menit")
        assertTrue(server.pushTokens.isEmpty())
        click("Keluar")
        // Keluar appears both on the account screen and in the confirm dialog; this matcher picks
        // the clickable one inside the dialog.
        compose.onNode(hasText("Keluar") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        waitFor("Daftar di website")
        // Confirming sign-out cancels the periodic check.
        assertEquals(WorkInfo.State.CANCELLED, checkWork().single().state)
    }

    @Test
    fun aNewTokenIsSentWhileSignedIn() {
        // The service exists before sign-in, and the token that arrives afterwards must still
        // reach the server.
        val service = Robolectric.buildService(PushService::class.java).create().get()
        signIn()
        service.onNewToken("tok-in")
        until { server.pushTokens.isNotEmpty() }
        assertEquals(setOf("tok-in"), server.pushTokens.keys)
        until { session.pushActive }
    }

    @Test
    fun aMessageSignalsThePollInTheForegroundAndPostsANoticeInTheBackground() {
        shadowOf(ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = Robolectric.buildService(PushService::class.java).create().get()
        val withId = RemoteMessage(mapOf("notification_id" to "7"), RemoteMessage.Notification("t", "b"))
        AppState.foreground = true
        runBlocking {
            // UNDISPATCHED starts collecting before onMessageReceived runs, so the signal is
            // already being awaited when it is sent. The timeout fails the test instead of letting
            // it hang.
            val arrived = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(5_000) { AppState.pushArrived.first() } }
            service.onMessageReceived(withId)
            arrived.await()
        }
        // In the foreground, a message with notification_id only signals the open app, while a
        // message without that id is still posted.
        assertTrue(notices.allNotifications.isEmpty())
        service.onMessageReceived(RemoteMessage(emptyMap(), RemoteMessage.Notification("t", "b")))
        assertEquals(1, notices.allNotifications.size)

        AppState.foreground = false
        service.onMessageReceived(withId)
        assertEquals(2, notices.allNotifications.size)
        // In the background the notice is posted under the id taken from the message data.
        assertEquals("t", notices.getNotification(7).extras.getString("android.title"))
    }

    @Test
    fun theWorkerPostsNewNotificationsAndMovesTheCursorOnlyInTheBackground() {
        shadowOf(ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        signIn()
        // The stub holds notices 1 to 3, and paying adds notice 4.
        session.lastNotificationId = 3
        server.pay("tx_live_13")
        val worker = TestListenableWorkerBuilder<PollWorker>(ctx).build()

        AppState.foreground = true
        // In the foreground the worker succeeds but posts nothing and leaves the cursor at 3, so
        // the later background run still sees notice 4.
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        assertTrue(notices.allNotifications.isEmpty())
        assertEquals(3, session.lastNotificationId)

        AppState.foreground = false
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        assertEquals(1, notices.allNotifications.size)
        assertNotNull(notices.getNotification(4))
        assertEquals(4, session.lastNotificationId)
    }
}
