/*
 * Keeps one SignalR hub connection to the chat server and bridges it to the app-wide RxBus.
 * tryToConnect chooses between two paths: a first init, which builds the connection, registers a
 * handler for each server event and starts it, or a restart of the existing connection through
 * disconnect and connectSignalr. Incoming JSON payloads are parsed with Gson into domain models
 * and posted on the bus, presence events update OnlineUsersHolder, and SendTypingModel events
 * taken from the bus are sent to the hub. isConnected and signalRState live in the companion
 * object, so every path here shares them, and changeState refreshes signalRState from the hub
 * after events and starts.
 */
package ru.brivavia.chat.network

import android.net.Uri

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.microsoft.signalr.HubConnectionState
import com.microsoft.signalr.HubException
import com.microsoft.signalr.TransportEnum

import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject
import javax.inject.Singleton

import ru.brivavia.MainApp
import ru.brivavia.chat.people.OnlineUsersHolder
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.messenger.ChatModel
import ru.brivavia.domain.messenger.GetTypingModel
import ru.brivavia.domain.messenger.SendTypingModel
import ru.brivavia.domain.messenger.message.MessageModel
import ru.brivavia.domain.network.requests.MessageReadEvent
import ru.brivavia.domain.network.requests.chat.DeleteMessagesBody
import ru.brivavia.domain.network.requests.chat.EditMessageLocalBody
import ru.brivavia.internal.dagger.qualifier.GsonQualifier
import ru.brivavia.utils.NotificationUtils
import ru.brivavia.utils.RxBus

import timber.log.Timber

@Singleton
class ConnectionServiceImpl @Inject constructor(val settings: NetworkSettings,
                                                val globalBus: RxBus<Any>,
                                                val localDataSource: LocalDataSource,
                                                @GsonQualifier
                                                val gson: Gson) : ConnectionService {

    /**
     * Read once at construction; the MARK_AS_READ handler compares against this value.
     */
    private val userId = localDataSource.myUserId()

    /**
     * Joins host and path of baseUrl with no separator, then appends two underscores and userId; a
     * baseUrl with host a.b, path /api and userId 42 gives "a.b/api__42".
     */
    private fun getArgs(): Array<Any> = Uri.parse(settings.baseUrl).run { arrayOf("${host + path}__${userId}") }
    private var connection: HubConnection? = null

    /**
     * True between a requested stop and the moment changeState sees the hub DISCONNECTED; init
     * also resets it.
     */
    private var isDisconnecting = false;

    /**
     * Leaves the connection object in place so connectSignalr can start it again, but disposes the
     * bus subscriptions added by init and clears isConnected, so the next tryToConnect goes
     * through init.
     */
    override fun disconnect() {
        if (connection != null) {
            isDisconnecting = true;
            connection?.stop()
        }
        signalRState = STATE_DISCONNECTED

        compositeDisposable.clear()
        isConnected = false
        Timber.d("Disconnected")
    }


    private val compositeDisposable = CompositeDisposable()

    companion object {
        const val STATE_NOT_INITIATED = "Not initiated"
        const val STATE_CONNECTED = "Connected"
        const val STATE_CONNECTING = "Connecting"
        const val STATE_DISCONNECTED = "Disconnected"

        const val ON_CONNECTED = "on_connected"

        const val ON_NEW_USER_CONNECTED = "connect_user"

        const val ON_USER_DISCONNECTED = "disconnect_user"

        const val ON_NEW_MESSAGE = "send_message"
        const val EDIT_MESSAGE = "mobile_update_message"
        const val ON_CHAT_CREATED = "create_chat"
        const val MARK_AS_READ = "marked_as_read"
        const val ON_TYPING = "typing"
        const val SEND_TYPING = "sendTyping"

        const val DELETE_MESSAGES = "deleted_messages"

        // isConnected means init has built a connection, even before the hub is up; signalRState
        // holds the last hub state seen.
        var isConnected = false
        var signalRState: String = STATE_NOT_INITIATED

        // Nothing runs until the Completable is subscribed; disconnect then runs on the
        // subscribing thread.
        fun disconnect(instance: ConnectionServiceImpl): Completable {
            return Completable.fromCallable { instance.disconnect() }
        }
    }

    /**
     * A CONNECTING hub or a null connection leaves signalRState as it was.
     */
    private fun changeState() {
        when (connection?.connectionState) {
            HubConnectionState.DISCONNECTED -> {
                signalRState = STATE_DISCONNECTED
                isDisconnecting = false
            }
            HubConnectionState.CONNECTED -> {
                signalRState = STATE_CONNECTED
            }
            else -> {
            }
        }
    }

    /**
     * Once initiated, only "Connecting" or "Disconnected" trigger a restart, compared ignoring
     * case; while "Connected" the call does nothing.
     */
    override fun tryToConnect() {
        if (!isConnected) {
            Timber.d("ConnectionService tryToConnect")
            init()
        } else {
            if (STATE_CONNECTING.equals(signalRState, ignoreCase = true) || STATE_DISCONNECTED.equals(signalRState, ignoreCase = true)) {
                disconnect()
                // The same connection is restarted below, so it still counts as initiated.
                isConnected = true
                connectSignalr()
            }
        }
    }

    private fun init() {
        // Set before building so a repeated tryToConnect() does not register the handlers twice.
        // It is only set when apiUrl is present and a connection is built.
        isDisconnecting = false;
        if (settings.apiUrl != null) {
            isConnected = true
            try {
                var chatUrl = "https://${Uri.parse(settings.apiUrl).host}/hub/chat"
                val token = "OAuth ${settings.authToken}"
                Timber.i(chatUrl)
                Timber.i("I am connecting")
                this.connection = HubConnectionBuilder.create(chatUrl).withTransport(TransportEnum.ALL)
                        .withHeader("Authorization", token)
                        .build()
                // Runs on every close, including one caused by disconnect's own stop, and resets
                // isConnected.
                connection?.onClosed { Timber.e(it)
                    disconnect()}
                connection?.on(ON_CHAT_CREATED, {
                    Timber.i("Chat is created")
                    changeState()
                    try {
                        val str = it.toString()
                        val chat = gson.fromJson(str, ChatModel::class.java)
                        globalBus.send(chat)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }, JsonElement::class.java)
                connection?.on(ON_NEW_USER_CONNECTED, {
                    Timber.i("ON_NEW_USER_CONNECTED, New user is connected")
                    changeState()
                    // Numbers arriving as Any are Doubles, so the id is cast and truncated to
                    // Long; a zero id is skipped.
                    val id = (it as Double).toLong()
                    Timber.i("Id is $id")
                    if (id != 0L)
                        OnlineUsersHolder.userNowOnline(id)
                }, Any::class.java)
                connection?.on(DELETE_MESSAGES, {
                    Timber.i("DELETE_MESSAGES, obtained new message: $it")
                    changeState()
                    try {
                        val str = it.toString()
                        val res = gson.fromJson(str, DeleteMessagesBody::class.java)
                        globalBus.send(res)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }, JsonElement::class.java)
                connection?.on(ON_USER_DISCONNECTED, {
                    Timber.i("New user is disconnected")
                    changeState()
                    // Same Double-to-Long conversion as the connect handler, with zero ids
                    // ignored.
                    val id = (it as Double).toLong()
                    Timber.i("Id is $id")
                    if (id != 0L)
                        OnlineUsersHolder.userNowOffline(id)
                }, Any::class.java)
                connection?.on(ON_NEW_MESSAGE, {
                    Timber.i("ON_NEW_MESSAGE, obtained new message: $it")
                    changeState()
                    try {
                        val str = it.toString()
                        val message = gson.fromJson(str, MessageModel::class.java)
                        globalBus.send(message)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, JsonElement::class.java)
                connection?.on(EDIT_MESSAGE, {
                    Timber.i("I obtained new edited message: $it")
                    changeState()
                    try {
                        val str = it.toString()
                        val message = gson.fromJson(str, MessageModel::class.java)
                        // Wrapping the model lets bus subscribers tell an edit apart from a new
                        // MessageModel on the same bus.
                        val body = EditMessageLocalBody(message)
                        globalBus.send(body)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, JsonElement::class.java)

                connection?.on(MARK_AS_READ, {
                    Timber.i("Marked as read")
                    changeState()
                    try {
                        val str = it.toString()
                        val messageReadEvent = gson.fromJson(str, MessageReadEvent::class.java)
                        Timber.i("I am in service, messageReadEvent arrived, $messageReadEvent")
                        // Notifications for chainId are cleared only when this user did the
                        // reading; the event reaches the bus either way.
                        if (userId  == messageReadEvent.userId){
                            NotificationUtils.deleteNotifications(MainApp.instance, messageReadEvent.chainId)
                        }
                        globalBus.send(messageReadEvent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, JsonElement::class.java)
                // Unlike the other handlers, this one does not call changeState and parses through
                // GetTypingModel.fromString instead of Gson.
                connection?.on(ON_TYPING, {
                    Timber.i("Typing somewhere")
                    try {
                        val str = it.toString()
                        Timber.i(str)
                        val event = GetTypingModel.fromString(str)
                        globalBus.send(event)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, JsonElement::class.java)


                // Each SendTypingModel posted on the bus is sent to the hub; a send failure stops
                // the hub and starts the same connection again.
                val d = globalBus.observeEvents(SendTypingModel::class.java)
                        .subscribe() {
                            try {
                                connection?.send(SEND_TYPING, it)
                            } catch (ie: Exception) {
                                Timber.e(ie)
                                disconnect()
                                connectSignalr()
                            }
                        }
                // Holding the disposable here lets disconnect end the forwarding through
                // compositeDisposable.clear().
                compositeDisposable.add(
                        d
                )
                connectSignalr()
            } catch (e: HubException) {
                Timber.e(e)
                disconnect()
                init()
            }
        }
    }

    private fun connectSignalr() {
        // start() runs on the io scheduler, off the caller's thread. Failures are logged, and
        // signalRState is refreshed from the hub afterwards.
        Completable.fromCallable {
            try {
                Timber.i("Started connecting")
                // blockingAwait holds the io thread until start completes or throws; with no
                // connection the block is skipped.
                connection?.run { start().blockingAwait(); Timber.i("Started connection") }
            } catch (e: Exception) {
                Timber.e(e)
            }
            changeState()
        }.subscribeOn(Schedulers.io()).subscribe()
    }


}
