/*
 * Supplies PersonalLexiconRepository to Dagger from one PersonalLexiconApiService provider. create
 * stores the provider, and each get resolves it and passes the service through newInstance to the
 * constructor.
 */
package com.bean.client.me.data;

import com.bean.client.data.remote.PersonalLexiconApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PersonalLexiconRepository_Factory implements Factory<PersonalLexiconRepository> {
  private final Provider<PersonalLexiconApiService> apiProvider;

  private PersonalLexiconRepository_Factory(Provider<PersonalLexiconApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public PersonalLexiconRepository get() {
    // The provider is resolved on every call, so nothing is cached at this level and each call
    // builds a fresh repository.
    return newInstance(apiProvider.get());
  }

  public static PersonalLexiconRepository_Factory create(
      Provider<PersonalLexiconApiService> apiProvider) {
    return new PersonalLexiconRepository_Factory(apiProvider);
  }

  /**
   * The only place here that calls the constructor. It can be used with a ready service, without
   * any provider.
   */
  public static PersonalLexiconRepository newInstance(PersonalLexiconApiService api) {
    return new PersonalLexiconRepository(api);
  }
}
