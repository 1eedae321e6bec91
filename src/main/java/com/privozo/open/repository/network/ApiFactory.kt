/*
 * Holds one lazily built Retrofit instance and its OkHttp client, shared by every API getter. Each
 * getter returns a new interface proxy over that instance. Those proxies send requests to the
 * api_base_url string resource and parse JSON with Gson. They return RxJava 2 types.
 */
package com.privozo.open.repository.network

import android.app.Application
import android.preference.PreferenceManager
import com.privozo.open.R
import com.privozo.open.activity.BaseActivity
import com.privozo.open.repository.Student.StudentsApi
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
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the REST clients for the server named by the api_base_url setting. Each request carries
 * the stored session token in the Authorization header.
 */
class ApiFactory(private val application: Application) {

    /**
     * Built on the first getter call, so resources and preferences are read only once a client is
     * needed.
     */
    private val retrofit: Retrofit by lazy {
        val preferences = PreferenceManager.getDefaultSharedPreferences(application)
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = preferences.getString(BaseActivity.API_USER_TOKEN, "") ?: ""
                // header() replaces any Authorization value already on the request instead of
                // adding a second one.
                chain.proceed(chain.request().newBuilder().header("Authorization", token).build())
            }
            .build()
        // GsonConverterFactory parses bodies, and RxJava2CallAdapterFactory lets the interfaces
        // return Observable.
        Retrofit.Builder()
            .baseUrl(application.getString(R.string.api_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * retrofit.create makes a new proxy on each call; the proxies share one client, interceptor
     * and base URL.
     */
    fun getUserApi(): UserApi = retrofit.create(UserApi::class.java)
    fun getStudentsApi(): StudentsApi = retrofit.create(StudentsApi::class.java)
    fun getTicketsApi(): TicketApi = retrofit.create(TicketApi::class.java)
    fun getTicketTypeApi(): TicketTypeApi = retrofit.create(TicketTypeApi::class.java)
    fun getClassTypeApi(): ClassTypeApi = retrofit.create(ClassTypeApi::class.java)
    fun getRoomApi(): RoomApi = retrofit.create(RoomApi::class.java)
    fun getTeacherApi(): TeacherApi = retrofit.create(TeacherApi::class.java)
    fun getRuleApi(): RuleApi = retrofit.create(RuleApi::class.java)
    fun getInvoiceApi(): InvoiceApi = retrofit.create(InvoiceApi::class.java)
    fun getClassApi(): ClassApi = retrofit.create(ClassApi::class.java)
    fun getIncomeExpenseApi(): IncomeExpenseApi = retrofit.create(IncomeExpenseApi::class.java)
    fun getReportApi(): ReportApi = retrofit.create(ReportApi::class.java)
    fun getSubscriptionApi(): SubscriptionApi = retrofit.create(SubscriptionApi::class.java)
    fun getReminderApi(): ReminderApi = retrofit.create(ReminderApi::class.java)
    fun getBusinessApi(): BusinessApi = retrofit.create(BusinessApi::class.java)
    fun getPaymentApi(): PaymentApi = retrofit.create(PaymentApi::class.java)
}
