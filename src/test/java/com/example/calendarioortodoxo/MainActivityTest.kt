/*
 * Drives MainActivity under Robolectric against ServiceStandIn, which computes each day's answer
 * from its date. Each test starts the server before launching, because start points the
 * orthocal.url and mymemory.url system properties at it; @After stops it. Expected texts are built
 * the way the server builds them: English month names, a Julian date thirteen days back, fasts on
 * Wednesdays and Fridays, and Matthew m:d-(d+1). Waits poll the semantics tree for up to ten
 * seconds before anything that depends on loaded data is checked.
 */
package com.example.calendarioortodoxo

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.ServiceStandIn

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1500dp")
class MainActivityTest {
    /**
     * Empty rule, so it launches nothing; each test starts the server first and then launches
     * MainActivity itself.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * JUnit builds a new instance for each test, so each test gets its own server on a free port.
     */
    private val standIn = ServiceStandIn()
    private val today = LocalDate.now()
    // This month's Wednesdays and Fridays other than today: fast days in the stand-in.
    private val fastDays = (1..today.lengthOfMonth()).map { today.withDayOfMonth(it) }
        .filter { it != today && (it.dayOfWeek == DayOfWeek.WEDNESDAY || it.dayOfWeek == DayOfWeek.FRIDAY) }

    @After fun stop() = standIn.stop()

    private fun monthHeader(date: LocalDate) = "${date.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)} ${date.year}".uppercase()
    /**
     * Uppercased title with month and day but no year, e.g. 7 January 2026 gives FEAST OF THE DAY
     * JANUARY 7.
     */
    private fun summaryTitle(date: LocalDate) = "FEAST OF THE DAY ${date.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH).uppercase()} ${date.dayOfMonth}"

    /**
     * Exact, case-sensitive match; fails after ten seconds if no node shows the text.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun open(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /**
     * onNodeWithText needs exactly one match, so the click fails if two nodes show this day
     * number.
     */
    private fun tapDay(date: LocalDate) {
        compose.onNodeWithText(date.dayOfMonth.toString()).performClick()
        waitFor(summaryTitle(date))
    }

    @Test fun opensOnTheCurrentMonthAndTodaysData() {
        standIn.start()
        open()
        waitFor(summaryTitle(today))
        compose.onNodeWithText("ORTHODOX CALENDAR").assertExists()
        compose.onNodeWithText(monthHeader(today)).assertExists()
    }

    @Test fun browsingMonthsKeepsTheDayWithoutANewRequest() {
        standIn.start()
        open()
        waitFor(summaryTitle(today))
        compose.onNodeWithText(">").performClick()
        waitFor(monthHeader(today.plusMonths(1)))
        compose.onNodeWithText(summaryTitle(today)).assertExists()
        compose.onNodeWithText("<").performClick()
        compose.onNodeWithText("<").performClick()
        waitFor(monthHeader(today.minusMonths(1)))
        compose.onNodeWithText(summaryTitle(today)).assertExists()
        // Only the first load reached the day endpoint; paging between months must not request the
        // day again.
        assertEquals(1, standIn.dayRequests.get())
    }

    @Test fun tappingADayShowsItsData() {
        standIn.start()
        open()
        waitFor(summaryTitle(today))
        // Never empty: a month has at least four Wednesdays and four Fridays, so at least seven
        // remain after today is removed.
        val day = fastDays.first()
        val month = day.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)
        // Thirteen days back, as the server computes it; e.g. 7 January 2026 gives 25 December
        // 2025.
        val julian = day.minusDays(13)
        tapDay(day)
        compose.onNodeWithText("Civil Date: ${day.dayOfMonth} $month ${day.year}").assertExists()
        compose.onNodeWithText("Ecclesiastical Date: ${julian.dayOfMonth} ${julian.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)} ${julian.year} (Julian)").assertExists()
        compose.onNodeWithText("Regimen: Fast Day").assertExists()
        // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so % 7 turns Sunday into 0; a
        // Friday looks up key 5.
        compose.onNodeWithText("Troparion (${HIMNOS_ESLAVOS.getValue(day.dayOfWeek.value % 7).titulo})").assertExists()
        compose.onNodeWithText("Gospel Matthew ${day.monthValue}:${day.dayOfMonth}-${day.dayOfMonth + 1}").assertExists()
        compose.onNodeWithText("Saint of $month ${day.dayOfMonth}").performClick()
        waitFor("The life of the saint of $month ${day.dayOfMonth}.")
    }

    @Test fun showsTheSyncErrorWithoutAServer() {
        // Starting and then stopping leaves the URLs pointing at a port that is no longer served,
        // so every request fails.
        standIn.start().stop()
        open()
        waitFor("Could not synchronize with the Diocese.")
    }

    @Test fun showsTheFastExceptionOnlyWhenItIsReal() {
        val exceptions = listOf("", "No Exception", "Fish is allowed")
        // indexOf gives -1 for dates outside fastDays, and getOrElse turns that index into an
        // empty exception.
        standIn.fastException = { exceptions.getOrElse(fastDays.indexOf(it)) { "" } }
        standIn.start()
        open()
        waitFor(summaryTitle(today))
        // zip stops after three pairs, so only the first three fast days are tapped.
        fastDays.zip(exceptions).forEach { (day, exception) ->
            tapDay(day)
            val lines = compose.onAllNodesWithText(exception).fetchSemanticsNodes().size
            // The first argument names the failing case. An empty or "No Exception" value must
            // appear on no node, while a real exception must appear exactly once.
            assertEquals(exception, if (exception == "Fish is allowed") 1 else 0, lines)
        }
    }
}
