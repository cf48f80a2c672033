// A plain stand-in, for the tests and the start only, for the two web services that the app calls
// and that can't be reached from here: orthocal's day endpoint (GET /api/gregorian/{y}/{m}/{d}/)
// and MyMemory's translation endpoint (GET /get?q=...&langpair=en|es). It serves on 127.0.0.1, on
// a free port, and computes each answer from the request: the day from its date, the translation
// word for word from a small English-to-Spanish glossary.
package stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

class ServiceStandIn {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val json = Moshi.Builder().build().adapter(Any::class.java)

    /** Requests for days that have been served. */
    val dayRequests = AtomicInteger()

    /** The fasting exception of a fast day; a test may change it. */
    var fastException: (LocalDate) -> String = { "Wine and oil are allowed" }

    private val glossary = mapOf(
        "the" to "el", "of" to "de", "day" to "día", "feast" to "fiesta", "saint" to "santo",
        "life" to "vida", "verse" to "versículo", "chapter" to "capítulo", "and" to "y", "in" to "en"
    )

    init {
        server.createContext("/api/gregorian/") { exchange ->
            val (y, m, d) = exchange.requestURI.path.split('/').filter { it.isNotEmpty() }.takeLast(3).map { it.toInt() }
            dayRequests.incrementAndGet()
            reply(exchange, day(LocalDate.of(y, m, d)))
        }
        server.createContext("/get") { exchange ->
            val q = exchange.requestURI.rawQuery.split('&').first { it.startsWith("q=") }.removePrefix("q=")
            reply(exchange, mapOf("responseData" to mapOf("translatedText" to translate(URLDecoder.decode(q, "UTF-8")))))
        }
    }

    private fun day(date: LocalDate): Map<String, Any> {
        val julian = date.minusDays(13)
        val named = date.format(DateTimeFormatter.ofPattern("MMMM d", Locale.ENGLISH))
        val fast = date.dayOfWeek == DayOfWeek.WEDNESDAY || date.dayOfWeek == DayOfWeek.FRIDAY
        val (m, d) = date.monthValue to date.dayOfMonth
        fun reading(source: String, book: String) = mapOf(
            "source" to source, "book" to book, "display" to "$book $m:$d-${d + 1}",
            "passage" to (d..d + 1).map { mapOf("book" to book, "chapter" to m, "verse" to it, "content" to "Verse $it of chapter $m.") }
        )
        return mapOf(
            "summary_title" to "Feast of the day $named", "year" to julian.year, "month" to julian.monthValue, "day" to julian.dayOfMonth,
            "fast_level_desc" to if (fast) "Fast Day" else "No Fast", "fast_exception_desc" to if (fast) fastException(date) else "",
            "readings" to listOf(reading("Epistle", "Romans"), reading("Gospel", "Matthew")),
            "abbreviated_reading_indices" to listOf(1, 0),
            "stories" to listOf(mapOf("title" to "Saint of $named", "story" to "The life of the saint of $named."))
        )
    }

    /**
     * Only glossary words change, keeping an initial capital, and all other words stay as they
     * are, whereas MyMemory translates the whole text.
     */
    private fun translate(text: String) = Regex("[A-Za-z]+").replace(text) { word ->
        glossary[word.value.lowercase()]?.let { if (word.value[0].isUpperCase()) it.replaceFirstChar(Char::uppercase) else it } ?: word.value
    }

    private fun reply(exchange: HttpExchange, body: Any) {
        val bytes = json.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Starts serving and points the app's settings at this server. */
    fun start(): ServiceStandIn {
        server.start()
        val url = "http://127.0.0.1:${server.address.port}/"
        System.setProperty("orthocal.url", url + "api/")
        System.setProperty("mymemory.url", url)
        return this
    }

    fun stop() = server.stop(0)
}
