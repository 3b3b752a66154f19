/*
 * Stores string values under string keys in a SQLCipher database table, answering reads from an
 * in-memory map and writing changes to the table in the background. The first read or write loads
 * the whole table into the cache. After that, setValue updates the cache at once and queues an
 * update-or-insert on a single writer thread, so writes reach the table in call order. getInstance
 * hands out one shared instance, built from the application context.
 */
package com.cytario.prontoforms.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.provider.BaseColumns
import android.text.TextUtils

import com.cytario.prontoforms.common.utils.IOUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

import java.util.concurrent.Executors

import net.sqlcipher.database.SQLiteDatabase

class KeyValueOpenHelper private constructor(context: Context) : DatabaseHelper(context, DATABASE_NAME, DATABASE_VERSION) {
    private val writeDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Built on first access by reading every row, and reads never return to the table after that.
     * If the table holds a duplicate key, the last row read wins.
     */
    private val cache: HashMap<String, String?> by lazy {
        val cursor: Cursor = openReadable().query(TABLE_NAME, null, null, null, null, null, null)
        val map = HashMap<String, String?>()
        while (cursor.moveToNext()) {
            val key = cursor.getString(cursor.getColumnIndex(KEY))
            val value = cursor.getString(cursor.getColumnIndex(VALUE))
            map[key] = value
        }
        IOUtils.closeQuietly(cursor)
        map
    }

    override fun onCreate(db: SQLiteDatabase) {
        super.onCreate(db)
        db.execSQL(CREATE_FORM_DEFINITIONS_TABLE)
    }

    /**
     * A version change leaves the existing table and its rows untouched.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun containsKey(key: String): Boolean {
        return cache.containsKey(key)
    }

    fun getValue(key: String): String? {
        return getValue(key, null)
    }

    /**
     * The check is on key presence, not on the value, so a key stored with null returns null
     * rather than the fallback.
     */
    fun getValue(key: String, fallback: String?): String? {
        return if (cache.containsKey(key)) {
            cache[key]
        } else fallback
    }

    fun setValue(key: String, value: String?) {
        // An empty key is dropped before it reaches the cache or the table.
        if (TextUtils.isEmpty(key)) return
        cache[key] = value
        persistValue(key, value)
    }

    /**
     * The write runs on a single background thread, in call order, without waiting, so the cache
     * can be ahead of the table until the coroutine finishes.
     */
    private fun persistValue(key: String, value: String?) {
        CoroutineScope(writeDispatcher).launch {
            val values = ContentValues()
            values.put(KEY, key)
            values.put(VALUE, value)
            val database = openWritable()
            // Update comes first and insert runs only when no row matched the key, so setting the
            // same key again does not add a second row.
            val updated: Int = database.update(TABLE_NAME, values, "$KEY=?", arrayOf(key))
            if (updated == 0) {
                database.insert(TABLE_NAME, null, values)
            }
        }
    }

    companion object {
        const val KEY = "keyColumn"
        const val VALUE = "valueColumn"
        private const val DATABASE_NAME = "KeyValue"
        private const val TABLE_NAME = "valuesTable"
        private const val DATABASE_VERSION = 3
        private var _instance: KeyValueOpenHelper? = null

        /**
         * The null check is repeated inside the class lock so that a caller that waited on the
         * lock reuses the instance built by the one before it.
         */
        fun getInstance(context: Context): KeyValueOpenHelper {
            if (_instance == null) {
                synchronized(KeyValueOpenHelper::class.java) {
                    if (_instance == null) {
                        _instance = KeyValueOpenHelper(context.applicationContext)
                    }
                }
            }
            return _instance!!
        }

        /**
         * The key column has no unique constraint, which is why persistValue tries an update
         * before it inserts.
         */
        private val CREATE_FORM_DEFINITIONS_TABLE = String.format(
            "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT );",
            TABLE_NAME,
            BaseColumns._ID,
            KEY,
            VALUE)
    }
}
