/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth): the SDK isn't served by the
 * package registry here, and no sign-in service is reachable. A plain sign-in service with the
 * members this app calls: accounts kept in memory (email and password, or a Google ID token),
 * one signed-in user.
 *
 * A Google ID token that is a JWT gives its "sub" and "email" claims (the signature can't be
 * checked here); any other token string is taken as the Google account's id.
 *
 * The accounts belong to the running application: when another Application object is current
 * (a new Robolectric test), there are no accounts and nobody is signed in, and the auth state
 * listeners are called once again, as after their registration in a new process.
 *
 * Results come as completed gms Tasks, whose listeners run on the main thread. Auth state
 * listeners are called on the main thread, posted to its Looper: once after being added, then
 * whenever the signed-in user changes.
 */
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import org.json.JSONObject
import java.security.SecureRandom

class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    internal class Account(val uid: String, var email: String?, var password: String?, var googleId: String?)

    private val accounts = ArrayList<Account>()
    private var signedIn: Account? = null
    private var app: Any? = currentApplication()
    private val listeners = ArrayList<AuthStateListener>()

    /** Starts over (no accounts, nobody signed in) when another application is running. */
    private fun state(): FirebaseAuth {
        val current = currentApplication()
        if (current !== app) {
            app = current
            accounts.clear()
            signedIn = null
            for (listener in listeners) notify(listener)
        }
        return this
    }

    val currentUser: FirebaseUser?
        get() = synchronized(this) { state().signedIn?.let { FirebaseUser(this, it) } }

    fun addAuthStateListener(listener: AuthStateListener) {
        synchronized(this) {
            state()
            listeners.add(listener)
            notify(listener)
        }
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = result {
        checkEmail(email)
        checkPassword(password)
        if (findByEmail(email) != null) fail("ERROR_EMAIL_ALREADY_IN_USE", "This email address is already used by another account.")
        val account = Account(newUid(), email, password, null)
        accounts.add(account)
        signIn(account)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = result {
        checkEmail(email)
        val account = findByEmail(email) ?: fail("ERROR_USER_NOT_FOUND", "No account has this email address. It may have been deleted.")
        if (account.password == null || account.password != password) {
            fail("ERROR_WRONG_PASSWORD", "The password is wrong, or this account has no password.")
        }
        signIn(account)
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = result {
        val google = credential as GoogleAuthCredential
        val claims = google.claims()
        val googleId = claims.first
        val email = claims.second
        val account = accounts.firstOrNull { it.googleId == googleId }
            ?: email?.let { findByEmail(it) }?.also { it.googleId = googleId }
            ?: Account(newUid(), email, null, googleId).also { accounts.add(it) }
        signIn(account)
    }

    fun sendPasswordResetEmail(email: String): Task<Void> = task {
        checkEmail(email)
        findByEmail(email) ?: fail("ERROR_USER_NOT_FOUND", "No account has this email address. It may have been deleted.")
        null
    }

    fun signOut() {
        synchronized(this) {
            state()
            setSignedIn(null)
        }
    }

    internal fun updateEmail(uid: String, email: String): Task<Void> = task {
        val account = account(uid)
        checkEmail(email)
        val other = findByEmail(email)
        if (other != null && other !== account) fail("ERROR_EMAIL_ALREADY_IN_USE", "This email address is already used by another account.")
        account.email = email
        null
    }

    internal fun updatePassword(uid: String, password: String): Task<Void> = task {
        val account = account(uid)
        checkPassword(password)
        account.password = password
        null
    }

    internal fun delete(uid: String): Task<Void> = task {
        val account = account(uid)
        accounts.remove(account)
        if (signedIn === account) setSignedIn(null)
        null
    }

    private fun account(uid: String): Account =
        accounts.firstOrNull { it.uid == uid } ?: fail("ERROR_USER_NOT_FOUND", "This account no longer exists.")

    private fun findByEmail(email: String) = accounts.firstOrNull { it.email.equals(email, ignoreCase = true) }

    private fun signIn(account: Account): AuthResult {
        setSignedIn(account)
        val signedInUser = FirebaseUser(this, account)
        return object : AuthResult {
            override val user: FirebaseUser = signedInUser
        }
    }

    private fun setSignedIn(account: Account?) {
        val changed = signedIn?.uid != account?.uid
        signedIn = account
        if (changed) for (listener in listeners) notify(listener)
    }

    private fun notify(listener: AuthStateListener) {
        Handler(Looper.getMainLooper()).post { listener.onAuthStateChanged(this) }
    }

    private fun <T> task(work: () -> T?): Task<T> = synchronized(this) {
        state()
        try {
            Tasks.forResult(work())
        } catch (e: FirebaseAuthException) {
            Tasks.forException(e)
        }
    }

    private fun result(work: () -> AuthResult): Task<AuthResult> = task(work)

    companion object {
        private val auth by lazy { FirebaseAuth() }
        private val random = SecureRandom()
        private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

        @JvmStatic
        fun getInstance(): FirebaseAuth = auth

        private fun checkEmail(email: String) {
            if (!emailPattern.matches(email)) fail("ERROR_INVALID_EMAIL", "The email address is not well formed.")
        }

        private fun checkPassword(password: String) {
            if (password.length < 6) fail("ERROR_WEAK_PASSWORD", "The password must have at least 6 characters.")
        }

        private fun fail(code: String, message: String): Nothing = throw FirebaseAuthException(code, message)

        private fun newUid(): String {
            val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
            return String(CharArray(28) { chars[random.nextInt(chars.length)] })
        }

        private fun currentApplication(): Any? = try {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null)
        } catch (e: ReflectiveOperationException) {
            null
        }
    }
}

/** The signed-in account, as seen when it was obtained. */
class FirebaseUser internal constructor(private val auth: FirebaseAuth, account: FirebaseAuth.Account) {
    val uid: String = account.uid
    val email: String? = account.email

    fun updateEmail(email: String): Task<Void> = auth.updateEmail(uid, email)

    fun updatePassword(password: String): Task<Void> = auth.updatePassword(uid, password)

    fun delete(): Task<Void> = auth.delete(uid)
}

interface AuthResult {
    val user: FirebaseUser?
}

abstract class AuthCredential internal constructor()

internal class GoogleAuthCredential(private val idToken: String?, private val accessToken: String?) : AuthCredential() {
    /** The Google account id and email address that the ID token names. */
    fun claims(): Pair<String, String?> {
        val token = idToken ?: accessToken
            ?: throw FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The Google credential has neither an ID token nor an access token.")
        val parts = token.split('.')
        if (parts.size == 3) {
            try {
                val payload = JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
                val sub = payload.optString("sub")
                if (sub.isNotEmpty()) return sub to payload.optString("email").ifEmpty { null }
            } catch (e: Exception) {
                // Not a JWT after all: the token itself names the account.
            }
        }
        return token to null
    }
}

class GoogleAuthProvider private constructor() {
    companion object {
        @JvmStatic
        fun getCredential(idToken: String?, accessToken: String?): AuthCredential = GoogleAuthCredential(idToken, accessToken)
    }
}

class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)
