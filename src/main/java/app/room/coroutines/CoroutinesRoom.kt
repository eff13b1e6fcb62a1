/*
 * Runs a Room Callable from a coroutine. When the database is open and already in a transaction,
 * it calls it directly on the current thread. Otherwise it uses a dispatcher built from the
 * database's transaction or query executor. Dispatchers are created lazily and cached per database
 * in a weak map, so a database reuses its dispatchers and its entry can go once the database is no
 * longer referenced.
 */
package app.room.coroutines

import androidx.room.RoomDatabase
import java.util.WeakHashMap
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

internal object CoroutinesRoom {
    // RoomDatabase.getBackingFieldMap() is package-private: the dispatchers are kept here, per database
    private val backingFieldMaps = WeakHashMap<RoomDatabase, MutableMap<String, Any>>()

    suspend fun <R> execute(db: RoomDatabase, inTransaction: Boolean, callable: Callable<R>): R = if (
        db.isOpen && db.inTransaction()) {
        callable.call()
    } else {
        coroutineContext[RoomCoroutineContext]
        // WeakHashMap is not thread-safe, so access is synchronized; the per-database map is
        // concurrent.
        val backingFieldMap: MutableMap<String, Any> = synchronized(backingFieldMaps) { backingFieldMaps.getOrPut(db) { ConcurrentHashMap() } }
        val result = if (inTransaction) {
            var transactionDispatcher = backingFieldMap["TransactionDispatcher"]
            if (transactionDispatcher == null) {
                transactionDispatcher = db.transactionExecutor.asCoroutineDispatcher()
                backingFieldMap["TransactionDispatcher"] = transactionDispatcher
            }
            transactionDispatcher as CoroutineDispatcher?
        } else {
            var queryDispatcher = backingFieldMap["QueryDispatcher"]
            if (queryDispatcher == null) {
                queryDispatcher = db.queryExecutor.asCoroutineDispatcher()
                backingFieldMap["QueryDispatcher"] = queryDispatcher
            }
            queryDispatcher as CoroutineDispatcher?
        }
        val executeBlock = ExecuteBlock(callable)
        // withContext suspends the caller until the callable finishes on the dispatcher's thread,
        // then returns its result.
        withContext(result!!){
            executeBlock.invokeSuspend()
        }
    }

}
