/*
 * Supplies the concrete AppDatabase for the single cached_days table. Its open delegate creates
 * the table, drops it, and on open compares the existing table against the expected columns, so a
 * schema mismatch is reported instead of being read silently. The invalidation tracker watches
 * only cached_days. dayDao() hands out one DayDao_Impl, created lazily and then reused for the
 * life of this database object.
 */
package com.example.calendarioortodoxo.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("ClassName")
internal class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls to dayDao() still share a
   * single DayDao_Impl.
   */
  private val _dayDao: Lazy<DayDao> = lazy {
    DayDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version 2 here matches the @Database version in AppDatabase, and the first string is the
    // same one written into room_master_table by createAllTables.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2, "a0b42d4cc79fa03d2c9b797a7bee27fd", "da84529a095d1bf85772aed8908e0a8d") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The composite key (dateKey, language) allows one row per date per language, and saints
        // and readings are TEXT columns that hold the JSON produced by Converters.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_days` (`dateKey` TEXT NOT NULL, `language` TEXT NOT NULL, `summaryTitle` TEXT NOT NULL, `julianDate` TEXT NOT NULL, `saints` TEXT NOT NULL, `readings` TEXT NOT NULL, PRIMARY KEY(`dateKey`, `language`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row with this id even if table creation runs again.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a0b42d4cc79fa03d2c9b797a7bee27fd')")
      }

      // Only cached_days is dropped. With the destructive fallback set in AppDatabase.getDatabase,
      // a version mismatch empties the cache, and createAllTables rebuilds the table.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `cached_days`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Without this call, writes to cached_days would not be reported to the invalidation
        // tracker.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // The expected TableInfo is built from the entity's columns and compared with what read()
      // finds on disk. On a mismatch it returns false with both descriptions in the message.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsCachedDays: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, type, NOT NULL, primary-key position and default value. dateKey
        // is key column 1 and language is key column 2, while the other columns use 0, meaning
        // they are outside the key.
        _columnsCachedDays.put("dateKey", TableInfo.Column("dateKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedDays.put("language", TableInfo.Column("language", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedDays.put("summaryTitle", TableInfo.Column("summaryTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedDays.put("julianDate", TableInfo.Column("julianDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedDays.put("saints", TableInfo.Column("saints", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedDays.put("readings", TableInfo.Column("readings", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCachedDays: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedDays: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedDays: TableInfo = TableInfo("cached_days", _columnsCachedDays, _foreignKeysCachedDays, _indicesCachedDays)
        val _existingCachedDays: TableInfo = read(connection, "cached_days")
        // Equality covers columns, foreign keys and indices. For example, an on-disk table without
        // the language column, or with it nullable, fails here.
        if (!_infoCachedDays.equals(_existingCachedDays)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cached_days(com.example.calendarioortodoxo.data.CachedDay).
              | Expected:
              |""".trimMargin() + _infoCachedDays + """
              |
              | Found:
              |""".trimMargin() + _existingCachedDays)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    // There are no shadow tables or views, so only cached_days is observed.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "cached_days")
  }

  public override fun clearAllTables() {
    // The false means cached_days has no foreign keys, which agrees with the empty foreign-key set
    // used in validation.
    super.performClear(false, "cached_days")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // DayDao_Impl.getRequiredConverters returns an empty list, so the builder needs no converter
    // instances, because DayDao_Impl creates its own Converters.
    _typeConvertersMap.put(DayDao::class, DayDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    // There are no automatic migrations, so schema version changes rely on the destructive
    // fallback.
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every call returns the same instance held by _dayDao.
   */
  public override fun dayDao(): DayDao = _dayDao.value
}
