package app.room.coroutines

import java.util.concurrent.Callable

// body that runs the callable on the chosen dispatcher
internal class ExecuteBlock<V> (private val callable: Callable<V>){
     /**
      * Not a suspend function: the call blocks the executor thread it is dispatched to.
      */
     fun invokeSuspend(): V {
        return callable.call()
    }
}
