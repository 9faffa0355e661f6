/*
 * Declares the app-wide dependency bindings that Dagger resolves when a class asks for one of the
 * listed types. Most methods take an already-built concrete class and return it under its
 * interface or use-case base type, so callers depend on the abstraction. A few methods build
 * objects directly from the application context. Two pieces of state live in the module object
 * itself, the global RxBus and a weak reference to the chat update manager, and they are shared by
 * every caller in the process.
 */
package ru.brivavia.internal.dagger

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import java.lang.ref.WeakReference

import javax.inject.Singleton

import ru.brivavia.chat.chats.single.ChatUpdateManager
import ru.brivavia.chat.chats.single.future.SendMessageHelper
import ru.brivavia.chat.chats.single.future.SendMessageHelperImpl
import ru.brivavia.chat.chats.single.future.SendMessageStrategy
import ru.brivavia.chat.chats.single.future.SendReplyMessage
import ru.brivavia.chat.chats.single.future.SendStickerMessage
import ru.brivavia.chat.chats.single.future.SendTextMessage
import ru.brivavia.chat.chats.single.future.message.ReplyFutureMessage
import ru.brivavia.chat.chats.single.future.message.StickerFutureMessage
import ru.brivavia.chat.chats.single.future.message.TextFutureMessage
import ru.brivavia.chat.network.ConnectionService
import ru.brivavia.chat.network.ConnectionServiceImpl
import ru.brivavia.data.auth.LocalDataSourceImpl
import ru.brivavia.data.device.file.FileRepository
import ru.brivavia.data.device.photo.PhotoRepository
import ru.brivavia.data.device.video.VideoRepository
import ru.brivavia.data.feed.LastChosenFeedRepository
import ru.brivavia.data.files.FilesNetworkRepositoryImpl
import ru.brivavia.data.message.MessageRepository
import ru.brivavia.data.messenger.MessengerRepository
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.data.notifications.NotificationsRepository
import ru.brivavia.data.settings.SettingsRepository
import ru.brivavia.data.users.UsersRepository
import ru.brivavia.domain.aliases.AliasNetworkDataSource
import ru.brivavia.domain.aliases.AliasNetworkDataSourceImpl
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.base.CompletableUseCase
import ru.brivavia.domain.base.ObservableUseCase
import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.deeplinks.DeeplinkDataSource
import ru.brivavia.domain.deeplinks.DeeplinkDataSourceImpl
import ru.brivavia.domain.device.FileDataSource
import ru.brivavia.domain.device.PhotoDataSource
import ru.brivavia.domain.device.VideoDataSource
import ru.brivavia.domain.feed.LastChosenFeedSource
import ru.brivavia.domain.feed.SaveLastChosenFeed
import ru.brivavia.domain.files.DownloadFile
import ru.brivavia.domain.files.FileInfo
import ru.brivavia.domain.files.FilesNetworkRepository
import ru.brivavia.domain.files.GetIp
import ru.brivavia.domain.files.UploadFiles
import ru.brivavia.domain.messenger.CheckIsMessengerInstalled
import ru.brivavia.domain.messenger.GetMessengerPackage
import ru.brivavia.domain.messenger.GetSavedMessengerPushes
import ru.brivavia.domain.messenger.GetUnreadMessages
import ru.brivavia.domain.messenger.MessageDataSource
import ru.brivavia.domain.messenger.MessengerDataSource
import ru.brivavia.domain.messenger.ObserveUnreadMessengerNotificationsCount
import ru.brivavia.domain.messenger.SaveMessengerPushes
import ru.brivavia.domain.messenger.SavedPushes
import ru.brivavia.domain.notifications.FetchNotifications
import ru.brivavia.domain.notifications.GetUnreadNotificationsCount
import ru.brivavia.domain.notifications.NotificationsDataSource
import ru.brivavia.domain.notifications.ReadAllNotification
import ru.brivavia.domain.settings.push.AllSettings
import ru.brivavia.domain.settings.push.GetAllSettingsUseCase
import ru.brivavia.domain.settings.push.SettingsDataSource
import ru.brivavia.domain.users.UsersDataSource
import ru.brivavia.internal.dagger.qualifier.GsonQualifier
import ru.brivavia.main.popups.GooglePlayController
import ru.brivavia.utils.RxBus
import ru.brivavia.utils.helpers.ColorGenerator
import ru.brivavia.utils.helpers.CompositeImageHelper

/**
 * As a Kotlin object, the module is one instance per process, so the fields below are shared by
 * every component that uses it.
 */
@Module
object ApplicationModule {

    @Provides
    @GsonQualifier
    fun provideGson(): Gson {
        // Lenient mode lets this Gson parse loosely formed JSON, pretty printing adds line breaks
        // and indentation to output, and serializeNulls writes null fields instead of dropping
        // them; only injection sites marked with GsonQualifier receive this configuration.
        return GsonBuilder()
            .setLenient()
            .setPrettyPrinting()
            .serializeNulls()
            .create()
    }

    /**
     * Unscoped, so this runs on every injection; each call asks the framework for the app's
     * default preferences file through the application context.
     */
    @Provides
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Scoped, so the component builds NetworkSettings once and hands the same object to every
     * consumer.
     */
    @Provides
    @Singleton
    fun provideNetworkSettings(@ApplicationContext context: Context): NetworkSettings =
        NetworkSettings(context)

    /**
     * The ColorGenerator is created here and passed only to this helper, and the Singleton scope
     * means the component builds both once.
     */
    @Provides
    @Singleton
    fun provideCompositeImageHelper(@ApplicationContext context: Context): CompositeImageHelper =
        CompositeImageHelper(ColorGenerator(context))

    /**
     * The return type is inferred as GooglePlayController, and with no scope each injection gets a
     * new controller.
     */
    @Provides
    fun provideGooglePlayController(@ApplicationContext context: Context) =
        GooglePlayController(context)

    /**
     * Singleton here caches the object returned under MessageDataSource; injecting
     * MessageRepository directly goes through its own binding instead.
     */
    @Provides
    @Singleton
    fun provideMessageRepository(messageRepository: MessageRepository): MessageDataSource = messageRepository

    @Provides
    fun provideSettingsRepository(settingsRepository: SettingsRepository): SettingsDataSource = settingsRepository

    @Provides
    fun provideAliasNetworkDataSource(source: AliasNetworkDataSourceImpl): AliasNetworkDataSource = source

    @Provides
    fun provideDeeplinkDataSource(source: DeeplinkDataSourceImpl): DeeplinkDataSource = source

    /**
     * Exposes the implementation under the ConnectionService interface, and the component keeps
     * the first returned object for all later requests.
     */
    @Provides
    @Singleton
    fun provideConnectionService(@Singleton connectionService: ConnectionServiceImpl): ConnectionService =
        connectionService

    /**
     * Callers must ask for exactly SingleUseCase<AllSettings, Void> to get this use case; the Void
     * argument marks that it takes no parameters.
     */
    @Provides
    @Singleton
    fun provideAllSettingsUseCase(allSettingsUseCase: GetAllSettingsUseCase): SingleUseCase<AllSettings, Void> =
        allSettingsUseCase

    /**
     * Because the binding is Singleton, the component reads globalBusInstance once and keeps that
     * bus, so reassigning the field later reaches only code that reads the field directly.
     */
    @Provides
    @Singleton
    fun provideGlobalBus(): RxBus<Any> {
        return globalBusInstance
    }

    /**
     * Null until the first request, then holds the last created manager without keeping it alive.
     */
    private var chatUpdateManagerRef: WeakReference<ChatUpdateManager>? = null

    // Reuses the manager while it is still referenced elsewhere, otherwise creates a new one
    @Provides
    @Synchronized
    fun provideChatUpdateManager(): ChatUpdateManager {
        // On the first call the reference is null, so a manager is created and stored; once no one
        // else holds it and it is collected, get returns null and the next call builds a fresh
        // one, while Synchronized stops two threads from each creating their own.
        return chatUpdateManagerRef?.get() ?: ChatUpdateManager().also {
            chatUpdateManagerRef = WeakReference(it)
        }
    }

    /**
     * The following bindings expose concrete use cases through generic base types, with the result
     * type first and the parameter type second, so an injection site must name both type arguments
     * exactly to match.
     */
    @Provides
    fun provideGetUnreadNotificationsCount(usecase: GetUnreadNotificationsCount): SingleUseCase<Int,Void> = usecase

    @Provides
    fun provideObserveReadAllNotification(usecase: ReadAllNotification): CompletableUseCase<Void> = usecase

    @Provides
    fun provideUploadFiles(usecase: UploadFiles): SingleUseCase<List<FileInfo>, UploadFiles.Params> = usecase

    @Provides
    fun provideFetchNotifications(usecase: FetchNotifications): CompletableUseCase<Void> = usecase

    @Provides
    fun provideCheckIsMessengerInstalled(usecase: CheckIsMessengerInstalled): SingleUseCase<Boolean, Void> = usecase

    @Provides
    fun provideGetSavedMessengerPushes(usecase: GetSavedMessengerPushes): SingleUseCase<SavedPushes, Void> = usecase

    @Provides
    fun provideGetMessengerPackage(usecase: GetMessengerPackage): SingleUseCase<String, Void> = usecase

    @Provides
    fun provideSaveMessengerPushes(usecase: SaveMessengerPushes): CompletableUseCase<SaveMessengerPushes.Params> = usecase

    @Provides
    fun provideObserveUnreadMessengerNotificationsCount(usecase: ObserveUnreadMessengerNotificationsCount): ObservableUseCase<Int, Void> =
        usecase

    @Provides
    fun provideSaveLastChosenFeed(usecase: SaveLastChosenFeed): CompletableUseCase<SaveLastChosenFeed.Params> = usecase

    @Provides
    fun provideGetUnreadMessages(usecase: GetUnreadMessages): SingleUseCase<List<Long>, Void> = usecase

    /**
     * These data source bindings have no scope, so whether consumers share one repository depends
     * only on how the repository type itself is bound.
     */
    @Provides
    fun provideNotificationsDataSource(settingsRepository: NotificationsRepository): NotificationsDataSource = settingsRepository

    @Provides
    fun provideMessengerDataSource(repository: MessengerRepository): MessengerDataSource = repository

    @Provides
    fun provideLastChosenFeedSource(repository: LastChosenFeedRepository): LastChosenFeedSource = repository

    @Provides
    fun provideDownloadFile(usecase: DownloadFile): CompletableUseCase<DownloadFile.Params> = usecase

    @Provides
    fun provideGetIp(useCase: GetIp): SingleUseCase<String, GetIp.Params> = useCase

    @Provides
    fun provideFilesNetworkRepository(settingsRepository: FilesNetworkRepositoryImpl): FilesNetworkRepository = settingsRepository

    @Provides
    fun providePhotoDataSource(repository: PhotoRepository): PhotoDataSource = repository

    @Provides
    fun provideVideoDataSource(repository: VideoRepository): VideoDataSource = repository

    @Provides
    fun provideFileRepository(repository: FileRepository): FileDataSource = repository

    @Provides
    fun provideLocalDataSource(localDataSource: LocalDataSourceImpl): LocalDataSource = localDataSource

    /**
     * Consumers of SendMessageHelper receive SendMessageHelperImpl, built by Dagger with its own
     * dependencies.
     */
    @Provides
    fun provideSendMessageHelper(helper: SendMessageHelperImpl): SendMessageHelper = helper

    /**
     * The three strategy bindings differ only in their message type argument, so
     * SendMessageStrategy<TextFutureMessage>, ReplyFutureMessage and StickerFutureMessage each
     * resolve to a different sender.
     */
    @Provides
    fun provideSendTextMessage(usecase: SendTextMessage): SendMessageStrategy<TextFutureMessage> =
        usecase

    @Provides
    fun provideSendReplyMessage(usecase: SendReplyMessage): SendMessageStrategy<ReplyFutureMessage> =
        usecase

    @Provides
    fun provideSendStickerMessage(usecase: SendStickerMessage): SendMessageStrategy<StickerFutureMessage> =
        usecase

    /**
     * Scoped, so all consumers of UsersDataSource within the component share one repository
     * object.
     */
    @Provides
    @Singleton
    fun provideUsersRepository(repo: UsersRepository): UsersDataSource =
        repo

    /**
     * Created when the module object is first loaded; it is public and mutable, so code outside
     * the module can replace the bus.
     */
    var globalBusInstance: RxBus<Any> = RxBus()
}
