/*
 * Fills three fields of a ProfileFavoritesFragment by writing them straight into the instance: an
 * AppStreamingAsrRecognizer, a SessionRepository and a FileExploreDetailNavigator. create only
 * stores the three providers. Each injectMembers call reads every provider once and hands each
 * value to a static setter. The static setters can also be called alone with ready values. The
 * fragment gets these values by field assignment, not through its constructor, so they are unset
 * until injectMembers has run and must not be read before then.
 */
package com.bean.client.me.ui;

import com.bean.client.asr.domain.AppStreamingAsrRecognizer;
import com.bean.client.data.session.SessionRepository;
import com.bean.client.recording.navigation.FileExploreDetailNavigator;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ProfileFavoritesFragment_MembersInjector implements MembersInjector<ProfileFavoritesFragment> {
  private final Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<FileExploreDetailNavigator> fileExploreDetailNavigatorProvider;

  private ProfileFavoritesFragment_MembersInjector(
      Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<FileExploreDetailNavigator> fileExploreDetailNavigatorProvider) {
    this.appStreamingAsrRecognizerProvider = appStreamingAsrRecognizerProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.fileExploreDetailNavigatorProvider = fileExploreDetailNavigatorProvider;
  }

  /**
   * Assignments follow the field order. If a provider throws, the fields before it are already
   * written and the rest are untouched. A second call reads the providers again and overwrites all
   * three fields.
   */
  @Override
  public void injectMembers(ProfileFavoritesFragment instance) {
    injectAppStreamingAsrRecognizer(instance, appStreamingAsrRecognizerProvider.get());
    injectSessionRepository(instance, sessionRepositoryProvider.get());
    injectFileExploreDetailNavigator(instance, fileExploreDetailNavigatorProvider.get());
  }

  /**
   * Returns the MembersInjector interface type, so callers depend only on injectMembers.
   */
  public static MembersInjector<ProfileFavoritesFragment> create(
      Provider<AppStreamingAsrRecognizer> appStreamingAsrRecognizerProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<FileExploreDetailNavigator> fileExploreDetailNavigatorProvider) {
    return new ProfileFavoritesFragment_MembersInjector(appStreamingAsrRecognizerProvider, sessionRepositoryProvider, fileExploreDetailNavigatorProvider);
  }

  /**
   * Writes the fragment field directly, so that field must be visible from this package. No null
   * check is made, so a null value is stored as given.
   */
  public static void injectAppStreamingAsrRecognizer(ProfileFavoritesFragment instance,
      AppStreamingAsrRecognizer appStreamingAsrRecognizer) {
    instance.appStreamingAsrRecognizer = appStreamingAsrRecognizer;
  }

  public static void injectSessionRepository(ProfileFavoritesFragment instance,
      SessionRepository sessionRepository) {
    instance.sessionRepository = sessionRepository;
  }

  public static void injectFileExploreDetailNavigator(ProfileFavoritesFragment instance,
      FileExploreDetailNavigator fileExploreDetailNavigator) {
    instance.fileExploreDetailNavigator = fileExploreDetailNavigator;
  }
}
