/*
 * Starts LoginActivity with the same MAIN/LAUNCHER intent the home screen sends and lets the main
 * looper run. It then checks that the application object is the app's App class and that the email
 * field is shown, and prints the path TestSupport returns for a screenshot.
 */
package com.privozo.open

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.privozo.open.activity.login.LoginActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchTest {
    @Test
    fun launcherShowsTheLoginScreen() {
        TestSupport.server()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.privozo.open", LoginActivity::class.java.name)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.application is App)
        assertTrue(activity.findViewById<EditText>(R.id.login_view_email_input).isShown)

        println("Login screen: ${TestSupport.screenshot(activity, "login")}")
    }
}
