/*
 * Builds MyHomepageViewModel instances for Dagger from three providers: an application Context,
 * the homepage repository and the session repository. create stores the providers. Each get call
 * draws one value from each provider in constructor order and passes them to newInstance, which
 * calls the constructor.
 */
package com.bean.client.me.ui;

import android.content.Context;

import com.bean.client.data.session.SessionRepository;
import com.bean.client.me.data.MyHomepageRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MyHomepageViewModel_Factory implements Factory<MyHomepageViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<MyHomepageRepository> myHomepageRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private MyHomepageViewModel_Factory(Provider<Context> appContextProvider,
      Provider<MyHomepageRepository> myHomepageRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.appContextProvider = appContextProvider;
    this.myHomepageRepositoryProvider = myHomepageRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public MyHomepageViewModel get() {
    // The providers are queried left to right on every call. Sharing across view models is
    // therefore decided by the providers' scopes, not by this factory.
    return newInstance(appContextProvider.get(), myHomepageRepositoryProvider.get(), sessionRepositoryProvider.get());
  }

  public static MyHomepageViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<MyHomepageRepository> myHomepageRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new MyHomepageViewModel_Factory(appContextProvider, myHomepageRepositoryProvider, sessionRepositoryProvider);
  }

  // Builds the view model from values already in hand, without going through providers.
  public static MyHomepageViewModel newInstance(Context appContext,
      MyHomepageRepository myHomepageRepository, SessionRepository sessionRepository) {
    return new MyHomepageViewModel(appContext, myHomepageRepository, sessionRepository);
  }
}
