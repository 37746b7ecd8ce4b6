/*
 * Builds a PersonalLexiconViewModel for Dagger from three providers: an application Context, a
 * PersonalLexiconRepository and a SessionRepository. create stores the providers without reading
 * them. Each get call reads all three and passes the values through newInstance to the view model
 * constructor. Whether two view models share a repository depends on how the providers behind
 * these fields are scoped; this class keeps no instance of its own.
 */
package com.bean.client.me.ui;

import android.content.Context;

import com.bean.client.data.session.SessionRepository;
import com.bean.client.me.data.PersonalLexiconRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PersonalLexiconViewModel_Factory implements Factory<PersonalLexiconViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<PersonalLexiconRepository> lexiconRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private PersonalLexiconViewModel_Factory(Provider<Context> appContextProvider,
      Provider<PersonalLexiconRepository> lexiconRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.appContextProvider = appContextProvider;
    this.lexiconRepositoryProvider = lexiconRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  /**
   * Every call builds a new view model. The providers are read in constructor order: context, then
   * lexicon repository, then session repository. If one of them throws, the later ones are not
   * read.
   */
  @Override
  public PersonalLexiconViewModel get() {
    return newInstance(appContextProvider.get(), lexiconRepositoryProvider.get(), sessionRepositoryProvider.get());
  }

  /**
   * Only wraps the three providers; nothing is resolved until get is called.
   */
  public static PersonalLexiconViewModel_Factory create(
      Provider<Context> appContextProvider, Provider<PersonalLexiconRepository> lexiconRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new PersonalLexiconViewModel_Factory(appContextProvider, lexiconRepositoryProvider, sessionRepositoryProvider);
  }

  /**
   * Static shortcut that calls the constructor with ready values and needs no providers.
   */
  public static PersonalLexiconViewModel newInstance(Context appContext,
      PersonalLexiconRepository lexiconRepository, SessionRepository sessionRepository) {
    return new PersonalLexiconViewModel(appContext, lexiconRepository, sessionRepository);
  }
}
