/*
 * The start driver (stubs/host), not a test (no *Test suffix, surefire skips it): starts the
 * payments-server stand-in on 127.0.0.1, points the session's server URL at it (the app's own
 * setting), launches MainActivity under Robolectric and takes commands a line at a time:
 *   texts | tree | click <text> | type <n> <text> | back | shot <file.png> | wait <seconds> | pay <tx id> | quit
 * the phone's part: allow | notices | background | foreground | check; Firebase's part:
 *   push <notification_id or -> <title>|<body>; the server operator's part: expire | update <version_code> <url> | pushcfg
 * While a dialog is open, `click` looks in the dialog only, as a phone lets only the dialog be touched.
 */
package com.norlerex.host

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.google.firebase.messaging.RemoteMessage
import com.norlerex.app.MainActivity
import com.norlerex.app.data.Session
import com.norlerex.app.notify.PollWorker
import com.norlerex.app.notify.PushService
import com.norlerex.stub.PaymentsServer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppSession {
    private val server = PaymentsServer(Integer.getInteger("server.port", 0))
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            server.start()
            Session.get(ApplicationProvider.getApplicationContext()).serverUrl = server.url
        }
        override fun after() = server.stop()
    }).around(compose)

    private val ctx: Application get() = ApplicationProvider.getApplicationContext()
    private val pushService by lazy { Robolectric.buildService(PushService::class.java).create().get() }

    private fun texts(): List<String> =
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } } +
            compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes()
                .mapIndexed { i, n -> "[field $i] " + n.config.getOrElseNullable(SemanticsProperties.EditableText) { null } }

    private fun shot(path: String) {
        compose.waitForIdle()
        val window = compose.activity.window
        val bmp = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(window, bmp, {}, Handler(Looper.getMainLooper()))
        ShadowLooper.idleMainLooper()
        val f = File(path).absoluteFile.apply { parentFile?.mkdirs() }
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("APP> screenshot ${f.path}")
    }

    @Test
    fun run() {
        println("APP> server ${server.url} (sign in: ${PaymentsServer.EMAIL} / ${PaymentsServer.PASSWORD})")
        println("APP> commands: texts | tree | click <text> | type <n> <text> | back | shot <file> | wait <s> | pay <tx id> | quit")
        println("APP>   allow | notices | background | foreground | check | push <id or -> <title>|<body> | expire | update <version_code> <url> | pushcfg")
        val input = System.`in`.bufferedReader()
        compose.waitForIdle()
        while (true) {
            print("APP> "); System.out.flush()
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            val (cmd, arg) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            try {
                when (cmd) {
                    "texts" -> texts().forEach { println("  $it") }
                    "tree" -> println(compose.onRoot(useUnmergedTree = true).printToString())
                    "click" -> {
                        val dialogOpen = compose.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty()
                        val target = hasText(arg) and hasClickAction() and
                            (if (dialogOpen) hasAnyAncestor(isDialog()) else SemanticsMatcher("any") { true })
                        compose.waitUntil(10_000) {
                            compose.onAllNodes(target).fetchSemanticsNodes().isNotEmpty() ||
                                compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.any { i ->
                                    runCatching { compose.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(target) }.isSuccess
                                }
                        }
                        compose.onAllNodes(target)[0].apply { runCatching { performScrollTo() } }.performClick()
                    }
                    "type" -> arg.split(" ", limit = 2).let { compose.onAllNodes(hasSetTextAction())[it[0].toInt()].performTextInput(it.getOrElse(1) { "" }) }
                    "back" -> compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
                    "shot" -> shot(arg.ifEmpty { "target/app-screen.png" })
                    "wait" -> ShadowLooper.idleMainLooper(arg.toLong(), TimeUnit.SECONDS)
                    "pay" -> server.pay(arg)
                    "allow" -> shadowOf(ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
                    "notices" -> shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications.forEach {
                        println("  ${it.extras.getCharSequence("android.title")} | ${it.extras.getCharSequence("android.text")}")
                    }
                    "background" -> compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
                    "foreground" -> compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
                    "check" -> if (WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("payment-check").get()
                            .any { it.state == WorkInfo.State.ENQUEUED }) {
                        // This builds a new PollWorker and runs its doWork once, right away,
                        // whenever the unique work is enqueued; on a phone WorkManager starts the
                        // enqueued worker itself, on its own schedule and constraints.
                        println("APP> check: " + runBlocking { TestListenableWorkerBuilder<PollWorker>(ctx).build().doWork() })
                    } else println("APP> check: payment-check is not scheduled")
                    "push" -> arg.split(" ", limit = 2).let { (id, text) ->
                        val (title, body) = text.split("|", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                        val data = if (id == "-") emptyMap() else mapOf("notification_id" to id)
                        // This calls onMessageReceived for every push, even after `background`. On
                        // a phone, Firebase Cloud Messaging puts a message that carries a
                        // notification payload in the system tray itself while the app is in the
                        // background, and does not call onMessageReceived.
                        pushService.onMessageReceived(RemoteMessage(data, RemoteMessage.Notification(title, body)))
                    }
                    "expire" -> server.revokeAll()
                    "update" -> arg.split(" ", limit = 2).let { (code, url) ->
                        server.latestApp = buildJsonObject { put("version_code", code.toInt()); put("url", url) }
                    }
                    "pushcfg" -> server.push = buildJsonObject {
                        put("enabled", true); put("apiKey", "key"); put("appId", "1:1:android:1"); put("projectId", "norlerex"); put("senderId", "1")
                    }
                    "quit", "exit" -> break
                    else -> println("APP> unknown command: $cmd")
                }
                // network answers come on other threads: give them a moment, then settle the UI
                repeat(3) { Thread.sleep(250); compose.waitForIdle() }
            } catch (t: Throwable) {
                println("APP> error: $t")
            }
        }
        println("APP> bye")
    }
}

/** scripts/run-app.sh runs this main (see README.md). */
object AppMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(AppSession::class.java)
        result.failures.forEach { println("APP> failure: ${it.trace}") }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
