package com.example.calendarioortodoxo.data

import com.squareup.moshi.JsonClass

/**
 * Modelos específicos para a API do MyMemory
 */
@JsonClass(generateAdapter = true)
data class MyMemoryResponse(
    val responseData: ResponseData
)
