/*
 * Holds the one sign-in provider; reading provider before F sets it throws, as it is lateinit.
 */
package com.visiolink.reader.login

class AuthenticateManager {
    lateinit var provider: StandardAuthenticationProvider

    fun F(provider: StandardAuthenticationProvider) {
        this.provider = provider
    }
}
