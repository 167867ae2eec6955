/*
 * Drives the whole app under Robolectric as a user would. It grants the runtime permissions up
 * front so permission checks pass without a request, then builds whatever activity the manifest
 * names as launcher. When a login is given, it fills both fields, clicks ivChoose and the login
 * button, and follows the screen the login started. The screen reached is drawn with native
 * graphics into a bitmap, which can then be saved from a test run.
 */
package com.solralio.pet_store_shop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.EditText
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (left out of the normal test run): starts the API stand-in, opens the
 * launcher screen and, given -Dlogin and -Dpassword, logs in; prints the screen it reaches and
 * writes it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner : AppTest() {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher class is known only at run time, so it is loaded by name and cast to
        // Activity.
        @Suppress("UNCHECKED_CAST")
        var screen: Activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        val login = System.getProperty("login")
        if (!login.isNullOrEmpty()) {
            screen.findViewById<EditText>(R.id.etUserName).setText(login)
            screen.findViewById<EditText>(R.id.etPassWord).setText(System.getProperty("password", ""))
            screen.findViewById<android.view.View>(R.id.ivChoose).performClick()
            screen.findViewById<android.view.View>(R.id.btnLogin).performClick()
            val from = screen
            var next: Intent? = null
            // Login answers on Retrofit's threads, so the looper runs until a next activity is
            // started; from is a val, so the wait keeps reading the login screen after screen is
            // reassigned.
            waitFor { next = shadowOf(from).nextStartedActivity; next != null }
            @Suppress("UNCHECKED_CAST")
            screen = Robolectric.buildActivity(Class.forName(next!!.component!!.className) as Class<Activity>, next).setup().get()
            // Gives the new screen's requests three seconds to answer; the always-false condition
            // then times out, and runCatching discards that error.
            runCatching { waitFor(3000) { false } }
        }
        val decor = screen.window.decorView
        println("Screen: " + screen.javaClass.simpleName)
        visibleTexts(decor).forEach { println("  $it") }
        // Decor width and height come from setup()'s layout pass; a zero size would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/screen.png")
    }
}
