package com.privozo.open

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.privozo.open.activity.login.LoginViewModel
import com.privozo.open.repository.network.ApiFactory
import com.privozo.open.stubs.StubServer
import com.privozo.open.stubs.StubState
import java.io.File
import java.io.FileOutputStream
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Test helpers shared by the screens' tests. */
object TestSupport {
    const val MEMBER = "member@studio.test"
    const val MEMBER_PASSWORD = "member123"
    const val NEWBIE = "newbie@studio.test"
    const val NEWBIE_PASSWORD = "newbie123"

    /** Starts the stub server (once per JVM) with its seed state and returns that state. */
    fun server(): StubState {
        // reset() restores the seed, so no test sees another's changes.
        StubServer.start(StubServer.DEFAULT_PORT)
        StubServer.reset()
        return StubServer.state()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, failing after the timeout. */
    fun idleUntil(message: String = "condition", timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idle first: callbacks posted to the main looper must run before the condition can
            // change.
            idle()
            if (condition()) return
            // Checked after the condition, so a condition met at the deadline still passes.
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting for $message")
            // The pause lets background threads, such as network calls, make progress.
            Thread.sleep(20)
        }
    }

    /** Logs in through the app's LoginViewModel, which stores the session as the login screen does. */
    fun signIn(email: String = MEMBER, password: String = MEMBER_PASSWORD) {
        val app = RuntimeEnvironment.getApplication() as App
        val preferences = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(app))
        val viewModel = LoginViewModel(ApiFactory(app).getUserApi(), preferences)
        var done = false
        viewModel.login(email, password, "", "LOGIN").subscribe({ done = true }, { throw it })
        idleUntil("login") { done }
    }

    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Saves the activity's window as target/screenshots/<name>.png and returns the file. */
    fun screenshot(activity: Activity, name: String): File {
        val root = activity.window.decorView
        // The window must be laid out first: a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screenshots/$name.png").absoluteFile
        png.parentFile!!.mkdirs()
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return png
    }
}
