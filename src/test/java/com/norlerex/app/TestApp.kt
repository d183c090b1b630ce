package com.norlerex.app

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.norlerex.app.data.Api
import com.norlerex.app.data.Session
import com.norlerex.stub.PaymentsServer
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/**
 * The app as a user starts it: the server stand-in on 127.0.0.1, the session's server URL pointed at
 * it, optionally a stored sign-in (made through Api.login), then MainActivity.
 */
class TestApp(private val signedIn: Boolean = true, private val setup: PaymentsServer.() -> Unit = {}) : TestRule {
    val server = PaymentsServer()
    val compose = createAndroidComposeRule<MainActivity>()
    val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    val session get() = Session.get(context)

    private val start = object : ExternalResource() {
        override fun before() {
            server.start().setup()
            session.serverUrl = server.url
            if (signedIn) {
                val auth = runBlocking { Api.get(context).login(PaymentsServer.EMAIL, PaymentsServer.PASSWORD) }
                session.token = auth.token
                session.userName = auth.user.name
            }
        }
        override fun after() = server.stop()
    }

    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(start).around(compose).apply(base, description)

    /** Waits (network replies come on other threads) until [text] shows. */
    fun waitFor(text: String, substring: Boolean = false, timeout: Long = 10_000) = compose.waitUntil(timeout) {
        compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    /** The clickable node showing [text], scrolled into view. */
    fun clickable(text: String): SemanticsNodeInteraction =
        compose.onAllNodes(hasText(text) and hasClickAction())[0].apply { runCatching { performScrollTo() } }

    fun click(text: String) {
        waitFor(text)
        clickable(text).performClick()
        compose.waitForIdle()
    }
}

/** The compose rule's activity, for tests that need it. */
val TestApp.activity get() = (compose as AndroidComposeTestRule<*, MainActivity>).activity
