/*
 * Builds LoginViewModel instances for Dagger from eight providers: the application, the auth and
 * user API services, the session repository, the third-party secure config repository and three
 * auth launchers. create stores the providers, and get resolves each one and passes the results to
 * newInstance, which calls the view model's constructor.
 */
package com.bean.client.account.ui;

import android.app.Application;

import com.bean.client.auth.DingTalkAuthLauncher;
import com.bean.client.auth.FeishuAuthLauncher;
import com.bean.client.auth.WeChatAuthLauncher;
import com.bean.client.data.remote.AuthApiService;
import com.bean.client.data.remote.ThirdPartySecureConfigRepository;
import com.bean.client.data.remote.UserApiService;
import com.bean.client.data.session.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  /**
   * Each provider is resolved again on every get call. Whether that yields a shared object or a
   * new one depends on the provider's own binding.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<AuthApiService> authApiProvider;

  private final Provider<UserApiService> userApiProvider;

  private final Provider<SessionRepository> sessionProvider;

  private final Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider;

  private final Provider<WeChatAuthLauncher> weChatAuthLauncherProvider;

  private final Provider<DingTalkAuthLauncher> dingTalkAuthLauncherProvider;

  private final Provider<FeishuAuthLauncher> feishuAuthLauncherProvider;

  /**
   * Private, so instances come only through create. The parameter order here must match create and
   * newInstance.
   */
  private LoginViewModel_Factory(Provider<Application> applicationProvider,
      Provider<AuthApiService> authApiProvider, Provider<UserApiService> userApiProvider,
      Provider<SessionRepository> sessionProvider,
      Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider,
      Provider<WeChatAuthLauncher> weChatAuthLauncherProvider,
      Provider<DingTalkAuthLauncher> dingTalkAuthLauncherProvider,
      Provider<FeishuAuthLauncher> feishuAuthLauncherProvider) {
    this.applicationProvider = applicationProvider;
    this.authApiProvider = authApiProvider;
    this.userApiProvider = userApiProvider;
    this.sessionProvider = sessionProvider;
    this.thirdPartySecureConfigRepositoryProvider = thirdPartySecureConfigRepositoryProvider;
    this.weChatAuthLauncherProvider = weChatAuthLauncherProvider;
    this.dingTalkAuthLauncherProvider = dingTalkAuthLauncherProvider;
    this.feishuAuthLauncherProvider = feishuAuthLauncherProvider;
  }

  @Override
  public LoginViewModel get() {
    // Arguments are resolved in field order and passed by position. That order has to follow
    // LoginViewModel's constructor parameters.
    return newInstance(applicationProvider.get(), authApiProvider.get(), userApiProvider.get(), sessionProvider.get(), thirdPartySecureConfigRepositoryProvider.get(), weChatAuthLauncherProvider.get(), dingTalkAuthLauncherProvider.get(), feishuAuthLauncherProvider.get());
  }

  /**
   * Returns a new factory on each call. No provider is resolved until get runs.
   */
  public static LoginViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<AuthApiService> authApiProvider, Provider<UserApiService> userApiProvider,
      Provider<SessionRepository> sessionProvider,
      Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider,
      Provider<WeChatAuthLauncher> weChatAuthLauncherProvider,
      Provider<DingTalkAuthLauncher> dingTalkAuthLauncherProvider,
      Provider<FeishuAuthLauncher> feishuAuthLauncherProvider) {
    return new LoginViewModel_Factory(applicationProvider, authApiProvider, userApiProvider, sessionProvider, thirdPartySecureConfigRepositoryProvider, weChatAuthLauncherProvider, dingTalkAuthLauncherProvider, feishuAuthLauncherProvider);
  }

  /**
   * Takes dependencies that are already built, so a caller can construct the view model without
   * providers. Every call makes a new LoginViewModel.
   */
  public static LoginViewModel newInstance(Application application, AuthApiService authApi,
      UserApiService userApi, SessionRepository session,
      ThirdPartySecureConfigRepository thirdPartySecureConfigRepository,
      WeChatAuthLauncher weChatAuthLauncher, DingTalkAuthLauncher dingTalkAuthLauncher,
      FeishuAuthLauncher feishuAuthLauncher) {
    return new LoginViewModel(application, authApi, userApi, session, thirdPartySecureConfigRepository, weChatAuthLauncher, dingTalkAuthLauncher, feishuAuthLauncher);
  }
}
