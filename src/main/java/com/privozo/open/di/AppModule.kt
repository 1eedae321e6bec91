/*
 * Supplies application-wide objects to the Dagger graph: a CoordinateMaster, a reactive wrapper
 * over the default shared preferences, and one API interface per backend area. Every provider
 * takes the Application from the graph. Because of the Singleton scope, each binding is created
 * once per component and then reused. Each API provider builds its own ApiFactory from the
 * Application and asks it for one interface, so no ApiFactory is shared between providers.
 */
package com.privozo.open.di

import android.app.Application
import android.preference.PreferenceManager
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.privozo.open.repository.Student.StudentsApi
import com.privozo.open.repository.network.ApiFactory
import com.privozo.open.repository.network.Login.UserApi
import com.privozo.open.repository.network.business.BusinessApi
import com.privozo.open.repository.network.incomes.IncomeExpenseApi
import com.privozo.open.repository.network.invoice.InvoiceApi
import com.privozo.open.repository.network.payment.PaymentApi
import com.privozo.open.repository.network.reminder.ReminderApi
import com.privozo.open.repository.network.reports.ReportApi
import com.privozo.open.repository.resources.ClassApi
import com.privozo.open.repository.resources.ClassTypeApi
import com.privozo.open.repository.resources.RoomApi
import com.privozo.open.repository.resources.RuleApi
import com.privozo.open.repository.resources.SubscriptionApi
import com.privozo.open.repository.resources.TicketApi
import com.privozo.open.repository.resources.TicketTypeApi
import com.privozo.open.repository.teacher.TeacherApi
import com.privozo.open.utils.CoordinateMaster
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule {
    /**
     * The Singleton scope keeps one CoordinateMaster for the whole component, so any state it
     * holds is shared by every place that injects it.
     */
    @Provides
    @Singleton
    fun provideCoordinateMaster(application: Application)
            = CoordinateMaster(application)

    /**
     * Wraps the application's default SharedPreferences, so values stored through this
     * RxSharedPreferences are the same ones read by code that calls
     * PreferenceManager.getDefaultSharedPreferences with this context.
     */
    @Provides
    @Singleton
    fun provideRxPreferences(application: Application): RxSharedPreferences
            = RxSharedPreferences.create(
        PreferenceManager.getDefaultSharedPreferences(application))

    /**
     * The method name says login, but the bound type is UserApi. Injection sites ask for UserApi,
     * and Dagger's lookup does not use the method name.
     */
    @Provides
    @Singleton
    fun provideLoginApi(application: Application): UserApi
            = ApiFactory(application).getUserApi()

    /**
     * A new ApiFactory is built each time a provider like this runs, but the Singleton scope means
     * that happens only on the first request for StudentsApi.
     */
    @Provides
    @Singleton
    fun provideStudentApi(application: Application): StudentsApi
            = ApiFactory(application).getStudentsApi()

    @Provides
    @Singleton
    fun provideTicketApi(application: Application): TicketApi
            = ApiFactory(application).getTicketsApi()

    @Provides
    @Singleton
    fun provideTicketTypeApi(application: Application): TicketTypeApi
            = ApiFactory(application).getTicketTypeApi()

    @Provides
    @Singleton
    fun provideClassTypeApi(application: Application): ClassTypeApi
            = ApiFactory(application).getClassTypeApi()

    @Provides
    @Singleton
    fun provideRoomApi(application: Application): RoomApi
            = ApiFactory(application).getRoomApi()

    @Provides
    @Singleton
    fun provideTeacherApi(application: Application): TeacherApi
            = ApiFactory(application).getTeacherApi()

    @Provides
    @Singleton
    fun provideRuleApi(application: Application): RuleApi
            = ApiFactory(application).getRuleApi()

    @Provides
    @Singleton
    fun provideInvoiceApi(application: Application): InvoiceApi
            = ApiFactory(application).getInvoiceApi()

    @Provides
    @Singleton
    fun provideClassApi(application: Application): ClassApi
            = ApiFactory(application).getClassApi()

    /**
     * This is bound as IncomeExpenseApi, although the method name mentions only income.
     */
    @Provides
    @Singleton
    fun provideIncomeApi(application: Application): IncomeExpenseApi
            = ApiFactory(application).getIncomeExpenseApi()

    @Provides
    @Singleton
    fun provideReportApi(application: Application): ReportApi
            = ApiFactory(application).getReportApi()

    @Provides
    @Singleton
    fun provideSubscriptionApi(application: Application): SubscriptionApi
            = ApiFactory(application).getSubscriptionApi()

    @Provides
    @Singleton
    fun provideReminderApi(application: Application): ReminderApi
            = ApiFactory(application).getReminderApi()

    @Provides
    @Singleton
    fun provideBusinessApi(application: Application): BusinessApi
            = ApiFactory(application).getBusinessApi()

    @Provides
    @Singleton
    fun providePaymentApi(application: Application): PaymentApi
            = ApiFactory(application).getPaymentApi()
}
