/*
 * Wires the recording feature's navigation, sharing, sign-in and notification interfaces to
 * concrete screens and implementations for the app-wide Hilt graph. Most bindings are lambdas for
 * single-method interfaces. Some of them start an activity themselves, while others only build an
 * Intent and return it for the caller to launch. The sharers receive the application context and
 * the secure config repository. One notifier implementation instance is published under both
 * completion notifier interfaces.
 */
package com.bean.client.di

import android.content.Context
import android.content.Intent

import com.bean.client.MainActivity
import com.bean.client.auth.DingTalkAuthLauncher
import com.bean.client.auth.DingTalkAuthLauncherImpl
import com.bean.client.auth.FeishuAuthLauncher
import com.bean.client.auth.FeishuAuthLauncherImpl
import com.bean.client.auth.WeChatAuthLauncher
import com.bean.client.auth.WeChatAuthLauncherImpl
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.bean.client.files.ui.FileDetailActivity
import com.bean.client.files.ui.FilesListActivity
import com.bean.client.recording.RecordingCompletionNotifierImpl
import com.bean.client.recording.navigation.DeliverableDetailLauncher
import com.bean.client.recording.navigation.DeliverablesListLauncher
import com.bean.client.recording.navigation.DingTalkSharer
import com.bean.client.recording.navigation.FileDetailNavigator
import com.bean.client.recording.navigation.FileExploreDetailNavigator
import com.bean.client.recording.navigation.PendingVoiceUploadRecovery
import com.bean.client.recording.navigation.RecordingDetailLauncher
import com.bean.client.recording.navigation.RecordingHostNavigator
import com.bean.client.recording.navigation.SelectGenerateToolNavigator
import com.bean.client.recording.navigation.WeChatTimelineSharer
import com.bean.client.recording.ui.RecordingDetailActivity
import com.bean.client.share.DingTalkSharerImpl
import com.bean.client.share.WeChatTimelineSharerImpl
import com.bean.client.upload.infra.RecordingRecoveryCoordinator
import com.bean.client.voice.domain.RecordingCompletionNotifier
import com.bean.client.voice.domain.RecordingSummaryCompletionNotifier
import com.bean.client.voice.ui.SelectGenerateToolActivity

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object RecordingNavigationModule {

    /**
     * Maps every field of the launch arguments one-to-one onto RecordingDetailActivity's intent
     * builder and starts the screen at once with the given context; a field added to the arguments
     * has no effect until it is passed through here too.
     */
    @Provides
    @Singleton
    fun provideRecordingDetailLauncher(): RecordingDetailLauncher =
        RecordingDetailLauncher { context, args ->
            val intent =
                RecordingDetailActivity.intent(
                    context = context,
                    recordId = args.recordId,
                    fromRecordingEnd = args.fromRecordingEnd,
                    isSampleOrGuide = args.isSampleOrGuide,
                    loadingVisible = args.loadingVisible,
                    loginPromptVisible = args.loginPromptVisible,
                    preselectGenerateTool = args.preselectGenerateTool,
                    openGenerateTab = args.openGenerateTab,
                    localTitle = args.localTitle,
                    defaultTab = args.defaultTab,
                    localCompletedAtEpochMs = args.localCompletedAtEpochMs,
                    localDurationSeconds = args.localDurationSeconds,
                    localAudioFilePath = args.localAudioFilePath,
                    returnToMainTabIndex = args.returnToMainTabIndex,
                )
            // Only the transition out of a finished recording suppresses the activity animation;
            // every other entry into the detail screen keeps the default transition.
            if (args.fromRecordingEnd) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            }
            context.startActivity(intent)
        }

    /**
     * Returns an Intent instead of starting one, so the caller decides whether and how to launch
     * MainActivity.
     */
    @Provides
    @Singleton
    fun provideRecordingHostNavigator(): RecordingHostNavigator =
        RecordingHostNavigator { activity, openHomeTab, openMainTabIndex ->
            if (!openHomeTab && openMainTabIndex == null) {
                // Null means there is no main-screen target, because neither a home-tab request
                // nor a tab index was given.
                return@RecordingHostNavigator null
            }
            Intent(activity, MainActivity::class.java).apply {
                // SINGLE_TOP with CLEAR_TOP removes the activities stacked above an existing
                // MainActivity and hands this intent to that instance instead of creating a second
                // copy.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
                // A tab index takes precedence over the home-tab flag, and the two extras are
                // never both set: openHomeTab = true with openMainTabIndex = 2 yields only the
                // index extra. MainActivity must read these same key strings for the request to
                // take effect.
                if (openMainTabIndex != null) {
                    putExtra("com.bean.client.EXTRA_OPEN_MAIN_TAB_INDEX", openMainTabIndex)
                } else {
                    putExtra("com.bean.client.EXTRA_OPEN_HOME_TAB", true)
                }
            }
        }

    /**
     * Both file navigators only build an intent through FileDetailActivity's factories; the
     * explore variant differs only in which factory it calls.
     */
    @Provides
    @Singleton
    fun provideFileDetailNavigator(): FileDetailNavigator =
        FileDetailNavigator { context, row ->
            FileDetailActivity.createIntent(context, row)
        }

    @Provides
    @Singleton
    fun provideFileExploreDetailNavigator(): FileExploreDetailNavigator =
        FileExploreDetailNavigator { context, row ->
            FileDetailActivity.createExploreIntent(context, row)
        }

    @Provides
    @Singleton
    fun provideDeliverableDetailLauncher(): DeliverableDetailLauncher =
        DeliverableDetailLauncher { context, args ->
            context.startActivity(
                Intent(context, FileDetailActivity::class.java).apply {
                    // These bare string keys are the only contract with the receiving screen, so a
                    // key renamed here but not where it is read silently drops that value.
                    putExtra("deliverable_id", args.deliverableId)
                    putExtra("record_id", args.recordId)
                    putExtra("card_type", args.cardType)
                    putExtra("title", args.title)
                    putExtra("status", args.status)
                    putExtra("date_time", args.dateTime)
                    putExtra("size", args.size)
                },
            )
        }

    @Provides
    @Singleton
    fun provideDeliverablesListLauncher(): DeliverablesListLauncher =
        DeliverablesListLauncher { context ->
            context.startActivity(Intent(context, FilesListActivity::class.java))
        }

    @Provides
    @Singleton
    fun provideSelectGenerateToolNavigator(): SelectGenerateToolNavigator =
        SelectGenerateToolNavigator { context, recordId, generateTool ->
            SelectGenerateToolActivity.createIntent(context, recordId, generateTool)
        }

    /**
     * Hands the application object it receives to RecordingRecoveryCoordinator.schedule and does
     * nothing else.
     */
    @Provides
    @Singleton
    fun providePendingVoiceUploadRecovery(): PendingVoiceUploadRecovery =
        PendingVoiceUploadRecovery { app ->
            RecordingRecoveryCoordinator.schedule(app)
        }

    /**
     * Built with the application context, not an activity's, so the singleton never holds on to a
     * screen.
     */
    @Provides
    @Singleton
    fun provideWeChatTimelineSharer(
        @ApplicationContext context: Context,
        thirdPartySecureConfigRepository: ThirdPartySecureConfigRepository,
    ): WeChatTimelineSharer =
        WeChatTimelineSharerImpl(context, thirdPartySecureConfigRepository)

    @Provides
    @Singleton
    fun provideDingTalkSharer(
        @ApplicationContext context: Context,
        thirdPartySecureConfigRepository: ThirdPartySecureConfigRepository,
    ): DingTalkSharer =
        DingTalkSharerImpl(context, thirdPartySecureConfigRepository)

    /**
     * The three auth launcher bindings take each implementation from the graph and expose it
     * unchanged under its interface type, so Hilt must be able to construct the implementation
     * classes.
     */
    @Provides
    @Singleton
    fun provideWeChatAuthLauncher(impl: WeChatAuthLauncherImpl): WeChatAuthLauncher = impl

    @Provides
    @Singleton
    fun provideDingTalkAuthLauncher(impl: DingTalkAuthLauncherImpl): DingTalkAuthLauncher = impl

    @Provides
    @Singleton
    fun provideFeishuAuthLauncher(impl: FeishuAuthLauncherImpl): FeishuAuthLauncher = impl

    /**
     * The concrete notifier is bound as its own singleton so that both interface bindings below
     * resolve to this one instance.
     */
    @Provides
    @Singleton
    fun provideRecordingCompletionNotifierImpl(
        @ApplicationContext context: Context,
    ): RecordingCompletionNotifierImpl = RecordingCompletionNotifierImpl(context)

    @Provides
    @Singleton
    fun provideRecordingCompletionNotifier(
        impl: RecordingCompletionNotifierImpl,
    ): RecordingCompletionNotifier = impl

    /**
     * Same instance as RecordingCompletionNotifier, so any state inside the implementation is
     * shared by users of both interfaces.
     */
    @Provides
    @Singleton
    fun provideRecordingSummaryCompletionNotifier(
        impl: RecordingCompletionNotifierImpl,
    ): RecordingSummaryCompletionNotifier = impl
}
