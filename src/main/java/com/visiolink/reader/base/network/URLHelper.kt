package com.visiolink.reader.base.network

object URLHelper {
    fun c(url: String): String = if (url.contains("://")) url else "https://$url"
}
