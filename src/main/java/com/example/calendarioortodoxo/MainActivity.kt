/*
 * Builds a single-screen Compose calendar: the activity sets OrthodoxApp as its content, which
 * shows a month grid, fetches data for the tapped day through a Retrofit client with Moshi, and
 * renders the result below the grid. Two date states are kept apart: calendarDate picks the month
 * that CalendarHeader and CalendarGrid display, while selectedDate is set by tapping a grid cell
 * and keys a LaunchedEffect that reloads orthoData. The result area shows either a spinner, an
 * error text or the day's summary, fasting rule, weekday hymns from HIMNOS_ESLAVOS, readings and
 * expandable stories. DropdownInfo and SectionHeader are the shared building blocks for those
 * sections.
 */
package com.example.calendarioortodoxo

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.time.LocalDate
import java.util.Locale
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // enableEdgeToEdge lets content draw behind the system bars, which is why OrthodoxApp
        // applies the Scaffold's inner padding before its own.
        enableEdgeToEdge()
        setContent { OrthodoxApp() }
    }
}

/**
 * Keyed by weekday index 0–6 with Sunday at 0, matching the index OrthodoxApp computes from
 * selectedDate; each entry pairs a commemoration title with shortened texts that end in an
 * ellipsis.
 */
val HIMNOS_ESLAVOS = mapOf(
    0 to Himno(
        titulo = "Resurrection",
        tropario = "When You descended to death, O Life Immortal, You destroyed Hades with the radiance of Your Divinity...",
        kontakion = "You rose today from the tomb, O Compassionate One, and led us out of the gates of death..."
    ),
    1 to Himno(
        titulo = "Holy Angels",
        tropario = "Princes of the heavenly hosts, we the unworthy beseech you: protect us with your prayers...",
        kontakion = "Captains of God and servants of divine glory, guides of men and leaders of the incorporeal..."
    ),
    2 to Himno(
        titulo = "Saint John the Forerunner",
        tropario = "The memory of the righteous is celebrated with praises, but the testimony of the Lord is enough for you, O Forerunner...",
        kontakion = "Prophet of God and Forerunner of Grace, having found your head in the earth like a sacred rose..."
    ),
    3 to Himno(
        titulo = "Precious and Life-giving Cross",
        tropario = "Save, O Lord, Your people, and bless Your inheritance. Grant victory to our Church...",
        kontakion = "You who were voluntarily lifted up on the Cross, O Christ God, grant Your mercies to the new people..."
    ),
    4 to Himno(
        titulo = "Holy Apostles and Saint Nicholas",
        tropario = "Holy Apostles, intercede before the Merciful God to grant the forgiveness of offenses...",
        kontakion = "In Myra, O Saint, you showed yourself as a faithful performer of the sacred mysteries..."
    ),
    5 to Himno(
        titulo = "Passion of the Lord",
        tropario = "Save, O Lord, Your people and bless Your inheritance, granting victories against spiritual enemies...",
        kontakion = "He who was voluntarily crucified for us, Christ our God, having destroyed death..."
    ),
    6 to Himno(
        titulo = "All Saints",
        tropario = "Apostles, martyrs and prophets, hierarchs, righteous and saints who fought the good fight...",
        kontakion = "With the saints grant rest, O Christ, to the souls of Your servants, where there is no pain or sorrow..."
    )
)

// Orthodox aesthetics
val BlancoPuro          = Color.White
val OroBrillante        = Color(0xFFFFD700) // Gold
val FondoNegro          = Color.Black
/**
 * Used as the default day-cell and button background as well as the border and divider color.
 */
val BordeGris          = Color(0xFF444444)

/**
 * Owns all screen state; the content below recomposes whenever selectedDate, calendarDate,
 * orthoData, isLoading or errorMsg change.
 */
@Composable
fun OrthodoxApp() {
    // The day whose data is fetched and highlighted; it starts as today, so the first fetch runs
    // as soon as the screen appears.
    val selectedDate = remember { mutableStateOf(LocalDate.now()) }
    // The month shown in the grid; paging months here never triggers a fetch, since only the
    // grid's tap handler writes selectedDate.
    val calendarDate = remember { mutableStateOf(LocalDate.now()) }

    // Built once and kept across recompositions, so the Retrofit client is not recreated on every
    // state change.
    val api = remember {
        // KotlinJsonAdapterFactory lets Moshi build adapters for Kotlin classes by reflection,
        // honouring constructor defaults when JSON fields are absent.
        val moshi = Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()

        // The base URL can be overridden through the orthocal.url JVM system property; otherwise
        // the built-in default is used.
        Retrofit.Builder()
            .baseUrl(System.getProperty("orthocal.url", "https://orthocal.info/api/"))
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(OrthoApi::class.java)
    }

    // orthoData keeps the last successful day even after a later failure, but the error branch
    // below hides it while errorMsg is set.
    var orthoData by remember { mutableStateOf<OrthoDay?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }

    // Restarts whenever selectedDate changes, cancelling any request still running for the
    // previous date.
    LaunchedEffect(selectedDate.value) {
        isLoading = true
        // The old message is cleared so that a successful load for a new date shows its data
        // instead of the stale error.
        errorMsg = null
        try {
            // The date is sent as three separate values: year, month number 1–12 and day of month.
            orthoData = api.getDay(
                selectedDate.value.year,
                selectedDate.value.monthValue,
                selectedDate.value.dayOfMonth
            )
        } catch (e: Exception) {
            // Any Exception thrown by the call lands here; the stack trace goes to the log and a
            // fixed message replaces the data section.
            Log.e("OrthoApp", "Sync Error", e)
            errorMsg = "Could not synchronize with the Diocese."
        }
        // Runs after both success and a caught failure, so the spinner is removed once the call
        // returns or throws.
        isLoading = false
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = FondoNegro
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .padding(padding)
                .padding(horizontal = 16.dp)
                .fillMaxSize()
        ) {
            // Title, month navigation and grid form a single lazy item, so they scroll together
            // with the results.
            item {
                Spacer(modifier = Modifier.height(20.dp))
                Text(
                    "ORTHODOX CALENDAR",
                    color = BlancoPuro,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.headlineSmall
                )

                CalendarHeader(calendarDate)

                // Tapping a day writes selectedDate, which restarts the LaunchedEffect above and
                // fetches that day.
                CalendarGrid(calendarDate.value, selectedDate.value) { selectedDate.value = it }

                Spacer(modifier = Modifier.height(30.dp))
                HorizontalDivider(color = BordeGris, thickness = 2.dp)
            }

            // Branch order matters: loading wins over an error, and data is shown only when
            // neither applies; if orthoData is still null, nothing appears here.
            if (isLoading) {
                item { CircularProgressIndicator(modifier = Modifier.padding(40.dp), color = OroBrillante) }
            } else if (errorMsg != null) {
                // errorMsg is non-null here because of the branch condition.
                item { Text(text = errorMsg!!, color = Color.Red, modifier = Modifier.padding(20.dp), textAlign = TextAlign.Center) }
            } else {
                orthoData?.let { data ->
                    item {
                        // The response's summary title, upper-cased as a banner.
                        Text(
                            text = data.summary_title.uppercase(),
                            color = OroBrillante,
                            fontWeight = FontWeight.ExtraBold,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth().padding(top = 20.dp, bottom = 15.dp),
                            style = MaterialTheme.typography.titleLarge
                        )

                        // DUAL DATE & FASTING SECTION
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color(0xFF111111), RoundedCornerShape(8.dp))
                                .border(1.dp, BordeGris, RoundedCornerShape(8.dp))
                                .padding(16.dp)
                        ) {
                            // The month name is forced to English whatever the device locale, so
                            // 14 January 2024 reads "Civil Date: 14 January 2024".
                            val dMonth = selectedDate.value.month.getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH)
                            Text(
                                text = "Civil Date: ${selectedDate.value.dayOfMonth} $dMonth ${selectedDate.value.year}",
                                color = OroBrillante,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // Only the month name is taken from this LocalDate, so the civil year
                            // passed in does not change the text; data.month must be 1–12, or
                            // LocalDate.of throws DateTimeException. With day 1, month 1, year
                            // 2024 the line reads "Ecclesiastical Date: 1 January 2024 (Julian)".
                            val julianMonth = LocalDate.of(selectedDate.value.year, data.month, 1).month.getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH)
                            Text(
                                text = "Ecclesiastical Date: ${data.day} $julianMonth ${data.year} (Julian)",
                                color = Color.Gray,
                                fontSize = 14.sp
                            )
                            
                            Spacer(modifier = Modifier.height(12.dp))
                            
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The dot is red when the lower-cased description mentions a fast
                                // but not "no fast": "Strict Fast" gives red, while "No Fast" or
                                // an empty string gives green.
                                val isRestricted = data.fast_level_desc.lowercase().let { it.contains("fast") && !it.contains("no fast") }
                                Box(modifier = Modifier.size(10.dp).background(if (isRestricted) Color.Red else Color.Green, RoundedCornerShape(5.dp)))
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(
                                    text = "Regimen: ${data.fast_level_desc}",
                                    color = BlancoPuro,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            
                            // The exception line appears only when it has text and is not exactly
                            // "No Exception"; the comparison is case-sensitive.
                            if (data.fast_exception_desc.isNotBlank() && data.fast_exception_desc != "No Exception") {
                                Text(
                                    text = data.fast_exception_desc,
                                    color = OroBrillante,
                                    fontSize = 14.sp,
                                    modifier = Modifier.padding(start = 18.dp, top = 4.dp)
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(25.dp))
                        SectionHeader("HYMNS (SLAVIC TRADITION)")
                        
                        // Sunday maps to 0, Monday to 1, ... Saturday to 6
                        val diaDeLaSemanaIndex = selectedDate.value.dayOfWeek.value % 7
                        
                        // DayOfWeek.value runs from Monday 1 to Sunday 7, so a Wednesday (3) picks
                        // "Precious and Life-giving Cross"; keys 0–6 all exist, and the ?.let only
                        // handles the nullable map lookup.
                        HIMNOS_ESLAVOS[diaDeLaSemanaIndex]?.let { himno ->
                            DropdownInfo(title = "Troparion (${himno.titulo})", content = himno.tropario)
                            DropdownInfo(title = "Kontakion (${himno.titulo})", content = himno.kontakion)
                        }

                        Spacer(modifier = Modifier.height(25.dp))
                        SectionHeader("BIBLE READINGS")
                    }

                    // Adds one lazy item per reading, indexed into data.readings; an empty list
                    // leaves the header from the previous item with no rows under it.
                    items(data.readings.size) { i ->
                        val r = data.readings[i]
                        // Each row shows the source followed by the display reference; the passage
                        // verses are not rendered.
                        Row(modifier = Modifier.padding(vertical = 6.dp)) {
                            Text(
                                text = "•",
                                color = OroBrillante,
                                modifier = Modifier.padding(end = 10.dp, top = 1.dp),
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Column {
                                Text(
                                    text = "${r.source} ${r.display}",
                                    color = OroBrillante,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }
                    }

                    // The header is emitted even when data.stories is empty.
                    item { SectionHeader("SPIRITUAL EDIFICATION") }

                    // Each story becomes a collapsed DropdownInfo card that shows its title until
                    // tapped.
                    items(data.stories.size) { i ->
                        DropdownInfo(
                            title = data.stories[i].title,
                            content = data.stories[i].body
                        )
                    }
                }
            }
            // Keeps 60dp of empty space after the last item in every state.
            item { Spacer(modifier = Modifier.height(60.dp)) }
        }
    }
}

/**
 * Collapsible card: the title is always shown, and the content only while expanded, which starts
 * false for each instance and flips on each tap.
 */
@Composable
fun DropdownInfo(title: String, content: String) {
    var expanded by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .background(Color(0xFF1A1A1A), RoundedCornerShape(4.dp))
            .border(1.dp, BordeGris, RoundedCornerShape(4.dp))
            .clickable { expanded = !expanded }
            .padding(12.dp)
    ) {
        Text(
            text = title,
            color = OroBrillante,
            fontWeight = FontWeight.Bold
        )
        if (expanded) {
            Text(
                text = content,
                color = BlancoPuro,
                fontSize = 15.sp,
                modifier = Modifier.padding(top = 8.dp),
                textAlign = TextAlign.Justify
            )
        }
    }
}

/**
 * A gold title over a gold divider; the divider's bottom padding separates the header from the
 * section content.
 */
@Composable
fun SectionHeader(title: String) {
    Column {
        Text(
            text = title,
            color = OroBrillante,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
            style = MaterialTheme.typography.titleMedium
        )
        HorizontalDivider(
            modifier = Modifier.padding(top = 4.dp, bottom = 10.dp),
            color = OroBrillante
        )
    }
}

/**
 * Receives the MutableState itself rather than a plain value, so its buttons can move the
 * displayed month directly.
 */
@Composable
fun CalendarHeader(date: MutableState<LocalDate>) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 15.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // minusMonths clamps the day to the target month's length, so 31 March becomes 29 February
        // in a leap year; the grid uses only the month and year.
        Button(onClick = { date.value = date.value.minusMonths(1) }, colors = ButtonDefaults.buttonColors(containerColor = BordeGris)) {
            Text("<", color = BlancoPuro)
        }
        // The English month name and year are upper-cased together, giving for example "MARCH
        // 2024".
        val monthName = date.value.month.getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH)
        Text(
            text = "$monthName ${date.value.year}".uppercase(),
            color = BlancoPuro,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        Button(onClick = { date.value = date.value.plusMonths(1) }, colors = ButtonDefaults.buttonColors(containerColor = BordeGris)) {
            Text(">", color = BlancoPuro)
        }
    }
}

/**
 * Draws one month as a seven-column grid: leading blank cells place the 1st under its weekday,
 * then one tappable cell follows for each day.
 */
@Composable
fun CalendarGrid(calendarDate: LocalDate, selectedDate: LocalDate, onSelect: (LocalDate) -> Unit) {
    // lengthOfMonth accounts for leap years, giving 29 for February 2024 and 28 for February 2023.
    val daysInMonth = calendarDate.lengthOfMonth()
    // Empty cells before the 1st, with weeks starting on Sunday
    val firstDayOfWeek = calendarDate.withDayOfMonth(1).dayOfWeek.value % 7
    
    // The max height bounds this vertically scrolling grid, which Compose requires when it is
    // nested inside the LazyColumn.
    LazyVerticalGrid(
        columns = GridCells.Fixed(7),
        modifier = Modifier.heightIn(max = 400.dp)
    ) {
        // A month starting on Wednesday (value 3) gets three blank cells; one starting on Sunday
        // (7 % 7 = 0) gets none.
        items(firstDayOfWeek) { Spacer(Modifier.size(48.dp)) }
        items(daysInMonth) { i ->
            val day = i + 1
            // Full dates are compared, so a selected day is highlighted only while its own month
            // is on display.
            val currentDay = calendarDate.withDayOfMonth(day)
            val isSelected = currentDay == selectedDate
            // LocalDate.now() is read on each composition, so the today marker updates only when
            // the grid recomposes.
            val isToday = currentDay == LocalDate.now()

            // Selection wins over today for the background: a selected today is gold with a gold
            // border, today alone is dark with a gold border, and other days are grey with no
            // border.
            Box(
                modifier = Modifier
                    .padding(3.dp)
                    .aspectRatio(1f)
                    .background(
                        color = if (isSelected) OroBrillante else if (isToday) Color(0xFF222222) else BordeGris,
                        shape = RoundedCornerShape(6.dp)
                    )
                    .border(
                        width = if (isToday) 2.dp else 0.dp,
                        color = if (isToday) OroBrillante else Color.Transparent,
                        shape = RoundedCornerShape(6.dp)
                    )
                    .clickable { onSelect(currentDay) },
                contentAlignment = Alignment.Center
            ) {
                // Text is dark on the gold selected cell, and bold for both the selected day and
                // today.
                Text(
                    text = day.toString(),
                    color = if (isSelected) FondoNegro else BlancoPuro,
                    fontWeight = if (isSelected || isToday) FontWeight.Bold else FontWeight.Normal,
                    fontSize = 16.sp
                )
            }
        }
    }
}
