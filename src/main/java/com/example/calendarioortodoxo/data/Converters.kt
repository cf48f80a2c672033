/*
 * Converts CachedDay's list fields to JSON text for the TEXT columns and back again, using one
 * Moshi instance per Converters object. Each to/from pair builds the same parameterized List type,
 * so text written by one side is read back by the other.
 */
package com.example.calendarioortodoxo.data

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

class Converters {
    /**
     * KotlinJsonAdapterFactory lets Moshi build adapters for Kotlin classes such as CachedReading
     * by reflection.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    @TypeConverter
    fun fromStringList(value: List<String>): String {
        val type = Types.newParameterizedType(List::class.java, String::class.java)
        val adapter = moshi.adapter<List<String>>(type)
        return adapter.toJson(value)
    }

    @TypeConverter
    fun toStringList(value: String): List<String> {
        val type = Types.newParameterizedType(List::class.java, String::class.java)
        val adapter = moshi.adapter<List<String>>(type)
        // A stored ["a","b"] becomes listOf("a","b"). A stored JSON null gives an empty list,
        // while malformed text throws.
        return adapter.fromJson(value) ?: emptyList()
    }

    @TypeConverter
    fun fromReadingList(value: List<CachedReading>): String {
        val type = Types.newParameterizedType(List::class.java, CachedReading::class.java)
        val adapter = moshi.adapter<List<CachedReading>>(type)
        return adapter.toJson(value)
    }

    @TypeConverter
    fun toReadingList(value: String): List<CachedReading> {
        val type = Types.newParameterizedType(List::class.java, CachedReading::class.java)
        val adapter = moshi.adapter<List<CachedReading>>(type)
        // The null-to-empty rule from toStringList applies here too.
        return adapter.fromJson(value) ?: emptyList()
    }
}
