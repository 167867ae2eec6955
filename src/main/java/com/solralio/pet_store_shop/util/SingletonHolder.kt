/*
 * Builds one instance lazily from creator on first request, using double-checked locking on a
 * volatile field so that concurrent callers share a single result; the arguments of later calls
 * are ignored.
 */
package com.solralio.pet_store_shop.util

open class SingletonHolder<out T, in A>(private var creator: ((A) -> T)?) {
    @Volatile
    private var instance: T? = null

    fun getInstance2(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }
        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                // Drops the creator once used, so the references it captured can be freed.
                creator = null
                created
            }
        }
    }

    fun getInstance(arg: A): T =
        instance ?: synchronized(this) {
            instance ?: creator!!(arg).also { instance = it }
        }
}
