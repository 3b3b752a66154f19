/*
 * Keeps one DataSourceOpenHelper per data source id, each for a database named "DataSource" plus
 * the id, and creates, lists and deletes those databases. A data source can be staged: its stream
 * is written encrypted to a cache file beside the database, and later replaces the existing
 * database before the cache folder is removed. The helper map is guarded by locking the map
 * itself.
 */
package com.cytario.prontoforms.data

import android.content.Context
import com.cytario.forms.manage.EncryptionManager
import com.cytario.prontoforms.common.utils.IOUtils
import com.cytario.prontoforms.utils.FileUtils
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object DataSourceOpenHelperPool {

    private const val DATABASE_PREFIX = "DataSource"

    /**
     * Keyed by id without the prefix, so id "42" maps to database "DataSource42". Entries leave
     * only through deleteDataSource or deleteAll.
     */
    private val instances = mutableMapOf<String, DataSourceOpenHelper>()

    fun getDataSourceOpenHelper(context: Context, dataSourceId: String): DataSourceOpenHelper {
        // getOrPut here is synchronized, like the delete and list paths that lock instances.
        synchronized(instances) {
            return instances.getOrPut(dataSourceId) {
                DataSourceOpenHelper(context, DATABASE_PREFIX + dataSourceId)
            }
        }
    }

    @Throws(IOException::class)
    fun createDataSource(
        context: Context,
        dataSourceId: String,
        inputStream: InputStream?,
        managed: Boolean
    ) {
        getDataSourceOpenHelper(context, dataSourceId)
            .addDataSource(inputStream, managed)
    }

    @Throws(IOException::class)
    fun createDataSourceInCache(
        context: Context, dataSourceId: String, inputStream: InputStream
    ) {
        val dbHelper = getDataSourceOpenHelper(context, dataSourceId)
        val dbPath = dbHelper.openReadable().path
        writeToFile(dbPath, dataSourceId, inputStream)
    }

    @Throws(IOException::class)
    private fun writeToFile(dbPath: String, fileName: String, inputStream: InputStream) {
        val dbFile = getFile(dbPath, fileName)
        dbFile.parentFile?.mkdirs()

        val outputStream: OutputStream =
            EncryptionManager.getInstance().createOutputStream(dbFile)

        try {
            IOUtils.copy(inputStream, outputStream)
        } finally {
            IOUtils.closeQuietly(outputStream)
        }
    }

    @Throws(IOException::class)
    fun createDataSourceFromCache(context: Context, dataSourceId: String, managed: Boolean) {
        val dbHelper = getDataSourceOpenHelper(context, dataSourceId)
        val dbPath = dbHelper.openReadable().path

        // Nothing happens when no cached file exists. Otherwise the old database goes first so the
        // id can be reused, and deleteDataSource also drops the pooled helper, so createDataSource
        // gets a fresh one.
        getFile(dbPath, dataSourceId).let { file ->
            if (file.exists()) {
                // Delete existing dataSource to allow insertion of new one with the same id
                deleteDataSource(context, dataSourceId)
                // Recreate the data source from the cached file
                val iStream =
                    EncryptionManager.getInstance().createInputStream(file)
                createDataSource(context, dataSourceId, iStream, managed)
                // Delete the cache folder
                FileUtils.deleteDirectory(file.parentFile, true)
            }
        }
    }

    private fun getFile(dbPath: String, fileName: String): File {
        // For a database at "/x/DataSource42" the cache file is "/x/DataSource42-files/42".
        val root = File("$dbPath-files")
        return File(root, fileName)
    }

    fun getAll(context: Context, list: MutableList<DataSourceOpenHelper>) {
        // The nested getDataSourceOpenHelper call locks the same monitor again, which Java allows
        // because synchronized locks are reentrant.
        synchronized(instances) {
            forEachDatabase(context) {
                // The name from databaseList carries the prefix, which the id does not.
                val dbHelper = getDataSourceOpenHelper(context, it.removePrefix(DATABASE_PREFIX))
                list.add(dbHelper)
            }
        }
    }

    fun deleteAll(context: Context) {
        synchronized(instances) {
            forEachDatabase(context) {
                DatabaseHelper.deleteDatabase(context, it)
            }
            instances.clear()
        }
    }

    private fun forEachDatabase(context: Context, onItem: (String) -> Unit) {
        context.databaseList().forEach {
            // databaseList also returns SQLite "-journal" files, and these are skipped so they are
            // not treated as databases.
            if (it.startsWith(DATABASE_PREFIX) && !it.endsWith("-journal"))
                onItem(it)
        }
    }

    fun deleteDataSource(context: Context, dataSourceId: String) {
        synchronized(instances) {
            instances[dataSourceId]?.close()
            DatabaseHelper.deleteDatabase(context, DATABASE_PREFIX + dataSourceId)
            instances.remove(dataSourceId)
        }
    }
}
