package com.norlerex.app.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.norlerex.app.BuildConfig
import com.norlerex.app.data.Api
import com.norlerex.app.data.ApiException
import com.norlerex.app.data.LatestApp
import com.norlerex.app.data.Me
import com.norlerex.app.data.NotificationItem
import com.norlerex.app.data.Session
import com.norlerex.app.data.Summary
import com.norlerex.app.data.WithdrawalItem
import com.norlerex.app.notify.AppState
import com.norlerex.app.notify.Notifier
import com.norlerex.app.notify.PollWorker
import com.norlerex.app.notify.Push
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * State aplikasi di tingkat root. Menangani login/logout, ringkasan saldo,
 * poller notifikasi di latar depan (banner in-app + suara), serta aksi yang
 * dipakai beberapa layar (mis. membuka detail transfer dari layar tambah saldo).
 */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    val session = Session.get(app)
    val api = Api.get(app)

    var loggedIn by mutableStateOf(session.token != null)
        private set
    var env by mutableStateOf(session.env)
        private set

    /** Indeks tab bawah (2 = Notifikasi). */
    var tab by mutableIntStateOf(0)

    /** Detail transaksi yang sedang dibuka dari dalam layar lain (id, env). */
    var openTx by mutableStateOf<Pair<String, String>?>(null)

    /** Layar penuh yang sedang terbuka di atas navigasi tab (null bila tidak ada). */
    var screen by mutableStateOf<Screen?>(null)

    var summary by mutableStateOf<Summary?>(null)
        private set
    var summaryError by mutableStateOf<String?>(null)
        private set

    /** true selama pengambilan ringkasan berlangsung. */
    var refreshing by mutableStateOf(false)
        private set

    var me by mutableStateOf<Me?>(null)
        private set
    var unread by mutableIntStateOf(0)
        private set

    var pushActive by mutableStateOf(session.pushActive)
        private set
    var sound by mutableStateOf(session.sound)
        private set

    /** Notifikasi terakhir untuk ditampilkan sebagai banner in-app. */
    var banner by mutableStateOf<NotificationItem?>(null)
        private set
    var bannerVisible by mutableStateOf(false)
        private set

    /** Pesan saat logout diminta otomatis (mis. sesi berakhir). */
    var signedOutMessage by mutableStateOf<String?>(null)
        private set

    var update by mutableStateOf<LatestApp?>(null)
        private set

    /** Diinkremen setelah data yang mungkin berubah (transfer baru, dll.)
     *  agar layar penerima otomatis mengambil ulang daftarnya. */
    var dataVersion by mutableIntStateOf(0)
        private set

    private var loopJob: Job? = null

    init {
        if (loggedIn) startSession()
        // Notifikasi baru dari push → segera cek, tanpa menunggu ketukan poller.
        viewModelScope.launch { AppState.pushArrived.collect { checkNew() } }
    }

    fun login(email: String, password: String, server: String?, onError: (String) -> Unit, onDone: () -> Unit) {
        viewModelScope.launch {
            try {
                // A blank server keeps the stored URL. It is set before the login call so that
                // request already goes to the chosen server.
                if (!server.isNullOrBlank()) session.serverUrl = server
                val auth = api.login(email, password)
                session.token = auth.token
                session.userName = auth.user.name
                // Mulai dari "sekarang": notifikasi lama jangan iklankan banner.
                val latest = runCatching { api.notifications(limit = 1).latestId }.getOrDefault(0L)
                session.lastNotificationId = latest
                signedOutMessage = null
                loggedIn = true
                tab = 0
                PollWorker.schedule(getApplication())
                startSession()
                onDone()
            } catch (e: ApiException) {
                onError(e.message ?: "Gagal masuk.")
            }
        }
    }

    fun logout(message: String? = null) {
        val hadToken = session.token != null
        viewModelScope.launch {
            // A message means a forced sign-out, such as an expired token, so the server logout is
            // skipped. The token check is read before the coroutine starts.
            if (hadToken && message == null) runCatching { api.logout() }
            session.signOut()
            PollWorker.cancel(getApplication())
            loopJob?.cancel()
            summary = null
            me = null
            unread = 0
            openTx = null
            screen = null
            banner = null
            bannerVisible = false
            pushActive = false
            signedOutMessage = message
            loggedIn = false
        }
    }

    fun setEnvironment(value: String) {
        if (value == env) return
        env = value
        session.env = value
        // The summary is cleared so the old environment's figures are not shown while the new one
        // loads.
        summary = null
        refresh()
    }

    fun selectSound(key: String) {
        sound = key
        session.sound = key
        Notifier.applySound(getApplication(), key)
        viewModelScope.launch { runCatching { api.setSound(key) } }
    }

    /** Pindah ke tab Notifikasi dan tutup detail maupun layar penuh yang terbuka. */
    fun openNotifications() {
        tab = 2
        openTx = null
        screen = null
    }

    /** Dipanggil setelah transfer dibuat: tutup layar dan tampilkan detailnya. */
    fun paymentCreated(id: String, env: String) {
        screen = null
        openTx = id to env
        dataVersion++
        refresh()
    }

    /** Files a withdrawal; it changes the balance, so the data the other screens show reloads. */
    suspend fun withdraw(env: String, bankId: String, amount: Long, password: String): Result<WithdrawalItem> =
        try {
            val item = api.requestWithdrawal(env, amount, bankId, password)
            dataVersion++
            refresh()
            Result.success(item)
        } catch (e: ApiException) {
            handle(e) {}
            Result.failure(e)
        }

    fun refresh() {
        viewModelScope.launch {
            refreshing = true
            try {
                val s = api.summary(env)
                summary = s
                unread = s.unread
                summaryError = null
            } catch (e: ApiException) {
                handle(e) { summaryError = it }
            } finally {
                // This is cleared in finally, so an error never leaves the refresh indicator stuck
                // on.
                refreshing = false
            }
        }
    }

    // ------------------------------------------------------------------
    private fun startSession() {
        refresh()
        // Failures that are not ApiException are ignored, and me stays null.
        viewModelScope.launch { runCatching { me = api.me() }.onFailure { if (it is ApiException) handle(it) {} } }
        viewModelScope.launch { pushActive = Push.setup(getApplication()) }
        viewModelScope.launch { runCatching { api.setSound(session.sound) } }
        viewModelScope.launch {
            val app = runCatching { api.config().latestApp }.getOrNull()
            // Only a config reporting a versionCode above this build's is offered as an update. A
            // failed config fetch offers nothing.
            if (app != null && app.versionCode > BuildConfig.VERSION_CODE) update = app
        }

        // Cancel any earlier poller first, so signing in again after a logout never leaves two
        // loops polling at once.
        loopJob?.cancel()
        loopJob = viewModelScope.launch {
            while (isActive) {
                delay(15_000L)
                // The loop runs every 15 seconds but only checks while signed in and in the
                // foreground. Push arrivals call checkNew directly.
                if (loggedIn && AppState.foreground) checkNew()
            }
        }
    }

    private suspend fun checkNew() {
        if (!loggedIn) return
        try {
            val res = api.notifications(session.lastNotificationId, limit = 20)
            unread = res.unread
            if (res.items.isNotEmpty()) {
                // The cursor only ever moves forward. For example, with a cursor of 40 and items
                // 41 to 45, it becomes 45. Stale or out-of-order ids cannot move it back.
                session.lastNotificationId =
                    maxOf(session.lastNotificationId, res.items.maxOf { it.id })
                // Only one banner is shown per batch, using the last item in the list.
                showBanner(res.items.last())
                dataVersion++
                refresh() // saldo/angka bisa berubah
            }
        } catch (e: ApiException) {
            handle(e) {}
        }
    }

    private fun showBanner(item: NotificationItem) {
        banner = item
        bannerVisible = true
        viewModelScope.launch {
            delay(4_500L)
            // The banner is hidden only if it is still the same one. A newer banner keeps its own
            // 4.5-second timer instead of being cut short by this older one.
            if (banner?.id == item.id) bannerVisible = false
        }
    }

    fun dismissBanner() { bannerVisible = false }

    /** Tandai semua notifikasi sampai [upToId] sebagai sudah dibaca di server,
     *  lalu nolkan penghitung bila berhasil. */
    fun markAllRead(upToId: Long) {
        // A value of 0 or less means there is nothing to mark, such as the fallback cursor.
        if (upToId <= 0L) return
        viewModelScope.launch {
            // On failure, the unread count is left unchanged.
            runCatching { api.markRead(upToId) }.onSuccess { unread = 0 }
        }
    }

    /**
     * Tampilkan pesan, atau logout bila token sudah tidak berlaku.
     */
    fun handle(e: ApiException, show: (String) -> Unit) {
        // Passing a message into logout also makes it skip the server logout call, which would
        // fail again with the same expired token.
        if (e.isUnauthorized()) logout(e.message ?: "Sesi berakhir. Silakan masuk lagi.") else show(e.message ?: "Terjadi kesalahan.")
    }
}
