package com.example.hamdeltv

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.json.JSONObject
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.time.Duration
import java.util.Collections

/** The stub server in stubs/, started once per test JVM on a free port. */
object Stub {
    /**
     * Synchronized because the reader thread appends while tests read it.
     */
    val output: MutableList<String> = Collections.synchronizedList(ArrayList())
    /**
     * Started on first use of the port and then reused for the whole JVM.
     */
    val port: Int by lazy {
        // Port 0 lets the server pick a free port, and its error output is merged in.
        val process = ProcessBuilder("python3", System.getProperty("stub.dir") + "/server.py", "0").redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val reader = BufferedReader(InputStreamReader(process.inputStream))
        // The server's first line is "LISTENING <port>".
        val first = reader.readLine() ?: error("stub server did not start")
        // A daemon thread keeps reading the rest, so the pipe never fills and otpFor can search
        // it.
        Thread { while (true) output.add(reader.readLine() ?: break) }.apply { isDaemon = true }.start()
        first.removePrefix("LISTENING ").trim().toInt()
    }
    val base get() = "http://127.0.0.1:$port"

    /** A JSON call to the stub; returns the status code and the body. */
    fun call(path: String, body: String? = null, token: String? = null): Pair<Int, String> {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            // Having a body is what makes this a POST.
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // HttpURLConnection throws from inputStream on codes of 400 and up, so those are read from
        // errorStream.
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return connection.responseCode to stream.bufferedReader().readText()
    }

    /**
     * Takes the latest code printed for that number, and throws if none was printed.
     */
    fun otpFor(mobile: String): String =
        output.last { it.startsWith("OTP $mobile ") }.substringAfterLast(' ')
}

abstract class AppTest {
    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAppAtStub() {
        // The host's part: a device id, and the app's base URL on this machine with a fresh client.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "tv-" + javaClass.simpleName)
        // Clears any login left by an earlier test.
        ApiClient.userToken = null
        useServer(Stub.base)
    }

    /** Points the app at another server, as the host does. */
    fun useServer(base: String) {
        ConfigManager(context).saveBaseUrl("$base/wp-json/")
        // The client is rebuilt so the new base URL is used.
        ApiClient.resetClient()
    }

    /** Registers a new user on the stub (VIP through the stub's own call) and stores its session the way a login does. */
    fun loginNewUser(name: String, vip: Boolean = false): String {
        Stub.call("/wp-json/kelaket/v1/auth/register", """{"username":"$name","email":"$name@example.com","password":"pass1234"}""")
        val (_, body) = Stub.call("/wp-json/jwt-auth/v1/token", """{"username":"$name","password":"pass1234","device_id":"setup","device_model":"TV"}""")
        if (vip) Stub.call("/stub/vip", """{"username":"$name"}""")
        // Throws if the login answer has no token.
        val token = JSONObject(body).getString("token")
        SessionManager(context).saveUserSession(token, name, "$name@example.com")
        ApiClient.userToken = token
        return token
    }
}

/** Runs the main looper (and its clock) until the condition holds, while the requests run. */
fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
    // The timeout is measured in wall time, 15 seconds by default.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Each pass moves the looper clock 50 ms, while background requests run in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        // Checked after the condition, so the last pass still counts.
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(10)
    }
}

fun <T : View> Activity.view(id: Int): T = findViewById(id)

fun Activity.text(id: Int): String = view<TextView>(id).text.toString()

/** A server that holds each request the app sends it until the test answers them all. */
class HeldRequests : AutoCloseable {
    // accept gives up after 15 seconds rather than hanging the test.
    private val server = ServerSocket(0).apply { soTimeout = 15000 }
    private val held = ArrayList<Socket>()
    val base = "http://127.0.0.1:${server.localPort}"

    // Blocks for one connection, so each call holds one request.
    fun await() { held.add(server.accept()) }

    /** A request that the app has dropped meanwhile gets no answer. */
    fun answerAll(json: String) {
        val body = json.toByteArray()
        val head = "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: ${body.size}\r\n\r\n"
        // A socket the app has already closed throws, and that error is ignored.
        for (socket in held) runCatching { socket.getOutputStream().write(head.toByteArray() + body) }
    }

    override fun close() {
        held.forEach { it.close() }
        server.close()
    }
}

/** A bare screen with no requests of its own, to host a list. */
fun bareScreen(): Activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

/** Runs the main looper for a while, long enough for the stub's answers and images to arrive. */
fun settle(ms: Long = 1000) {
    // Measured in wall time, while waitUntil keeps the looper moving.
    val end = System.currentTimeMillis() + ms
    waitUntil { System.currentTimeMillis() >= end }
}

/** Lays a list out and returns its bound item views. */
fun RecyclerView.items(): List<View> {
    // Fixed 1920 x 4000 pixel bounds, so the layout does not depend on a parent.
    measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1920, 4000)
    return (0 until childCount).map { getChildAt(it) }
}

/** A list on the screen whose changed items are bound again in the same views, as recycled ones are. */
fun Activity.hostList(adapter: RecyclerView.Adapter<*>) = RecyclerView(this).also {
    it.layoutManager = LinearLayoutManager(this)
    // Without an animator, a changed item is bound again in its old view rather than a new one.
    it.itemAnimator = null
    it.adapter = adapter
}

/** Gson as the app reads the site's JSON into its models. */
inline fun <reified T> parse(json: String): T = Gson().fromJson(json, object : TypeToken<T>() {}.type)

/** True once the view shows an image that was loaded, not a placeholder from the resources. */
fun ImageView.showsLoadedImage() = drawable != null && shadowOf(drawable).createdFromResId == -1

/**
 * Texts are collected depth-first, in child order.
 */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}
