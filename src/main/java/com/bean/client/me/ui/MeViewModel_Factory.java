/*
 * Builds MeViewModel instances for Dagger from nine providers: the Application, the me repository,
 * three auth launchers, the session repository, the unread-badge store, the third-party secure
 * config repository and the personal lexicon repository. create stores the providers. Each get
 * call draws one value from every provider and passes them to newInstance, which calls the
 * MeViewModel constructor. The factory keeps no view model or dependency itself, so whether two
 * get calls share a dependency depends only on how each provider is scoped.
 */
package com.bean.client.me.ui;

import android.app.Application;

import com.bean.client.auth.DingTalkAuthLauncher;
import com.bean.client.auth.FeishuAuthLauncher;
import com.bean.client.auth.WeChatAuthLauncher;
import com.bean.client.data.notification.NotificationUnreadBadgeStore;
import com.bean.client.data.remote.ThirdPartySecureConfigRepository;
import com.bean.client.data.session.SessionRepository;
import com.bean.client.me.data.MeRepository;
import com.bean.client.me.data.PersonalLexiconRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MeViewModel_Factory implements Factory<MeViewModel> {
  // The fields hold providers rather than values, so every get call resolves its dependencies
  // again through them.
  private final Provider<Application> applicationProvider;

  private final Provider<MeRepository> meRepositoryProvider;

  private final Provider<WeChatAuthLauncher> weChatAuthLauncherProvider;

  private final Provider<DingTalkAuthLauncher> dingTalkAuthLauncherProvider;

  private final Provider<FeishuAuthLauncher> feishuAuthLauncherProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<NotificationUnreadBadgeStore> notificationBadgeStoreProvider;

  private final Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider;

  private final Provider<PersonalLexiconRepository> personalLexiconRepositoryProvider;

  // The constructor is private, so instances come only through create, which passes the nine
  // providers in this same order.
  private MeViewModel_Factory(Provider<Application> applicationProvider,
      Provider<MeRepository> meRepositoryProvider,
      Provider<WeChatAuthLauncher> weChatAuthLauncherProvider,
      Provider<DingTalkAuthLauncher> dingTalkAuthLauncherProvider,
      Provider<FeishuAuthLauncher> feishuAuthLauncherProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<NotificationUnreadBadgeStore> notificationBadgeStoreProvider,
      Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider,
      Provider<PersonalLexiconRepository> personalLexiconRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.meRepositoryProvider = meRepositoryProvider;
    this.weChatAuthLauncherProvider = weChatAuthLauncherProvider;
    this.dingTalkAuthLauncherProvider = dingTalkAuthLauncherProvider;
    this.feishuAuthLauncherProvider = feishuAuthLauncherProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.notificationBadgeStoreProvider = notificationBadgeStoreProvider;
    this.thirdPartySecureConfigRepositoryProvider = thirdPartySecureConfigRepositoryProvider;
    this.personalLexiconRepositoryProvider = personalLexiconRepositoryProvider;
  }

  @Override
  public MeViewModel get() {
    // The argument order must match newInstance and the MeViewModel constructor. The provider get
    // calls run left to right, so if a provider throws, the later providers are not called and no
    // view model is built.
    return newInstance(applicationProvider.get(), meRepositoryProvider.get(), weChatAuthLauncherProvider.get(), dingTalkAuthLauncherProvider.get(), feishuAuthLauncherProvider.get(), sessionRepositoryProvider.get(), notificationBadgeStoreProvider.get(), thirdPartySecureConfigRepositoryProvider.get(), personalLexiconRepositoryProvider.get());
  }

  // Each call returns a new factory around the given providers; nothing is cached here.
  public static MeViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<MeRepository> meRepositoryProvider,
      Provider<WeChatAuthLauncher> weChatAuthLauncherProvider,
      Provider<DingTalkAuthLauncher> dingTalkAuthLauncherProvider,
      Provider<FeishuAuthLauncher> feishuAuthLauncherProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<NotificationUnreadBadgeStore> notificationBadgeStoreProvider,
      Provider<ThirdPartySecureConfigRepository> thirdPartySecureConfigRepositoryProvider,
      Provider<PersonalLexiconRepository> personalLexiconRepositoryProvider) {
    return new MeViewModel_Factory(applicationProvider, meRepositoryProvider, weChatAuthLauncherProvider, dingTalkAuthLauncherProvider, feishuAuthLauncherProvider, sessionRepositoryProvider, notificationBadgeStoreProvider, thirdPartySecureConfigRepositoryProvider, personalLexiconRepositoryProvider);
  }

  // Lets a caller that already holds all nine dependencies build a MeViewModel without providers.
  // The parameters pass through unchanged and in the same order.
  public static MeViewModel newInstance(Application application, MeRepository meRepository,
      WeChatAuthLauncher weChatAuthLauncher, DingTalkAuthLauncher dingTalkAuthLauncher,
      FeishuAuthLauncher feishuAuthLauncher, SessionRepository sessionRepository,
      NotificationUnreadBadgeStore notificationBadgeStore,
      ThirdPartySecureConfigRepository thirdPartySecureConfigRepository,
      PersonalLexiconRepository personalLexiconRepository) {
    return new MeViewModel(application, meRepository, weChatAuthLauncher, dingTalkAuthLauncher, feishuAuthLauncher, sessionRepository, notificationBadgeStore, thirdPartySecureConfigRepository, personalLexiconRepository);
  }
}
