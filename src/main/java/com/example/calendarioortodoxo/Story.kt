package com.example.calendarioortodoxo

import com.squareup.moshi.Json

/**
 * The service sends the story's text under "story".
 */
data class Story(
    val title: String = "",
    @Json(name = "story") val body: String = ""
)
