/*
 * Implements DayDao on the given RoomDatabase. insertDay binds each CachedDay field into an INSERT
 * OR REPLACE, turning both lists into JSON through its own Converters. getDay binds the two keys,
 * reads at most one row and rebuilds a CachedDay, decoding the JSON columns. Both run through
 * performSuspending: getDay as a read-only call and insertDay as a writing transaction.
 */
package com.example.calendarioortodoxo.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class DayDao_Impl(
  __db: RoomDatabase,
) : DayDao {
  private val __db: RoomDatabase

  /**
   * This private Converters instance is used by both bind and getDay.
   */
  private val __converters: Converters = Converters()

  private val __insertAdapterOfCachedDay: EntityInsertAdapter<CachedDay>

  init {
    this.__db = __db
    this.__insertAdapterOfCachedDay = object : EntityInsertAdapter<CachedDay>() {
      // A row whose (dateKey, language) already exists is replaced, so re-caching a day in a
      // language overwrites it.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `cached_days` (`dateKey`,`language`,`summaryTitle`,`julianDate`,`saints`,`readings`) VALUES (?,?,?,?,?,?)"

      // Bind positions are 1-based and follow the column order in createQuery, so reordering
      // either side corrupts rows.
      protected override fun bind(statement: SQLiteStatement, entity: CachedDay) {
        statement.bindText(1, entity.dateKey)
        statement.bindText(2, entity.language)
        statement.bindText(3, entity.summaryTitle)
        statement.bindText(4, entity.julianDate)
        val _tmp: String = __converters.fromStringList(entity.saints)
        statement.bindText(5, _tmp)
        val _tmp_1: String = __converters.fromReadingList(entity.readings)
        statement.bindText(6, _tmp_1)
      }
    }
  }

  /**
   * The flags false and true mean not read-only and run inside a transaction.
   */
  public override suspend fun insertDay(day: CachedDay): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfCachedDay.insert(_connection, day)
  }

  public override suspend fun getDay(dateKey: String, language: String): CachedDay? {
    val _sql: String =
        "SELECT * FROM cached_days WHERE dateKey = ? AND language = ?"
    // The flags true and false mean read-only with no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, dateKey)
        _argIndex = 2
        _stmt.bindText(_argIndex, language)
        // Each index is looked up by name and throws if the column is missing from the result.
        val _columnIndexOfDateKey: Int = getColumnIndexOrThrow(_stmt, "dateKey")
        val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
        val _columnIndexOfSummaryTitle: Int = getColumnIndexOrThrow(_stmt, "summaryTitle")
        val _columnIndexOfJulianDate: Int = getColumnIndexOrThrow(_stmt, "julianDate")
        val _columnIndexOfSaints: Int = getColumnIndexOrThrow(_stmt, "saints")
        val _columnIndexOfReadings: Int = getColumnIndexOrThrow(_stmt, "readings")
        val _result: CachedDay?
        if (_stmt.step()) {
          val _tmpDateKey: String
          _tmpDateKey = _stmt.getText(_columnIndexOfDateKey)
          val _tmpLanguage: String
          _tmpLanguage = _stmt.getText(_columnIndexOfLanguage)
          val _tmpSummaryTitle: String
          _tmpSummaryTitle = _stmt.getText(_columnIndexOfSummaryTitle)
          val _tmpJulianDate: String
          _tmpJulianDate = _stmt.getText(_columnIndexOfJulianDate)
          val _tmpSaints: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSaints)
          // Text that is not valid JSON throws here and escapes getDay.
          _tmpSaints = __converters.toStringList(_tmp)
          val _tmpReadings: List<CachedReading>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfReadings)
          _tmpReadings = __converters.toReadingList(_tmp_1)
          _result = CachedDay(_tmpDateKey,_tmpLanguage,_tmpSummaryTitle,_tmpJulianDate,_tmpSaints,_tmpReadings)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        // The statement is closed even when binding, lookup or decoding throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * This is empty because Converters is created inside this class rather than supplied by the
     * database builder.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
