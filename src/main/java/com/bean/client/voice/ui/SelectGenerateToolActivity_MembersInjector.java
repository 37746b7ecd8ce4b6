/*
 * Fills the two injected fields of SelectGenerateToolActivity from Dagger providers. create stores
 * both providers. injectMembers then pulls one value from each, the API service first and then the
 * session repository, and hands them to the static setters, which write straight into the
 * activity's fields.
 */
package com.bean.client.voice.ui;

import com.bean.client.data.remote.DeliverablesApiService;
import com.bean.client.data.session.SessionRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SelectGenerateToolActivity_MembersInjector implements MembersInjector<SelectGenerateToolActivity> {
  private final Provider<DeliverablesApiService> deliverablesApiProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private SelectGenerateToolActivity_MembersInjector(
      Provider<DeliverablesApiService> deliverablesApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.deliverablesApiProvider = deliverablesApiProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public void injectMembers(SelectGenerateToolActivity instance) {
    // Each call asks the provider again, so whether the activity receives a shared or a fresh
    // instance depends on how that binding is scoped, not on this class.
    injectDeliverablesApi(instance, deliverablesApiProvider.get());
    injectSessionRepository(instance, sessionRepositoryProvider.get());
  }

  public static MembersInjector<SelectGenerateToolActivity> create(
      Provider<DeliverablesApiService> deliverablesApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new SelectGenerateToolActivity_MembersInjector(deliverablesApiProvider, sessionRepositoryProvider);
  }

  /**
   * Can be called on its own to set just this field without any provider, as injectMembers does
   * with an already resolved value.
   */
  public static void injectDeliverablesApi(SelectGenerateToolActivity instance,
      DeliverablesApiService deliverablesApi) {
    // The assignment goes directly to the field, so the activity's field must be visible within
    // this package.
    instance.deliverablesApi = deliverablesApi;
  }

  public static void injectSessionRepository(SelectGenerateToolActivity instance,
      SessionRepository sessionRepository) {
    instance.sessionRepository = sessionRepository;
  }
}
