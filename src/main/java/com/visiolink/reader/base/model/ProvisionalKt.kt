/*
 * Holds the serializable customer-and-date item that the kiosk, login and reader screens pass
 * under loginbuy.provisional_key.
 */
package com.visiolink.reader.base.model

import java.io.Serializable

class ProvisionalKt {
    data class ProvisionalItem(val customer: String, val date: String) : Serializable
}
