package com.example.calendarioortodoxo

// ----------------- MODELOS -----------------
data class OrthoDay(
    val summary_title: String = "",
    val fast_level_desc: String = "",
    val fast_exception_desc: String = "",
    val tone: Int? = null,
    val day: Int = 1,
    val month: Int = 1,
    val year: Int = 0,
    val stories: List<Story> = emptyList(),
    val readings: List<Reading> = emptyList(),
    val abbreviated_reading_indices: List<Int> = emptyList()
)
