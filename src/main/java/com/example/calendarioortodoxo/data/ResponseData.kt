/*
 * Holds translatedText, the text a translation reply carries under responseData.
 */
package com.example.calendarioortodoxo.data

data class ResponseData(
    val translatedText: String
)
