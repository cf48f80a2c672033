package com.example.calendarioortodoxo.data

/**
 * One reading of a cached day: its reference ("Matthew 1:18-24") and its passage's text.
 */
data class CachedReading(
    val reference: String,
    val text: String
)
