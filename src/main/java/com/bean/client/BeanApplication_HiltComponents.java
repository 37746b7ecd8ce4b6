/*
 * Declares the component tree of the app's dependency graph as nested abstract classes for
 * implementing classes to extend. The singleton component is the root. Its entry points hand out
 * the activity-retained and service builders, the retained component hands out the activity
 * builder, the activity component hands out the fragment and view builders, and the fragment
 * component hands out the view-with-fragment builder. Each *_GeneratedInjector interface in a list
 * is what a Hilt base class casts its component to when it fills its fields. Each scope annotation
 * gives that component one instance of each binding of its scope.
 */
package com.bean.client;

import com.bean.client.account.ui.IndustryOnboardingFragment_GeneratedInjector;
import com.bean.client.account.ui.LoginFragment_GeneratedInjector;
import com.bean.client.account.ui.SplashFragment_GeneratedInjector;
import com.bean.client.files.ui.FileDetailActivity_GeneratedInjector;
import com.bean.client.files.ui.FilesExploreFragment_GeneratedInjector;
import com.bean.client.files.ui.FilesListActivity_GeneratedInjector;
import com.bean.client.files.ui.FilesListFragment_GeneratedInjector;
import com.bean.client.history.ui.HistoryListFragment_GeneratedInjector;
import com.bean.client.history.ui.RecycleBinFragment_GeneratedInjector;
import com.bean.client.home.ui.HomeListFragment_GeneratedInjector;
import com.bean.client.me.ui.AccountSecurityFragment_GeneratedInjector;
import com.bean.client.me.ui.MeFragment_GeneratedInjector;
import com.bean.client.me.ui.MyHomepageFragment_GeneratedInjector;
import com.bean.client.me.ui.NotificationCenterActivity_GeneratedInjector;
import com.bean.client.me.ui.PersonalLexiconFragment_GeneratedInjector;
import com.bean.client.me.ui.ProfileFavoritesFragment_GeneratedInjector;
import com.bean.client.monkey.MonkeyControlActivity_GeneratedInjector;
import com.bean.client.push.HiltWrapper_PushNotificationReadEntryPoint;
import com.bean.client.recording.ui.RecordingDetailActivity_GeneratedInjector;
import com.bean.client.share.DingTalkShareProxyActivity_GeneratedInjector;
import com.bean.client.share.WeChatShareProxyActivity_GeneratedInjector;
import com.bean.client.ui.main.MainShellFragment_GeneratedInjector;
import com.bean.client.upload.di.RecordingRecoveryEntryPoint;
import com.bean.client.voice.ui.SelectGenerateToolActivity_GeneratedInjector;
import com.bean.client.voice.ui.VoiceTabFragment_GeneratedInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * The component hierarchy of the BeanApplication graph, written by hand in the form Hilt's
 * processor gives it. Each component lists the injector and entry-point interfaces that the
 * implementations in DaggerBeanApplication_HiltComponents_SingletonC fulfil; each Builder is the
 * builder interface Hilt's component managers ask for.
 */
public final class BeanApplication_HiltComponents {
  /**
   * Never instantiated; the class only groups the nested component types.
   */
  private BeanApplication_HiltComponents() {
  }

  /**
   * The root component, one per application. Hilt_BeanApplication casts it to
   * BeanApplication_GeneratedInjector, and the other listed interfaces let code holding the
   * application reach its builders and bindings through entry points. A type removed from this
   * list can no longer be fetched from the root that way.
   */
  @Singleton
  public abstract static class SingletonC implements BeanApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      HiltWrapper_PushNotificationReadEntryPoint,
      RecordingRecoveryEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Outlives configuration changes of an activity, so bindings scoped here are shared by every
   * recreation of the same logical activity. It supplies the activity builder and the retained
   * lifecycle to Hilt's managers.
   */
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    /**
     * The builder type Hilt's retained-component manager asks the singleton entry point for.
     */
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * One component per activity instance. Hilt_MainActivity.inject casts its component to
   * MainActivity_GeneratedInjector, so an activity left out of this list fails that cast at run
   * time. The view-model entry points supply the activity's default factory, and the builder entry
   * points let fragments and views create their child components.
   */
  @ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      FilesListActivity_GeneratedInjector,
      FileDetailActivity_GeneratedInjector,
      NotificationCenterActivity_GeneratedInjector,
      MonkeyControlActivity_GeneratedInjector,
      RecordingDetailActivity_GeneratedInjector,
      DingTalkShareProxyActivity_GeneratedInjector,
      WeChatShareProxyActivity_GeneratedInjector,
      SelectGenerateToolActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Handed out by ActivityComponentManager through the retained component's entry point.
     */
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Built once per Hilt view model. It exposes the view-model factories map through the listed
   * entry point.
   */
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    /**
     * The builder used when a Hilt view model is created.
     */
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Child of the activity component, for views injected without a fragment.
   */
  @ViewScoped
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    /**
     * Obtained through the activity component's view-builder entry point.
     */
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * One component per fragment instance. Each listed fragment injector is cast to in that
   * fragment's Hilt base class, and the view-with-fragment entry point lets views inside those
   * fragments build their own component.
   */
  @FragmentScoped
  public abstract static class FragmentC implements HistoryListFragment_GeneratedInjector,
      RecycleBinFragment_GeneratedInjector,
      MeFragment_GeneratedInjector,
      PersonalLexiconFragment_GeneratedInjector,
      ProfileFavoritesFragment_GeneratedInjector,
      AccountSecurityFragment_GeneratedInjector,
      SplashFragment_GeneratedInjector,
      LoginFragment_GeneratedInjector,
      IndustryOnboardingFragment_GeneratedInjector,
      FilesListFragment_GeneratedInjector,
      FilesExploreFragment_GeneratedInjector,
      MyHomepageFragment_GeneratedInjector,
      HomeListFragment_GeneratedInjector,
      VoiceTabFragment_GeneratedInjector,
      MainShellFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Obtained through the activity component's fragment-builder entry point.
     */
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of the fragment component, for views that live inside a fragment, so such views can
   * reach fragment-scoped bindings.
   */
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Obtained through the fragment component's view-with-fragment builder entry point.
     */
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * One component per service instance, built from the singleton component through
   * ServiceComponentManager's entry point.
   */
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    /**
     * Obtained through the singleton component's service-builder entry point.
     */
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
