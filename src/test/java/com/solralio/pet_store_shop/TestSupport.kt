package com.solralio.pet_store_shop

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apistub.ApiServer
import com.solralio.pet_store_shop.interf.Constant
import com.solralio.pet_store_shop.ui.MainActivity
import com.solralio.pet_store_shop.ui.shop.ShopFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import com.solralio.pet_store_shop.interf.RetrofitUtil
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.solralio.pet_store_shop.util.SPUtil
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.time.Duration

/** The API stand-in on one port for the whole run (the app reads its url once); fresh state for each test. */
object Api {
    private var current: ApiServer? = null
    private var port = 0

    fun fresh(seedPath: String = "stubs/api/seed.json"): ApiServer {
        current?.stop()
        val server = ApiServer.start(seedPath, port)
        port = server.baseUrl.substringAfterLast(':').trimEnd('/').toInt()
        System.setProperty("petshop.api", server.baseUrl)
        current = server
        return server
    }

    /** Stops the API until the next fresh(), so requests fail to connect. */
    fun down() {
        current?.stop()
        current = null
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

    /** Lets the requests in flight answer, and drops the screens still subscribed to EventBus, before the next test. */
    @After
    fun drainAfterTest() {
        val http = RetrofitUtil.retrofit.callFactory() as OkHttpClient
        repeat(3) {
            runCatching { waitFor { http.dispatcher().runningCallsCount() == 0 } }
            shadowOf(Looper.getMainLooper()).idle()
        }
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }
}

/** Holds the API stand-in's answers while `leave` runs (the user leaves meanwhile), then lets them arrive. */
fun AppTest.answerAfter(leave: () -> Unit) {
    synchronized(api) { leave() }
    val http = RetrofitUtil.retrofit.callFactory() as OkHttpClient
    waitFor { http.dispatcher().runningCallsCount() == 0 }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Lets the refresh layout's animation run until the layout is at rest and the condition holds. */
fun atRest(smart: SmartRefreshLayout, also: () -> Boolean = { true }) = waitFor {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); smart.state == RefreshState.None && also()
}

/** With the API down, a pull and a load more each stop their spinner; once it is back, load more brings the next page. */
fun AppTest.failedLoadsStopAndKeepThePage(smart: SmartRefreshLayout, rows: () -> Int) {
    val before = rows()
    Api.down()
    smart.autoRefresh(); atRest(smart)
    smart.autoLoadMore(); atRest(smart)
    api = Api.fresh()
    smart.autoLoadMore(); atRest(smart) { rows() > before }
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

/** The next screen (an intent naming a class) that `from` started; permission requests are passed over. */
fun nextScreen(from: Activity): Intent? {
    var intent = shadowOf(from).nextStartedActivity
    while (intent != null && intent.component == null) intent = shadowOf(from).nextStartedActivity
    return intent
}

/** Opens the screen that the given one started last, as the system would. */
fun <T : Activity> follow(from: Activity, expected: Class<T>): T {
    val intent = nextScreen(from) ?: throw AssertionError("no screen started")
    assertEquals(expected.name, intent.component?.className)
    return Robolectric.buildActivity(expected, intent).setup().get()
}

/** The text of the last toast (ToastUtils shows it in its own view). */
fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.let { visibleTexts(it).joinToString("") }

/** Whether any toast so far said this (a later one may have replaced it). */
fun toastShown(text: String): Boolean = ShadowToast.shownToastCount() > 0 &&
    shadowOf(RuntimeEnvironment.getApplication()).shownToasts.any { visibleTexts(it.view!!).joinToString("") == text }

/** Runs the main looper until a toast shows, and gives its text. */
fun awaitToast(): String {
    waitFor { lastToast() != null }
    return lastToast()!!
}

/** What a login of the seed's shop owner (uid 10001, store 1) leaves stored. */
fun signInAsShop() {
    SPUtil.save("UID", "10001")
    SPUtil.save("S_ID", "501")
    SPUtil.save("PHONE", "13800000001")
    SPUtil.save("STORE_ID", "1")
    SPUtil.save("LAT", "22.5431")
    SPUtil.save("LNG", "114.0579")
    Constant.PERMISSION = Constant.SHOP
    SPUtil.save("PERMISSION", Constant.PERMISSION)
}

/** What a login of the seed's rider (uid 10002, drives car 2 of store 1) leaves stored. */
fun signInAsRider() {
    SPUtil.save("UID", "10002")
    SPUtil.save("S_ID", "502")
    SPUtil.save("PHONE", "13800000002")
    Constant.PERMISSION = Constant.RIDER
    SPUtil.save("PERMISSION", Constant.PERMISSION)
}

fun text(v: View, id: Int): String = v.findViewById<TextView>(id).text.toString()

fun text(a: Activity, id: Int): String = a.findViewById<TextView>(id).text.toString()

/** Signs in as the shop owner and opens the shop tab once its store and cars are shown. */
fun openShopTab(): Pair<MainActivity, View> {
    signInAsShop()
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitFor { main.homeShopFragment?.view != null }
    main.findViewById<View>(R.id.llShopRoot).findViewById<View>(R.id.llShop).performClick()
    waitFor { main.supportFragmentManager.fragments.any { it is ShopFragment && it.view != null } }
    val v = main.supportFragmentManager.fragments.first { it is ShopFragment }.requireView()
    waitFor { text(v, R.id.tvShopTime).isNotEmpty() && v.findViewById<RecyclerView>(R.id.rvDriver).childCount == 3 }
    return main to v
}
