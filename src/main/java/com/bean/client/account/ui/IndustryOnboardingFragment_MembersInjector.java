/*
 * Fills an IndustryOnboardingFragment's repository field for Dagger: create wraps a provider, and
 * injectMembers takes one repository from that provider on each call and hands it to the static
 * setter.
 */
package com.bean.client.account.ui;

import com.bean.client.account.data.IndustryOnboardingRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class IndustryOnboardingFragment_MembersInjector implements MembersInjector<IndustryOnboardingFragment> {
  private final Provider<IndustryOnboardingRepository> industryOnboardingRepositoryProvider;

  private IndustryOnboardingFragment_MembersInjector(
      Provider<IndustryOnboardingRepository> industryOnboardingRepositoryProvider) {
    this.industryOnboardingRepositoryProvider = industryOnboardingRepositoryProvider;
  }

  @Override
  public void injectMembers(IndustryOnboardingFragment instance) {
    injectIndustryOnboardingRepository(instance, industryOnboardingRepositoryProvider.get());
  }

  public static MembersInjector<IndustryOnboardingFragment> create(
      Provider<IndustryOnboardingRepository> industryOnboardingRepositoryProvider) {
    return new IndustryOnboardingFragment_MembersInjector(industryOnboardingRepositoryProvider);
  }

  /**
   * Writes the field directly, so the fragment's field must stay non-private and reachable from
   * this package. Callers can use this static form to inject a repository without any provider.
   */
  public static void injectIndustryOnboardingRepository(IndustryOnboardingFragment instance,
      IndustryOnboardingRepository industryOnboardingRepository) {
    instance.industryOnboardingRepository = industryOnboardingRepository;
  }
}
