// Stand-in for Google Smart Lock for Passwords, a Google sign-in service that is not rebuilt here:
// it stores no credentials, and counts and logs each request to delete them.
package stubs

import com.visiolink.reader.base.utils.L

object SmartLock {
    var deletions = 0

    fun deleteCredentials() {
        deletions++
        L.f("SmartLock", "credentials deleted")
    }
}
