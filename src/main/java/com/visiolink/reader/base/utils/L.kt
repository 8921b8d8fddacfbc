/*
 * Writes the message at info level to the Android log under the given tag.
 */
package com.visiolink.reader.base.utils

import android.util.Log

object L {
    fun f(tag: String, message: String) {
        Log.i(tag, message)
    }
}
