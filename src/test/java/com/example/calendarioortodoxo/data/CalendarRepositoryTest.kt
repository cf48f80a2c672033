/*
 * Calls CalendarRepository directly under Robolectric against ServiceStandIn. The tests cover an
 * English fetch and its later read from the database, a new fetch when the locale becomes Spanish,
 * and the fallbacks when translation or fetch fails. Expected values follow the server: the Julian
 * date is thirteen days back, references are book m:d-(d+1), and the Spanish text is the
 * glossary's word-for-word output.
 */
package com.example.calendarioortodoxo.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.ServiceStandIn

// The Room singleton outlives each test, so each test asks for days of its own.
@RunWith(AndroidJUnit4::class)
class CalendarRepositoryTest {
    /**
     * Started at construction, so the URLs are already set when each test builds its first
     * repository.
     */
    private val standIn = ServiceStandIn().start()

    @After fun stop() = standIn.stop()

    private fun repository() = CalendarRepository(ApplicationProvider.getApplicationContext())
    /**
     * Calendar months count from zero, hence month - 1; day(2026, 1, 7) is 7 January 2026.
     */
    private fun day(year: Int, month: Int, day: Int) = Calendar.getInstance().apply { set(year, month - 1, day) }

    @Test fun fetchesADayInEnglishAndThenReadsItFromTheDatabase() = runBlocking {
        val fetched = repository().getDayData(day(2026, 1, 7))!!
        assertEquals("Feast of the day January 7", fetched.summaryTitle)
        assertEquals("December 25, 2025", fetched.julianDate)
        assertEquals(listOf("Saint of January 7"), fetched.saints)
        // The server lists Romans before Matthew, with abbreviated_reading_indices [1, 0], yet
        // Matthew is expected first.
        assertEquals(
            listOf(
                CachedReading("Matthew 1:7-8", "Verse 7 of chapter 1. Verse 8 of chapter 1."),
                CachedReading("Romans 1:7-8", "Verse 7 of chapter 1. Verse 8 of chapter 1.")
            ),
            fetched.readings
        )
        // With the server stopped, the same day must come back from the database unchanged.
        standIn.stop()
        assertEquals(fetched, repository().getDayData(day(2026, 1, 7)))
    }

    @Config(qualifiers = "es")
    @Test fun fetchesTheSameDayAnewAndTranslatedInSpanish() = runBlocking {
        Locale.setDefault(Locale.ENGLISH)
        repository().getDayData(day(2026, 1, 7))
        // The English copy of this day is now stored, and the later Spanish call must fetch anew.
        Locale.setDefault(Locale("es"))
        val requests = standIn.dayRequests.get()
        val spanish = repository().getDayData(day(2026, 1, 7))!!
        // Word for word: "Feast of the day" becomes "Fiesta de el día", and January stays as it is
        // because the glossary has no entry for it.
        assertEquals("Fiesta de el día January 7", spanish.summaryTitle)
        assertEquals("25 de Diciembre de 2025", spanish.julianDate)
        assertEquals(listOf("Santo de January 7"), spanish.saints)
        // The glossary has no entry for Matthew, so the test expects "Mateo" to come from outside
        // the translation service.
        assertEquals(CachedReading("Mateo 1:7-8", "Versículo 7 de capítulo 1. Versículo 8 de capítulo 1."), spanish.readings.first())
        assertEquals(requests + 1, standIn.dayRequests.get())
    }

    @Config(qualifiers = "es")
    @Test fun keepsTheOriginalUncachedWhenTranslationFailsAndGivesNullWhenTheFetchFails() = runBlocking {
        val translationUrl = System.setProperty("mymemory.url", "http://127.0.0.1:1/")
        val untranslated = repository().getDayData(day(2026, 2, 3))!!
        assertEquals("Feast of the day February 3", untranslated.summaryTitle)
        // Romanos is expected even with translation down, so book names are held apart from the
        // translation service.
        assertEquals("Romanos 2:3-4", untranslated.readings.last().reference)
        System.setProperty("mymemory.url", translationUrl)
        // A translated title on the next call shows that the untranslated result was not stored.
        assertEquals("Fiesta de el día February 3", repository().getDayData(day(2026, 2, 3))!!.summaryTitle)
        standIn.stop()
        // A day never fetched before, with the server stopped, must give null.
        assertNull(repository().getDayData(day(2026, 2, 4)))
    }
}
