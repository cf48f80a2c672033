/*
 * Builds one day of an Orthodox calendar for a given date and language, and caches it. getDayData
 * first asks the local database's DAO for the ISO date and language code. On a miss, it fetches
 * the day from the orthocal service. When the device language is Spanish, it sends the titles and
 * passage text through the translation service. It also formats a date 13 days earlier and
 * assembles a CachedDay. The shared translationFailures counter lets getDayData see whether any
 * translation failed while it ran, so a day with a failed translation is not stored.
 */
package com.example.calendarioortodoxo.data

import android.content.Context
import com.example.calendarioortodoxo.OrthoApi
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class CalendarRepository(context: Context) {

    private val db = AppDatabase.getDatabase(context)
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    private val orthocalApi = Retrofit.Builder()
        .baseUrl(System.getProperty("orthocal.url", "https://orthocal.info/api/"))
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(OrthoApi::class.java)

    private val translationApi = Retrofit.Builder()
        .baseUrl(System.getProperty("mymemory.url", "https://api.mymemory.translated.net/"))
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(TranslationApi::class.java)

    /**
     * translate increments this on every failed call, and getDayData compares it before and after
     * building a day. Because the counter is shared, a failure in a concurrent call also blocks
     * caching.
     */
    private val translationFailures = AtomicInteger()

    // Mapeo manual simple de libros bíblicos
    private val bookTranslations = mapOf(
        "Matthew" to "Mateo", "Mark" to "Marcos", "Luke" to "Lucas", "John" to "Juan",
        "Acts" to "Hechos", "Romans" to "Romanos", "1 Corinthians" to "1 Corintios", "2 Corinthians" to "2 Corintios",
        "Galatians" to "Gálatas", "Ephesians" to "Efesios", "Philippians" to "Filipenses", "Colossians" to "Colosenses",
        "1 Thessalonians" to "1 Tesalonicenses", "2 Thessalonians" to "2 Tesalonicenses", "1 Timothy" to "1 Timoteo",
        "2 Timothy" to "2 Timoteo", "Titus" to "Tito", "Philemon" to "Filemón", "Hebrews" to "Hebreos",
        "James" to "Santiago", "1 Peter" to "1 Pedro", "2 Peter" to "2 Pedro", "1 John" to "1 Juan", "2 John" to "2 Juan",
        "3 John" to "3 Juan", "Jude" to "Judas", "Revelation" to "Apocalipsis"
    )

    /**
     * Returns a cached day as it is, builds and caches a fresh one on a miss, or returns null when
     * fetching or storing throws.
     */
    suspend fun getDayData(date: Calendar): CachedDay? {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val dateString = sdf.format(date.time)
        // Any language other than Spanish falls back to "en", so a French device reads and writes
        // the English cache entries.
        val currentLang = if (Locale.getDefault().language == "es") "es" else "en"

        val cached = db.dayDao().getDay(dateString, currentLang)
        if (cached != null) return cached

        return try {
            // This value is taken before any translate call of this run, so that a rise in the
            // counter at the end reveals a failure.
            val failuresBefore = translationFailures.get()
            val year = date.get(Calendar.YEAR)
            // Calendar months are zero-based, so March comes back as 2 and is sent as 3.
            val month = date.get(Calendar.MONTH) + 1
            val day = date.get(Calendar.DAY_OF_MONTH)

            val apiData = orthocalApi.getDay(year, month, day)
            
            val summaryTitle = if (currentLang == "es") translate(apiData.summary_title) else apiData.summary_title
            
            // Fecha Juliana (Ortodoxa) = Fecha Occidental - 13 días
            val julianCal = date.clone() as Calendar
            // add() rolls the month and year over, so 7 January 2024 becomes 25 December 2023.
            julianCal.add(Calendar.DAY_OF_MONTH, -13)
            val julianDateStr = if (currentLang == "es") {
                "${julianCal.get(Calendar.DAY_OF_MONTH)} de ${getSpanishMonth(julianCal.get(Calendar.MONTH))} de ${julianCal.get(Calendar.YEAR)}"
            } else {
                "${getMonthEn(julianCal.get(Calendar.MONTH))} ${julianCal.get(Calendar.DAY_OF_MONTH)}, ${julianCal.get(Calendar.YEAR)}"
            }

            val saintsList = mutableListOf<String>()
            apiData.stories?.forEach { story ->
                val title = if (currentLang == "es") translate(story.title) else story.title
                saintsList.add(title)
            }

            val readingsList = mutableListOf<CachedReading>()
            // Only readings named by abbreviated_reading_indices are kept, in that order; indices
            // outside the readings list are skipped silently.
            apiData.abbreviated_reading_indices?.forEach { index ->
                val reading = apiData.readings?.getOrNull(index)
                if (reading != null) {
                    val displayTitle = if (currentLang == "es") translateReference(reading.display) else reading.display
                    // Passages with null content join as empty strings, and a missing passage list
                    // yields "".
                    val rawText = reading.passage?.joinToString(" ") { it.content ?: "" } ?: ""
                    val displayText = if (currentLang == "es") translate(rawText) else rawText
                    readingsList.add(CachedReading(displayTitle, displayText))
                }
            }

            val cachedDay = CachedDay(dateString, currentLang, summaryTitle, julianDateStr, saintsList, readingsList)
            // If any translation failed, the day is still returned but not stored, so the next
            // load fetches and translates it again.
            if (translationFailures.get() == failuresBefore) db.dayDao().insertDay(cachedDay)
            cachedDay
        } catch (e: Exception) {
            // Any exception, including one from the database insert, ends in null with nothing
            // cached.
            e.printStackTrace()
            null
        }
    }

    private suspend fun translate(text: String): String {
        if (text.isBlank()) return ""
        // A 1000-character text is cut to its first 400 characters plus "...", so 403 characters
        // are sent.
        val shortText = if (text.length > 400) text.substring(0, 400) + "..." else text
        return try {
            val response = translationApi.translate(shortText)
            response.responseData.translatedText
        } catch (e: Exception) {
            // On failure the untruncated original is returned, so a day can mix translated and
            // English text; such a day is not cached, so the next load translates it again.
            translationFailures.incrementAndGet()
            text
        }
    }

    private fun translateReference(ref: String): String {
        // Ejemplo: "Matthew 1:18-24" -> "Mateo 1:18-24"
        val parts = ref.split(" ")
        // A reference with no space, such as a bare book name, is returned unchanged.
        if (parts.size < 2) return ref
        
        // El último elemento suelen ser los capítulos/versículos "1:18-24"
        // Todo lo anterior es el nombre del libro
        val bookEn = parts.subList(0, parts.size - 1).joinToString(" ")
        val coords = parts.last()
        
        // "1 Corinthians 13:4-8" splits into "1 Corinthians" and "13:4-8", giving "1 Corintios
        // 13:4-8". Books missing from the map keep their English name.
        val bookEs = bookTranslations[bookEn] ?: bookEn
        return "$bookEs $coords"
    }

    /**
     * Takes Calendar's zero-based month, so 0 gives "Enero". An index outside 0–11 gives an empty
     * string.
     */
    private fun getSpanishMonth(month: Int) = arrayOf("Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre").getOrNull(month) ?: ""
    private fun getMonthEn(month: Int) = arrayOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December").getOrNull(month) ?: ""
}
