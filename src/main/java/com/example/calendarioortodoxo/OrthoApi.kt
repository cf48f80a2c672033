package com.example.calendarioortodoxo

import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The orthocal service: one liturgical day for a civil (Gregorian) date.
 */
interface OrthoApi {
    /**
     * A relative path, so it resolves against the base URL, which must end in "/".
     */
    @GET("gregorian/{year}/{month}/{day}/")
    suspend fun getDay(@Path("year") year: Int, @Path("month") month: Int, @Path("day") day: Int): OrthoDay
}
