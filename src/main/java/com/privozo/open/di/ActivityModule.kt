/*
 * Declares the Dagger Android subcomponents that let each listed activity receive member
 * injection. Each abstract method annotated with ContributesAndroidInjector makes Dagger generate
 * an injector for the activity type it returns, so an activity left out of this list cannot be
 * injected through the Android injector.
 */
package com.privozo.open.di

import com.privozo.open.activity.BaseActivity
import com.privozo.open.activity.business.BusinessOverviewActivity
import com.privozo.open.activity.login.LoginActivity
import com.privozo.open.activity.payment.PaymentActivity
import com.privozo.open.activity.profile.ProfileActivity
import com.privozo.open.activity.profile.UserSettingsActivity
import com.privozo.open.activity.schedule.CalendarActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class ActivityModule {

    @ContributesAndroidInjector
    internal abstract fun contributesLoginActivity(): LoginActivity

    /**
     * BaseActivity gets its own injector here, separate from the activities that are listed around
     * it.
     */
    @ContributesAndroidInjector
    internal abstract fun contributesBaseActivity(): BaseActivity

    @ContributesAndroidInjector
    internal abstract fun contributesCalendarActivity(): CalendarActivity

    @ContributesAndroidInjector
    internal abstract fun contributesUserSettingsActivity(): UserSettingsActivity

    @ContributesAndroidInjector
    internal abstract fun contributesProfileActivity(): ProfileActivity

    @ContributesAndroidInjector
    internal abstract fun contributesPaymentActivity(): PaymentActivity

    @ContributesAndroidInjector
    internal abstract fun contributesBusinessOverviewActivity(): BusinessOverviewActivity
}
