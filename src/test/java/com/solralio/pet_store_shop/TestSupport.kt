package com.solralio.pet_store_shop

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apistub.ApiServer
import com.solralio.pet_store_shop.interf.Constant
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The API stand-in on one port for the whole run (the app reads its url once); fresh state for each test. */
object Api {
    private var current: ApiServer? = null
    private var port = 0

    fun fresh(): ApiServer {
        current?.stop()
        val server = ApiServer.start(port = port)
        port = server.baseUrl.substringAfterLast(':').trimEnd('/').toInt()
        System.setProperty("petshop.api", server.baseUrl)
        current = server
        return server
    }
}

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var api: ApiServer

    @Before
    fun resetApp() {
        api = Api.fresh()
        Constant.PERMISSION = ""
        Constant.RIDER_LAT = 0.0
        Constant.RIDER_LNG = 0.0
    }
}

/** Runs the main looper until the condition holds (Retrofit answers on its own threads). */
fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.nanoTime() + timeoutMs * 1_000_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.nanoTime() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(10)
    }
}

/** The texts of the visible TextViews under a view, in layout order. */
fun visibleTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Opens the screen that the given one started last, as the system would. */
fun <T : Activity> follow(from: Activity, expected: Class<T>): T {
    var intent = shadowOf(from).nextStartedActivity
    while (intent != null && intent.component == null) intent = shadowOf(from).nextStartedActivity
    if (intent == null) throw AssertionError("no screen started")
    assertEquals(expected.name, intent.component?.className)
    return Robolectric.buildActivity(expected, intent).setup().get()
}
