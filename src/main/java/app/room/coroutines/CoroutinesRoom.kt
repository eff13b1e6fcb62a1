package app.room.coroutines

import app.room.coroutines.j_2
import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

internal object CoroutinesRoom {
    suspend fun <R> execute(db: j_2, inTransaction: Boolean, callable: Callable<R>): R = if (
        db.g() && db.f()) {
        callable.call()
    } else {
        coroutineContext[RoomCoroutineContext]
        val backingFieldMap: MutableMap<String, Any> = db.k_4
        val result = if (inTransaction) {
            var transactionDispatcher = backingFieldMap["TransactionDispatcher"]
            if (transactionDispatcher == null) {
                transactionDispatcher = db.c_3.asCoroutineDispatcher()
                backingFieldMap["TransactionDispatcher"] = transactionDispatcher
            }
            transactionDispatcher as CoroutineDispatcher?
        } else {
            var queryDispatcher = backingFieldMap["QueryDispatcher"]
            if (queryDispatcher == null) {
                queryDispatcher = db.b.asCoroutineDispatcher()
                backingFieldMap["QueryDispatcher"] = queryDispatcher
            }
            queryDispatcher as CoroutineDispatcher?
        }
        val executeBlock = ExecuteBlock(callable)
        withContext(result!!){
            executeBlock.invokeSuspend()
        }
    }

}
