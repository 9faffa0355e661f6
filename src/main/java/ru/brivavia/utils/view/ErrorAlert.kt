/*
 * Builds and shows the app's custom alert dialogs: a policy prompt with two links, and a generic
 * alert built from an AlertDescription. Server errors go through showErrorAlert, which picks the
 * first error key and passes it to getTitleMessage. getTitleMessage maps that key to fixed texts
 * and stores the key on the result, and showAlert hands the key to whichever button listener
 * fires. Each dialog inflates its own layout, dismisses itself before calling a listener, and gets
 * a transparent window background so the clipped inner layout sets the visible shape.
 */
package ru.brivavia.utils.view

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import ru.cherkizovo.R
import ru.brivavia.MainApp
import ru.brivavia.base.extensions.DimensionUtils
import ru.brivavia.data.network.ServerError
import ru.brivavia.utils.ActionUtils

val SUPPORT_ACTION = listOf("logon_confirmation_limit_exceeded",
        "user_not_found",
        "hash_verification_error",
        "signin_failed",
        "registration_failed")

/**
 * Opens the agreement or policy link only when that argument is non-null; otherwise tapping it
 * does nothing. This dialog keeps the builder's default cancel behaviour, so dismissing it with
 * back or an outside tap calls neither listener.
 */
fun Context.showPolicyAlert(agreement: String?, policy: String?,
                            okayButtonListener: () -> Unit,
                            actionButtonListener: () -> Unit
) {
    val dialogBuilder = AlertDialog.Builder(this)
    val layoutInflater = layoutInflater
    val dialogView = layoutInflater.inflate(R.layout.view_alert_dialog_policy, null)
    dialogBuilder.setView(dialogView)

    val btnAction = dialogView.findViewById<Button>(R.id.btnAction)
    val btnOkay = dialogView.findViewById<Button>(R.id.btnOkay)

    val tvAgreement = dialogView.findViewById<TextView>(R.id.tvAgreement)
    val btnPolicy = dialogView.findViewById<TextView>(R.id.btnPolicy)

    val llView = dialogView.findViewById<View>(R.id.llView)
    // Clipping to the outline only shows once the window background is made transparent further
    // down; without that, the default dialog frame would still be drawn around this view.
    llView.clipToOutline = true
    val alertDialog = dialogBuilder.create()

    btnPolicy.onClick {
        policy?.let { p ->
            ActionUtils.showBrowserLink(this, p)
        }
    }

    tvAgreement.onClick {
        agreement?.let { a ->
            ActionUtils.showBrowserLink(this, a)
        }
    }
    // Dismissing before running the listener means a listener that opens another dialog or screen
    // does not have this one still showing on top.
    btnAction.onClick {
        alertDialog.dismiss()
        actionButtonListener()
    }

    btnOkay.onClick {
        alertDialog.dismiss()
        okayButtonListener()
    }

    alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    alertDialog.show()
}

/**
 * The dialog cannot be cancelled by back or an outside touch, so it only closes through one of its
 * two buttons. Each listener receives alert.key, which getTitleMessage sets, so a shared listener
 * can tell which error it is handling.
 */
fun Context.showAlert(alert: AlertDescription,
                      okayButtonListener: ((String?) -> Unit)? = null,
                      actionButtonListener: ((String?) -> Unit)? = null) {
    val dialogBuilder = AlertDialog.Builder(this, R.style.CustomDialog)
    dialogBuilder.setCancelable(false)
    val layoutInflater = layoutInflater
    val dialogView = layoutInflater.inflate(R.layout.view_alert_dialog, null)
    dialogBuilder.setView(dialogView)
    val tvDescr = dialogView.findViewById<TextView>(R.id.tvDescription)
    val tvTitle = dialogView.findViewById<TextView>(R.id.tvTitle)

    val btnAction = dialogView.findViewById<Button>(R.id.btnAction)
    val btnOkay = dialogView.findViewById<Button>(R.id.btnOkay)

    val llView = dialogView.findViewById<View>(R.id.llView)
    llView.clipToOutline = true
    val alertDialog = dialogBuilder.create()
    alertDialog.setCanceledOnTouchOutside(false)

    with(btnAction) {
        // A null actionButtonText hides the second button entirely, leaving only the okay button.
        if (alert.actionButtonText == null) visibility = View.GONE
        else visibility = View.VISIBLE
    }

    btnAction.onClick {
        alertDialog.dismiss()
        actionButtonListener?.invoke(alert.key)
    }

    btnOkay.onClick {
        alertDialog.dismiss()
        okayButtonListener?.invoke(alert.key)
    }

    with(tvDescr) {
        if (alert.description == null) visibility = View.GONE
        else visibility = View.VISIBLE
    }

    with(tvTitle) {
        if (alert.title == null) visibility = View.GONE
        else visibility = View.VISIBLE
    }

    // With no title, the description takes the title's place: it is centred and pushed down 16 dp
    // to keep spacing from the top edge.
    if (alert.title == null) {
        tvDescr.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        tvDescr.setTopMargin(16f)
    }

    tvDescr.text = alert.description
    tvTitle.text = alert.title
    btnAction.text = alert.actionButtonText
    btnOkay.text = alert.okayButtonText

    alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    alertDialog.show()
}

/**
 * The cast throws if the view's layoutParams are not MarginLayoutParams, or are still null because
 * the view has no parent. The margin is the value DimensionUtils.getDp returns for the given
 * number.
 */
fun View.setTopMargin(dp: Float) {
    (layoutParams as ViewGroup.MarginLayoutParams).topMargin = DimensionUtils.getDp(dp)
}

fun Context.showErrorAlert(serverError: ServerError,
                           okayButtonListener: ((String?) -> Unit)? = null,
                           actionButtonListener: ((String?) -> Unit)? = null
) {
    // Returns without showing anything when the error has no messages map.
    val messages = serverError.messages ?: return
    // Only the first key is shown. For messages {"password" to "..."} the key is "password", and
    // the dialog gets that case's fixed texts. An empty map makes first() throw
    // NoSuchElementException.
    val key = messages.keys.first()
    showAlert(getTitleMessage(key, messages[key]), okayButtonListener, actionButtonListener)
}

/**
 * Unknown keys fall to the else branch with a generic text. value is used only for "default",
 * where the server's own message becomes the alert's first argument.
 */
fun getTitleMessage(key: String, value: String?): AlertDescription {
    // The support address shown in the texts depends on MainApp.isCherkisovo.
    val supportMail = when (MainApp.isCherkisovo) {
        true -> "helpdesk@client.example"
        false -> "helpdesk@vendor.example"
    }
    val alert = when (key) {
        "hash_verification_error" ->
            AlertDescription("Доступ запрещен", "Отмена", "Обратитесь в техподдержку через форму обратной связи или по адресу $supportMail", "Написать в тех. поддержку")

        "registration_failed" ->
            AlertDescription("Ошибка", "Отмена", "Пожалуйста, проверьте интернет-соединение и попробуйте еще раз. В случае неудачи просим сообщить нам через форму обратной связи или по адресу $supportMail", "Написать в тех. поддержку")

        "phone_number_busy" ->
            AlertDescription("Введенный номер телефона занят", description = "Вероятно, вы уже регистрировались в системе ")

        "user_not_found",
        "signin_failed" -> {
            AlertDescription("Доступ запрещен",
                    "Отмена", "Обратитесь в техподдержку через форму обратной связи или по адресу $supportMail", "Написать в тех. поддержку")
        }

        "confirmation_not_found" -> AlertDescription("Возникла ошибка во время регистрации, повторите попытку")

        "registration_limit_exceeded" -> AlertDescription(description = "Ограничение на регистрацию по данному логину. Попробуйте снова через час.")

        "confirmation_code_request_limit" -> AlertDescription("Ошибка", "Отмена", "Превышено допустимое количество запросов кода подтверждения. Попробуйте повторно запросить код через 24 часа или обратитесь в техподдержку через форму обратной связи, либо по адресу $supportMail", "Написать в тех. поддержку")

        "invalid_confirmation_code",
        "sms_confirmation_code" -> AlertDescription("Неверный код подтверждения")

        "logon_confirmation_limit_exceeded" ->
            AlertDescription(description = "Превышено допустимое количество попыток ввода кода подтверждения. Запросите новый код.")

        "password_already_set" -> AlertDescription("Пароль уже задан", description = "Вероятно, вы уже регистрировались в системе")

        "synchronization_disabled" -> AlertDescription("Синхронизация пользователей отключена")

        "password" -> AlertDescription("Пароль не удовлетворяет условиям", description = "Исправьте ошибки и попробуйте еще раз")

        "default" -> AlertDescription(value)

        else -> AlertDescription("Произошла ошибка на сервере")
    }
    // The key is stored on the result so showAlert can pass it back to the button listeners.
    alert.key = key
    return alert
}
