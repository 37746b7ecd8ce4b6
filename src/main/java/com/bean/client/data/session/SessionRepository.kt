/*
 * Keeps the app's sign-in state in a Preferences DataStore and mirrors the token in use into
 * AuthTokenHolder. The state is either a login (access token, optional refresh token, expiry times
 * and a sanitized login snapshot) or a guest token. Every method that writes tokens holds the
 * shared sessionMutationMutex. Writers set AuthTokenHolder first, then edit the store, and put the
 * previous holder value back if the edit throws. Readers prefer the login token, then the guest
 * token, and parse JWT payloads and the snapshot JSON for expiry, user id and phone when no stored
 * value exists.
 */
package com.bean.client.data.session

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.bean.client.data.remote.AuthSessionRevocationNotifier
import com.bean.client.data.remote.AuthTokenHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import java.util.Base64

/**
 * The preferencesDataStore delegate gives one DataStore per process for the file name, so every
 * SessionRepository built from any Context shares the same preferences.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "bean_session")

class SessionRepository(private val context: Context) {

    // Keys in one store: a login writer removes the guest key, and a guest writer removes the
    // refresh and expiry keys. clearSession removes all of them.
    internal object Keys {
        val ACCESS_TOKEN: Preferences.Key<String> = stringPreferencesKey("access_token")
        val ACCESS_TOKEN_EXPIRES_AT_MS: Preferences.Key<Long> = longPreferencesKey("access_token_expires_at_ms")
        val REFRESH_TOKEN: Preferences.Key<String> = stringPreferencesKey("refresh_token")
        val REFRESH_TOKEN_EXPIRES_AT_MS: Preferences.Key<Long> = longPreferencesKey("refresh_token_expires_at_ms")
        val PENDING_REFRESH_REQUEST_ID: Preferences.Key<String> = stringPreferencesKey("pending_refresh_request_id")
        /**
         * A guest's token, kept apart from ACCESS_TOKEN, so readers of that key see a login only.
         */
        val TEMPORARY_ACCESS_TOKEN: Preferences.Key<String> = stringPreferencesKey("temporary_access_token")
        val LOGIN_SNAPSHOT_JSON: Preferences.Key<String> = stringPreferencesKey("login_snapshot_json")
    }

    // Re-read on each access, but the delegate returns the same DataStore instance each time.
    private val store: DataStore<Preferences>
        get() = context.dataStore

    /**
     * Reactive stream of the login access token.
     * Emits `null` when there is no active session.
     */
    val accessTokenFlow: Flow<String?> = store.data.map { prefs ->
        prefs[Keys.ACCESS_TOKEN]
    }

    /** Returns `true` when an access token is persisted. */
    suspend fun hasStoredToken(): Boolean = !accessTokenFlow.first().isNullOrBlank()

    // A blank stored guest token counts as absent, the same as a missing key.
    suspend fun hasStoredTemporaryToken(): Boolean = !store.data.first()[Keys.TEMPORARY_ACCESS_TOKEN].isNullOrBlank()

    /**
     * Persists the session described by the login snapshot.
     * Also updates [AuthTokenHolder] before the DataStore write completes.
     */
    suspend fun saveSession(accessToken: String, loginSnapshotJson: String) {
        // Only the expiry times and refresh token come from the snapshot; the access token is the
        // one passed in, even if the snapshot holds another.
        val tokens = loginTokens(loginSnapshotJson)
        saveSession(
            accessToken = accessToken,
            expiresInSeconds = tokens.expiresInSeconds,
            refreshToken = tokens.refreshToken,
            refreshExpiresInSeconds = tokens.refreshExpiresInSeconds,
            loginSnapshotJson = loginSnapshotJson,
        )
    }

    // Stores a login and clears any guest token and pending refresh request id. A null or blank
    // refresh token removes both refresh keys, so no old refresh token outlives a new login.
    suspend fun saveSession(
        accessToken: String,
        expiresInSeconds: Long?,
        refreshToken: String?,
        refreshExpiresInSeconds: Long?,
        loginSnapshotJson: String?,
        nowEpochMs: Long = System.currentTimeMillis(),
    ) {
        val cleanAccessToken = accessToken.trim()
        // Throws IllegalArgumentException before any state changes, so a blank token leaves the
        // holder and the store as they were.
        require(cleanAccessToken.isNotEmpty()) { "accessToken must not be blank" }
        val cleanRefreshToken = refreshToken?.trim()?.takeIf { it.isNotEmpty() }
        // Called outside the mutex, so that wait never holds up other session writers.
        RecordingCompletionGate.awaitIdle()
        sessionMutationMutex.withLock {
            val previous = AuthTokenHolder.get()
            // Set before the disk write so requests made during the edit already carry the new
            // token; the catch below undoes this if the edit fails.
            AuthTokenHolder.set(cleanAccessToken)
            try {
                store.edit { prefs ->
                    prefs.remove(Keys.TEMPORARY_ACCESS_TOKEN)
                    prefs.remove(Keys.PENDING_REFRESH_REQUEST_ID)
                    prefs[Keys.ACCESS_TOKEN] = cleanAccessToken
                    // For example, expiresInSeconds 3600 with nowEpochMs 1_000_000 stores
                    // 4_600_000; a null or non-positive value falls back to the token's JWT exp.
                    writeExpiry(prefs, Keys.ACCESS_TOKEN_EXPIRES_AT_MS, expiresInSeconds, cleanAccessToken, nowEpochMs)
                    if (cleanRefreshToken == null) {
                        prefs.remove(Keys.REFRESH_TOKEN)
                        prefs.remove(Keys.REFRESH_TOKEN_EXPIRES_AT_MS)
                    } else {
                        prefs[Keys.REFRESH_TOKEN] = cleanRefreshToken
                        writeExpiry(
                            prefs,
                            Keys.REFRESH_TOKEN_EXPIRES_AT_MS,
                            refreshExpiresInSeconds,
                            cleanRefreshToken,
                            nowEpochMs,
                        )
                    }
                    // Token fields are removed from the snapshot before it is written; a null
                    // snapshot is stored as an empty string.
                    prefs[Keys.LOGIN_SNAPSHOT_JSON] = sanitizedLoginSnapshot(loginSnapshotJson.orEmpty())
                }
            } catch (error: Throwable) {
                // Restores the holder so memory and disk agree again, then rethrows so the caller
                // sees the failure.
                AuthTokenHolder.set(previous)
                throw error
            }
        }
        // Runs only after a successful write and after the mutex is released; a thrown exception
        // skips it.
        AuthSessionRevocationNotifier.resetForNewSession()
    }

    // Works as a compare-and-swap on the refresh token: it returns false and writes nothing when
    // the stored refresh token differs from expectedRefreshToken (for example after another
    // refresh already rotated it) or when either new token is blank. The guest token and login
    // snapshot are left untouched.
    suspend fun replaceSessionTokens(
        expectedRefreshToken: String,
        accessToken: String,
        expiresInSeconds: Long?,
        refreshToken: String,
        refreshExpiresInSeconds: Long?,
        nowEpochMs: Long = System.currentTimeMillis(),
    ): Boolean {
        RecordingCompletionGate.awaitIdle()
        return sessionMutationMutex.withLock {
            val current = store.data.first()
            // The stored value was trimmed on save, so an expectedRefreshToken with extra spaces
            // never matches.
            if (current[Keys.REFRESH_TOKEN] != expectedRefreshToken) return@withLock false
            val cleanAccessToken = accessToken.trim()
            val cleanRefreshToken = refreshToken.trim()
            if (cleanAccessToken.isEmpty() || cleanRefreshToken.isEmpty()) return@withLock false
            val previous = AuthTokenHolder.get()
            AuthTokenHolder.set(cleanAccessToken)
            try {
                store.edit { prefs ->
                    prefs[Keys.ACCESS_TOKEN] = cleanAccessToken
                    prefs.remove(Keys.PENDING_REFRESH_REQUEST_ID)
                    writeExpiry(prefs, Keys.ACCESS_TOKEN_EXPIRES_AT_MS, expiresInSeconds, cleanAccessToken, nowEpochMs)
                    prefs[Keys.REFRESH_TOKEN] = cleanRefreshToken
                    writeExpiry(
                        prefs,
                        Keys.REFRESH_TOKEN_EXPIRES_AT_MS,
                        refreshExpiresInSeconds,
                        cleanRefreshToken,
                        nowEpochMs,
                    )
                }
            } catch (error: Throwable) {
                AuthTokenHolder.set(previous)
                throw error
            }
            true
        }
    }

    // Does nothing for a blank token or when a login token is stored, so a guest token never
    // replaces a login.
    suspend fun installTemporaryAccessToken(accessToken: String) {
        val clean = accessToken.trim()
        if (clean.isBlank()) return
        sessionMutationMutex.withLock {
            val current = store.data.first()
            // Read and checked under the mutex, so a login saved by another coroutine cannot slip
            // in between this check and the edit below.
            if (!current[Keys.ACCESS_TOKEN]?.trim().isNullOrEmpty()) return@withLock
            val previous = AuthTokenHolder.get()
            AuthTokenHolder.set(clean)
            try {
                store.edit { prefs ->
                    prefs.remove(Keys.REFRESH_TOKEN)
                    prefs.remove(Keys.REFRESH_TOKEN_EXPIRES_AT_MS)
                    prefs.remove(Keys.ACCESS_TOKEN_EXPIRES_AT_MS)
                    prefs.remove(Keys.PENDING_REFRESH_REQUEST_ID)
                    prefs[Keys.TEMPORARY_ACCESS_TOKEN] = clean
                }
            } catch (error: Throwable) {
                AuthTokenHolder.set(previous)
                throw error
            }
        }
    }

    /**
     * [fetch] runs while the mutex is held, so concurrent callers queue and only one fetch
     * happens. This returns null whenever ACCESS_TOKEN (a login) is set.
     */
    suspend fun ensureTemporaryAccessToken(fetch: suspend () -> String): String? = sessionMutationMutex.withLock {
        val current = store.data.first()
        // A stored login takes priority; in that case fetch is never called.
        if (!current[Keys.ACCESS_TOKEN]?.trim().isNullOrEmpty()) return@withLock null
        val existing = current[Keys.TEMPORARY_ACCESS_TOKEN]?.trim()
        if (!existing.isNullOrEmpty()) {
            // The holder is filled only when empty, so a token already in memory is not
            // overwritten by the stored guest token.
            if (AuthTokenHolder.get().isNullOrBlank()) AuthTokenHolder.set(existing)
            return@withLock existing
        }
        // The mutex is not reentrant, so fetch must not call any method of this class that takes
        // sessionMutationMutex, or it waits forever.
        val fetched = fetch().trim()
        // A blank result throws before the holder or the store changes.
        require(fetched.isNotEmpty()) { "temporary access token must not be blank" }
        val previous = AuthTokenHolder.get()
        AuthTokenHolder.set(fetched)
        try {
            store.edit { prefs ->
                prefs.remove(Keys.REFRESH_TOKEN)
                prefs.remove(Keys.REFRESH_TOKEN_EXPIRES_AT_MS)
                prefs.remove(Keys.ACCESS_TOKEN_EXPIRES_AT_MS)
                prefs.remove(Keys.PENDING_REFRESH_REQUEST_ID)
                prefs[Keys.TEMPORARY_ACCESS_TOKEN] = fetched
            }
        } catch (error: Throwable) {
            AuthTokenHolder.set(previous)
            throw error
        }
        fetched
    }

    /**
     * Removes the stored token (logout).
     * Unsafe automation returns false before touching credentials.
     */
    suspend fun clearSession(caller: String = "unknown"): Boolean {
        // A non-null result from the guard blocks the clear, so nothing is removed and no log
        // event is written.
        if (MonkeyStressSessionGuard.logSessionClearBlocked(context, caller) != null) return false
        sessionMutationMutex.withLock {
            store.edit { prefs ->
                prefs.remove(Keys.ACCESS_TOKEN)
                prefs.remove(Keys.ACCESS_TOKEN_EXPIRES_AT_MS)
                prefs.remove(Keys.REFRESH_TOKEN)
                prefs.remove(Keys.REFRESH_TOKEN_EXPIRES_AT_MS)
                prefs.remove(Keys.PENDING_REFRESH_REQUEST_ID)
                prefs.remove(Keys.TEMPORARY_ACCESS_TOKEN)
                prefs.remove(Keys.LOGIN_SNAPSHOT_JSON)
            }
            // Cleared only after the edit succeeds; if the edit throws, the holder keeps its old
            // token.
            AuthTokenHolder.set(null)
        }
        Log.i(TAG, "event=session_clear caller=$caller")
        return true
    }

    /**
     * Warms [AuthTokenHolder] from disk.
     */
    suspend fun hydrateAuthTokenFromDisk(): String? {
        // Reads one snapshot, so the login and guest keys come from the same state.
        val prefs = store.data.first()
        val token = prefs[Keys.ACCESS_TOKEN]?.trim()?.takeIf { it.isNotEmpty() }
        if (token != null) {
            AuthTokenHolder.set(token)
            return token
        }
        val temporaryToken = prefs[Keys.TEMPORARY_ACCESS_TOKEN]?.trim()?.takeIf { it.isNotEmpty() }
        // With neither token stored this sets the holder to null, wiping any token held only in
        // memory.
        AuthTokenHolder.set(temporaryToken)
        return temporaryToken
    }

    // Prefers the in-memory holder, then the stored login token, then the stored guest token. It
    // never writes to the holder.
    suspend fun currentRecordingAccessToken(): String? =
        AuthTokenHolder.get()?.trim()?.takeIf { it.isNotEmpty() }
            ?: store.data.first().let { prefs ->
                prefs[Keys.ACCESS_TOKEN]?.trim()?.takeIf { it.isNotEmpty() }
                    ?: prefs[Keys.TEMPORARY_ACCESS_TOKEN]?.trim()?.takeIf { it.isNotEmpty() }
            }

    // Returns null for guest sessions because only the login key is checked. A missing stored
    // expiry is derived from the token's JWT exp claim.
    suspend fun currentCredentials(): SessionCredentials? {
        val prefs = store.data.first()
        val accessToken = prefs[Keys.ACCESS_TOKEN]?.trim().orEmpty()
        if (accessToken.isEmpty()) return null
        return SessionCredentials(
            accessToken,
            prefs[Keys.ACCESS_TOKEN_EXPIRES_AT_MS]
                ?: jwtExpiresAtEpochMs(accessToken),
            prefs[Keys.REFRESH_TOKEN]?.trim()?.takeIf { it.isNotEmpty() },
            prefs[Keys.REFRESH_TOKEN_EXPIRES_AT_MS],
        )
    }

    // Reuses a stored id so retries of the same refresh send the same id; a new one is generated
    // and saved only when none is pending. Saving, replacing or installing tokens and clearing the
    // session all remove it.
    suspend fun obtainPendingRefreshRequestId(newRequestId: () -> String): String = sessionMutationMutex.withLock {
        val prefs = store.data.first()
        prefs[Keys.PENDING_REFRESH_REQUEST_ID]?.trim()?.takeIf { it.isNotEmpty() }?.let { return@withLock it }
        val requestId = newRequestId().trim()
        // A blank generated id throws before anything is written.
        require(requestId.isNotEmpty()) { "refresh request id must not be blank" }
        store.edit { it[Keys.PENDING_REFRESH_REQUEST_ID] = requestId }
        requestId
    }

    suspend fun clearPendingRefreshRequestId(requestId: String) {
        sessionMutationMutex.withLock {
            store.edit { prefs ->
                val current = prefs[Keys.PENDING_REFRESH_REQUEST_ID]?.trim()
                // Removes the id only when it matches, so a caller holding an older id leaves a
                // newer pending id in place.
                if (current == requestId.trim()) prefs.remove(Keys.PENDING_REFRESH_REQUEST_ID)
            }
        }
    }

    // Resolves the user id in this order: login snapshot, then the stored login token's JWT, then
    // the holder token's JWT. The log shows only the last six characters of the id and flags for
    // which sources were present.
    suspend fun currentUserIdForGatewayHeader(): String? {
        val prefs = store.data.first()
        val snapshotJson = prefs[Keys.LOGIN_SNAPSHOT_JSON].orEmpty()
        val userIdFromSnapshot = snapshotUserId(snapshotJson)
        val loginToken = prefs[Keys.ACCESS_TOKEN].orEmpty()
        val holderToken = AuthTokenHolder.get().orEmpty()
        val userIdFromAccessToken = jwtUserId(loginToken)
        // Used only in the log line; it does not change which user id is returned.
        val temporaryIdentity = jwtIdentityType(loginToken).equals("TEMPORARY", ignoreCase = true)
        val holderTemporaryIdentity = jwtIdentityType(holderToken).equals("TEMPORARY", ignoreCase = true)
        val userIdFromHolder = jwtUserId(AuthTokenHolder.get().orEmpty())
        val userId = userIdFromSnapshot ?: userIdFromAccessToken ?: userIdFromHolder
        Log.i(
            TAG,
            "event=gateway_user_id_resolve " +
                "source=${
                when {
                    !userIdFromSnapshot.isNullOrBlank() -> "login_snapshot"
                    !userIdFromAccessToken.isNullOrBlank() -> "access_token"
                    !userIdFromHolder.isNullOrBlank() -> "auth_holder"
                    else -> "missing"
                }
                } " +
                "userIdPresent=${!userId.isNullOrBlank()} " +
                "userIdTail=${userId?.takeLast(6).orEmpty().ifBlank { "-" }} " +
                "temporaryIdentity=${temporaryIdentity || holderTemporaryIdentity} " +
                "loginTokenPresent=${loginToken.isNotBlank()} " +
                "temporaryTokenPresent=${!prefs[Keys.TEMPORARY_ACCESS_TOKEN].isNullOrBlank()} " +
                "holderTokenPresent=${holderToken.isNotBlank()} " +
                "snapshotPresent=${snapshotJson.isNotBlank()}",
        )
        return userId
    }

    suspend fun currentLoginSnapshotPhone(): String? =
        snapshotPhone(store.data.first()[Keys.LOGIN_SNAPSHOT_JSON].orEmpty())

    // Looks for the user object under entity.userInfo, entity.user, userInfo, then user, and tries
    // uid, id and userId there, then on entity, then on the root. Invalid JSON yields null.
    private fun snapshotUserId(snapshot: String): String? {
        if (snapshot.isBlank()) return null
        return runCatching {
            val root = JSONObject(snapshot)
            val entity = root.optJSONObject("entity")
            val userInfo = entity?.optJSONObject("userInfo") ?: entity?.optJSONObject("user")
                ?: root.optJSONObject("userInfo") ?: root.optJSONObject("user")
            userInfo?.firstNonBlank("uid", "id", "userId")
                ?: entity?.firstNonBlank("uid", "id", "userId")
                ?: root.firstNonBlank("uid", "id", "userId")
        }.getOrNull()
    }

    private fun snapshotPhone(snapshot: String): String? {
        if (snapshot.isBlank()) return null
        return runCatching {
            val root = JSONObject(snapshot)
            // Unlike snapshotUserId, this also looks under a top-level "data" object when "entity"
            // is missing.
            val entity = root.optJSONObject("entity") ?: root.optJSONObject("data")
            val userInfo = entity?.optJSONObject("userInfo") ?: entity?.optJSONObject("user")
                ?: root.optJSONObject("userInfo") ?: root.optJSONObject("user")
            userInfo?.firstNonBlank("phone")
                ?: entity?.firstNonBlank("phone")
                ?: root.firstNonBlank("phone")
        }.getOrNull()
    }

    // Checks sub last, so an explicit uid, id or userId claim wins over sub.
    private fun jwtUserId(token: String): String? = jwtPayloadJson(token)?.firstNonBlank(
        "uid",
        "id",
        "userId",
        "sub",
    )

    private fun jwtIdentityType(token: String): String? = jwtPayloadJson(token)?.firstNonBlank(
        "identityType",
        "identity_type",
        "type",
    )

    private fun jwtExpiresAtEpochMs(token: String): Long? {
        // optLong returns 0 for a missing or non-numeric exp, which the next line turns into null.
        val exp = jwtPayloadJson(token)?.optLong("exp", 0L) ?: return null
        if (exp <= 0) return null
        // exp is in seconds, so exp 100 becomes 100000 ms; a product that overflows Long becomes
        // null instead of wrapping.
        return runCatching { Math.multiplyExact(exp, 1000L) }.getOrNull()
    }

    private fun jwtPayloadJson(token: String): JSONObject? {
        // Takes the middle part of a header.payload.signature token; a token without a dot or with
        // an empty payload gives null.
        val payload = token.trim().split('.').getOrNull(1)?.takeIf { it.isNotBlank() } ?: return null
        return runCatching {
            // Pads to a multiple of four for the URL-safe decoder: a 10-character payload gets (4
            // - 2) % 4 = 2 '=' added, a 12-character one gets none.
            val padded = payload.padEnd(payload.length + ((4 - payload.length % 4) % 4), '=')
            val decoded = String(Base64.getUrlDecoder().decode(padded), Charsets.UTF_8)
            JSONObject(decoded)
        }.getOrNull()
    }

    // optString turns numbers into text (uid 42 becomes "42"), and the values "0" and "null" are
    // skipped like blanks, so a zero id falls through to the next name.
    private fun JSONObject.firstNonBlank(vararg names: String): String? =
        names.firstNotNullOfOrNull { name ->
            optString(name, "").trim().takeIf { it.isNotEmpty() && it != "0" && it != "null" }
        }

    // Each value is read from entity (or data) first, then from the root; blank or invalid JSON
    // returns LoginTokens() unchanged.
    private fun loginTokens(snapshot: String): LoginTokens {
        if (snapshot.isBlank()) return LoginTokens()
        return runCatching {
            val root = JSONObject(snapshot)
            val entity = root.optJSONObject("entity") ?: root.optJSONObject("data")
            LoginTokens(
                expiresInSeconds = entity?.positiveLong("expiresIn") ?: root.positiveLong("expiresIn"),
                refreshToken = entity?.firstNonBlank("refreshToken") ?: root.firstNonBlank("refreshToken"),
                refreshExpiresInSeconds = entity?.positiveLong("refreshExpiresIn")
                    ?: root.positiveLong("refreshExpiresIn"),
            )
        }.getOrDefault(LoginTokens())
    }

    // Removes accessToken, token and refreshToken from the root, entity and data objects only;
    // deeper copies stay. Text that is not a JSON object, including the empty string, is returned
    // unchanged.
    internal fun sanitizedLoginSnapshot(snapshot: String): String =
        runCatching {
            val root = JSONObject(snapshot)
            root.removeTokenFields()
            root.optJSONObject("entity")?.removeTokenFields()
            root.optJSONObject("data")?.removeTokenFields()
            root.toString()
        }.getOrDefault(snapshot)

    private fun JSONObject.removeTokenFields() {
        remove("accessToken")
        remove("token")
        remove("refreshToken")
    }

    // A missing, zero or negative value gives null, so callers fall back to other sources.
    private fun JSONObject.positiveLong(name: String): Long? =
        optLong(name, 0L).takeIf { it > 0L }

    internal fun writeExpiry(
        prefs: MutablePreferences,
        key: Preferences.Key<Long>,
        expiresInSeconds: Long?,
        fallbackToken: String,
        nowEpochMs: Long,
    ) {
        // Stores now plus expiresInSeconds × 1000. If that is missing, non-positive or overflows,
        // it uses the fallback token's JWT exp.
        val expiresAt = expiresInSeconds
            ?.takeIf { it > 0L }
            ?.let { runCatching { Math.addExact(nowEpochMs, Math.multiplyExact(it, 1000L)) }.getOrNull() }
            ?: jwtExpiresAtEpochMs(fallbackToken)
        // Removing the key when no expiry is known stops an expiry from a previous token being
        // left with the new one.
        if (expiresAt == null) prefs.remove(key) else prefs[key] = expiresAt
    }

    private companion object {
        const val TAG = "SessionRepository"
        /**
         * Held in the companion, so every SessionRepository instance locks the same mutex and
         * token writes from separate instances never overlap.
         */
        val sessionMutationMutex = Mutex()
    }
}
