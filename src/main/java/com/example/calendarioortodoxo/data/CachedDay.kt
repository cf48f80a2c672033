package com.example.calendarioortodoxo.data

import androidx.room.Entity

/**
 * Representa um dia cacheado no banco. 
 * Os dados complexos são serializados como Strings JSON.
 */
@Entity(tableName = "cached_days", primaryKeys = ["dateKey", "language"])
data class CachedDay(
    val dateKey: String,
    val language: String,
    val summaryTitle: String,
    val julianDate: String,
    val saints: List<String>, // Armazenado como uma string JSON
    val readings: List<CachedReading> // Armazenado como uma string JSON
)
