package com.visiolink.reader.base.network

object URLHelper {
    /** The URL to load for a link: one without a scheme gets https://. */
    fun c(url: String): String = if (url.contains("://")) url else "https://$url"
}
