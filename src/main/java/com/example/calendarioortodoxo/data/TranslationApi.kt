package com.example.calendarioortodoxo.data

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The MyMemory translation service, English to Spanish (langpair "en|es", its "|" escaped).
 */
interface TranslationApi {
    /**
     * The language pair is fixed, and each call adds only q, which Retrofit URL-encodes.
     */
    @GET("get?langpair=en%7Ces")
    suspend fun translate(@Query("q") text: String): MyMemoryResponse
}
