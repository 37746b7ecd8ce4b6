/*
 * Builds the app's object graph. A builder takes the application context module and creates a
 * SingletonCImpl. That component hands out builders for the retained-activity, activity, fragment,
 * view, view-model and service scopes, and each child keeps references to its parents so it can
 * reuse their objects. Most bindings come from a per-scope SwitchingProvider whose integer id
 * picks the constructor or module method to call; a DoubleCheck wrapper caches the first result
 * for the life of that scope, while unwrapped paths build a new object on every call. Injection
 * methods push these objects into activities and fragments through their MembersInjector helpers.
 */
package com.bean.client;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.bean.client.account.data.IndustryOnboardingRepository;
import com.bean.client.account.ui.IndustryOnboardingFragment;
import com.bean.client.account.ui.IndustryOnboardingFragment_MembersInjector;
import com.bean.client.account.ui.LoginFragment;
import com.bean.client.account.ui.LoginViewModel;
import com.bean.client.account.ui.LoginViewModel_HiltModules;
import com.bean.client.account.ui.LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.bean.client.account.ui.LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.bean.client.account.ui.SplashFragment;
import com.bean.client.account.ui.SplashFragment_MembersInjector;
import com.bean.client.asr.api.OfflineAsrEngine;
import com.bean.client.asr.api.PcmPacketBuffer;
import com.bean.client.asr.api.RealtimeAsrStream;
import com.bean.client.asr.domain.AppStreamingAsrRecognizer;
import com.bean.client.asr.domain.AsrStreamController;
import com.bean.client.asr.domain.OfflineAsrController;
import com.bean.client.asr.domain.VolcPcmUploadBuffer;
import com.bean.client.audio.infra.RecordingAudioSessionController;
import com.bean.client.auth.DingTalkAuthLauncher;
import com.bean.client.auth.DingTalkAuthLauncherImpl;
import com.bean.client.auth.FeishuAuthLauncher;
import com.bean.client.auth.FeishuAuthLauncherImpl;
import com.bean.client.auth.WeChatAuthLauncher;
import com.bean.client.auth.WeChatAuthLauncherImpl;
import com.bean.client.data.notification.NotificationUnreadBadgeStore;
import com.bean.client.data.remote.AuthApiService;
import com.bean.client.data.remote.DeliverablesApiService;
import com.bean.client.data.remote.HomeApiService;
import com.bean.client.data.remote.MetaApiService;
import com.bean.client.data.remote.NetworkEnvironmentProvider;
import com.bean.client.data.remote.NetworkServiceLocator;
import com.bean.client.data.remote.NetworkServiceProvider;
import com.bean.client.data.remote.NotificationApiService;
import com.bean.client.data.remote.PersonalLexiconApiService;
import com.bean.client.data.remote.RecordingDetailApiService;
import com.bean.client.data.remote.RecordsApiService;
import com.bean.client.data.remote.RecycleBinApiService;
import com.bean.client.data.remote.ShareApiService;
import com.bean.client.data.remote.SmsNotificationApiService;
import com.bean.client.data.remote.ThirdPartySecureConfigRepository;
import com.bean.client.data.remote.UserApiService;
import com.bean.client.data.session.SessionRepository;
import com.bean.client.data.sms.SmsNotificationRepository;
import com.bean.client.di.AppProvidesModule_ProvideNotificationUnreadBadgeStoreFactory;
import com.bean.client.di.AppProvidesModule_ProvideSessionRepositoryFactory;
import com.bean.client.di.NetworkModule_ProvideAuthApiServiceFactory;
import com.bean.client.di.NetworkModule_ProvideBeanOkHttpClientFactory;
import com.bean.client.di.NetworkModule_ProvideDeliverablesApiServiceFactory;
import com.bean.client.di.NetworkModule_ProvideHomeApiServiceFactory;
import com.bean.client.di.NetworkModule_ProvideMetaApiServiceFactory;
import com.bean.client.di.NetworkModule_ProvideNetworkEnvironmentProviderFactory;
import com.bean.client.di.NetworkModule_ProvideNetworkServiceLocatorFactory;
import com.bean.client.di.NetworkModule_ProvideNetworkServiceProviderFactory;
import com.bean.client.di.NetworkModule_ProvideNotificationApiServiceFactory;
import com.bean.client.di.NetworkModule_ProvidePersonalLexiconApiServiceFactory;
import com.bean.client.di.NetworkModule_ProvideRecordingDetailApiServiceFactory;
import com.bean.client.di.NetworkModule_ProvideRecordsApiServiceFactory;
import com.bean.client.di.NetworkModule_ProvideRecycleBinApiServiceFactory;
import com.bean.client.di.NetworkModule_ProvideShareApiServiceFactory;
import com.bean.client.di.NetworkModule_ProvideSmsNotificationApiServiceFactory;
import com.bean.client.di.NetworkModule_ProvideThirdPartySecureConfigRepositoryFactory;
import com.bean.client.di.NetworkModule_ProvideUserApiServiceFactory;
import com.bean.client.di.RecordingNavigationModule_ProvideDeliverableDetailLauncherFactory;
import com.bean.client.di.RecordingNavigationModule_ProvideDeliverablesListLauncherFactory;
import com.bean.client.di.RecordingNavigationModule_ProvideDingTalkAuthLauncherFactory;
import com.bean.client.di.RecordingNavigationModule_ProvideFeishuAuthLauncherFactory;
import com.bean.client.di.RecordingNavigationModule_ProvideFileDetailNavigatorFactory;
import com.bean.client.di.RecordingNavigationModule_ProvideFileExploreDetailNavigatorFactory;
import com.bean.client.di.RecordingNavigationModule_ProvidePendingVoiceUploadRecoveryFactory;
import com.bean.client.di.RecordingNavigationModule_ProvideRecordingCompletionNotifierFactory;
import com.bean.client.di.RecordingNavigationModule_ProvideRecordingCompletionNotifierImplFactory;
import com.bean.client.di.RecordingNavigationModule_ProvideRecordingDetailLauncherFactory;
import com.bean.client.di.RecordingNavigationModule_ProvideRecordingHostNavigatorFactory;
import com.bean.client.di.RecordingNavigationModule_ProvideSelectGenerateToolNavigatorFactory;
import com.bean.client.di.RecordingNavigationModule_ProvideWeChatAuthLauncherFactory;
import com.bean.client.di.RecordingNavigationModule_ProvideWeChatTimelineSharerFactory;
import com.bean.client.files.data.FilesDeliverablesRepositoryImpl;
import com.bean.client.files.ui.FileDetailActivity;
import com.bean.client.files.ui.FileDetailActivity_MembersInjector;
import com.bean.client.files.ui.FilesExploreFragment;
import com.bean.client.files.ui.FilesExploreFragment_MembersInjector;
import com.bean.client.files.ui.FilesListActivity;
import com.bean.client.files.ui.FilesListFragment;
import com.bean.client.files.ui.FilesListFragment_MembersInjector;
import com.bean.client.files.ui.FilesViewModel;
import com.bean.client.files.ui.FilesViewModel_HiltModules;
import com.bean.client.files.ui.FilesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.bean.client.files.ui.FilesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.bean.client.history.ui.HistoryListFragment;
import com.bean.client.history.ui.HistoryListFragment_MembersInjector;
import com.bean.client.history.ui.HistoryViewModel;
import com.bean.client.history.ui.HistoryViewModel_HiltModules;
import com.bean.client.history.ui.HistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.bean.client.history.ui.HistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.bean.client.history.ui.RecycleBinFragment;
import com.bean.client.history.ui.RecycleBinFragment_MembersInjector;
import com.bean.client.history.ui.RecycleBinViewModel;
import com.bean.client.history.ui.RecycleBinViewModel_HiltModules;
import com.bean.client.history.ui.RecycleBinViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.bean.client.history.ui.RecycleBinViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.bean.client.home.data.HomeRecordsRepositoryImpl;
import com.bean.client.home.data.ShareHomepageSetupRepository;
import com.bean.client.home.ui.HomeListFragment;
import com.bean.client.home.ui.HomeListFragment_MembersInjector;
import com.bean.client.home.ui.HomeViewModel;
import com.bean.client.home.ui.HomeViewModel_HiltModules;
import com.bean.client.home.ui.HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.bean.client.home.ui.HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.bean.client.me.data.MeRepository;
import com.bean.client.me.data.MyHomepageRepository;
import com.bean.client.me.data.PersonalLexiconRepository;
import com.bean.client.me.data.ProfileFavoritesRepository;
import com.bean.client.me.ui.AccountSecurityFragment;
import com.bean.client.me.ui.MeFragment;
import com.bean.client.me.ui.MeFragment_MembersInjector;
import com.bean.client.me.ui.MeViewModel;
import com.bean.client.me.ui.MeViewModel_HiltModules;
import com.bean.client.me.ui.MeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.bean.client.me.ui.MeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.bean.client.me.ui.MyHomepageFragment;
import com.bean.client.me.ui.MyHomepageViewModel;
import com.bean.client.me.ui.MyHomepageViewModel_HiltModules;
import com.bean.client.me.ui.MyHomepageViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.bean.client.me.ui.MyHomepageViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.bean.client.me.ui.NotificationCenterActivity;
import com.bean.client.me.ui.NotificationCenterActivity_MembersInjector;
import com.bean.client.me.ui.NotificationCenterViewModel;
import com.bean.client.me.ui.NotificationCenterViewModel_HiltModules;
import com.bean.client.me.ui.NotificationCenterViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.bean.client.me.ui.NotificationCenterViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.bean.client.me.ui.PersonalLexiconFragment;
import com.bean.client.me.ui.PersonalLexiconFragment_MembersInjector;
import com.bean.client.me.ui.PersonalLexiconViewModel;
import com.bean.client.me.ui.PersonalLexiconViewModel_HiltModules;
import com.bean.client.me.ui.PersonalLexiconViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.bean.client.me.ui.PersonalLexiconViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.bean.client.me.ui.ProfileFavoritesFragment;
import com.bean.client.me.ui.ProfileFavoritesFragment_MembersInjector;
import com.bean.client.me.ui.ProfileFavoritesViewModel;
import com.bean.client.me.ui.ProfileFavoritesViewModel_HiltModules;
import com.bean.client.me.ui.ProfileFavoritesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.bean.client.me.ui.ProfileFavoritesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.bean.client.monkey.BackendAutomationProbe;
import com.bean.client.monkey.MonkeyControlActivity;
import com.bean.client.monkey.MonkeyControlActivity_MembersInjector;
import com.bean.client.monkey.RealtimeRecordingE2eProbe;
import com.bean.client.recording.RecordingCompletionNotifierImpl;
import com.bean.client.recording.api.RecordingDurationLimitStore;
import com.bean.client.recording.api.RecordingSessionGate;
import com.bean.client.recording.data.EncryptedAudioPlaybackPreparer;
import com.bean.client.recording.data.RecordingDetailRepositoryImpl;
import com.bean.client.recording.data.share.RecordingShareRepository;
import com.bean.client.recording.di.RecordingEngineModule_ProvideRecordingActiveStateFactory;
import com.bean.client.recording.di.RecordingEngineModule_ProvideRecordingDurationLimitStoreFactory;
import com.bean.client.recording.domain.RecordingSessionController;
import com.bean.client.recording.infra.SharedPreferencesRecordingDurationLimitStore;
import com.bean.client.recording.navigation.DeliverableDetailLauncher;
import com.bean.client.recording.navigation.DeliverablesListLauncher;
import com.bean.client.recording.navigation.FileDetailNavigator;
import com.bean.client.recording.navigation.FileExploreDetailNavigator;
import com.bean.client.recording.navigation.PendingVoiceUploadRecovery;
import com.bean.client.recording.navigation.RecordingDetailLauncher;
import com.bean.client.recording.navigation.RecordingHostNavigator;
import com.bean.client.recording.navigation.SelectGenerateToolNavigator;
import com.bean.client.recording.navigation.WeChatTimelineSharer;
import com.bean.client.recording.ui.RecordingDetailActivity;
import com.bean.client.recording.ui.RecordingDetailActivity_MembersInjector;
import com.bean.client.records.domain.ActiveRecordingPort;
import com.bean.client.records.domain.AnonymousRecordingPort;
import com.bean.client.records.domain.ClassicRecordingPort;
import com.bean.client.records.domain.RealtimeRecordingPort;
import com.bean.client.records.domain.RecordingCatalogPort;
import com.bean.client.records.domain.RecordingRepository;
import com.bean.client.share.DingTalkShareProxyActivity;
import com.bean.client.share.DingTalkShareProxyActivity_MembersInjector;
import com.bean.client.share.WeChatShareProxyActivity;
import com.bean.client.share.WeChatShareProxyActivity_MembersInjector;
import com.bean.client.ui.main.MainShellFragment;
import com.bean.client.ui.main.MainShellFragment_MembersInjector;
import com.bean.client.upload.api.RecordingPcmFileStore;
import com.bean.client.upload.api.RecordingUploadRepository;
import com.bean.client.upload.data.remote.AudioUploadRemoteDataSource;
import com.bean.client.upload.domain.RecordingUploadCoordinator;
import com.bean.client.upload.infra.VolcPcmDiskSink;
import com.bean.client.voice.data.VoiceRepositoryImpl;
import com.bean.client.voice.data.VoiceSampleRecordingRepository;
import com.bean.client.voice.data.remote.RealtimeRecordingRemoteDataSource;
import com.bean.client.voice.data.remote.RecordingRemoteDataSource;
import com.bean.client.voice.domain.RecordingCompletionNotifier;
import com.bean.client.voice.domain.RecordingOrchestrator;
import com.bean.client.voice.domain.VoiceActiveRecordingCompletionCoordinator;
import com.bean.client.voice.domain.usecase.DefaultGuestRealtimeTokenProvider;
import com.bean.client.voice.domain.usecase.GuestRealtimeTokenProvider;
import com.bean.client.voice.domain.usecase.PauseVoiceRecordingUseCase;
import com.bean.client.voice.domain.usecase.ResumeVoiceRecordingUseCase;
import com.bean.client.voice.domain.usecase.StartVoiceRecordingUseCase;
import com.bean.client.voice.domain.usecase.StopVoiceRecordingUseCase;
import com.bean.client.voice.infra.VoiceRecordingRepositoryImpl;
import com.bean.client.voice.ui.SelectGenerateToolActivity;
import com.bean.client.voice.ui.SelectGenerateToolActivity_MembersInjector;
import com.bean.client.voice.ui.VoiceTabFragment;
import com.bean.client.voice.ui.VoiceViewModel;
import com.bean.client.voice.ui.VoiceViewModel_HiltModules;
import com.bean.client.voice.ui.VoiceViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.bean.client.voice.ui.VoiceViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

/**
 * Top-level holder for the component tree; it is never instantiated, and the only way in is the
 * static builder, which yields the SingletonCImpl that owns every other scope.
 */
@SuppressWarnings(
    value = {
    "unchecked",
    "rawtypes"
})
public final class DaggerBeanApplication_HiltComponents_SingletonC {
  // Private so the class cannot be created; all construction goes through builder().
  private DaggerBeanApplication_HiltComponents_SingletonC() {
  }

  // Returns a fresh Builder on each call, so two callers never share builder state.
  public static Builder builder() {
    return new Builder();
  }

  // Collects the one module the singleton scope needs before build() may be called.
  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called; build() rejects the null case.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on a null module, so the error shows
     * up here rather than later inside a SwitchingProvider that reads the context.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException if the module was never set, so a
     * SingletonCImpl can never exist without an application context. Calling build() twice makes
     * two independent singleton graphs that share no cached objects.
     */
    public BeanApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  // Creates the retained-activity scope under one singleton. It needs a SavedStateHandleHolder and
  // passes the singleton reference down so the new scope can reach application-wide objects.
  private static final class ActivityRetainedCBuilder implements BeanApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public BeanApplication_HiltComponents.ActivityRetainedC build() {
      // A missing holder fails here with IllegalStateException instead of producing a half-built
      // ActivityRetainedCImpl.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  // Creates one ActivityCImpl per activity instance. The singleton and retained-activity parents
  // are fixed at construction, and only the Activity is set by the caller.
  private static final class ActivityCBuilder implements BeanApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public BeanApplication_HiltComponents.ActivityC build() {
      // The activity must be supplied before build(); otherwise IllegalStateException is thrown.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  // Creates a FragmentCImpl under an existing activity scope. The three parent references are
  // captured so fragment injection can use singleton objects and activity-level helpers such as
  // encryptedAudioPlaybackPreparer().
  private static final class FragmentCBuilder implements BeanApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public BeanApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // Builds the scope for a view that lives inside a fragment; it carries all four ancestor
  // components, although the resulting component adds no bindings of its own.
  private static final class ViewWithFragmentCBuilder implements BeanApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public BeanApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  // Builds the scope for a view attached directly to an activity. It needs a non-null View and
  // captures the activity and singleton parents.
  private static final class ViewCBuilder implements BeanApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public BeanApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Creates the per-view-model scope. Both a SavedStateHandle and a ViewModelLifecycle are
  // mandatory, and a new ViewModelCImpl, with its own cached session gate, ASR stream and buffers,
  // is built on each build() call.
  private static final class ViewModelCBuilder implements BeanApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public BeanApplication_HiltComponents.ViewModelC build() {
      // Both requirements are checked in order, so a builder missing both reports the
      // SavedStateHandle first.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  // Creates a ServiceCImpl for a Service. Only the singleton is captured, so services have no
  // access to activity-level objects.
  private static final class ServiceCBuilder implements BeanApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public BeanApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  // Scope for views inside fragments. The constructor keeps only parent references and ignores the
  // View argument, so anything injected here must come from those parents.
  private static final class ViewWithFragmentCImpl extends BeanApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  // Per-fragment scope. Each inject method delegates to a private helper that sets fields through
  // the fragment's MembersInjector, taking cached objects from the singleton and building fresh
  // per-injection objects (such as the ASR recognizer) each time.
  private static final class FragmentCImpl extends BeanApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    /**
     * Self reference handed to ViewWithFragmentCBuilder so child view components can point back at
     * this exact fragment scope.
     */
    private final FragmentCImpl fragmentCImpl = this;

    FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Fragments reuse the activity's view-model factory factory, so view models created from a
     * fragment draw on the same key set and retained-activity parent as the hosting activity.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Returns a new builder on every call; the view component it builds is tied to this fragment
     * scope.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    /**
     * Public inject methods stay thin and forward to the numbered private helpers, which return
     * the instance after all fields are set.
     */
    @Override
    public void injectHistoryListFragment(HistoryListFragment historyListFragment) {
      injectHistoryListFragment2(historyListFragment);
    }

    @Override
    public void injectRecycleBinFragment(RecycleBinFragment recycleBinFragment) {
      injectRecycleBinFragment2(recycleBinFragment);
    }

    @Override
    public void injectMeFragment(MeFragment meFragment) {
      injectMeFragment2(meFragment);
    }

    @Override
    public void injectPersonalLexiconFragment(PersonalLexiconFragment personalLexiconFragment) {
      injectPersonalLexiconFragment2(personalLexiconFragment);
    }

    @Override
    public void injectProfileFavoritesFragment(ProfileFavoritesFragment profileFavoritesFragment) {
      injectProfileFavoritesFragment2(profileFavoritesFragment);
    }

    /**
     * Nothing is set for this fragment type; the method exists because the fragment component
     * interface declares it. The login, homepage and voice-tab fragment methods below are empty
     * for the same reason.
     */
    @Override
    public void injectAccountSecurityFragment(AccountSecurityFragment accountSecurityFragment) {
    }

    @Override
    public void injectSplashFragment(SplashFragment splashFragment) {
      injectSplashFragment2(splashFragment);
    }

    @Override
    public void injectLoginFragment(LoginFragment loginFragment) {
    }

    @Override
    public void injectIndustryOnboardingFragment(IndustryOnboardingFragment industryOnboardingFragment) {
      injectIndustryOnboardingFragment2(industryOnboardingFragment);
    }

    @Override
    public void injectFilesListFragment(FilesListFragment filesListFragment) {
      injectFilesListFragment2(filesListFragment);
    }

    @Override
    public void injectFilesExploreFragment(FilesExploreFragment filesExploreFragment) {
      injectFilesExploreFragment2(filesExploreFragment);
    }

    @Override
    public void injectMyHomepageFragment(MyHomepageFragment myHomepageFragment) {
    }

    @Override
    public void injectHomeListFragment(HomeListFragment homeListFragment) {
      injectHomeListFragment2(homeListFragment);
    }

    @Override
    public void injectVoiceTabFragment(VoiceTabFragment voiceTabFragment) {
    }

    @Override
    public void injectMainShellFragment(MainShellFragment mainShellFragment) {
      injectMainShellFragment2(mainShellFragment);
    }

    /**
     * Not cached: every call builds a new AppStreamingAsrRecognizer over the shared singleton
     * SessionRepository and the application context. As a result, each fragment injected below
     * gets its own recognizer instance.
     */
    AppStreamingAsrRecognizer appStreamingAsrRecognizer() {
      return new AppStreamingAsrRecognizer(singletonCImpl.provideSessionRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
    }

    /**
     * Sets six fields in a fixed order. The detail launcher, session and share repositories are
     * singletons. The detail repository, playback preparer and recognizer are new objects built
     * for this one fragment.
     */
    private HistoryListFragment injectHistoryListFragment2(HistoryListFragment instance) {
      HistoryListFragment_MembersInjector.injectRecordingDetailLauncher(instance, singletonCImpl.provideRecordingDetailLauncherProvider.get());
      HistoryListFragment_MembersInjector.injectRecordingDetailRepository(instance, singletonCImpl.recordingDetailRepositoryImpl());
      HistoryListFragment_MembersInjector.injectEncryptedAudioPlaybackPreparer(instance, activityCImpl.encryptedAudioPlaybackPreparer());
      HistoryListFragment_MembersInjector.injectAppStreamingAsrRecognizer(instance, appStreamingAsrRecognizer());
      HistoryListFragment_MembersInjector.injectSessionRepository(instance, singletonCImpl.provideSessionRepositoryProvider.get());
      HistoryListFragment_MembersInjector.injectRecordingShareRepository(instance, singletonCImpl.recordingShareRepositoryProvider.get());
      return instance;
    }

    /**
     * Receives a fresh recognizer plus the singleton session repository; no other dependencies are
     * set.
     */
    private RecycleBinFragment injectRecycleBinFragment2(RecycleBinFragment instance) {
      RecycleBinFragment_MembersInjector.injectAppStreamingAsrRecognizer(instance, appStreamingAsrRecognizer());
      RecycleBinFragment_MembersInjector.injectSessionRepository(instance, singletonCImpl.provideSessionRepositoryProvider.get());
      return instance;
    }

    /**
     * The recording-active state comes straight from a static module method on every injection;
     * this component does not cache it, so sharing depends on what that method returns.
     */
    private MeFragment injectMeFragment2(MeFragment instance) {
      MeFragment_MembersInjector.injectRecordingActiveState(instance, RecordingEngineModule_ProvideRecordingActiveStateFactory.provideRecordingActiveState());
      return instance;
    }

    private PersonalLexiconFragment injectPersonalLexiconFragment2(PersonalLexiconFragment instance) {
      PersonalLexiconFragment_MembersInjector.injectAppStreamingAsrRecognizer(instance, appStreamingAsrRecognizer());
      PersonalLexiconFragment_MembersInjector.injectSessionRepository(instance, singletonCImpl.provideSessionRepositoryProvider.get());
      return instance;
    }

    /**
     * Same recognizer and session pair as the other list fragments, plus the cached explore-detail
     * navigator.
     */
    private ProfileFavoritesFragment injectProfileFavoritesFragment2(
        ProfileFavoritesFragment instance) {
      ProfileFavoritesFragment_MembersInjector.injectAppStreamingAsrRecognizer(instance, appStreamingAsrRecognizer());
      ProfileFavoritesFragment_MembersInjector.injectSessionRepository(instance, singletonCImpl.provideSessionRepositoryProvider.get());
      ProfileFavoritesFragment_MembersInjector.injectFileExploreDetailNavigator(instance, singletonCImpl.provideFileExploreDetailNavigatorProvider.get());
      return instance;
    }

    private SplashFragment injectSplashFragment2(SplashFragment instance) {
      SplashFragment_MembersInjector.injectSessionRepository(instance, singletonCImpl.provideSessionRepositoryProvider.get());
      return instance;
    }

    /**
     * The onboarding repository is a DoubleCheck singleton (id 22), so every onboarding fragment
     * sees the same instance.
     */
    private IndustryOnboardingFragment injectIndustryOnboardingFragment2(
        IndustryOnboardingFragment instance) {
      IndustryOnboardingFragment_MembersInjector.injectIndustryOnboardingRepository(instance, singletonCImpl.industryOnboardingRepositoryProvider.get());
      return instance;
    }

    /**
     * The file-detail navigator and share repository are cached singletons; the recognizer is
     * rebuilt for each injection.
     */
    private FilesListFragment injectFilesListFragment2(FilesListFragment instance) {
      FilesListFragment_MembersInjector.injectFileDetailNavigator(instance, singletonCImpl.provideFileDetailNavigatorProvider.get());
      FilesListFragment_MembersInjector.injectAppStreamingAsrRecognizer(instance, appStreamingAsrRecognizer());
      FilesListFragment_MembersInjector.injectSessionRepository(instance, singletonCImpl.provideSessionRepositoryProvider.get());
      FilesListFragment_MembersInjector.injectRecordingShareRepository(instance, singletonCImpl.recordingShareRepositoryProvider.get());
      return instance;
    }

    private FilesExploreFragment injectFilesExploreFragment2(FilesExploreFragment instance) {
      FilesExploreFragment_MembersInjector.injectRecordingShareRepository(instance, singletonCImpl.recordingShareRepositoryProvider.get());
      FilesExploreFragment_MembersInjector.injectAppStreamingAsrRecognizer(instance, appStreamingAsrRecognizer());
      FilesExploreFragment_MembersInjector.injectSessionRepository(instance, singletonCImpl.provideSessionRepositoryProvider.get());
      return instance;
    }

    /**
     * Receives the largest set of fragment dependencies. The launchers, navigators and
     * repositories are singletons, while recordingDetailRepositoryImpl(), the playback preparer
     * and the deliverables API go back to their factories on each injection.
     */
    private HomeListFragment injectHomeListFragment2(HomeListFragment instance) {
      HomeListFragment_MembersInjector.injectRecordingDetailLauncher(instance, singletonCImpl.provideRecordingDetailLauncherProvider.get());
      HomeListFragment_MembersInjector.injectDeliverableDetailLauncher(instance, singletonCImpl.provideDeliverableDetailLauncherProvider.get());
      HomeListFragment_MembersInjector.injectDeliverablesListLauncher(instance, singletonCImpl.provideDeliverablesListLauncherProvider.get());
      HomeListFragment_MembersInjector.injectSelectGenerateToolNavigator(instance, singletonCImpl.provideSelectGenerateToolNavigatorProvider.get());
      HomeListFragment_MembersInjector.injectRecordingDetailRepository(instance, singletonCImpl.recordingDetailRepositoryImpl());
      HomeListFragment_MembersInjector.injectRecordingShareRepository(instance, singletonCImpl.recordingShareRepositoryProvider.get());
      HomeListFragment_MembersInjector.injectShareHomepageSetupRepository(instance, singletonCImpl.shareHomepageSetupRepositoryProvider.get());
      HomeListFragment_MembersInjector.injectEncryptedAudioPlaybackPreparer(instance, activityCImpl.encryptedAudioPlaybackPreparer());
      HomeListFragment_MembersInjector.injectDeliverablesApi(instance, singletonCImpl.deliverablesApiService());
      return instance;
    }

    /**
     * Only the recording-detail launcher is needed; it is the same cached instance used by the
     * history and home lists.
     */
    private MainShellFragment injectMainShellFragment2(MainShellFragment instance) {
      MainShellFragment_MembersInjector.injectRecordingDetailLauncher(instance, singletonCImpl.provideRecordingDetailLauncherProvider.get());
      return instance;
    }
  }

  // Scope for views attached straight to an activity. It holds only parent references and provides
  // no bindings of its own.
  private static final class ViewCImpl extends BeanApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  // Per-activity scope. It builds view-model factory inputs and child builders, and injects each
  // supported activity by forwarding to a private helper that sets fields through that activity's
  // MembersInjector.
  private static final class ActivityCImpl extends BeanApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Builds a new InternalFactoryFactory on each call from the view-model key map and a fresh
     * ViewModelCBuilder; the factory uses the builder to make a separate ViewModelCImpl for each
     * view model it creates.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Wraps the string-keyed map from keySetMapOfClassOfAndBooleanBuilder() as a Class-keyed map,
     * so lookups go by the requested class's name. Eleven view-model classes are listed.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      return LazyClassKeyMap.<Boolean>of(keySetMapOfClassOfAndBooleanBuilder());
    }

    /**
     * A fresh builder for each request, sharing this activity's singleton and retained-activity
     * parents.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Fragments built from here capture this exact ActivityCImpl through the activityCImpl self
     * reference.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * The files-list activity has no fields set here.
     */
    @Override
    public void injectFilesListActivity(FilesListActivity filesListActivity) {
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    @Override
    public void injectFileDetailActivity(FileDetailActivity fileDetailActivity) {
      injectFileDetailActivity2(fileDetailActivity);
    }

    @Override
    public void injectNotificationCenterActivity(NotificationCenterActivity notificationCenterActivity) {
      injectNotificationCenterActivity2(notificationCenterActivity);
    }

    @Override
    public void injectMonkeyControlActivity(MonkeyControlActivity monkeyControlActivity) {
      injectMonkeyControlActivity2(monkeyControlActivity);
    }

    @Override
    public void injectRecordingDetailActivity(RecordingDetailActivity recordingDetailActivity) {
      injectRecordingDetailActivity2(recordingDetailActivity);
    }

    @Override
    public void injectDingTalkShareProxyActivity(DingTalkShareProxyActivity dingTalkShareProxyActivity) {
      injectDingTalkShareProxyActivity2(dingTalkShareProxyActivity);
    }

    @Override
    public void injectWeChatShareProxyActivity(WeChatShareProxyActivity weChatShareProxyActivity) {
      injectWeChatShareProxyActivity2(weChatShareProxyActivity);
    }

    @Override
    public void injectSelectGenerateToolActivity(SelectGenerateToolActivity selectGenerateToolActivity) {
      injectSelectGenerateToolActivity2(selectGenerateToolActivity);
    }

    /**
     * Not cached: each call creates a new EncryptedAudioPlaybackPreparer over the application
     * context, so the activity and each fragment receive separate instances.
     */
    EncryptedAudioPlaybackPreparer encryptedAudioPlaybackPreparer() {
      return new EncryptedAudioPlaybackPreparer(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
    }

    /**
     * Builds a new probe per call from the singleton network locator and session repository; it is
     * only used by the monkey control activity below.
     */
    BackendAutomationProbe backendAutomationProbe() {
      return new BackendAutomationProbe(singletonCImpl.provideNetworkServiceLocatorProvider.get(), singletonCImpl.provideSessionRepositoryProvider.get());
    }

    /**
     * Built per call. The recording repository comes from bindRecordingRepositoryProvider, whose
     * DoubleCheck wrapper keeps its own VoiceRecordingRepositoryImpl, separate from the object
     * cached by the other port wrappers.
     */
    RealtimeRecordingE2eProbe realtimeRecordingE2eProbe() {
      return new RealtimeRecordingE2eProbe(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.bindRecordingRepositoryProvider.get(), singletonCImpl.provideSessionRepositoryProvider.get());
    }

    /**
     * The session, SMS and homepage-setup repositories are cached singletons. The deliverables and
     * meta API services are fetched anew from their module methods on this call.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectSessionRepository(instance, singletonCImpl.provideSessionRepositoryProvider.get());
      MainActivity_MembersInjector.injectRecordingActiveState(instance, RecordingEngineModule_ProvideRecordingActiveStateFactory.provideRecordingActiveState());
      MainActivity_MembersInjector.injectSmsNotificationRepository(instance, singletonCImpl.smsNotificationRepositoryProvider.get());
      MainActivity_MembersInjector.injectDeliverablesApiService(instance, singletonCImpl.deliverablesApiService());
      MainActivity_MembersInjector.injectMetaApiService(instance, singletonCImpl.metaApiService());
      MainActivity_MembersInjector.injectShareHomepageSetupRepository(instance, singletonCImpl.shareHomepageSetupRepositoryProvider.get());
      return instance;
    }

    /**
     * The deliverables and auth APIs go back to the module factories with the shared locator; the
     * share and session repositories are cached.
     */
    private FileDetailActivity injectFileDetailActivity2(FileDetailActivity instance) {
      FileDetailActivity_MembersInjector.injectDeliverablesApi(instance, singletonCImpl.deliverablesApiService());
      FileDetailActivity_MembersInjector.injectRecordingShareRepository(instance, singletonCImpl.recordingShareRepositoryProvider.get());
      FileDetailActivity_MembersInjector.injectSessionRepository(instance, singletonCImpl.provideSessionRepositoryProvider.get());
      FileDetailActivity_MembersInjector.injectAuthApi(instance, singletonCImpl.authApiService());
      return instance;
    }

    /**
     * Gets the same three cached launchers that the home list uses, plus the deliverables API.
     */
    private NotificationCenterActivity injectNotificationCenterActivity2(
        NotificationCenterActivity instance) {
      NotificationCenterActivity_MembersInjector.injectRecordingDetailLauncher(instance, singletonCImpl.provideRecordingDetailLauncherProvider.get());
      NotificationCenterActivity_MembersInjector.injectDeliverableDetailLauncher(instance, singletonCImpl.provideDeliverableDetailLauncherProvider.get());
      NotificationCenterActivity_MembersInjector.injectDeliverablesListLauncher(instance, singletonCImpl.provideDeliverablesListLauncherProvider.get());
      NotificationCenterActivity_MembersInjector.injectDeliverablesApiService(instance, singletonCImpl.deliverablesApiService());
      return instance;
    }

    /**
     * Combines the two probes built above with upload and recording repositories from the
     * singleton. The upload repository is the RecordingUploadCoordinator cached by
     * bindRecordingUploadRepositoryProvider.
     */
    private MonkeyControlActivity injectMonkeyControlActivity2(MonkeyControlActivity instance) {
      MonkeyControlActivity_MembersInjector.injectBackendAutomationProbe(instance, backendAutomationProbe());
      MonkeyControlActivity_MembersInjector.injectRealtimeRecordingE2eProbe(instance, realtimeRecordingE2eProbe());
      MonkeyControlActivity_MembersInjector.injectAuthApi(instance, singletonCImpl.authApiService());
      MonkeyControlActivity_MembersInjector.injectSessionRepository(instance, singletonCImpl.provideSessionRepositoryProvider.get());
      MonkeyControlActivity_MembersInjector.injectRecordingRepository(instance, singletonCImpl.bindRecordingRepositoryProvider.get());
      MonkeyControlActivity_MembersInjector.injectRecordingUploadRepository(instance, singletonCImpl.bindRecordingUploadRepositoryProvider.get());
      MonkeyControlActivity_MembersInjector.injectRecordingDetailLauncher(instance, singletonCImpl.provideRecordingDetailLauncherProvider.get());
      return instance;
    }

    /**
     * Sets eleven fields. recordingDetailRepositoryImpl() and encryptedAudioPlaybackPreparer()
     * create new objects for this activity, while the navigators, pending-upload recovery and
     * share repository are shared singletons.
     */
    private RecordingDetailActivity injectRecordingDetailActivity2(RecordingDetailActivity instance) {
      RecordingDetailActivity_MembersInjector.injectRecordingDetailRepository(instance, singletonCImpl.recordingDetailRepositoryImpl());
      RecordingDetailActivity_MembersInjector.injectHostNavigator(instance, singletonCImpl.provideRecordingHostNavigatorProvider.get());
      RecordingDetailActivity_MembersInjector.injectFileDetailNavigator(instance, singletonCImpl.provideFileDetailNavigatorProvider.get());
      RecordingDetailActivity_MembersInjector.injectSelectGenerateNavigator(instance, singletonCImpl.provideSelectGenerateToolNavigatorProvider.get());
      RecordingDetailActivity_MembersInjector.injectPendingUploadRecovery(instance, singletonCImpl.providePendingVoiceUploadRecoveryProvider.get());
      RecordingDetailActivity_MembersInjector.injectRecordingActiveState(instance, RecordingEngineModule_ProvideRecordingActiveStateFactory.provideRecordingActiveState());
      RecordingDetailActivity_MembersInjector.injectSessionRepository(instance, singletonCImpl.provideSessionRepositoryProvider.get());
      RecordingDetailActivity_MembersInjector.injectEncryptedAudioPlaybackPreparer(instance, encryptedAudioPlaybackPreparer());
      RecordingDetailActivity_MembersInjector.injectRecordingShareRepository(instance, singletonCImpl.recordingShareRepositoryProvider.get());
      RecordingDetailActivity_MembersInjector.injectDeliverablesApi(instance, singletonCImpl.deliverablesApiService());
      RecordingDetailActivity_MembersInjector.injectAuthApi(instance, singletonCImpl.authApiService());
      return instance;
    }

    /**
     * Only the third-party secure config repository is set; it is the DoubleCheck singleton from
     * id 20, also used by the auth launchers and the timeline sharer.
     */
    private DingTalkShareProxyActivity injectDingTalkShareProxyActivity2(
        DingTalkShareProxyActivity instance) {
      DingTalkShareProxyActivity_MembersInjector.injectThirdPartySecureConfigRepository(instance, singletonCImpl.provideThirdPartySecureConfigRepositoryProvider.get());
      return instance;
    }

    /**
     * The timeline sharer is cached (id 21) and was built from the application context and the
     * shared secure config repository.
     */
    private WeChatShareProxyActivity injectWeChatShareProxyActivity2(
        WeChatShareProxyActivity instance) {
      WeChatShareProxyActivity_MembersInjector.injectWeChatSharer(instance, singletonCImpl.provideWeChatTimelineSharerProvider.get());
      return instance;
    }

    /**
     * The deliverables API is fetched fresh; the session repository is the shared singleton.
     */
    private SelectGenerateToolActivity injectSelectGenerateToolActivity2(
        SelectGenerateToolActivity instance) {
      SelectGenerateToolActivity_MembersInjector.injectDeliverablesApi(instance, singletonCImpl.deliverablesApiService());
      SelectGenerateToolActivity_MembersInjector.injectSessionRepository(instance, singletonCImpl.provideSessionRepositoryProvider.get());
      return instance;
    }

    /**
     * The expected size of 11 matches the eleven put calls. A string name key that appears twice
     * would make ImmutableMap's build() throw IllegalArgumentException, so each view model must
     * have a distinct key name.
     */
    ImmutableMap<String, Boolean> keySetMapOfClassOfAndBooleanBuilder() {
      return ImmutableMap.<String, Boolean>builderWithExpectedSize(11).put(FilesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FilesViewModel_HiltModules.KeyModule.provide()).put(HistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HistoryViewModel_HiltModules.KeyModule.provide()).put(HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HomeViewModel_HiltModules.KeyModule.provide()).put(LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LoginViewModel_HiltModules.KeyModule.provide()).put(MeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MeViewModel_HiltModules.KeyModule.provide()).put(MyHomepageViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MyHomepageViewModel_HiltModules.KeyModule.provide()).put(NotificationCenterViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NotificationCenterViewModel_HiltModules.KeyModule.provide()).put(PersonalLexiconViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PersonalLexiconViewModel_HiltModules.KeyModule.provide()).put(ProfileFavoritesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileFavoritesViewModel_HiltModules.KeyModule.provide()).put(RecycleBinViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, RecycleBinViewModel_HiltModules.KeyModule.provide()).put(VoiceViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, VoiceViewModel_HiltModules.KeyModule.provide()).build();
    }
  }

  // Per-view-model scope, built anew for each view model the factory creates. Objects wrapped in
  // DoubleCheck here (session gate, ASR stream, offline engine, PCM buffer, orchestrator,
  // completion coordinator, guest token provider) are shared by that view model and its use cases,
  // but not across view models.
  private static final class ViewModelCImpl extends BeanApplication_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Kept so the HistoryViewModel case in SwitchingProvider can pass the handle supplied to the
     * builder.
     */
    private final SavedStateHandle savedStateHandle;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * View-model providers are not wrapped in DoubleCheck, so every get() constructs a new view
     * model.
     */
    Provider<FilesViewModel> filesViewModelProvider;

    Provider<HistoryViewModel> historyViewModelProvider;

    Provider<HomeViewModel> homeViewModelProvider;

    Provider<LoginViewModel> loginViewModelProvider;

    Provider<MeViewModel> meViewModelProvider;

    Provider<MyHomepageViewModel> myHomepageViewModelProvider;

    Provider<NotificationCenterViewModel> notificationCenterViewModelProvider;

    Provider<PersonalLexiconViewModel> personalLexiconViewModelProvider;

    Provider<ProfileFavoritesViewModel> profileFavoritesViewModelProvider;

    Provider<RecycleBinViewModel> recycleBinViewModelProvider;

    /**
     * Unscoped raw providers; each one is read only by its DoubleCheck wrapper assigned in
     * initialize, and that wrapper is what the rest of the scope uses.
     */
    Provider<RecordingSessionController> recordingSessionControllerProvider;

    Provider<AsrStreamController> asrStreamControllerProvider;

    Provider<OfflineAsrController> offlineAsrControllerProvider;

    Provider<VolcPcmUploadBuffer> volcPcmUploadBufferProvider;

    Provider<RecordingOrchestrator> recordingOrchestratorProvider;

    Provider<VoiceActiveRecordingCompletionCoordinator> voiceActiveRecordingCompletionCoordinatorProvider;

    Provider<DefaultGuestRealtimeTokenProvider> defaultGuestRealtimeTokenProvider;

    Provider<VoiceViewModel> voiceViewModelProvider;

    /**
     * Interface-typed wrappers. For example, bindRecordingSessionGateProvider calls
     * recordingSessionControllerProvider once and then returns that RecordingSessionController for
     * every later get() in this scope.
     */
    Provider<RecordingSessionGate> bindRecordingSessionGateProvider;

    Provider<RealtimeAsrStream> bindRealtimeAsrStreamProvider;

    Provider<OfflineAsrEngine> bindOfflineAsrEngineProvider;

    Provider<PcmPacketBuffer> bindPcmPacketBufferProvider;

    Provider<GuestRealtimeTokenProvider> bindGuestRealtimeTokenProvider;

    /**
     * The handle is stored before initialize runs; the lifecycle argument is passed to initialize
     * but is not kept in a field.
     */
    ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Each raw provider must be assigned before the DoubleCheck.provider call that wraps it,
     * because the wrapper captures the provider object at that moment. Providers that take
     * dependencies only read the component's fields when get() is called, so
     * voiceViewModelProvider can be assigned last even though it depends on all the others.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.filesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.historyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.homeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.loginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.meViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.myHomepageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.notificationCenterViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.personalLexiconViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.profileFavoritesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.recycleBinViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      // Id 11 makes a plain RecordingSessionController; the raw cast exposes it as a
      // RecordingSessionGate through the caching wrapper on the next line.
      this.recordingSessionControllerProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.bindRecordingSessionGateProvider = DoubleCheck.provider((Provider) recordingSessionControllerProvider);
      this.asrStreamControllerProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.bindRealtimeAsrStreamProvider = DoubleCheck.provider((Provider) asrStreamControllerProvider);
      this.offlineAsrControllerProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.bindOfflineAsrEngineProvider = DoubleCheck.provider((Provider) offlineAsrControllerProvider);
      this.volcPcmUploadBufferProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.bindPcmPacketBufferProvider = DoubleCheck.provider((Provider) volcPcmUploadBufferProvider);
      // Here the SwitchingProvider is wrapped at creation and not kept separately, so only the
      // cached form of the orchestrator is reachable.
      this.recordingOrchestratorProvider = DoubleCheck.provider(new SwitchingProvider<RecordingOrchestrator>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15));
      this.voiceActiveRecordingCompletionCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<VoiceActiveRecordingCompletionCoordinator>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16));
      this.defaultGuestRealtimeTokenProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.bindGuestRealtimeTokenProvider = DoubleCheck.provider((Provider) defaultGuestRealtimeTokenProvider);
      // Id 10 is out of sequence only in assignment order; get() looks up the support providers
      // through viewModelCImpl when it runs, so all of them are ready by then.
      this.voiceViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
    }

    /**
     * Turns the string-keyed provider map into a Class-keyed map, looked up by the class's name,
     * for the view-model factory.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(hiltViewModelMapMapOfClassOfAndProviderOfViewModelBuilder());
    }

    /**
     * Always empty: no view model in this scope is created through the assisted path.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Built fresh per call from five singleton-sourced dependencies. In the shown code it is only
     * called while constructing a VoiceViewModel.
     */
    VoiceSampleRecordingRepository voiceSampleRecordingRepository() {
      return new VoiceSampleRecordingRepository(singletonCImpl.recordsApiService(), singletonCImpl.authApiService(), singletonCImpl.homeApiService(), singletonCImpl.userApiService(), singletonCImpl.provideSessionRepositoryProvider.get());
    }

    /**
     * Creates a new use case per call. Its gate, ASR stream and guest token provider are this
     * scope's cached objects, so they are the same instances the VoiceViewModel receives. The
     * realtime and active ports come from separate singleton wrappers.
     */
    StartVoiceRecordingUseCase startVoiceRecordingUseCase() {
      return new StartVoiceRecordingUseCase(singletonCImpl.bindRealtimeRecordingPortProvider.get(), singletonCImpl.bindActiveRecordingPortProvider.get(), bindRecordingSessionGateProvider.get(), bindRealtimeAsrStreamProvider.get(), bindGuestRealtimeTokenProvider.get(), singletonCImpl.provideRecordingDurationLimitStoreProvider.get());
    }

    /**
     * Shares this scope's ASR stream, offline engine and PCM buffer with the view model.
     * Completion notifications go through the singleton notifier, which wraps the notifier impl
     * from id 38.
     */
    StopVoiceRecordingUseCase stopVoiceRecordingUseCase() {
      return new StopVoiceRecordingUseCase(singletonCImpl.bindRealtimeRecordingPortProvider.get(), bindRealtimeAsrStreamProvider.get(), bindOfflineAsrEngineProvider.get(), singletonCImpl.bindRecordingUploadRepositoryProvider.get(), singletonCImpl.bindRecordingPcmFileStoreProvider.get(), bindPcmPacketBufferProvider.get(), singletonCImpl.provideRecordingCompletionNotifierProvider.get());
    }

    /**
     * Pause and resume both take the same cached gate and orchestrator, so a pause followed by
     * resume acts on one session state within this view-model scope.
     */
    PauseVoiceRecordingUseCase pauseVoiceRecordingUseCase() {
      return new PauseVoiceRecordingUseCase(bindRecordingSessionGateProvider.get(), recordingOrchestratorProvider.get());
    }

    ResumeVoiceRecordingUseCase resumeVoiceRecordingUseCase() {
      return new ResumeVoiceRecordingUseCase(bindRecordingSessionGateProvider.get(), recordingOrchestratorProvider.get());
    }

    /**
     * Each value is the unscoped provider, so looking up a class and calling get() creates a new
     * view model. The builder expects 11 entries, matching the eleven put calls.
     */
    ImmutableMap<String, javax.inject.Provider<ViewModel>> hiltViewModelMapMapOfClassOfAndProviderOfViewModelBuilder(
        ) {
      return ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(11).put(FilesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) filesViewModelProvider)).put(HistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) historyViewModelProvider)).put(HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) homeViewModelProvider)).put(LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) loginViewModelProvider)).put(MeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) meViewModelProvider)).put(MyHomepageViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) myHomepageViewModelProvider)).put(NotificationCenterViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) notificationCenterViewModelProvider)).put(PersonalLexiconViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) personalLexiconViewModelProvider)).put(ProfileFavoritesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) profileFavoritesViewModelProvider)).put(RecycleBinViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) recycleBinViewModelProvider)).put(VoiceViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) voiceViewModelProvider)).build();
    }

    /**
     * Single provider class for this scope; the id fixed at construction selects which object
     * get() builds. Ids 0–10 are view models and 11–17 are their supporting objects.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Ids must match those passed in initialize; an id with no case reaches the default branch
        // and fails with AssertionError.
        switch (id) {
          case 0: // com.bean.client.files.ui.FilesViewModel 
          return (T) new FilesViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.filesDeliverablesRepositoryImpl(), singletonCImpl.authApiService(), singletonCImpl.provideSessionRepositoryProvider.get());

          // The only view model that receives the SavedStateHandle, which comes from the field set
          // by the ViewModelCImpl constructor.
          case 1: // com.bean.client.history.ui.HistoryViewModel 
          return (T) new HistoryViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.authApiService(), singletonCImpl.recordsApiService(), singletonCImpl.provideSessionRepositoryProvider.get(), singletonCImpl.bindRecordingCatalogPortProvider.get(), singletonCImpl.bindRecordingUploadRepositoryProvider.get(), viewModelCImpl.savedStateHandle);

          case 2: // com.bean.client.home.ui.HomeViewModel 
          return (T) new HomeViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.homeRecordsRepositoryImpl(), singletonCImpl.provideNotificationUnreadBadgeStoreProvider.get(), singletonCImpl.provideSessionRepositoryProvider.get(), singletonCImpl.authApiService(), singletonCImpl.userApiService());

          case 3: // com.bean.client.account.ui.LoginViewModel 
          return (T) new LoginViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.authApiService(), singletonCImpl.userApiService(), singletonCImpl.provideSessionRepositoryProvider.get(), singletonCImpl.provideThirdPartySecureConfigRepositoryProvider.get(), singletonCImpl.provideWeChatAuthLauncherProvider.get(), singletonCImpl.provideDingTalkAuthLauncherProvider.get(), singletonCImpl.provideFeishuAuthLauncherProvider.get());

          case 4: // com.bean.client.me.ui.MeViewModel 
          return (T) new MeViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.meRepositoryProvider.get(), singletonCImpl.provideWeChatAuthLauncherProvider.get(), singletonCImpl.provideDingTalkAuthLauncherProvider.get(), singletonCImpl.provideFeishuAuthLauncherProvider.get(), singletonCImpl.provideSessionRepositoryProvider.get(), singletonCImpl.provideNotificationUnreadBadgeStoreProvider.get(), singletonCImpl.provideThirdPartySecureConfigRepositoryProvider.get(), singletonCImpl.personalLexiconRepositoryProvider.get());

          case 5: // com.bean.client.me.ui.MyHomepageViewModel 
          return (T) new MyHomepageViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.myHomepageRepositoryProvider.get(), singletonCImpl.provideSessionRepositoryProvider.get());

          case 6: // com.bean.client.me.ui.NotificationCenterViewModel 
          return (T) new NotificationCenterViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.authApiService(), singletonCImpl.notificationApi(), singletonCImpl.provideSessionRepositoryProvider.get(), singletonCImpl.provideNotificationUnreadBadgeStoreProvider.get());

          case 7: // com.bean.client.me.ui.PersonalLexiconViewModel 
          return (T) new PersonalLexiconViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.personalLexiconRepositoryProvider.get(), singletonCImpl.provideSessionRepositoryProvider.get());

          case 8: // com.bean.client.me.ui.ProfileFavoritesViewModel 
          return (T) new ProfileFavoritesViewModel(singletonCImpl.profileFavoritesRepositoryProvider.get());

          case 9: // com.bean.client.history.ui.RecycleBinViewModel 
          return (T) new RecycleBinViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.recycleBinApiService());

          // Java evaluates arguments left to right. So bindRealtimeAsrStreamProvider.get() here
          // creates the AsrStreamController first, and the completion coordinator (id 16),
          // startVoiceRecordingUseCase() and stopVoiceRecordingUseCase() evaluated later receive
          // that same cached instance. The use-case factories each build new objects for this call
          // only.
          case 10: // com.bean.client.voice.ui.VoiceViewModel 
          return (T) new VoiceViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.bindRecordingCatalogPortProvider.get(), viewModelCImpl.voiceSampleRecordingRepository(), singletonCImpl.bindActiveRecordingPortProvider.get(), singletonCImpl.bindClassicRecordingPortProvider.get(), singletonCImpl.bindAnonymousRecordingPortProvider.get(), viewModelCImpl.bindRecordingSessionGateProvider.get(), viewModelCImpl.bindRealtimeAsrStreamProvider.get(), viewModelCImpl.bindOfflineAsrEngineProvider.get(), viewModelCImpl.bindPcmPacketBufferProvider.get(), viewModelCImpl.recordingOrchestratorProvider.get(), viewModelCImpl.voiceActiveRecordingCompletionCoordinatorProvider.get(), viewModelCImpl.startVoiceRecordingUseCase(), viewModelCImpl.stopVoiceRecordingUseCase(), singletonCImpl.bindRecordingPcmFileStoreProvider.get(), viewModelCImpl.pauseVoiceRecordingUseCase(), viewModelCImpl.resumeVoiceRecordingUseCase(), singletonCImpl.provideSessionRepositoryProvider.get(), singletonCImpl.provideRecordingDurationLimitStoreProvider.get());

          // Id 11 has no dependencies; it is reached only through
          // bindRecordingSessionGateProvider, so one controller exists per view-model scope.
          case 11: // com.bean.client.recording.domain.RecordingSessionController 
          return (T) new RecordingSessionController();

          case 12: // com.bean.client.asr.domain.AsrStreamController 
          return (T) new AsrStreamController(singletonCImpl.provideSessionRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 13: // com.bean.client.asr.domain.OfflineAsrController 
          return (T) new OfflineAsrController();

          case 14: // com.bean.client.asr.domain.VolcPcmUploadBuffer 
          return (T) new VolcPcmUploadBuffer();

          case 15: // com.bean.client.voice.domain.RecordingOrchestrator 
          return (T) new RecordingOrchestrator(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.recordingAudioSessionControllerProvider.get());

          // Takes the realtime ASR stream from this scope and the ports, upload repository and PCM
          // store from the singleton; the DoubleCheck wrapper set up in initialize keeps one
          // coordinator per scope.
          case 16: // com.bean.client.voice.domain.VoiceActiveRecordingCompletionCoordinator 
          return (T) new VoiceActiveRecordingCompletionCoordinator(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.bindActiveRecordingPortProvider.get(), singletonCImpl.bindRealtimeRecordingPortProvider.get(), singletonCImpl.bindRecordingUploadRepositoryProvider.get(), singletonCImpl.bindRecordingPcmFileStoreProvider.get(), viewModelCImpl.bindRealtimeAsrStreamProvider.get());

          case 17: // com.bean.client.voice.domain.usecase.DefaultGuestRealtimeTokenProvider 
          return (T) new DefaultGuestRealtimeTokenProvider(singletonCImpl.authApiService(), singletonCImpl.provideSessionRepositoryProvider.get());

          // Reached only if a SwitchingProvider is created with an id that has no case; the id is
          // included in the error.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Scope that lives across activity configuration changes. It owns the cached lifecycle object
  // and creates activity builders that point back at this instance.
  private static final class ActivityRetainedCImpl extends BeanApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // The DoubleCheck wrapper ensures getActivityRetainedLifecycle() returns one object for the
      // life of this retained scope.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Returns the cached lifecycle; the first call creates it through the module method.
     */
    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Same id-switch pattern as the other scopes, with a single case for the retained lifecycle.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Service scope that keeps only the singleton reference and adds no bindings.
  private static final class ServiceCImpl extends BeanApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  // Application-wide scope. Objects are built lazily on first get(). Most are cached by
  // DoubleCheck, while API services and several repositories are rebuilt from module methods on
  // each call. Network services all derive from one cached NetworkServiceLocator.
  private static final class SingletonCImpl extends BeanApplication_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * The chain environment → OkHttp client → service provider → service locator is cached at each
     * step, so every API service shares one OkHttpClient.
     */
    Provider<NetworkEnvironmentProvider> provideNetworkEnvironmentProvider;

    Provider<OkHttpClient> provideBeanOkHttpClientProvider;

    Provider<NetworkServiceProvider> provideNetworkServiceProvider;

    Provider<NetworkServiceLocator> provideNetworkServiceLocatorProvider;

    /**
     * Read by nearly every scope; the first get() builds it from the application context (id 4),
     * and later calls return that same instance.
     */
    Provider<SessionRepository> provideSessionRepositoryProvider;

    Provider<NotificationUnreadBadgeStore> provideNotificationUnreadBadgeStoreProvider;

    Provider<AudioUploadRemoteDataSource> audioUploadRemoteDataSourceProvider;

    Provider<RecordingUploadCoordinator> recordingUploadCoordinatorProvider;

    /**
     * VoiceRepositoryImpl is cached once, but VoiceRecordingRepositoryImpl is an unscoped
     * provider. Only the port wrappers built from it hold instances.
     */
    Provider<VoiceRepositoryImpl> voiceRepositoryImplProvider;

    Provider<VoiceRecordingRepositoryImpl> voiceRecordingRepositoryImplProvider;

    /**
     * Each of the six port wrappers below wraps the same unscoped provider independently. Each
     * keeps the VoiceRecordingRepositoryImpl it first receives, and the wrappers share no cache
     * with one another, though every such instance uses the one cached VoiceRepositoryImpl.
     */
    Provider<RecordingRepository> bindRecordingRepositoryProvider;

    Provider<ActiveRecordingPort> bindActiveRecordingPortProvider;

    Provider<ClassicRecordingPort> bindClassicRecordingPortProvider;

    Provider<RealtimeRecordingPort> bindRealtimeRecordingPortProvider;

    Provider<RecordingCatalogPort> bindRecordingCatalogPortProvider;

    Provider<RecordingUploadRepository> bindRecordingUploadRepositoryProvider;

    Provider<VolcPcmDiskSink> volcPcmDiskSinkProvider;

    Provider<RecordingPcmFileStore> bindRecordingPcmFileStoreProvider;

    Provider<AnonymousRecordingPort> bindAnonymousRecordingPortProvider;

    Provider<RecordingCompletionNotifierImpl> provideRecordingCompletionNotifierImplProvider;

    Provider<RecordingCompletionNotifier> provideRecordingCompletionNotifierProvider;

    Provider<ShareHomepageSetupRepository> shareHomepageSetupRepositoryProvider;

    Provider<SmsNotificationRepository> smsNotificationRepositoryProvider;

    Provider<RecordingShareRepository> recordingShareRepositoryProvider;

    Provider<RecordingDetailLauncher> provideRecordingDetailLauncherProvider;

    Provider<DeliverableDetailLauncher> provideDeliverableDetailLauncherProvider;

    Provider<DeliverablesListLauncher> provideDeliverablesListLauncherProvider;

    Provider<RecordingHostNavigator> provideRecordingHostNavigatorProvider;

    Provider<PendingVoiceUploadRecovery> providePendingVoiceUploadRecoveryProvider;

    Provider<FileDetailNavigator> provideFileDetailNavigatorProvider;

    Provider<SelectGenerateToolNavigator> provideSelectGenerateToolNavigatorProvider;

    Provider<WeChatTimelineSharer> provideWeChatTimelineSharerProvider;

    Provider<IndustryOnboardingRepository> industryOnboardingRepositoryProvider;

    Provider<FileExploreDetailNavigator> provideFileExploreDetailNavigatorProvider;

    Provider<WeChatAuthLauncherImpl> weChatAuthLauncherImplProvider;

    Provider<WeChatAuthLauncher> provideWeChatAuthLauncherProvider;

    Provider<DingTalkAuthLauncherImpl> dingTalkAuthLauncherImplProvider;

    Provider<DingTalkAuthLauncher> provideDingTalkAuthLauncherProvider;

    Provider<FeishuAuthLauncherImpl> feishuAuthLauncherImplProvider;

    Provider<FeishuAuthLauncher> provideFeishuAuthLauncherProvider;

    Provider<MeRepository> meRepositoryProvider;

    Provider<PersonalLexiconRepository> personalLexiconRepositoryProvider;

    Provider<MyHomepageRepository> myHomepageRepositoryProvider;

    Provider<ProfileFavoritesRepository> profileFavoritesRepositoryProvider;

    Provider<RecordingAudioSessionController> recordingAudioSessionControllerProvider;

    Provider<RecordingDurationLimitStore> provideRecordingDurationLimitStoreProvider;

    Provider<ThirdPartySecureConfigRepository> provideThirdPartySecureConfigRepositoryProvider;

    /**
     * The module is stored before the two initialize passes. Providers are only assigned there and
     * nothing is built, because each SwitchingProvider reads
     * singletonCImpl.applicationContextModule only when get() first runs.
     */
    SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);

    }

    /**
     * Built new per call over the cached locator; only VoiceRepositoryImpl (id 8) calls this, and
     * that object is cached.
     */
    RecordingRemoteDataSource recordingRemoteDataSource() {
      return new RecordingRemoteDataSource(provideNetworkServiceLocatorProvider.get());
    }

    RealtimeRecordingRemoteDataSource realtimeRecordingRemoteDataSource() {
      return new RealtimeRecordingRemoteDataSource(provideNetworkServiceLocatorProvider.get());
    }

    /**
     * These API service methods are not cached in this component. Each call goes back to its
     * NetworkModule factory with the shared locator, so whether a new object is returned depends
     * on that factory.
     */
    SmsNotificationApiService smsNotificationApiService() {
      return NetworkModule_ProvideSmsNotificationApiServiceFactory.provideSmsNotificationApiService(provideNetworkServiceLocatorProvider.get());
    }

    DeliverablesApiService deliverablesApiService() {
      return NetworkModule_ProvideDeliverablesApiServiceFactory.provideDeliverablesApiService(provideNetworkServiceLocatorProvider.get());
    }

    MetaApiService metaApiService() {
      return NetworkModule_ProvideMetaApiServiceFactory.provideMetaApiService(provideNetworkServiceLocatorProvider.get());
    }

    ShareApiService shareApiService() {
      return NetworkModule_ProvideShareApiServiceFactory.provideShareApiService(provideNetworkServiceLocatorProvider.get());
    }

    RecordingDetailApiService recordingDetailApiService() {
      return NetworkModule_ProvideRecordingDetailApiServiceFactory.provideRecordingDetailApiService(provideNetworkServiceLocatorProvider.get());
    }

    RecordsApiService recordsApiService() {
      return NetworkModule_ProvideRecordsApiServiceFactory.provideRecordsApiService(provideNetworkServiceLocatorProvider.get());
    }

    /**
     * A new repository per call, built from three fresh API service lookups; fragments and
     * activities each get their own.
     */
    RecordingDetailRepositoryImpl recordingDetailRepositoryImpl() {
      return new RecordingDetailRepositoryImpl(recordingDetailApiService(), deliverablesApiService(), recordsApiService());
    }

    UserApiService userApiService() {
      return NetworkModule_ProvideUserApiServiceFactory.provideUserApiService(provideNetworkServiceLocatorProvider.get());
    }

    FilesDeliverablesRepositoryImpl filesDeliverablesRepositoryImpl() {
      return new FilesDeliverablesRepositoryImpl(deliverablesApiService());
    }

    HomeApiService homeApiService() {
      return NetworkModule_ProvideHomeApiServiceFactory.provideHomeApiService(provideNetworkServiceLocatorProvider.get());
    }

    HomeRecordsRepositoryImpl homeRecordsRepositoryImpl() {
      return new HomeRecordsRepositoryImpl(homeApiService());
    }

    PersonalLexiconApiService personalLexiconApiService() {
      return NetworkModule_ProvidePersonalLexiconApiServiceFactory.providePersonalLexiconApiService(provideNetworkServiceLocatorProvider.get());
    }

    RecycleBinApiService recycleBinApiService() {
      return NetworkModule_ProvideRecycleBinApiServiceFactory.provideRecycleBinApiService(provideNetworkServiceLocatorProvider.get());
    }

    /**
     * Created per call, but only id 36 calls it, and that result is cached. In effect one
     * duration-limit store exists.
     */
    SharedPreferencesRecordingDurationLimitStore sharedPreferencesRecordingDurationLimitStore() {
      return new SharedPreferencesRecordingDurationLimitStore(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Assignment order matters only where a DoubleCheck wraps an existing field:
     * voiceRecordingRepositoryImplProvider and recordingUploadCoordinatorProvider must be set
     * before their wrappers. Numbered ids need not follow field order, since get() resolves
     * dependencies later.
     */
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      this.provideNetworkEnvironmentProvider = DoubleCheck.provider(new SwitchingProvider<NetworkEnvironmentProvider>(singletonCImpl, 2));
      this.provideBeanOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 3));
      this.provideNetworkServiceProvider = DoubleCheck.provider(new SwitchingProvider<NetworkServiceProvider>(singletonCImpl, 1));
      this.provideNetworkServiceLocatorProvider = DoubleCheck.provider(new SwitchingProvider<NetworkServiceLocator>(singletonCImpl, 0));
      this.provideSessionRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SessionRepository>(singletonCImpl, 4));
      this.provideNotificationUnreadBadgeStoreProvider = DoubleCheck.provider(new SwitchingProvider<NotificationUnreadBadgeStore>(singletonCImpl, 5));
      this.audioUploadRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider<AudioUploadRemoteDataSource>(singletonCImpl, 9));
      this.voiceRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<VoiceRepositoryImpl>(singletonCImpl, 8));
      // Left unwrapped on purpose within this code path: each of the six port fields is a separate
      // DoubleCheck around this same provider. Adding or removing a port wrapper changes how many
      // VoiceRecordingRepositoryImpl instances exist.
      this.voiceRecordingRepositoryImplProvider = new SwitchingProvider<>(singletonCImpl, 7);
      this.bindClassicRecordingPortProvider = DoubleCheck.provider((Provider) voiceRecordingRepositoryImplProvider);
      // The upload coordinator is reachable only through bindRecordingUploadRepositoryProvider,
      // which caches a single RecordingUploadCoordinator for the application.
      this.recordingUploadCoordinatorProvider = new SwitchingProvider<>(singletonCImpl, 6);
      this.bindRecordingUploadRepositoryProvider = DoubleCheck.provider((Provider) recordingUploadCoordinatorProvider);
      this.bindActiveRecordingPortProvider = DoubleCheck.provider((Provider) voiceRecordingRepositoryImplProvider);
      this.smsNotificationRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SmsNotificationRepository>(singletonCImpl, 10));
      this.shareHomepageSetupRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ShareHomepageSetupRepository>(singletonCImpl, 11));
      this.recordingShareRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<RecordingShareRepository>(singletonCImpl, 12));
      this.provideRecordingDetailLauncherProvider = DoubleCheck.provider(new SwitchingProvider<RecordingDetailLauncher>(singletonCImpl, 13));
      this.provideDeliverableDetailLauncherProvider = DoubleCheck.provider(new SwitchingProvider<DeliverableDetailLauncher>(singletonCImpl, 14));
      this.provideDeliverablesListLauncherProvider = DoubleCheck.provider(new SwitchingProvider<DeliverablesListLauncher>(singletonCImpl, 15));
      this.bindRecordingRepositoryProvider = DoubleCheck.provider((Provider) voiceRecordingRepositoryImplProvider);
      this.provideRecordingHostNavigatorProvider = DoubleCheck.provider(new SwitchingProvider<RecordingHostNavigator>(singletonCImpl, 16));
      this.provideFileDetailNavigatorProvider = DoubleCheck.provider(new SwitchingProvider<FileDetailNavigator>(singletonCImpl, 17));
      this.provideSelectGenerateToolNavigatorProvider = DoubleCheck.provider(new SwitchingProvider<SelectGenerateToolNavigator>(singletonCImpl, 18));
      this.providePendingVoiceUploadRecoveryProvider = DoubleCheck.provider(new SwitchingProvider<PendingVoiceUploadRecovery>(singletonCImpl, 19));
      this.provideThirdPartySecureConfigRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ThirdPartySecureConfigRepository>(singletonCImpl, 20));
    }

    /**
     * Continuation of initialize. It wraps voiceRecordingRepositoryImplProvider three more times
     * (catalog, anonymous, realtime), so both methods must run before any get().
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      this.provideWeChatTimelineSharerProvider = DoubleCheck.provider(new SwitchingProvider<WeChatTimelineSharer>(singletonCImpl, 21));
      this.industryOnboardingRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<IndustryOnboardingRepository>(singletonCImpl, 22));
      this.provideFileExploreDetailNavigatorProvider = DoubleCheck.provider(new SwitchingProvider<FileExploreDetailNavigator>(singletonCImpl, 23));
      this.bindRecordingCatalogPortProvider = DoubleCheck.provider((Provider) voiceRecordingRepositoryImplProvider);
      this.weChatAuthLauncherImplProvider = DoubleCheck.provider(new SwitchingProvider<WeChatAuthLauncherImpl>(singletonCImpl, 25));
      // The interface provider (id 24) asks the impl provider (id 25) for its cached impl and
      // passes it through the module method. Both are cached, so repeated lookups give the same
      // launcher. DingTalk and Feishu follow the same two-id pairing.
      this.provideWeChatAuthLauncherProvider = DoubleCheck.provider(new SwitchingProvider<WeChatAuthLauncher>(singletonCImpl, 24));
      this.dingTalkAuthLauncherImplProvider = DoubleCheck.provider(new SwitchingProvider<DingTalkAuthLauncherImpl>(singletonCImpl, 27));
      this.provideDingTalkAuthLauncherProvider = DoubleCheck.provider(new SwitchingProvider<DingTalkAuthLauncher>(singletonCImpl, 26));
      this.feishuAuthLauncherImplProvider = DoubleCheck.provider(new SwitchingProvider<FeishuAuthLauncherImpl>(singletonCImpl, 29));
      this.provideFeishuAuthLauncherProvider = DoubleCheck.provider(new SwitchingProvider<FeishuAuthLauncher>(singletonCImpl, 28));
      this.meRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MeRepository>(singletonCImpl, 30));
      this.personalLexiconRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PersonalLexiconRepository>(singletonCImpl, 31));
      this.myHomepageRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MyHomepageRepository>(singletonCImpl, 32));
      this.profileFavoritesRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ProfileFavoritesRepository>(singletonCImpl, 33));
      this.bindAnonymousRecordingPortProvider = DoubleCheck.provider((Provider) voiceRecordingRepositoryImplProvider);
      this.recordingAudioSessionControllerProvider = DoubleCheck.provider(new SwitchingProvider<RecordingAudioSessionController>(singletonCImpl, 34));
      this.bindRealtimeRecordingPortProvider = DoubleCheck.provider((Provider) voiceRecordingRepositoryImplProvider);
      // Unscoped raw provider; the wrapper on the next line is the only holder, so one
      // VolcPcmDiskSink exists and is returned as RecordingPcmFileStore.
      this.volcPcmDiskSinkProvider = new SwitchingProvider<>(singletonCImpl, 35);
      this.bindRecordingPcmFileStoreProvider = DoubleCheck.provider((Provider) volcPcmDiskSinkProvider);
      this.provideRecordingDurationLimitStoreProvider = DoubleCheck.provider(new SwitchingProvider<RecordingDurationLimitStore>(singletonCImpl, 36));
      // Id 37 takes the cached impl from id 38 and exposes it as RecordingCompletionNotifier
      // through a module method.
      this.provideRecordingCompletionNotifierImplProvider = DoubleCheck.provider(new SwitchingProvider<RecordingCompletionNotifierImpl>(singletonCImpl, 38));
      this.provideRecordingCompletionNotifierProvider = DoubleCheck.provider(new SwitchingProvider<RecordingCompletionNotifier>(singletonCImpl, 37));
    }

    /**
     * Nothing is set on the application object itself.
     */
    @Override
    public void injectBeanApplication(BeanApplication beanApplication) {
    }

    @Override
    public NotificationApiService notificationApi() {
      return NetworkModule_ProvideNotificationApiServiceFactory.provideNotificationApiService(provideNetworkServiceLocatorProvider.get());
    }

    /**
     * Exposes the cached SessionRepository to code that reaches the singleton component directly
     * instead of through injection.
     */
    @Override
    public SessionRepository sessionRepository() {
      return provideSessionRepositoryProvider.get();
    }

    @Override
    public NotificationUnreadBadgeStore notificationBadgeStore() {
      return provideNotificationUnreadBadgeStoreProvider.get();
    }

    /**
     * Also used internally by many bindings; like the other API services it is not cached here,
     * and each call reads the shared locator.
     */
    @Override
    public AuthApiService authApiService() {
      return NetworkModule_ProvideAuthApiServiceFactory.provideAuthApiService(provideNetworkServiceLocatorProvider.get());
    }

    @Override
    public RecordingUploadRepository recordingUploadRepository() {
      return bindRecordingUploadRepositoryProvider.get();
    }

    @Override
    public ActiveRecordingPort activeRecordingPort() {
      return bindActiveRecordingPortProvider.get();
    }

    /**
     * Empty set: no entry configures the fragment-context option.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    /**
     * A new builder each time; each retained scope it builds gets its own cached lifecycle.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Id-switch provider for the singleton scope, covering ids 0–38. Each case pulls its
     * dependencies from singletonCImpl when get() runs, not when the provider is created.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          // Example: the first authApiService() call reaches id 0, which needs id 1. Id 1
          // evaluates its arguments left to right, building the environment (id 2) and then the
          // OkHttp client (id 3). After that, each of ids 0–3 returns its cached object.
          case 0: // com.bean.client.data.remote.NetworkServiceLocator
          return (T) NetworkModule_ProvideNetworkServiceLocatorFactory.provideNetworkServiceLocator(singletonCImpl.provideNetworkServiceProvider.get());

          case 1: // com.bean.client.data.remote.NetworkServiceProvider
          return (T) NetworkModule_ProvideNetworkServiceProviderFactory.provideNetworkServiceProvider(singletonCImpl.provideNetworkEnvironmentProvider.get(), singletonCImpl.provideBeanOkHttpClientProvider.get());

          case 2: // com.bean.client.data.remote.NetworkEnvironmentProvider
          return (T) NetworkModule_ProvideNetworkEnvironmentProviderFactory.provideNetworkEnvironmentProvider(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // okhttp3.OkHttpClient
          return (T) NetworkModule_ProvideBeanOkHttpClientFactory.provideBeanOkHttpClient(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // The session store is built from the application context only. Other objects read
          // session state through this single instance.
          case 4: // com.bean.client.data.session.SessionRepository
          return (T) AppProvidesModule_ProvideSessionRepositoryFactory.provideSessionRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Depends on notificationApi() and the session repository; the first get() triggers the
          // network chain if it has not run yet.
          case 5: // com.bean.client.data.notification.NotificationUnreadBadgeStore
          return (T) AppProvidesModule_ProvideNotificationUnreadBadgeStoreFactory.provideNotificationUnreadBadgeStore(singletonCImpl.notificationApi(), singletonCImpl.provideSessionRepositoryProvider.get());

          // Takes the classic port from bindClassicRecordingPortProvider, whose DoubleCheck
          // wrapper holds its own VoiceRecordingRepositoryImpl, plus the cached audio upload data
          // source also used by VoiceRepositoryImpl.
          case 6: // com.bean.client.upload.domain.RecordingUploadCoordinator
          return (T) new RecordingUploadCoordinator(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.bindClassicRecordingPortProvider.get(), singletonCImpl.audioUploadRemoteDataSourceProvider.get(), singletonCImpl.provideSessionRepositoryProvider.get());

          // Not cached at this level; every call builds a new wrapper over the one cached
          // VoiceRepositoryImpl. The port wrappers are the callers that keep the results.
          case 7: // com.bean.client.voice.infra.VoiceRecordingRepositoryImpl
          return (T) new VoiceRecordingRepositoryImpl(singletonCImpl.voiceRepositoryImplProvider.get());

          // The two remote data sources are new per call, but this case runs once because id 8 is
          // cached. The audio upload data source is shared with the upload coordinator.
          case 8: // com.bean.client.voice.data.VoiceRepositoryImpl
          return (T) new VoiceRepositoryImpl(singletonCImpl.recordingRemoteDataSource(), singletonCImpl.realtimeRecordingRemoteDataSource(), singletonCImpl.audioUploadRemoteDataSourceProvider.get());

          case 9: // com.bean.client.upload.data.remote.AudioUploadRemoteDataSource
          return (T) new AudioUploadRemoteDataSource(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideNetworkServiceLocatorProvider.get());

          case 10: // com.bean.client.data.sms.SmsNotificationRepository
          return (T) new SmsNotificationRepository(singletonCImpl.smsNotificationApiService());

          case 11: // com.bean.client.home.data.ShareHomepageSetupRepository
          return (T) new ShareHomepageSetupRepository(singletonCImpl.shareApiService());

          case 12: // com.bean.client.recording.data.share.RecordingShareRepository
          return (T) new RecordingShareRepository(singletonCImpl.shareApiService());

          // Navigation launchers come from no-argument module methods and are cached, so every
          // screen gets the same launcher object.
          case 13: // com.bean.client.recording.navigation.RecordingDetailLauncher
          return (T) RecordingNavigationModule_ProvideRecordingDetailLauncherFactory.provideRecordingDetailLauncher();

          case 14: // com.bean.client.recording.navigation.DeliverableDetailLauncher
          return (T) RecordingNavigationModule_ProvideDeliverableDetailLauncherFactory.provideDeliverableDetailLauncher();

          case 15: // com.bean.client.recording.navigation.DeliverablesListLauncher
          return (T) RecordingNavigationModule_ProvideDeliverablesListLauncherFactory.provideDeliverablesListLauncher();

          case 16: // com.bean.client.recording.navigation.RecordingHostNavigator
          return (T) RecordingNavigationModule_ProvideRecordingHostNavigatorFactory.provideRecordingHostNavigator();

          case 17: // com.bean.client.recording.navigation.FileDetailNavigator
          return (T) RecordingNavigationModule_ProvideFileDetailNavigatorFactory.provideFileDetailNavigator();

          case 18: // com.bean.client.recording.navigation.SelectGenerateToolNavigator
          return (T) RecordingNavigationModule_ProvideSelectGenerateToolNavigatorFactory.provideSelectGenerateToolNavigator();

          case 19: // com.bean.client.recording.navigation.PendingVoiceUploadRecovery
          return (T) RecordingNavigationModule_ProvidePendingVoiceUploadRecoveryFactory.providePendingVoiceUploadRecovery();

          // Built from the meta API service; the auth launchers, the DingTalk share proxy and the
          // timeline sharer all use this cached instance.
          case 20: // com.bean.client.data.remote.ThirdPartySecureConfigRepository
          return (T) NetworkModule_ProvideThirdPartySecureConfigRepositoryFactory.provideThirdPartySecureConfigRepository(singletonCImpl.metaApiService());

          case 21: // com.bean.client.recording.navigation.WeChatTimelineSharer
          return (T) RecordingNavigationModule_ProvideWeChatTimelineSharerFactory.provideWeChatTimelineSharer(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideThirdPartySecureConfigRepositoryProvider.get());

          case 22: // com.bean.client.account.data.IndustryOnboardingRepository
          return (T) new IndustryOnboardingRepository(singletonCImpl.userApiService());

          case 23: // com.bean.client.recording.navigation.FileExploreDetailNavigator
          return (T) RecordingNavigationModule_ProvideFileExploreDetailNavigatorFactory.provideFileExploreDetailNavigator();

          // Returns the interface view of the cached impl. Asking for the impl directly (id 25)
          // and through this binding gives objects produced from the same cached impl.
          case 24: // com.bean.client.auth.WeChatAuthLauncher
          return (T) RecordingNavigationModule_ProvideWeChatAuthLauncherFactory.provideWeChatAuthLauncher(singletonCImpl.weChatAuthLauncherImplProvider.get());

          case 25: // com.bean.client.auth.WeChatAuthLauncherImpl
          return (T) new WeChatAuthLauncherImpl(singletonCImpl.provideThirdPartySecureConfigRepositoryProvider.get());

          case 26: // com.bean.client.auth.DingTalkAuthLauncher
          return (T) RecordingNavigationModule_ProvideDingTalkAuthLauncherFactory.provideDingTalkAuthLauncher(singletonCImpl.dingTalkAuthLauncherImplProvider.get());

          case 27: // com.bean.client.auth.DingTalkAuthLauncherImpl
          return (T) new DingTalkAuthLauncherImpl(singletonCImpl.provideThirdPartySecureConfigRepositoryProvider.get());

          case 28: // com.bean.client.auth.FeishuAuthLauncher
          return (T) RecordingNavigationModule_ProvideFeishuAuthLauncherFactory.provideFeishuAuthLauncher(singletonCImpl.feishuAuthLauncherImplProvider.get());

          case 29: // com.bean.client.auth.FeishuAuthLauncherImpl
          return (T) new FeishuAuthLauncherImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideThirdPartySecureConfigRepositoryProvider.get());

          case 30: // com.bean.client.me.data.MeRepository
          return (T) new MeRepository(singletonCImpl.authApiService(), singletonCImpl.userApiService(), singletonCImpl.notificationApi(), singletonCImpl.provideNetworkServiceLocatorProvider.get());

          case 31: // com.bean.client.me.data.PersonalLexiconRepository
          return (T) new PersonalLexiconRepository(singletonCImpl.personalLexiconApiService());

          case 32: // com.bean.client.me.data.MyHomepageRepository
          return (T) new MyHomepageRepository(singletonCImpl.shareApiService());

          case 33: // com.bean.client.me.data.ProfileFavoritesRepository
          return (T) new ProfileFavoritesRepository(singletonCImpl.deliverablesApiService());

          case 34: // com.bean.client.audio.infra.RecordingAudioSessionController
          return (T) new RecordingAudioSessionController(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 35: // com.bean.client.upload.infra.VolcPcmDiskSink
          return (T) new VolcPcmDiskSink();

          // The SharedPreferences-backed store is passed through a module method that returns it
          // as RecordingDurationLimitStore; the start-recording use case and the voice view model
          // share this cached result.
          case 36: // com.bean.client.recording.api.RecordingDurationLimitStore
          return (T) RecordingEngineModule_ProvideRecordingDurationLimitStoreFactory.provideRecordingDurationLimitStore(singletonCImpl.sharedPreferencesRecordingDurationLimitStore());

          // Resolves id 38 first, so the notifier and the impl it wraps are each built once.
          case 37: // com.bean.client.voice.domain.RecordingCompletionNotifier
          return (T) RecordingNavigationModule_ProvideRecordingCompletionNotifierFactory.provideRecordingCompletionNotifier(singletonCImpl.provideRecordingCompletionNotifierImplProvider.get());

          case 38: // com.bean.client.recording.RecordingCompletionNotifierImpl
          return (T) RecordingNavigationModule_ProvideRecordingCompletionNotifierImplFactory.provideRecordingCompletionNotifierImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Guards against a wrapper created with an id that has no case; the failing id is
          // carried in the AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
