/*
 * Prefers saved state over the intent's extras, so a recreated screen keeps its own value instead
 * of the starting one; it gives null when neither holds the key.
 */
package com.visiolink.reader.utilities

import android.content.Intent
import android.os.Bundle

object ActivityUtility {
    fun b(intent: Intent?, savedInstanceState: Bundle?, key: String): Any? =
        if (savedInstanceState?.containsKey(key) == true) savedInstanceState.get(key) else intent?.extras?.get(key)
}
