/*
 * Wraps one shared Otto Bus so that registering, unregistering and posting run on the main thread.
 * A list of registered objects gates register and unregister, so repeat calls are skipped, and
 * both methods update that list only after the bus call succeeds.
 */
package com.cyvotor.android.helper

import com.squareup.otto.Bus

class BusProvider {
    companion object {
        private var TAG = "BusProvider"
        internal val registeredObjects: ArrayList<Any> = ArrayList()

        val instance = Bus()

        fun register(obj: Any): Any {
            if (!registeredObjects.contains(obj)) {
                Logger.i(TAG, "register() registered objects: ${registeredObjects.toString()}")
                MainLooper.runOnMainThread(Runnable {
                    try {
                        instance.register(obj)
                        // Added only after Bus.register succeeds, so a failed registration can be
                        // tried again.
                        registeredObjects.add(obj)
                    } catch (e : Exception) {
                        e.printStackTrace()
                    }
                })
            }
            return obj
        }

        fun unregister(obj: Any) {
            if (registeredObjects.contains(obj)) {
                Logger.i(TAG, "unregister() registered object: ${registeredObjects.toString()}")
                MainLooper.runOnMainThread(Runnable {
                    try {
                        instance.unregister(obj)
                        // Removed only after the bus accepts the unregistration.
                        registeredObjects.remove(obj)
                    } catch (ex: IllegalArgumentException) {
                        ex.printStackTrace()
                    }
                })
            }
        }

        /**
         * Forgets the given objects locally without unregistering them from the bus.
         */
        fun clearObjects(objects: List<Any>) {
            objects.forEach {
                registeredObjects.remove(it)
            }
        }

        fun clearObjects() {
            try {
                registeredObjects.forEach {
                    BusProvider.unregister(it)
                }
            } catch (e: Exception) {
                Logger.e(TAG, e)
            }
        }

        /**
         * Delivery runs on the main thread, and exceptions thrown while posting are printed, not
         * rethrown.
         */
        fun post(event: Any) {
            Logger.i(TAG, String.format("Posting event: %s", event.toString()))
            MainLooper.runOnMainThread(Runnable {
                try {
                    instance.post(event)
                } catch (e : Exception) {
                    e.printStackTrace()
                }
            })

        }
    }
}
