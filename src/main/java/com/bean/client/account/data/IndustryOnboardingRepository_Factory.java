/*
 * Builds IndustryOnboardingRepository instances for dependency injection: get asks the stored
 * provider for a UserApiService at call time and passes it to newInstance, so each get call
 * constructs a new repository.
 */
package com.bean.client.account.data;

import com.bean.client.data.remote.UserApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class IndustryOnboardingRepository_Factory implements Factory<IndustryOnboardingRepository> {
  private final Provider<UserApiService> userApiProvider;

  private IndustryOnboardingRepository_Factory(Provider<UserApiService> userApiProvider) {
    this.userApiProvider = userApiProvider;
  }

  @Override
  public IndustryOnboardingRepository get() {
    return newInstance(userApiProvider.get());
  }

  /**
   * Instances are obtained only through create, because the constructor is private.
   */
  public static IndustryOnboardingRepository_Factory create(Provider<UserApiService> userApiProvider) {
    return new IndustryOnboardingRepository_Factory(userApiProvider);
  }

  public static IndustryOnboardingRepository newInstance(UserApiService userApi) {
    return new IndustryOnboardingRepository(userApi);
  }
}
