/*
 * The host's setup (stubs/host): Robolectric stands in for the phone, and this Application, named in
 * robolectric.properties, gives it what a phone has before the app runs: a fresh process (the app's
 * and libraries' process-wide singletons dropped, as a new process starts without them), the Android
 * Keystore, the media of the raw sounds, and the manifest's androidx.startup provider (WorkManager).
 * The app's own code never calls any of it.
 */
package com.norlerex.host

import android.app.Application
import android.net.Uri
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.google.firebase.FirebaseApp
import com.norlerex.app.data.Api
import com.norlerex.app.data.Session
import com.norlerex.app.notify.AppState
import com.norlerex.app.notify.Sounds
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class HostApp : Application() {
    override fun onCreate() {
        super.onCreate()
        freshProcess()
        FakeAndroidKeyStore.install()
        Sounds.all.mapNotNull { it.res }.forEach {
            val source = DataSource.toDataSource(this, Uri.parse("android.resource://$packageName/$it"))
            ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(300, 0))
        }
        Robolectric.setupContentProvider(InitializationProvider::class.java, "$packageName.androidx-startup")
    }

    // Robolectric reuses one class loader across tests, so statics outlive the Application.
    private fun freshProcess() {
        listOf(
            Session::class.java to "instance",
            Api::class.java to "instance",
            AppInitializer::class.java to "sInstance",
            WorkManagerImpl::class.java to "sDefaultInstance",
            WorkManagerImpl::class.java to "sDelegatedInstance",
        ).forEach { (type, name) -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
        FirebaseApp::class.java.getDeclaredField("apps").apply { isAccessible = true }.let { (it.get(null) as MutableList<*>).clear() }
        AppState.foreground = false
    }
}
