/*
 * Sends user feedback to a REST service on the io scheduler, adding details about the app and
 * device to the end of the user's message. The call completes with only success or an error.
 */
package ru.brivavia.data.feedback

import android.content.Context
import android.os.Build

import androidx.core.content.pm.PackageInfoCompat

import io.reactivex.Completable

import ru.brivavia.data.RxSchedulers
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.FeedbackService
import ru.brivavia.domain.feedback.FeedbackDataSource

class FeedbackRepository(
  private val context: Context,
  private val rxSchedulers: RxSchedulers
) : FeedbackDataSource {

  private val feedbackService = RestApi.createService(FeedbackService::class.java)

  override fun sendFeedback(appName: String, companyTitle: String?, email: String,
                            phoneNumber: String?, login: String?, text: String
  ): Completable {
    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    // Two leading newlines keep the user's text apart from the trailer. The trailer holds the
    // version name, the long version code, the maker and model, the Android release and the email.
    val deviceInfo = "\n\n${appName} для Android\n" +
      "Версия приложения: ${packageInfo.versionName}\n" +
      "Код версии: ${PackageInfoCompat.getLongVersionCode(packageInfo)}\n" +
      "Устройство: ${Build.MANUFACTURER} ${Build.MODEL}\n" +
      "Версия Android: ${Build.VERSION.RELEASE}\n" +
      "Email: $email"


    // The server's reply is discarded, so callers see only success or the request's error.
    return Completable.fromSingle(
      RestApi.prepareRequest(feedbackService.sendFeedback(
        appName, companyTitle, email, phoneNumber, login, text + deviceInfo
      )).subscribeOn(rxSchedulers.io)
    )
  }
}
