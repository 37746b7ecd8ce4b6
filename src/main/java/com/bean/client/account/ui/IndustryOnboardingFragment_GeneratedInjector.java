/*
 * Declares the hook through which Dagger injects an IndustryOnboardingFragment's fields.
 */
package com.bean.client.account.ui;

public interface IndustryOnboardingFragment_GeneratedInjector {
  void injectIndustryOnboardingFragment(IndustryOnboardingFragment industryOnboardingFragment);
}
