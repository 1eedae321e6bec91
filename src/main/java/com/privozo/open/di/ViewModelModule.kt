/*
 * Adds each listed ViewModel to a Dagger multibound map, keyed by the class given in its
 * ViewModelKey. It also binds AppViewModelFactory as the ViewModelProvider.Factory. Binds adds no
 * wrapping code, so each ViewModel here still needs an injectable constructor of its own for
 * Dagger to build it.
 */
package com.privozo.open.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.privozo.open.activity.business.BusinessActivityViewModel
import com.privozo.open.activity.login.LoginViewModel
import com.privozo.open.activity.payment.PaymentActivityViewModel
import com.privozo.open.activity.profile.ProfileActivityViewModel
import com.privozo.open.activity.profile.UserSettingsViewModel
import com.privozo.open.activity.schedule.CalendarViewModel
import com.privozo.open.factory.AppViewModelFactory
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class ViewModelModule {

    /**
     * Any code that injects ViewModelProvider.Factory receives AppViewModelFactory through this
     * alias.
     */
    @Binds
    internal abstract fun bindViewModelFactory(appViewModelFactory: AppViewModelFactory): ViewModelProvider.Factory

    /**
     * If two bindings used the same ViewModelKey, Dagger would report a duplicate map key when it
     * builds the graph, so every key in this module must stay unique.
     */
    @Binds
    @IntoMap
    @ViewModelKey(LoginViewModel::class)
    internal abstract fun bindLoginViewModel(loginViewModel: LoginViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(CalendarViewModel::class)
    internal abstract fun bindCalendarViewModel(calendarViewModel: CalendarViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(UserSettingsViewModel::class)
    internal abstract fun bindUserSettingsViewModel(userSettingsViewModel: UserSettingsViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ProfileActivityViewModel::class)
    internal abstract fun bindProfileActivityViewModel(profileActivityViewModel: ProfileActivityViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PaymentActivityViewModel::class)
    internal abstract fun bindPaymentActivityViewModel(paymentActivityViewModel: PaymentActivityViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(BusinessActivityViewModel::class)
    internal abstract fun bindBusinessActivityViewModel(businessActivityViewModel: BusinessActivityViewModel): ViewModel
}
