/*
 * Works as a hand-written service locator: most provide methods build a use case together with the
 * repository it needs, so screens get their dependencies by calling these methods instead of
 * constructing them. Most providers make a new repository and a new use case on every call,
 * passing the shared rxSchedulers and, where needed, a Context or a new Gson. A few objects are
 * kept in fields of this object instead. The notifications and messenger data sources,
 * NetworkSettings and the connection service are held strongly once created, and later calls
 * ignore their context argument. The color generator, chat update manager and Fresco fetcher are
 * held only through weak references and are rebuilt after collection.
 */
package ru.brivavia.internal.di

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

import java.lang.ref.WeakReference

import ru.brivavia.base.gson.ThreeTenGsonAdapter
import ru.brivavia.chat.chats.single.ChatUpdateManager
import ru.brivavia.chat.network.ConnectionServiceImpl
import ru.brivavia.data.about.BuildInfoRepository
import ru.brivavia.data.announcement.AnnouncementRepository
import ru.brivavia.data.app.AppRepository
import ru.brivavia.data.auth.AuthNetworkApi
import ru.brivavia.data.auth.LocalDataSourceImpl
import ru.brivavia.data.auth.countries.CountryCodeRepository
import ru.brivavia.data.currency.CurrencyRepository
import ru.brivavia.data.databases.GroupsBase
import ru.brivavia.data.databases.NotificationsBase
import ru.brivavia.data.databases.PublicationsBase
import ru.brivavia.data.device.file.FileRepository
import ru.brivavia.data.device.photo.PhotoRepository
import ru.brivavia.data.device.video.VideoRepository
import ru.brivavia.data.events.EventsRepository
import ru.brivavia.data.feed.LastChosenFeedRepository
import ru.brivavia.data.feedback.FeedbackRepository
import ru.brivavia.data.files.FilesNetworkRepositoryImpl
import ru.brivavia.data.group.GroupsRepository
import ru.brivavia.data.group.notifications.GroupNotificationsRepository
import ru.brivavia.data.logs.LogsRepository
import ru.brivavia.data.message.MessageRepository
import ru.brivavia.data.messenger.MessengerRepository
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.data.notifications.NotificationsRepository
import ru.brivavia.data.publications.PublicationsNetworkApi
import ru.brivavia.data.publications.PublicationsRepository
import ru.brivavia.data.rewards.RewardRepository
import ru.brivavia.data.search.SearchRepository
import ru.brivavia.data.settings.SettingsRepository
import ru.brivavia.data.settings.email.EmailSettingsRepository
import ru.brivavia.data.topics.AutocompleteTopicsUseCase
import ru.brivavia.data.topics.TopicsRepository
import ru.brivavia.data.users.AutocompleteUsersUseCase
import ru.brivavia.data.users.GetGroupParticipants
import ru.brivavia.data.users.LoadUsersUseCase
import ru.brivavia.data.users.StateRepository
import ru.brivavia.data.users.UsersRepository
import ru.brivavia.data.wiki.WikiNetworkApi
import ru.brivavia.domain.about.BuildInfoDataSource
import ru.brivavia.domain.about.GetBuildInfo
import ru.brivavia.domain.aliases.AliasNetworkDataSource
import ru.brivavia.domain.aliases.AliasNetworkDataSourceImpl
import ru.brivavia.domain.announcements.AnnouncementsDataSource
import ru.brivavia.domain.announcements.GetAnnouncements
import ru.brivavia.domain.announcements.GetGroupAnnouncements
import ru.brivavia.domain.announcements.ReadAnnouncement
import ru.brivavia.domain.app.AppDataSource
import ru.brivavia.domain.app.GetAppByAliasUseCase
import ru.brivavia.domain.auth.AcceptRegistrationAgreement
import ru.brivavia.domain.auth.AcceptUpdatedAgreement
import ru.brivavia.domain.auth.AuthNetworkGateway
import ru.brivavia.domain.auth.BeginResetPasswordWithSnils
import ru.brivavia.domain.auth.BeginSnilsRegistration
import ru.brivavia.domain.auth.CheckUserLoggedIn
import ru.brivavia.domain.auth.CompleteConfirmPhone
import ru.brivavia.domain.auth.CompleteSnilsRegistration
import ru.brivavia.domain.auth.ConfirmByEmail
import ru.brivavia.domain.auth.ConfirmSnilsRegistration
import ru.brivavia.domain.auth.ContinueHomeCodeLogin
import ru.brivavia.domain.auth.CountryCodeDataSource
import ru.brivavia.domain.auth.FilterCountryCodes
import ru.brivavia.domain.auth.GetAgreementText
import ru.brivavia.domain.auth.GetAvailableCompanies
import ru.brivavia.domain.auth.GetCaptcha
import ru.brivavia.domain.auth.GetCountryCodes
import ru.brivavia.domain.auth.GetMyOfflineUser
import ru.brivavia.domain.auth.GetUserLoginData
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.auth.LoginByCompanion
import ru.brivavia.domain.auth.LoginByEmail
import ru.brivavia.domain.auth.LoginByPhone
import ru.brivavia.domain.auth.LoginBySmsCode
import ru.brivavia.domain.auth.Logout
import ru.brivavia.domain.auth.RegisterUser
import ru.brivavia.domain.auth.RenewToken
import ru.brivavia.domain.auth.ResolveCaptcha
import ru.brivavia.domain.auth.RestorePassword
import ru.brivavia.domain.auth.SaveUserLoginData
import ru.brivavia.domain.auth.SignUpExisting
import ru.brivavia.domain.auth.StartConfirmPhone
import ru.brivavia.domain.chat.GetChatDocs
import ru.brivavia.domain.currency.CurrencyDataSource
import ru.brivavia.domain.currency.GetCurrencyInstruction
import ru.brivavia.domain.currency.GetPersonalTransactions
import ru.brivavia.domain.currency.GetWalletState
import ru.brivavia.domain.deeplinks.CheckDudeUseCase
import ru.brivavia.domain.deeplinks.CheckFilesUseCase
import ru.brivavia.domain.deeplinks.CheckFormUseCase
import ru.brivavia.domain.deeplinks.CheckGroupUseCase
import ru.brivavia.domain.deeplinks.CheckNoteUseCase
import ru.brivavia.domain.deeplinks.CheckPostUseCase
import ru.brivavia.domain.deeplinks.CheckPrivateMessageUseCase
import ru.brivavia.domain.deeplinks.CheckTagsUseCase
import ru.brivavia.domain.deeplinks.DeeplinkDataSource
import ru.brivavia.domain.deeplinks.DeeplinkDataSourceImpl
import ru.brivavia.domain.deeplinks.GetDudeUseCase
import ru.brivavia.domain.deeplinks.GetFileUseCase
import ru.brivavia.domain.deeplinks.GetFormUseCase
import ru.brivavia.domain.deeplinks.GetGroupUseCase
import ru.brivavia.domain.deeplinks.GetNoteUseCase
import ru.brivavia.domain.deeplinks.GetPostUseCase
import ru.brivavia.domain.deeplinks.GetPrivateMessageUseCase
import ru.brivavia.domain.deeplinks.GetTagUseCase
import ru.brivavia.domain.device.CompressVideosFromSharing
import ru.brivavia.domain.device.FileDataSource
import ru.brivavia.domain.device.HandleFileFromSharing
import ru.brivavia.domain.device.HandlePhotosFromSharing
import ru.brivavia.domain.device.LoadPhotosFromGallery
import ru.brivavia.domain.device.PhotoDataSource
import ru.brivavia.domain.device.VideoDataSource
import ru.brivavia.domain.events.ChangeEventAttendanceStatus
import ru.brivavia.domain.events.EventDataSource
import ru.brivavia.domain.events.GetInvitedEvents
import ru.brivavia.domain.events.GetMyEvents
import ru.brivavia.domain.events.GetNearEvents
import ru.brivavia.domain.events.GetPastEvents
import ru.brivavia.domain.feed.GetLastChosenFeed
import ru.brivavia.domain.feed.LastChosenFeedSource
import ru.brivavia.domain.feed.SaveLastChosenFeed
import ru.brivavia.domain.feedback.FeedbackDataSource
import ru.brivavia.domain.feedback.SendFeedbackUseCase
import ru.brivavia.domain.files.DownloadFile
import ru.brivavia.domain.files.FilesNetworkRepository
import ru.brivavia.domain.files.GetDocs
import ru.brivavia.domain.files.GetIp
import ru.brivavia.domain.files.GetNetworkDocs
import ru.brivavia.domain.files.GetReferences
import ru.brivavia.domain.files.GetTempFileLink
import ru.brivavia.domain.files.GetUserDocs
import ru.brivavia.domain.files.GetWiki
import ru.brivavia.domain.files.LoadCustomPages
import ru.brivavia.domain.files.UploadFiles
import ru.brivavia.domain.group.AddParticipantsUseCase
import ru.brivavia.domain.group.ChangeJoinGroupState
import ru.brivavia.domain.group.CreateGroupUseCase
import ru.brivavia.domain.group.GetInvitationProgressUseCase
import ru.brivavia.domain.group.GetLoadedDocsInFullscreen
import ru.brivavia.domain.group.GroupAutoComplete
import ru.brivavia.domain.group.GroupsDataSource
import ru.brivavia.domain.group.JoinGroup
import ru.brivavia.domain.group.LoadAllGroups
import ru.brivavia.domain.group.LoadGroup
import ru.brivavia.domain.group.LoadMyGroups
import ru.brivavia.domain.group.LoadUserGroups
import ru.brivavia.domain.group.SaveLoadedDocsInFullscreen
import ru.brivavia.domain.group.notifications.BlockGroupNotification
import ru.brivavia.domain.group.notifications.GetGroupNotificationState
import ru.brivavia.domain.group.notifications.GroupNotificationsDataSource
import ru.brivavia.domain.group.notifications.UnblockGroupNotification
import ru.brivavia.domain.logs.LogsDataSource
import ru.brivavia.domain.messenger.CheckIsMessengerInstalled
import ru.brivavia.domain.messenger.GetMessengerPackage
import ru.brivavia.domain.messenger.GetSavedMessengerPushes
import ru.brivavia.domain.messenger.GetUnreadMessages
import ru.brivavia.domain.messenger.GetUsersInstalledMessenger
import ru.brivavia.domain.messenger.MessageDataSource
import ru.brivavia.domain.messenger.MessengerDataSource
import ru.brivavia.domain.messenger.ObserveUnreadMessengerNotificationsCount
import ru.brivavia.domain.messenger.SaveMessengerPushes
import ru.brivavia.domain.notifications.FetchNotifications
import ru.brivavia.domain.notifications.GetPushSettingsUseCase
import ru.brivavia.domain.notifications.GetUnreadNotificationsCount
import ru.brivavia.domain.notifications.IsDeviceRegisteredForPushNotification
import ru.brivavia.domain.notifications.LoadNotifications
import ru.brivavia.domain.notifications.NotificationsDataSource
import ru.brivavia.domain.notifications.ObserveUnreadNotificationsCount
import ru.brivavia.domain.notifications.ReadAllNotification
import ru.brivavia.domain.notifications.ReadNotification
import ru.brivavia.domain.notifications.RegisterDeviceForPushNotification
import ru.brivavia.domain.notifications.SetDeviceRegisteredStatusForPushNotification
import ru.brivavia.domain.notifications.SetPushSettingsUseCase
import ru.brivavia.domain.notifications.UnregisterDeviceForPushNotification
import ru.brivavia.domain.publications.AddOldOption
import ru.brivavia.domain.publications.AddOption
import ru.brivavia.domain.publications.ChangeCommentLike
import ru.brivavia.domain.publications.ChangePollVote
import ru.brivavia.domain.publications.ChangePostLike
import ru.brivavia.domain.publications.CreateAnnouncementUseCase
import ru.brivavia.domain.publications.CreateBadgePublicationUseCase
import ru.brivavia.domain.publications.CreateEventUseCase
import ru.brivavia.domain.publications.CreateIdeaUseCase
import ru.brivavia.domain.publications.CreatePollUseCase
import ru.brivavia.domain.publications.CreatePublicationUseCase
import ru.brivavia.domain.publications.CreateRepostPublication
import ru.brivavia.domain.publications.DeleteComment
import ru.brivavia.domain.publications.DeletePublication
import ru.brivavia.domain.publications.EditAnnouncement
import ru.brivavia.domain.publications.EditPublication
import ru.brivavia.domain.publications.EditPublicationComment
import ru.brivavia.domain.publications.FollowUser
import ru.brivavia.domain.publications.GetAllPublications
import ru.brivavia.domain.publications.GetEditedPost
import ru.brivavia.domain.publications.GetGroupPublications
import ru.brivavia.domain.publications.GetHeadTags
import ru.brivavia.domain.publications.GetMoreComments
import ru.brivavia.domain.publications.GetMyFollowingPublications
import ru.brivavia.domain.publications.GetPlainComment
import ru.brivavia.domain.publications.GetPostStartRequestType
import ru.brivavia.domain.publications.GetPublication
import ru.brivavia.domain.publications.GetPublicationWithPlainText
import ru.brivavia.domain.publications.GetPublicationsByTopicLabel
import ru.brivavia.domain.publications.GetRecommendedPublications
import ru.brivavia.domain.publications.GetUser
import ru.brivavia.domain.publications.GetUserPublications
import ru.brivavia.domain.publications.GetVotingDetails
import ru.brivavia.domain.publications.HideAllUserPublications
import ru.brivavia.domain.publications.HidePublication
import ru.brivavia.domain.publications.LoadNews
import ru.brivavia.domain.publications.PublicationsDataSource
import ru.brivavia.domain.publications.PublicationsNetworkGateway
import ru.brivavia.domain.publications.SaveEditedPost
import ru.brivavia.domain.publications.SavePostStartRequestType
import ru.brivavia.domain.publications.SendPostComplain
import ru.brivavia.domain.publications.SendPublicationComment
import ru.brivavia.domain.publications.UpdateFeedType
import ru.brivavia.domain.publications.UpdatePresenceStatus
import ru.brivavia.domain.publications.UpdateVotedOptions
import ru.brivavia.domain.rewards.GetRewardUseCase
import ru.brivavia.domain.rewards.GetRewardsForSend
import ru.brivavia.domain.rewards.RewardsDataSource
import ru.brivavia.domain.search.SearchDataSource
import ru.brivavia.domain.search.SearchUseCase
import ru.brivavia.domain.settings.email.EmailSettingsDataSource
import ru.brivavia.domain.settings.email.GetEmailSettingsUseCase
import ru.brivavia.domain.settings.email.SetEmailSettingsUseCase
import ru.brivavia.domain.settings.push.GetAllSettingsUseCase
import ru.brivavia.domain.settings.push.SetAllSettingsUseCase
import ru.brivavia.domain.settings.push.SettingsDataSource
import ru.brivavia.domain.topic.TopicsDataSource
import ru.brivavia.domain.users.DownloadCV
import ru.brivavia.domain.users.DownloadState
import ru.brivavia.domain.users.GetAvailablePhotolayers
import ru.brivavia.domain.users.GetBigUser
import ru.brivavia.domain.users.GetFollowerUsers
import ru.brivavia.domain.users.GetFollowingUsers
import ru.brivavia.domain.users.GetMyBigUser
import ru.brivavia.domain.users.GetMyFollowingUsers
import ru.brivavia.domain.users.GetMyUser
import ru.brivavia.domain.users.GetOfflineState
import ru.brivavia.domain.users.GetState
import ru.brivavia.domain.users.GetUsageAgreement
import ru.brivavia.domain.users.GetUserStats
import ru.brivavia.domain.users.InviteUserViaChat
import ru.brivavia.domain.users.SaveSocialAccounts
import ru.brivavia.domain.users.SendUserComplain
import ru.brivavia.domain.users.SetPhotolayer
import ru.brivavia.domain.users.StateDataSource
import ru.brivavia.domain.users.UpdateLanguages
import ru.brivavia.domain.users.UpdateMyPhone
import ru.brivavia.domain.users.UpdateMyUser
import ru.brivavia.domain.users.UpdatePhoneVisibility
import ru.brivavia.domain.users.UpdateUniversities
import ru.brivavia.domain.users.UpdateWorkPhone
import ru.brivavia.domain.users.UpdateWorkplaces
import ru.brivavia.domain.users.UpdateYearVisibility
import ru.brivavia.domain.users.UploadMyUserAvatar
import ru.brivavia.domain.users.UsersDataSource
import ru.brivavia.domain.wiki.WikiNetworkGateway
import ru.brivavia.main.popups.GooglePlayController
import ru.brivavia.utils.FrescoSmallCacheFetcher
import ru.brivavia.utils.RxBus
import ru.brivavia.utils.helpers.ColorGenerator
import ru.brivavia.utils.helpers.CompositeImageHelper
import ru.brivavia.utils.rx.RxSchedulersProvider
import ru.brivavia.utils.rx.UiThread

/**
 * Разрешение зависимостей приложения
 */
object Injection {

    /**
     * Cache for provideNotificationDataSource. It stays null until the first call and is then held
     * for the life of the process. Its repository is built from the default SharedPreferences of
     * the context passed on that first call, and every notification use case below shares this one
     * instance.
     */
    private var notifications: NotificationsDataSource? = null
    @Synchronized
    fun provideColorGenerator(context: Context): ColorGenerator {
        val cachedGenerator = colorGeneratorRef?.get()
        if (cachedGenerator == null) {
            val generator = ColorGenerator(context)
            colorGeneratorRef = WeakReference<ColorGenerator>(generator)
            return generator
        }
        return cachedGenerator
    }

    /**
     * Each call wraps a newly built MessageRepository, the same kind of data source that
     * provideGetUnreadMessages and provideInviteUserViaChat receive.
     */
    fun provideGetChatDocs(): GetChatDocs {
        return GetChatDocs(provideMessageDataSource())
    }

    /**
     * Builds the complaint use case for users over a new UsersRepository. Post complaints go
     * through the publications gateway instead; see provideSendPostComplain.
     */
    fun provideSendUserComplain(): SendUserComplain {
        return SendUserComplain(provideUsersDataSource())
    }

    /**
     * Post complaints go to PublicationsNetworkApi rather than the users repository, unlike
     * SendUserComplain above.
     */
    fun provideSendPostComplain(): SendPostComplain {
        return SendPostComplain(providePublicationsNetworkGateway())
    }

    /**
     * Returns a use case over a new UsersRepository, like the other profile-edit providers in this
     * object.
     */
    fun provideUpdateYearVisibility(context: Context): UpdateYearVisibility {
        return UpdateYearVisibility(provideUsersDataSource())
    }

    /**
     * Written as an expression body but equivalent to the block-bodied providers: a new gateway
     * wrapped in a new use case on each call.
     */
    fun provideUpdateVotedOptions(): UpdateVotedOptions =
        UpdateVotedOptions(providePublicationsNetworkGateway())

    /**
     * Custom pages are loaded through the files gateway, which needs the context for
     * FilesNetworkRepositoryImpl and the cached NetworkSettings.
     */
    fun provideLoadCustomPages(context: Context): LoadCustomPages {
        return LoadCustomPages(provideFilesNetworkGateway(context))
    }

    /**
     * Private, so currency use cases are the only way callers reach currency data. Each call
     * builds its own CurrencyRepository, but all of them share the single rxSchedulers instance.
     */
    private fun provideCurrencyDataSource(): CurrencyDataSource {
        return CurrencyRepository(rxSchedulers)
    }

    /**
     * This use case and GetWalletState each receive a separate CurrencyRepository instance, built
     * by the private provider above.
     */
    fun provideGetPersonalTransactions(): GetPersonalTransactions {
        return GetPersonalTransactions(provideCurrencyDataSource())
    }

    fun provideGetWalletState(): GetWalletState {
        return GetWalletState(provideCurrencyDataSource())
    }

    /**
     * Builds DownloadCV over a new UsersRepository, the same source the other user use cases
     * receive.
     */
    fun provideDownloadCV(): DownloadCV {
        return DownloadCV(provideUsersDataSource())
    }

    /**
     * The deeplink check and get use cases come in pairs per link type. Each one is built over its
     * own new DeeplinkDataSourceImpl from provideDeeplinkDataSource.
     */
    fun provideCheckTagUseCase(): CheckTagsUseCase {
        return CheckTagsUseCase(provideDeeplinkDataSource())
    }

    fun provideGetTagUseCase(): GetTagUseCase {
        return GetTagUseCase(provideDeeplinkDataSource())
    }

    /**
     * Captcha resolving and fetching both go through AuthNetworkApi, which is built with the
     * cached NetworkSettings of the first context ever passed to provideNetworkSettings.
     */
    fun provideResolveCaptcha(context: Context): ResolveCaptcha {
        return ResolveCaptcha(provideAuthNetworkGateway(context))
    }

    fun provideGetCaptcha(context: Context): GetCaptcha {
        return GetCaptcha(provideAuthNetworkGateway(context))
    }

    /**
     * The photolayer getter and setter each get a separate UsersRepository, so they share no
     * instance between them.
     */
    fun provideGetPhotolayers(): GetAvailablePhotolayers {
        return GetAvailablePhotolayers(provideUsersDataSource())
    }

    fun provideSetPhotolayer(): SetPhotolayer {
        return SetPhotolayer(provideUsersDataSource())
    }

    /**
     * Named without the provide prefix that the rest of the providers use, but it works the same
     * way: a new use case over a new UsersRepository.
     */
    fun updatePhoneVisibility(): UpdatePhoneVisibility {
        return UpdatePhoneVisibility(provideUsersDataSource())
    }

    /**
     * Get and set push settings both use the cached notifications data source. A value written
     * through SetPushSettingsUseCase is therefore handled by the same repository instance that
     * GetPushSettingsUseCase reads from.
     */
    fun provideGetPushSettings(context: Context): GetPushSettingsUseCase {
        return GetPushSettingsUseCase(provideNotificationDataSource(context))
    }

    /**
     * Public, unlike most data-source providers, and returns a new AppRepository on each call.
     */
    fun provideAppDataSource(): AppDataSource = AppRepository(rxSchedulers)

    /**
     * The alias lookup use case depends only on the app data source and needs no Context.
     */
    fun provideGetAppLink(): GetAppByAliasUseCase = GetAppByAliasUseCase(provideAppDataSource())

    fun provideSetPushSettings(context: Context): SetPushSettingsUseCase {
        return SetPushSettingsUseCase(provideNotificationDataSource(context))
    }

    /**
     * Builds GetUserStats over a new UsersRepository.
     */
    fun provideGetUserStats(): GetUserStats {
        return GetUserStats(provideUsersDataSource())
    }

    /**
     * Single RxBus used as the app-wide event channel. It is a var, so assigning a new bus changes
     * what provideGlobalBus returns from then on. The connection service keeps whichever bus it
     * received when it was constructed.
     */
    var globalBusInstance = RxBus<Any>()

    /**
     * Returns the current globalBusInstance rather than building a new bus, so all callers publish
     * to and observe the same instance.
     */
    fun provideGlobalBus(): RxBus<Any> = globalBusInstance


    /**
     * Takes no arguments and builds a new DeeplinkDataSourceImpl per call. Every CheckX and GetX
     * deeplink provider in this object goes through it.
     */
    fun provideDeeplinkDataSource(): DeeplinkDataSource {
        return DeeplinkDataSourceImpl()
    }

    /**
     * Check use case for private-message deeplinks; its get counterpart is
     * provideGetPrivateMessageUseCase.
     */
    fun provideCheckPrivateMessageUseCase(): CheckPrivateMessageUseCase {
        return CheckPrivateMessageUseCase(provideDeeplinkDataSource())
    }


    /**
     * Combines the local auth data source, built from the context, with the users repository. The
     * local source is constructed anew on each call, like every provideAuthDataSource result.
     */
    fun provideGetMyBigUser(context: Context): GetMyBigUser {
        return GetMyBigUser(provideAuthDataSource(context), provideUsersDataSource())
    }

    /**
     * The upload-avatar use case is exposed under the name provideUpdateMyUserAvatar. It uses the
     * same new UsersRepository pattern as the other profile updates.
     */
    fun provideUpdateMyUserAvatar(): UploadMyUserAvatar {
        return UploadMyUserAvatar(provideUsersDataSource())
    }

    fun provideUpdateLanguages(): UpdateLanguages {
        return UpdateLanguages(provideUsersDataSource())
    }

    fun provideUpdateWorkplaces(): UpdateWorkplaces {
        return UpdateWorkplaces(provideUsersDataSource())
    }

    fun provideUpdateUniversities(): UpdateUniversities {
        return UpdateUniversities(provideUsersDataSource())
    }

    /**
     * The constructor takes the users repository first and the local auth source second. This is
     * the reverse of GetMyBigUser's order, so keep the argument order when changing either use
     * case.
     */
    fun provideUpdateMyUser(context: Context): UpdateMyUser {
        return UpdateMyUser(provideUsersDataSource(), provideAuthDataSource(context))
    }

    fun provideGetBigUser(): GetBigUser {
        return GetBigUser(provideUsersDataSource())
    }

    /**
     * The check providers from here down to provideCheckFormUseCase differ only in the use case
     * class they wrap. Each builds a separate deeplink data source.
     */
    fun provideCheckNoteUseCase(): CheckNoteUseCase {
        return CheckNoteUseCase(provideDeeplinkDataSource())
    }

    fun provideCheckDudeUseCase(): CheckDudeUseCase {
        return CheckDudeUseCase(provideDeeplinkDataSource())
    }

    fun provideCheckGroupUseCase(): CheckGroupUseCase {
        return CheckGroupUseCase(provideDeeplinkDataSource())
    }

    fun provideCheckFilesUseCase(): CheckFilesUseCase {
        return CheckFilesUseCase(provideDeeplinkDataSource())
    }

    fun provideCheckPostUseCase(): CheckPostUseCase {
        return CheckPostUseCase(provideDeeplinkDataSource())
    }

    fun provideCheckFormUseCase(): CheckFormUseCase {
        return CheckFormUseCase(provideDeeplinkDataSource())
    }

    /**
     * The get providers mirror the check ones above. Each is built over its own new
     * DeeplinkDataSourceImpl.
     */
    fun provideGetPostUseCase(): GetPostUseCase {
        return GetPostUseCase(provideDeeplinkDataSource())
    }

    fun provideGetPrivateMessageUseCase(): GetPrivateMessageUseCase {
        return GetPrivateMessageUseCase(provideDeeplinkDataSource())
    }

    fun provideGetGroupUseCase(): GetGroupUseCase {
        return GetGroupUseCase(provideDeeplinkDataSource())
    }

    fun provideGetNoteUseCase(): GetNoteUseCase {
        return GetNoteUseCase(provideDeeplinkDataSource())
    }

    fun provideGetFormUseCase(): GetFormUseCase {
        return GetFormUseCase(provideDeeplinkDataSource())
    }

    fun provideGetFileUseCase(): GetFileUseCase {
        return GetFileUseCase(provideDeeplinkDataSource())
    }

    fun provideGetDudeUseCase(): GetDudeUseCase {
        return GetDudeUseCase(provideDeeplinkDataSource())
    }

    /**
     * Returns LoadUserGroups despite the shorter method name. It is built over a new
     * GroupsRepository for the given context.
     */
    fun provideGetGroups(context: Context): LoadUserGroups {
        return LoadUserGroups(provideGroupDataSource(context))
    }


    @Volatile
    var instance: ConnectionServiceImpl? = null

    /**
     * Uses double-checked locking on the ConnectionServiceImpl class object. The outer check skips
     * the lock once an instance exists. The inner check stops a second thread, which passed the
     * outer check while the first was constructing, from building another. The service gets the
     * cached NetworkSettings, the current global bus, a local auth source for this context and a
     * plain Gson. Contexts passed after the first build are not used.
     */
    fun provideConnectionService(context: Context): ConnectionServiceImpl {
        if (instance == null) {
            synchronized(ConnectionServiceImpl::class.java) {
                if (instance == null) {
                    provideAuthDataSource(context)
                    instance = ConnectionServiceImpl(provideNetworkSettings(context),
                            provideGlobalBus(), provideAuthDataSource(context), Gson())
                }
            }
        }
        // Both paths reach here with instance assigned, either found by a check or set inside the
        // lock, so the non-null assertion reads the built service.
        return instance!!
    }

    /**
     * The helper receives the generator from provideColorGenerator, so helpers created while a
     * generator is still reachable get that same generator.
     */
    fun provideCompositeImageHelper(context: Context): CompositeImageHelper {
        return CompositeImageHelper(provideColorGenerator(context))
    }

    /**
     * Lazily creates the shared NotificationsRepository on the first call and returns it on all
     * later calls. Only the first caller's context decides which SharedPreferences it uses. The
     * check and assignment are not locked, so this relies on callers not racing on the first
     * creation.
     */
    private fun provideNotificationDataSource(context: Context): NotificationsDataSource {
        if (notifications == null) {
            notifications = NotificationsRepository(provideSharedPreferences(context))
        }
        return notifications!!
    }

    /**
     * Currency instructions use the same private currency provider as transactions and wallet
     * state, each with its own repository.
     */
    fun provideGetCurrencyInstruction(context: Context): GetCurrencyInstruction {
        return GetCurrencyInstruction(provideCurrencyDataSource())
    }

    /**
     * Builds the same LocalDataSourceImpl type as provideAuthDataSource. Both create a new
     * instance per call from the given context.
     */
    fun provideLocalDataSource(context: Context): LocalDataSource {
        return LocalDataSourceImpl(context)
    }

    /**
     * Always returns the default preferences for the context, so every repository built from it
     * reads the same preference file.
     */
    private fun provideSharedPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * StateRepository gets the default preferences plus the shared schedulers. The three state use
     * cases below each receive their own repository over those same preferences.
     */
    private fun provideStateDataSource(context: Context): StateDataSource {
        return StateRepository(provideSharedPreferences(context), rxSchedulers)
    }

    fun provideDownloadState(context: Context): DownloadState {
        return DownloadState(provideStateDataSource(context))
    }

    fun provideGetOfflineState(context: Context): GetOfflineState {
        return GetOfflineState(provideStateDataSource(context))
    }

    fun provideGetState(context: Context): GetState {
        return GetState(provideStateDataSource(context))
    }

    @Synchronized
    fun provideChatUpdateManager(): ChatUpdateManager {
        val cachedManager = chatUpdateManagerRef?.get()
        if (cachedManager == null) {
            val chatUpdateManager = ChatUpdateManager()
            chatUpdateManagerRef = WeakReference<ChatUpdateManager>(chatUpdateManager)
            return chatUpdateManager
        }
        return cachedManager
    }

    /**
     * Public and stateless from this object's view: a new MessageRepository per call, with no
     * Context or schedulers.
     */
    fun provideMessageDataSource(): MessageDataSource {
        return MessageRepository()
    }

    /**
     * Invitation progress is read through the groups repository rather than the users one.
     */
    fun provideGetInvitationProgressUseCase(context: Context): GetInvitationProgressUseCase {
        return GetInvitationProgressUseCase(provideGroupDataSource(context))
    }

    /**
     * Weak reference to the last fetcher handed out. Null until the first call and again after the
     * fetcher is collected.
     */
    private var frescoSmallCacheFetcherRef: WeakReference<FrescoSmallCacheFetcher>? = null
    fun provideFrescoSmallCacheFetcher(): FrescoSmallCacheFetcher {
        val cachedFetcher = frescoSmallCacheFetcherRef?.get()
        if (cachedFetcher == null) {
            val frescoSmallCacheFetcher = FrescoSmallCacheFetcher()
            frescoSmallCacheFetcherRef = WeakReference<FrescoSmallCacheFetcher>(frescoSmallCacheFetcher)
            return frescoSmallCacheFetcher
        }
        return cachedFetcher
    }

    /**
     * Chat invitations need both users and message data, so the use case receives a new repository
     * of each kind.
     */
    fun provideInviteUserViaChat(context: Context): InviteUserViaChat {
        return InviteUserViaChat(provideUsersDataSource(), provideMessageDataSource())
    }

    /**
     * Cache for the messenger data source. It is created on the first provideMessengerDataSource
     * call and then held for the process lifetime, including by Logout instances that receive it.
     */
    private var messengerDataSource: MessengerDataSource? = null
    /**
     * Builds MessengerRepository once, from the first context, a plain Gson and the cached
     * NetworkSettings. Later calls return the same instance whatever context they pass.
     */
    private fun provideMessengerDataSource(context: Context): MessengerDataSource {
        if (messengerDataSource == null) {
            messengerDataSource = MessengerRepository(context, Gson(), provideNetworkSettings(context))
        }
        return messengerDataSource!!
    }

    /**
     * Private factory for event use cases: a new EventsRepository per call, sharing rxSchedulers.
     */
    private fun provideEventDataSource(): EventDataSource {
        return EventsRepository(rxSchedulers)
    }

    /**
     * The four event queries and the attendance change below each get their own EventsRepository
     * from the private factory.
     */
    fun provideGetMyEvents(): GetMyEvents {
        return GetMyEvents(provideEventDataSource())
    }

    fun provideGetPastEvents(): GetPastEvents {
        return GetPastEvents(provideEventDataSource())
    }

    fun provideGetNearEvents(): GetNearEvents {
        return GetNearEvents(provideEventDataSource())
    }

    fun provideGetInvitedEvents(): GetInvitedEvents {
        return GetInvitedEvents(provideEventDataSource())
    }

    fun provideChangeEventAttendanceStatus(): ChangeEventAttendanceStatus {
        return ChangeEventAttendanceStatus(provideEventDataSource())
    }

    /**
     * Looks up the system notification service from the given context and casts it to
     * NotificationManager. Nothing is cached, so each call performs a fresh lookup.
     */
    fun provideNotificationManager(context: Context): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Loading and fetching notifications both go through the cached notifications data source.
     * Their results therefore come from the same repository instance that the unread-count and
     * read-state use cases use.
     */
    fun provideLoadNotifications(context: Context): LoadNotifications {
        return LoadNotifications(provideNotificationDataSource(context))
    }

    fun provideFetchNotifications(context: Context): FetchNotifications {
        return FetchNotifications(provideNotificationDataSource(context))
    }

    /**
     * Despite the gateway name, this returns an AnnouncementRepository as the announcements data
     * source, newly built with the shared schedulers.
     */
    private fun provideAnnouncementNetworkGateway(): AnnouncementsDataSource {
        return AnnouncementRepository(rxSchedulers)
    }

    /**
     * The announcement use cases, global, per group and read marking, each receive their own
     * repository from the private factory above.
     */
    fun provideGetAnnouncements(): GetAnnouncements {
        return GetAnnouncements(provideAnnouncementNetworkGateway())
    }

    fun provideGetGroupAnnouncements(): GetGroupAnnouncements {
        return GetGroupAnnouncements(provideAnnouncementNetworkGateway())
    }

    fun provideReadAnnouncement(): ReadAnnouncement {
        return ReadAnnouncement(provideAnnouncementNetworkGateway())
    }


    /**
     * Returns a new AliasNetworkDataSourceImpl with no arguments on each call.
     */
    fun provideAliasNetworkGateway(): AliasNetworkDataSource {
        return AliasNetworkDataSourceImpl()
    }


    /**
     * Uploads and downloads both go through a files gateway built for the given context.
     */
    fun provideUploadFiles(context: Context): UploadFiles {
        return UploadFiles(provideFilesNetworkGateway(context))
    }

    fun provideDownloadFile(context: Context): DownloadFile {
        return DownloadFile(provideFilesNetworkGateway(context))
    }

    /**
     * Every file-related use case (upload, download, docs, IP, temp link, references, custom
     * pages) is built over the repository returned here. It combines the cached NetworkSettings
     * with the caller's context, and each call constructs a new FilesNetworkRepositoryImpl.
     */
    private fun provideFilesNetworkGateway(context: Context): FilesNetworkRepository {
        return FilesNetworkRepositoryImpl(provideNetworkSettings(context), context)
    }

    fun provideGetDocs(context: Context): GetDocs {
        return GetDocs(provideFilesNetworkGateway(context))
    }

    /**
     * GetMyUser pairs the local auth source with the network users repository. GetMyOfflineUser
     * below gets only the local source.
     */
    fun provideGetMyUser(context: Context): GetMyUser {
        return GetMyUser(provideAuthDataSource(context), provideUsersDataSource())
    }

    fun provideGetMyOfflineUser(context: Context): GetMyOfflineUser {
        return GetMyOfflineUser(provideAuthDataSource(context))
    }

    /**
     * Reading and saving login data both use a LocalDataSourceImpl built from the given context,
     * but each gets its own instance.
     */
    fun provideGetUserLoginData(context: Context): GetUserLoginData {
        return GetUserLoginData(provideAuthDataSource(context))
    }

    /**
     * Companion login goes through AuthNetworkApi alone, without the local auth source.
     */
    fun provideLoginByCompanion(context: Context): LoginByCompanion {
        return LoginByCompanion(provideAuthNetworkGateway(context))
    }

    fun provideSaveUserLoginData(context: Context): SaveUserLoginData {
        return SaveUserLoginData(provideAuthDataSource(context))
    }

    fun provideUpdateWorkPhone(): UpdateWorkPhone {
        return UpdateWorkPhone(provideUsersDataSource())
    }

    /**
     * The social accounts use case is built over a new UsersRepository.
     */
    fun provideSaveAccounts(): SaveSocialAccounts {
        return SaveSocialAccounts(provideUsersDataSource())
    }

    /**
     * Logout receives nine collaborators. The notifications and messenger data sources are the
     * cached instances, so it acts on the same objects the rest of the app reads. The publications
     * data source, group notification source and the three base objects are created fresh for this
     * Logout, with fixed constructor arguments.
     */
    fun provideLogout(context: Context): Logout {
        return Logout(
                provideAuthNetworkGateway(context),
                provideAuthDataSource(context),
                provideNotificationDataSource(context),
                providePublicationsDataSource(context), provideBlockNotificationsDataSource(context),
                provideMessengerDataSource(context), GroupsBase("GROUPS_ALL"), NotificationsBase(),
                PublicationsBase("KEY_USER_PUBLICATIONS", "-1"))
    }

    /**
     * Email confirmation needs the network gateway, the local auth source and the users
     * repository, passed in that order.
     */
    fun provideConfirmByEmail(context: Context): ConfirmByEmail {
        return ConfirmByEmail(
                provideAuthNetworkGateway(context),
                provideAuthDataSource(context), provideUsersDataSource())
    }

    /**
     * The SNILS registration and reset use cases below each need only the auth network gateway,
     * built per call.
     */
    fun provideBeginResetPasswordWithSnils(context: Context): BeginResetPasswordWithSnils {
        return BeginResetPasswordWithSnils(provideAuthNetworkGateway(context))
    }

    /**
     * Token renewal gets its own AuthNetworkApi, built from the cached NetworkSettings and the
     * shared schedulers.
     */
    fun provideRenewToken(context: Context): RenewToken {
        return RenewToken(provideAuthNetworkGateway(context))
    }

    fun provideConfirmSnilsRegistration(context: Context): ConfirmSnilsRegistration {
        return ConfirmSnilsRegistration(provideAuthNetworkGateway(context))
    }

    fun provideBeginSnilsRegistration(context: Context): BeginSnilsRegistration {
        return BeginSnilsRegistration(provideAuthNetworkGateway(context))
    }

    /**
     * Completing SNILS registration needs the same three collaborators, in the same order, as
     * ConfirmByEmail.
     */
    fun provideCompleteSnilsRegistration(context: Context): CompleteSnilsRegistration {
        return CompleteSnilsRegistration(
                provideAuthNetworkGateway(context), provideAuthDataSource(context), provideUsersDataSource())
    }

    /**
     * Used by most auth and user providers. It returns a new LocalDataSourceImpl on each call, so
     * no instance is shared between the use cases that receive it.
     */
    fun provideAuthDataSource(context: Context): LocalDataSource {
        return LocalDataSourceImpl(context)
    }

    /**
     * User documents and network documents are read through separately built files gateways.
     */
    fun provideGetUserDocs(context: Context): GetUserDocs {
        return GetUserDocs(provideFilesNetworkGateway(context))
    }

    fun provideGetNetworkDocs(context: Context): GetNetworkDocs {
        return GetNetworkDocs(provideFilesNetworkGateway(context))
    }

    /**
     * Returns RegisterUser under the interactor-style name provideSignUpInteractor, built over the
     * auth network gateway.
     */
    fun provideSignUpInteractor(context: Context): RegisterUser {
        return RegisterUser(provideAuthNetworkGateway(context))
    }

    /**
     * Unread messages are read from a new MessageRepository.
     */
    fun provideGetUnreadMessages(): GetUnreadMessages {
        return GetUnreadMessages(provideMessageDataSource())
    }

    /**
     * Cache for NetworkSettings. It is null until provideNetworkSettings first runs, then held for
     * the process lifetime.
     */
    private var networkSettings: NetworkSettings? = null
    /**
     * run on the cached value returns it immediately when set. Otherwise a NetworkSettings is
     * built from this context and stored. For example, a first call with an Activity context
     * builds and stores it, and a later call with the application context gets back that same
     * object. The check and assignment are not synchronized.
     */
    fun provideNetworkSettings(context: Context): NetworkSettings {
        networkSettings?.run {
            return this
        }
        networkSettings = NetworkSettings(context)
        return networkSettings!!
    }

    /**
     * Builds a new GooglePlayController for the given context on every call.
     */
    fun provideGooglePlayController(context: Context): GooglePlayController {
        return GooglePlayController(context)
    }

    /**
     * Each call builds a new AuthNetworkApi over the cached NetworkSettings and shared schedulers.
     * Every auth use case in this object gets its gateway from here.
     */
    private fun provideAuthNetworkGateway(context: Context): AuthNetworkGateway {
        return AuthNetworkApi(provideNetworkSettings(context), rxSchedulers)
    }

    /**
     * Phone login and sign-up for existing users each get their own gateway.
     */
    fun providePhoneLoginInteractor(context: Context): LoginByPhone {
        return LoginByPhone(provideAuthNetworkGateway(context))
    }

    fun provideSignupExistingUser(context: Context): SignUpExisting {
        return SignUpExisting(provideAuthNetworkGateway(context))
    }

    /**
     * SMS code login needs the auth network gateway, the local auth source and the users
     * repository, in that order.
     */
    fun provideAuthCodeInteractor(context: Context): LoginBySmsCode {
        return LoginBySmsCode(
                provideAuthNetworkGateway(context), provideAuthDataSource(context), provideUsersDataSource())
    }

    /**
     * Internal, so only this module can call it. Each call returns a new UsersRepository with no
     * arguments, the source behind most profile and user-list use cases.
     */
    internal fun provideUsersDataSource(): UsersDataSource {
        return UsersRepository()
    }

    /**
     * Email login goes through the auth network gateway only.
     */
    fun provideLoginByEmail(context: Context): LoginByEmail {
        return LoginByEmail(provideAuthNetworkGateway(context))
    }

    /**
     * Continuing a home code login takes the same three collaborators, in the same order, as SMS
     * code login.
     */
    fun provideContinueHomeCodeLogin(context: Context): ContinueHomeCodeLogin {
        return ContinueHomeCodeLogin(
                provideAuthNetworkGateway(context), provideAuthDataSource(context), provideUsersDataSource())
    }

    fun provideGetAvailableCompanies(context: Context): GetAvailableCompanies {
        return GetAvailableCompanies(provideAuthNetworkGateway(context))
    }

    /**
     * Both push-related messenger use cases use the cached messenger data source, so one save and
     * one read act on the same instance.
     */
    fun provideGetSavedMessengerPushes(context: Context): GetSavedMessengerPushes {
        return GetSavedMessengerPushes(provideMessengerDataSource(context))
    }

    fun provideSaveMessengerPushes(context: Context): SaveMessengerPushes {
        return SaveMessengerPushes(provideMessengerDataSource(context))
    }

    /**
     * Counting unread messenger notifications observes the cached messenger data source rather
     * than the notifications one.
     */
    fun provideObserveUnreadMessengerNotificationsCount(context: Context):
            ObserveUnreadMessengerNotificationsCount {
        return ObserveUnreadMessengerNotificationsCount(provideMessengerDataSource(context))
    }

    /**
     * Which users have the messenger installed is read from the users repository, not the
     * messenger data source.
     */
    fun provideGetUsersInstalledMessenger(): GetUsersInstalledMessenger {
        return GetUsersInstalledMessenger(provideUsersDataSource())
    }

    /**
     * The installation check and package lookup both use the cached messenger data source.
     */
    fun provideIsMessengerInstalledCheck(context: Context): CheckIsMessengerInstalled {
        return CheckIsMessengerInstalled(provideMessengerDataSource(context))
    }

    fun provideGetMessengerPackage(context: Context): GetMessengerPackage {
        return GetMessengerPackage(provideMessengerDataSource(context))
    }

    /**
     * The agreement text and both agreement acceptances go through a newly built AuthNetworkApi.
     */
    fun provideGetAgreementText(context: Context): GetAgreementText {
        return GetAgreementText(provideAuthNetworkGateway(context))
    }

    fun provideAcceptUpdatedAgreement(context: Context): AcceptUpdatedAgreement {
        return AcceptUpdatedAgreement(provideAuthNetworkGateway(context))
    }

    fun provideAcceptRegistrationAgreement(context: Context): AcceptRegistrationAgreement {
        return AcceptRegistrationAgreement(provideAuthNetworkGateway(context))
    }

    /**
     * Login status is read from a local auth source built from the context, with no network
     * gateway involved.
     */
    fun provideCheckUserLoggedIn(context: Context): CheckUserLoggedIn {
        return CheckUserLoggedIn(provideAuthDataSource(context))
    }

    /**
     * Private source for build info: a new BuildInfoRepository with no arguments.
     */
    private fun provideBuildInfoDateSource(): BuildInfoDataSource {
        return BuildInfoRepository()
    }

    fun provideGetBuildInfo(): GetBuildInfo {
        return GetBuildInfo(provideBuildInfoDateSource())
    }

    /**
     * Getting and filtering country codes each build their own CountryCodeRepository.
     */
    fun provideGetCountryCodes(context: Context): GetCountryCodes {
        return GetCountryCodes(provideCountryCodeDataSource(context))
    }

    fun provideFilterCountryCodes(context: Context): FilterCountryCodes {
        return FilterCountryCodes(provideCountryCodeDataSource(context))
    }

    /**
     * Each call builds a new CountryCodeRepository with the context, a new plain Gson and the
     * shared schedulers.
     */
    fun provideCountryCodeDataSource(context: Context): CountryCodeDataSource {
        return CountryCodeRepository(context, Gson(), rxSchedulers)
    }

    /**
     * The constructor takes schedulers first, then Gson, then context. This order differs from
     * CountryCodeRepository's context-first signature, so keep it when editing. A new repository
     * is built per call.
     */
    fun provideGroupDataSource(context: Context): GroupsDataSource {
        return GroupsRepository(rxSchedulers, Gson(), context)
    }

    /**
     * Builds a new LogsRepository with the shared schedulers.
     */
    fun provideLogsDataSource(): LogsDataSource {
        return LogsRepository(rxSchedulers)
    }

    /**
     * Loading my groups needs the local auth source in addition to the groups repository.
     */
    fun provideLoadMyGroups(context: Context): LoadMyGroups {
        return LoadMyGroups(provideGroupDataSource(context), provideAuthDataSource(context))
    }

    /**
     * Group loading, joining and join-state changes each receive a separately built
     * GroupsRepository.
     */
    fun provideChangeJoinGroup(context: Context): ChangeJoinGroupState {
        return ChangeJoinGroupState(provideGroupDataSource(context))
    }

    fun provideLoadGroup(context: Context): LoadGroup {
        return LoadGroup(provideGroupDataSource(context))
    }

    fun provideJoinGroup(context: Context): JoinGroup {
        return JoinGroup(provideGroupDataSource(context))
    }

    fun provideLoadAllGroups(context: Context): LoadAllGroups {
        return LoadAllGroups(provideGroupDataSource(context))
    }

    /**
     * Reads the default shared preferences directly rather than through provideSharedPreferences,
     * but that is the same file. Block, unblock and state queries each get a new repository over
     * it.
     */
    fun provideBlockNotificationsDataSource(context: Context): GroupNotificationsDataSource {
        return GroupNotificationsRepository(
                PreferenceManager.getDefaultSharedPreferences(context), rxSchedulers)
    }


    /**
     * Blocking and unblocking group notifications persist through the repository built above.
     */
    fun provideBlockGroupNotification(context: Context): BlockGroupNotification {
        return BlockGroupNotification(provideBlockNotificationsDataSource(context))
    }

    fun provideUnblockGroupNotification(context: Context): UnblockGroupNotification {
        return UnblockGroupNotification(provideBlockNotificationsDataSource(context))
    }

    /**
     * Reads the current notification block state for a group through a new repository.
     */
    fun provideCurBlockGroupNotificationStatus(context: Context): GetGroupNotificationState {
        return GetGroupNotificationState(provideBlockNotificationsDataSource(context))
    }

    /**
     * Accepts any Context even though the parameter is called activity. The video and file data
     * sources below require an Activity.
     */
    fun providePhotoDataSource(activity: Context): PhotoDataSource {
        return PhotoRepository(activity)
    }

    fun provideVideoDataSource(activity: Activity): VideoDataSource {
        return VideoRepository(activity)
    }

    fun provideFileDataSource(activity: Activity): FileDataSource {
        return FileRepository(activity)
    }

    /**
     * Shared photos are handled through a PhotoRepository built from the given activity.
     */
    fun provideHandlePhotosFromSharing(activity: Activity): HandlePhotosFromSharing {
        return HandlePhotosFromSharing(providePhotoDataSource(activity))
    }

    /**
     * Video compression for shared content uses a VideoRepository built from the activity.
     */
    fun provideCompressVideosFromSharing(activity: Activity): CompressVideosFromSharing {
        return CompressVideosFromSharing(provideVideoDataSource(activity))
    }


    /**
     * The create providers for announcements, polls, events and ideas each wrap a new
     * PublicationsNetworkApi.
     */
    fun provideCreateAnnouncementUseCase(): CreateAnnouncementUseCase {
        return CreateAnnouncementUseCase(providePublicationsNetworkGateway())
    }

    fun provideCreatePollUseCase(): CreatePollUseCase {
        return CreatePollUseCase(providePublicationsNetworkGateway())
    }

    fun provideCreateEventUseCase(): CreateEventUseCase {
        return CreateEventUseCase(providePublicationsNetworkGateway())
    }

    fun provideCreateIdeaUseCase(): CreateIdeaUseCase {
        return CreateIdeaUseCase(providePublicationsNetworkGateway())
    }


    /**
     * Shared files are handled through a FileRepository built from the activity.
     */
    fun provideHandleFileFromSharing(activity: Activity): HandleFileFromSharing {
        return HandleFileFromSharing(provideFileDataSource(activity))
    }

    /**
     * Gallery loading reuses the photo data source factory, so it gets a PhotoRepository just as
     * sharing does.
     */
    fun provideLoadPhotosFromGallery(activity: Activity): LoadPhotosFromGallery {
        return LoadPhotosFromGallery(providePhotoDataSource(activity))
    }

    /**
     * Loading users and autocompleting users both run over a new UsersRepository.
     */
    fun provideLoadUsersUseCase(context: Context): LoadUsersUseCase {
        return LoadUsersUseCase(provideUsersDataSource())
    }

    fun provideAutompleteUsersUseCase(context: Context): AutocompleteUsersUseCase {
        return AutocompleteUsersUseCase(provideUsersDataSource())
    }


    /**
     * Group participants are read from the users repository rather than the groups one.
     */
    fun provideGetGroupParticipants(context: Context): GetGroupParticipants {
        return GetGroupParticipants(provideUsersDataSource())
    }

    /**
     * Group creation goes through a new GroupsRepository for the given context.
     */
    fun provideCreateGroupUseCase(context: Context): CreateGroupUseCase {
        return CreateGroupUseCase(provideGroupDataSource(context))
    }

    /**
     * The usage agreement is read from the users repository, apart from the auth agreement text.
     */
    fun provideGetUsageAgreement(): GetUsageAgreement {
        return GetUsageAgreement(provideUsersDataSource())
    }

    /**
     * Head tags come from the publications network gateway.
     */
    fun provideGetHeadTags(): GetHeadTags {
        return GetHeadTags(providePublicationsNetworkGateway())
    }


    /**
     * Adding participants goes through a new GroupsRepository.
     */
    fun provideAddParticipantsUseCase(context: Context): AddParticipantsUseCase {
        return AddParticipantsUseCase(provideGroupDataSource(context))
    }

    /**
     * Private source for email settings. The get and set email settings use cases each receive a
     * separate EmailSettingsRepository.
     */
    private fun provideEmailSettingsDataSource(): EmailSettingsDataSource {
        return EmailSettingsRepository()
    }

    fun provideSetEmailSettings(): SetEmailSettingsUseCase {
        return SetEmailSettingsUseCase(provideEmailSettingsDataSource())
    }

    fun provideGetEmailSettings(): GetEmailSettingsUseCase {
        return GetEmailSettingsUseCase(provideEmailSettingsDataSource())
    }

    /**
     * Private source for general settings. It needs the context, and each call builds a new
     * SettingsRepository.
     */
    private fun provideSettingsDataSource(context: Context): SettingsDataSource {
        return SettingsRepository(context)
    }

    fun provideGetAllSettingsUseCase(context: Context): GetAllSettingsUseCase {
        return GetAllSettingsUseCase(provideSettingsDataSource(context))
    }

    fun provideSetAllSettingsUseCase(context: Context): SetAllSettingsUseCase {
        return SetAllSettingsUseCase(provideSettingsDataSource(context))
    }

    /**
     * Plain publication creation and badge publication creation each get a new network gateway.
     */
    fun provideCreatePublicationUseCase(): CreatePublicationUseCase {
        return CreatePublicationUseCase(providePublicationsNetworkGateway())
    }

    fun provideCreateBadgePublicationUseCase(): CreateBadgePublicationUseCase {
        return CreateBadgePublicationUseCase(providePublicationsNetworkGateway())
    }

    /**
     * The feed listings (user, group, all, recommended, by topic label, following) each wrap their
     * own PublicationsNetworkApi.
     */
    fun provideGetUserPublications(): GetUserPublications {
        return GetUserPublications(providePublicationsNetworkGateway())
    }

    fun provideGetGroupPublications(): GetGroupPublications {
        return GetGroupPublications(providePublicationsNetworkGateway())
    }

    fun provideGetAllPublications(): GetAllPublications {
        return GetAllPublications(providePublicationsNetworkGateway())
    }

    fun provideGetRecommendedPublications(): GetRecommendedPublications {
        return GetRecommendedPublications(providePublicationsNetworkGateway())
    }

    fun provideGetPublicationsByTopicLabel(): GetPublicationsByTopicLabel {
        return GetPublicationsByTopicLabel(providePublicationsNetworkGateway())
    }

    fun provideGetMyFollowingPublications(): GetMyFollowingPublications {
        return GetMyFollowingPublications(providePublicationsNetworkGateway())
    }

    /**
     * Search wraps a new SearchRepository from the private provider below.
     */
    fun provideSearch(): SearchUseCase {
        return SearchUseCase(provideSearchDataSource())
    }

    private fun provideSearchDataSource(): SearchDataSource = SearchRepository()

    /**
     * Feed type updates go through the publications network gateway.
     */
    fun provideUpdateFeedType(): UpdateFeedType {
        return UpdateFeedType(providePublicationsNetworkGateway())
    }

    /**
     * Deleting and hiding publications, and hiding all of a user's publications, each use a new
     * gateway.
     */
    fun provideDeletePublication(): DeletePublication {
        return DeletePublication(providePublicationsNetworkGateway())
    }

    fun provideHidePublication(): HidePublication {
        return HidePublication(providePublicationsNetworkGateway())
    }

    fun provideHideAllUserPublications(): HideAllUserPublications {
        return HideAllUserPublications(providePublicationsNetworkGateway())
    }

    /**
     * Post likes and comment likes are toggled through separate gateway instances.
     */
    fun providePostLikeChange(): ChangePostLike {
        return ChangePostLike(providePublicationsNetworkGateway())
    }

    fun provideCommentLikeChange(): ChangeCommentLike {
        return ChangeCommentLike(providePublicationsNetworkGateway())
    }

    /**
     * Presence status updates go through the users repository even though the use case lives in
     * the publications package.
     */
    fun provideUpdatePresenceStatus(): UpdatePresenceStatus {
        return UpdatePresenceStatus(provideUsersDataSource())
    }

    /**
     * Following a user and loading user info both use the users repository.
     */
    fun provideFollowUser(context: Context): FollowUser {
        return FollowUser(provideUsersDataSource())
    }

    fun provideGetUserInfo(context: Context): GetUser {
        return GetUser(provideUsersDataSource())
    }

    /**
     * Single publication loading and comment operations below each wrap their own
     * PublicationsNetworkApi.
     */
    fun provideGetPublication(): GetPublication {
        return GetPublication(providePublicationsNetworkGateway())
    }

    fun provideGetMoreComments(): GetMoreComments {
        return GetMoreComments(providePublicationsNetworkGateway())
    }

    fun provideGetPlainComment(): GetPlainComment {
        return GetPlainComment(providePublicationsNetworkGateway())
    }

    fun provideDeleteComment(): DeleteComment {
        return DeleteComment(providePublicationsNetworkGateway())
    }

    /**
     * Voting details, adding options and vote changes all go through the publications network
     * gateway.
     */
    fun provideGetVotingDetails(): GetVotingDetails {
        return GetVotingDetails(providePublicationsNetworkGateway())
    }

    fun provideAddOldOption(): AddOldOption {
        return AddOldOption(providePublicationsNetworkGateway())
    }

    fun provideAddOption(): AddOption {
        return AddOption(providePublicationsNetworkGateway())
    }

    /**
     * Sending and editing comments also need the local auth source from the given context, passed
     * after the gateway.
     */
    fun provideAddPublicationComment(context: Context): SendPublicationComment {
        return SendPublicationComment(providePublicationsNetworkGateway(), provideAuthDataSource(context))
    }

    fun provideEditPublicationComment(context: Context): EditPublicationComment {
        return EditPublicationComment(providePublicationsNetworkGateway(), provideAuthDataSource(context))
    }

    fun provideChangePollVote(): ChangePollVote {
        return ChangePollVote(providePublicationsNetworkGateway())
    }

    /**
     * Public factory for the network side of publications: a new PublicationsNetworkApi with the
     * shared schedulers per call. Most publication use cases depend on it.
     */
    fun providePublicationsNetworkGateway(): PublicationsNetworkGateway {
        return PublicationsNetworkApi(rxSchedulers)
    }

    /**
     * The edited-post and start-request-type getters and setters each get their own repository
     * from providePublicationsDataSource.
     */
    fun provideGetEditedPost(context: Context): GetEditedPost {
        return GetEditedPost(providePublicationsDataSource(context))
    }

    fun provideSaveEditedPost(context: Context): SaveEditedPost {
        return SaveEditedPost(providePublicationsDataSource(context))
    }

    fun provideGetPostStartRequestType(context: Context): GetPostStartRequestType {
        return GetPostStartRequestType(providePublicationsDataSource(context))
    }

    fun provideSavePostStartRequestType(context: Context): SavePostStartRequestType {
        return SavePostStartRequestType(providePublicationsDataSource(context))
    }

    /**
     * Builds a Gson from a GsonBuilder after passing it through
     * ThreeTenGsonAdapter.registerOffsetDateTime, unlike the plain Gson() given to other
     * repositories. A new Gson and a new PublicationsRepository are created on every call,
     * including the one Logout receives.
     */
    fun providePublicationsDataSource(context: Context): PublicationsDataSource {
        val gson = ThreeTenGsonAdapter.registerOffsetDateTime(GsonBuilder()).create()
        return PublicationsRepository(context, gson, rxSchedulers)
    }

    /**
     * Builds a new TopicsRepository with the shared schedulers.
     */
    fun provideTopicsDataSource(): TopicsDataSource {
        return TopicsRepository(rxSchedulers)
    }

    /**
     * Topic autocomplete runs over a new topics data source.
     */
    fun provideAutocompleteTopicsUseCase(): AutocompleteTopicsUseCase {
        return AutocompleteTopicsUseCase(provideTopicsDataSource())
    }

    /**
     * The wiki use case wraps the gateway returned by provideWikiDataSource.
     */
    fun provideGetWiki(): GetWiki {
        return GetWiki(provideWikiDataSource())
    }

    /**
     * Getting and saving the last chosen feed each use a separately built LastChosenFeedRepository
     * for the given context.
     */
    fun provideLastChosenFeedSource(context: Context): LastChosenFeedSource {
        return LastChosenFeedRepository(context)
    }

    fun provideGetLastChosenFeed(context: Context): GetLastChosenFeed {
        return GetLastChosenFeed(provideLastChosenFeedSource(context))
    }

    fun provideSaveLastChosenFeed(context: Context): SaveLastChosenFeed {
        return SaveLastChosenFeed(provideLastChosenFeedSource(context))
    }

    /**
     * Despite the data source name, this returns the wiki network gateway, a new WikiNetworkApi
     * with the shared schedulers.
     */
    fun provideWikiDataSource(): WikiNetworkGateway {
        return WikiNetworkApi(rxSchedulers)
    }

    /**
     * Group autocomplete goes through a new GroupsRepository.
     */
    fun provideGroupAutoComplete(context: Context): GroupAutoComplete {
        return GroupAutoComplete(provideGroupDataSource(context))
    }

    /**
     * Private source for rewards. The two reward use cases each get their own RewardRepository.
     */
    private fun provideRewardDataSource(): RewardsDataSource {
        return RewardRepository(rxSchedulers)
    }

    fun provideGetRewardsForSend(): GetRewardsForSend {
        return GetRewardsForSend(provideRewardDataSource())
    }

    fun provideGetReward(): GetRewardUseCase {
        return GetRewardUseCase(provideRewardDataSource())
    }

    /**
     * My following users needs the local auth source as well. Following and follower lists for
     * other users use only the users repository.
     */
    fun provideGetMyFollowingUsers(context: Context): GetMyFollowingUsers {
        return GetMyFollowingUsers(provideUsersDataSource(), provideAuthDataSource(context))
    }

    fun provideFollowingUsers(): GetFollowingUsers {
        return GetFollowingUsers(provideUsersDataSource())
    }

    fun provideFollowerUsers(): GetFollowerUsers {
        return GetFollowerUsers(provideUsersDataSource())
    }

    /**
     * The unread count, its observable form, and both read-marking use cases share the cached
     * notifications data source. A read marked through one is therefore handled by the same
     * instance the others query.
     */
    fun provideGetUnreadNotificationsCount(context: Context): GetUnreadNotificationsCount {
        return GetUnreadNotificationsCount(provideNotificationDataSource(context))
    }

    fun provideObserveUnreadNotificationsCount(context: Context): ObserveUnreadNotificationsCount {
        return ObserveUnreadNotificationsCount(provideNotificationDataSource(context))
    }

    fun provideReadAllNotification(context: Context): ReadAllNotification {
        return ReadAllNotification(provideNotificationDataSource(context))
    }

    fun provideReadNotification(context: Context): ReadNotification {
        return ReadNotification(provideNotificationDataSource(context))
    }

    /**
     * Push registration, unregistration and the registered-status check and update all go through
     * the cached notifications data source.
     */
    fun provideRegisterDeviceForPushNotification(context: Context): RegisterDeviceForPushNotification {
        return RegisterDeviceForPushNotification(provideNotificationDataSource(context))
    }

    fun provideUnRegisterDeviceForPushNotification(context: Context):
            UnregisterDeviceForPushNotification {
        return UnregisterDeviceForPushNotification(provideNotificationDataSource(context))
    }

    fun provideIsDeviceRegisteredForPushNotification(context: Context):
            IsDeviceRegisteredForPushNotification {
        return IsDeviceRegisteredForPushNotification(provideNotificationDataSource(context))
    }

    fun provideSetDeviceRegisteredStatusForPushNotification(context: Context):
            SetDeviceRegisteredStatusForPushNotification {
        return SetDeviceRegisteredStatusForPushNotification(provideNotificationDataSource(context))
    }

    /**
     * Getting and saving the fullscreen loaded docs both go through the groups repository, each
     * with its own instance.
     */
    fun provideGetLoadedDocsInFullscreen(context: Context): GetLoadedDocsInFullscreen {
        return GetLoadedDocsInFullscreen(provideGroupDataSource(context))
    }

    fun provideSaveLoadedDocsInFullscreen(context: Context): SaveLoadedDocsInFullscreen {
        return SaveLoadedDocsInFullscreen(provideGroupDataSource(context))
    }

    /**
     * Plain-text post loading, editing and reposting each wrap a new publications network gateway.
     */
    fun provideGetPostWithPlainText(): GetPublicationWithPlainText {
        return GetPublicationWithPlainText(providePublicationsNetworkGateway())
    }

    fun provideEditPublication(): EditPublication {
        return EditPublication(providePublicationsNetworkGateway())
    }

    fun provideEditAnnouncement(): EditAnnouncement {
        return EditAnnouncement(providePublicationsNetworkGateway())
    }

    fun provideCreateRepostPublication(): CreateRepostPublication {
        return CreateRepostPublication(providePublicationsNetworkGateway())
    }

    /**
     * The IP lookup and temporary file links come from the files gateway, which is built with the
     * cached NetworkSettings.
     */
    fun provideGetIp(context: Context): GetIp {
        return GetIp(provideFilesNetworkGateway(context))
    }

    fun provideGetTempFileLink(context: Context): GetTempFileLink {
        return GetTempFileLink(provideFilesNetworkGateway(context))
    }

    /**
     * Feedback sending wraps the data source from provideFeedbackDataSource below.
     */
    fun provideFeedback(context: Context): SendFeedbackUseCase {
        return SendFeedbackUseCase(provideFeedbackDataSource(context))
    }

    /**
     * Builds a new FeedbackRepository with the context and the shared schedulers.
     */
    fun provideFeedbackDataSource(context: Context): FeedbackDataSource {
        return FeedbackRepository(context, rxSchedulers)
    }

    /**
     * Password restore and both phone confirmation steps go through the auth network gateway.
     */
    fun provideRestorePassword(context: Context): RestorePassword {
        return RestorePassword(provideAuthNetworkGateway(context))
    }

    /**
     * Changing my phone goes through the users repository, while confirming a phone uses the auth
     * gateway.
     */
    fun provideUpdateMyPhone(context: Context): UpdateMyPhone {
        return UpdateMyPhone(provideUsersDataSource())
    }

    fun provideStartConfirmPhone(context: Context): StartConfirmPhone {
        return StartConfirmPhone(provideAuthNetworkGateway(context))
    }

    fun provideCompleteConfirmPhone(context: Context): CompleteConfirmPhone {
        return CompleteConfirmPhone(provideAuthNetworkGateway(context))
    }

    /**
     * Named without the provide prefix but built the same way, over a new files gateway.
     */
    fun getReferences(context: Context): GetReferences {
        return GetReferences(provideFilesNetworkGateway(context))
    }

    /**
     * News loading wraps a new PublicationsNetworkApi.
     */
    fun provideLoadNews(): LoadNews {
        return LoadNews(providePublicationsNetworkGateway())
    }

    /**
     * Weak references behind provideColorGenerator and provideChatUpdateManager. They start as
     * null, and get() returns null again once the referenced object has been collected.
     */
    private var colorGeneratorRef: WeakReference<ColorGenerator>? = null
    private var chatUpdateManagerRef: WeakReference<ChatUpdateManager>? = null

    /**
     * Планировщики из ReactiveX для различных экранов приложения
     */
    @UiThread
    var uiScheduler: Scheduler = AndroidSchedulers.mainThread()
    /**
     * Single scheduler provider passed to every repository that takes rxSchedulers. None of the
     * field initializers above call a provider, so it is already built before any provider reads
     * it.
     */
    val rxSchedulers = RxSchedulersProvider()
}
