package com.example.calendarioortodoxo.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * O banco de dados central do aplicativo.
 * Agrupa todas as entidades e fornece os DAOs.
 */
@Database(entities = [CachedDay::class], version = 2, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room supplies the implementation; calls go through the lazily created DAO held by the
     * generated subclass.
     */
    abstract fun dayDao(): DayDao

    companion object {
        /**
         * Volatile so a thread skipping the lock still sees a fully built instance written by
         * another thread.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // INSTANCE is checked again inside the lock, so callers racing past the first check
            // share the one database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "calendario_database"
                )
                // Em mudanças de versão o cache é recriado do zero.
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
