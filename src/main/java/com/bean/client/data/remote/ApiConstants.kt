/*
 * Holds the client's fixed endpoint constants and a replaceable pair of legal-document URLs. The
 * defaults apply until installLegalUrls swaps in a validated pair, and the two getters read
 * whichever pair is current.
 */
package com.bean.client.data.remote

object ApiConstants {
    const val BASE_URL = "https://app-staging.example/"

    const val CLIENT_TYPE_ANDROID = "4"

    const val DEFAULT_USER_AGREEMENT_URL = "https://app-staging.example/api/terms.html"
    const val DEFAULT_PRIVACY_POLICY_URL = "https://app.example/api/android-privacy.html"

    /**
     * Both URLs live in one immutable object swapped through a volatile field, so a reader on
     * another thread never sees a half-installed pair.
     */
    @Volatile
    private var legalUrls = LegalUrls(
        userAgreement = DEFAULT_USER_AGREEMENT_URL,
        privacyPolicy = DEFAULT_PRIVACY_POLICY_URL,
    )

    val USER_AGREEMENT_URL: String
        get() = legalUrls.userAgreement

    val PRIVACY_POLICY_URL: String
        get() = legalUrls.privacyPolicy

    /**
     * Both inputs are trimmed and must begin with the HTTPS scheme. Otherwise an
     * IllegalArgumentException is thrown before the field is assigned, and the previous pair stays
     * in place.
     */
    fun installLegalUrls(userAgreementUrl: String, privacyPolicyUrl: String) {
        legalUrls = LegalUrls(
            userAgreement = userAgreementUrl.requireHttpUrl("userAgreementUrl"),
            privacyPolicy = privacyPolicyUrl.requireHttpUrl("privacyPolicyUrl"),
        )
    }

    private fun String.requireHttpUrl(name: String): String {
        val normalized = trim()
        require(normalized.startsWith("https://")) { "$name must be an HTTPS URL" }
        return normalized
    }

    private data class LegalUrls(
        val userAgreement: String,
        val privacyPolicy: String,
    )
}
