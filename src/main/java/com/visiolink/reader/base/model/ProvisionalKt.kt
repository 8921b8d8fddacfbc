package com.visiolink.reader.base.model

import java.io.Serializable

class ProvisionalKt {
    /** A kiosk item: a customer's edition of a date, what the reader shows. */
    data class ProvisionalItem(val customer: String, val date: String) : Serializable
}
