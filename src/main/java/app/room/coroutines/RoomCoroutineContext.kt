/*
 * Coroutine context element whose companion is its key, so coroutineContext[RoomCoroutineContext]
 * finds it.
 */
package app.room.coroutines

import kotlin.coroutines.CoroutineContext

class RoomCoroutineContext : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<RoomCoroutineContext>

    override val key: CoroutineContext.Key<RoomCoroutineContext>
        get() = Key
}
