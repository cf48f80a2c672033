package com.example.calendarioortodoxo.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Interface de Acesso a Dados (DAO) para o cache do dia.
 */
@Dao
interface DayDao {

    /**
     * Recupera os dados de um dia do cache para um idioma específico.
     * @param dateKey Chave da data.
     * @param language Código do idioma.
     */
    @Query("SELECT * FROM cached_days WHERE dateKey = :dateKey AND language = :language")
    suspend fun getDay(dateKey: String, language: String): CachedDay?

    /**
     * Insere ou substitui dados de um dia específico no cache.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDay(day: CachedDay)
}
