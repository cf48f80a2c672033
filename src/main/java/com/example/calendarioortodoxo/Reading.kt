/*
 * Describes one scripture reading: its source, display reference and verses.
 */
package com.example.calendarioortodoxo

data class Reading(
    val source: String = "",
    val display: String,
    val passage: List<Verse> = emptyList()
)
