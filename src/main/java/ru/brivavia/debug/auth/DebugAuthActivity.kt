/*
 * Hosts DebugAuthPresenter: onCreate builds it from the settings, users source and auth source
 * that Injection provides, then starts it at once. When the presenter is done it calls goToSplash,
 * which opens the splash screen.
 */
package ru.brivavia.debug.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ru.brivavia.base.BaseActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.splash.SplashActivity

/**
 * See [DebugAuthPresenter].
 */
class DebugAuthActivity : BaseActivity(), DebugAuthPresenter.View {
    private lateinit var presenter: DebugAuthPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = DebugAuthPresenter(
                this,
                Injection.provideNetworkSettings(this),
                Injection.provideUsersDataSource(),
                Injection.provideAuthDataSource(this)
        )
        presenter.start()
    }

    override fun goToSplash() {
        startActivity(SplashActivity.createIntent(this))
        // Finishing takes this screen off the back stack, so Back from splash does not return
        // here.
        finish()
    }

    companion object {
        fun createIntent(context: Context): Intent =
                Intent(context, DebugAuthActivity::class.java)
    }
}
