/*
 * Injects four fields into an already constructed NotificationCenterActivity: a recording detail
 * launcher, a deliverable detail launcher, a deliverables list launcher and the deliverables API
 * service. create wraps one provider per field. injectMembers pulls a value from each provider and
 * writes it through the matching static setter. The setters are public and static, so a single
 * field can be set without building this injector.
 */
package com.bean.client.me.ui;

import com.bean.client.data.remote.DeliverablesApiService;
import com.bean.client.recording.navigation.DeliverableDetailLauncher;
import com.bean.client.recording.navigation.DeliverablesListLauncher;
import com.bean.client.recording.navigation.RecordingDetailLauncher;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NotificationCenterActivity_MembersInjector implements MembersInjector<NotificationCenterActivity> {
  // Each provider is queried once per injectMembers call, and no value is kept between calls.
  private final Provider<RecordingDetailLauncher> recordingDetailLauncherProvider;

  private final Provider<DeliverableDetailLauncher> deliverableDetailLauncherProvider;

  private final Provider<DeliverablesListLauncher> deliverablesListLauncherProvider;

  private final Provider<DeliverablesApiService> deliverablesApiServiceProvider;

  private NotificationCenterActivity_MembersInjector(
      Provider<RecordingDetailLauncher> recordingDetailLauncherProvider,
      Provider<DeliverableDetailLauncher> deliverableDetailLauncherProvider,
      Provider<DeliverablesListLauncher> deliverablesListLauncherProvider,
      Provider<DeliverablesApiService> deliverablesApiServiceProvider) {
    this.recordingDetailLauncherProvider = recordingDetailLauncherProvider;
    this.deliverableDetailLauncherProvider = deliverableDetailLauncherProvider;
    this.deliverablesListLauncherProvider = deliverablesListLauncherProvider;
    this.deliverablesApiServiceProvider = deliverablesApiServiceProvider;
  }

  @Override
  public void injectMembers(NotificationCenterActivity instance) {
    // Fields are set in declaration order. If a provider throws partway, the fields set earlier in
    // this call stay set and the later ones keep their previous values. No setter reads another
    // field, so the order matters only when a provider's get has side effects.
    injectRecordingDetailLauncher(instance, recordingDetailLauncherProvider.get());
    injectDeliverableDetailLauncher(instance, deliverableDetailLauncherProvider.get());
    injectDeliverablesListLauncher(instance, deliverablesListLauncherProvider.get());
    injectDeliverablesApiService(instance, deliverablesApiServiceProvider.get());
  }

  // The providers must be passed in constructor order. All four have different types, so a mix-up
  // fails to compile rather than injecting the wrong object.
  public static MembersInjector<NotificationCenterActivity> create(
      Provider<RecordingDetailLauncher> recordingDetailLauncherProvider,
      Provider<DeliverableDetailLauncher> deliverableDetailLauncherProvider,
      Provider<DeliverablesListLauncher> deliverablesListLauncherProvider,
      Provider<DeliverablesApiService> deliverablesApiServiceProvider) {
    return new NotificationCenterActivity_MembersInjector(recordingDetailLauncherProvider, deliverableDetailLauncherProvider, deliverablesListLauncherProvider, deliverablesApiServiceProvider);
  }

  // Each setter writes the activity field directly, so the four fields must be at least
  // package-visible. A null value is stored without any check.
  public static void injectRecordingDetailLauncher(NotificationCenterActivity instance,
      RecordingDetailLauncher recordingDetailLauncher) {
    instance.recordingDetailLauncher = recordingDetailLauncher;
  }

  public static void injectDeliverableDetailLauncher(NotificationCenterActivity instance,
      DeliverableDetailLauncher deliverableDetailLauncher) {
    instance.deliverableDetailLauncher = deliverableDetailLauncher;
  }

  public static void injectDeliverablesListLauncher(NotificationCenterActivity instance,
      DeliverablesListLauncher deliverablesListLauncher) {
    instance.deliverablesListLauncher = deliverablesListLauncher;
  }

  public static void injectDeliverablesApiService(NotificationCenterActivity instance,
      DeliverablesApiService deliverablesApiService) {
    instance.deliverablesApiService = deliverablesApiService;
  }
}
