/*
 * Builds homepage management and share links from optional names, domains, codes and URLs. Each
 * step prefers an explicit domain or URL, then a derived form, and finally an address under a
 * fixed suffix built from the name or a placeholder name. Inputs are trimmed, blank counts as
 * absent, and https is added only when a value lacks a scheme.
 */
package com.bean.client.me.ui

private const val HOMEPAGE_DOMAIN_SUFFIX = "homepages.example"

object HomepageUrlFormatter {
  fun managementUrl(
      homepageName: String?,
      homepageDomain: String?,
      shareUrls: Iterable<String> = emptyList(),
  ): String {
    val normalizedName = homepageName.normalized()
    val normalizedDomain = homepageDomain.normalized()
    if (normalizedDomain != null) {
      return normalizedDomain.withScheme()
    }

    val derivedDomain =
        shareUrls
            .asSequence()
            .mapNotNull { it.rootFromShareUrl() }
            .firstOrNull()

    return derivedDomain ?: personalHomepageUrl(normalizedName ?: "homepage_name")
  }

  fun shareUrl(
      shareUrl: String?,
      homepageName: String?,
      homepageDomain: String?,
      shareCode: String?,
  ): String {
    shareUrl.normalized()?.let {
      return it.withScheme()
    }

    val code = shareCode.normalized().orEmpty()

    val domain = homepageDomain.normalized()
    if (domain != null && code.isNotEmpty()) {
      val root = domain.withScheme().trimEnd('/')
      return "$root/s/$code"
    }

    if (domain != null) {
      return domain.withScheme()
    }

    val normalizedName = homepageName.normalized()
    if (normalizedName != null && code.isNotEmpty()) {
      return "${personalHomepageUrl(normalizedName)}/s/$code"
    }

    return personalHomepageUrl(normalizedName ?: "homepage_name")
  }

  private fun String.rootFromShareUrl(): String? {
    val normalized = normalized() ?: return null
    val shareIndex = normalized.indexOf("/s/")
    return if (shareIndex > 0) normalized.substring(0, shareIndex).withScheme() else null
  }

  private fun String.withScheme(): String =
      if (startsWith("http://") || startsWith("https://")) this else "https://$this"

  private fun personalHomepageUrl(homepageName: String): String {
    return "https://$homepageName.$HOMEPAGE_DOMAIN_SUFFIX"
  }

  /**
   * Null, empty and whitespace-only input all become null.
   */
  private fun String?.normalized(): String? =
      this?.trim().takeUnless { it.isNullOrEmpty() }
}
