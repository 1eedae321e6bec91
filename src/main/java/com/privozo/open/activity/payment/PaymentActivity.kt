/*
 * Hosts a payment page in a web view and watches it for a result page. onCreate reads the selected
 * ticket and business id from the intent, subscribes to the view model's streams and asks it for
 * the business. Once the business arrives, the web view loads a generated payment URL. Meanwhile a
 * handler repeatedly pulls the page's HTML: a success marker sends the ticket through the view
 * model, an error marker shows an error, and either outcome stops polling and closes the screen
 * after ten seconds. The started flag and handler are shared between polling, stopping and
 * teardown.
 */
package com.privozo.open.activity.payment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.privozo.open.R
import com.privozo.open.activity.BaseActivity
import com.privozo.open.extensions.bindView
import com.privozo.open.extensions.disposeBeforeLeaving
import com.privozo.open.extensions.orMinusOne
import com.privozo.open.factory.AppViewModelFactory
import com.privozo.open.repository.network.business.Business
import com.privozo.open.repository.resources.TicketOpen
import com.privozo.open.view.PopupViewWithTwoSections
import com.wang.avi.AVLoadingIndicatorView

import dagger.android.AndroidInjection

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder
import java.util.UUID

import javax.inject.Inject

class PaymentActivity: BaseActivity() {

    @Inject
    lateinit var viewModelFactory: AppViewModelFactory
    /**
     * Created lazily so the factory, injected at the start of onCreate, exists before first use.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(PaymentActivityViewModel::class.java)
    }
    private val infoPopup: PopupViewWithTwoSections by bindView(R.id.payment_activity_info_popup)
    private val webView: WebView by bindView(R.id.payment_activity_web_view)
    private val loader: AVLoadingIndicatorView by bindView(R.id.payment_activity_loader)
    /**
     * Shared close action passed to the message popups and to the delayed close.
     */
    private val closeViewController: () ->Unit = {finish()}
    private val handler = Handler()
    private var started = false
    private lateinit var business: Business
    private var businessId: Int? = null
    private var masterUserId: Int? = null
    private lateinit var ticket: TicketOpen

    // Polls the payment page every 5 seconds while started
    private val runnable: Runnable = Runnable {
        getHtml()
        if(started) startHandler()
    }

    /**
     * Null is treated as hide, the same as false.
     */
    private fun showProgress(show: Boolean? = true) =
        when (show) {
            true -> loader.smoothToShow()
            false -> loader.smoothToHide()
            else -> loader.smoothToHide()
        }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so viewModelFactory is set before anything reaches
        // the view model.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        // Any failure reading extras or parsing the ticket JSON finishes the activity; a missing
        // ticket extra becomes an empty string before parsing.
        try {
            val ticketJson = intent.getStringExtra(SELECTED_TICKET)?: ""
            businessId = intent.getIntExtra(BUSINESS_ID, -1)
            this.masterUserId = getMasterUserId()
            this.ticket = Gson().fromJson(ticketJson, TicketOpen::class.java)
        } catch (e: Exception) {
            finish()
        }
        bindViewModel()
        // getIntExtra returns -1 when the extra is missing, so after a normal read businessId is
        // not null and getBusiness is called even with -1; finish runs here only if reading
        // stopped before that assignment.
        businessId?.let { viewModel.getBusiness(it) } ?: finish()
        // Polling starts before the web view has loaded; the first check runs after 5 seconds.
        startHandler()
    }

    private fun bindViewModel() {
        // Every subscription goes into compositeDisposable so it can be released with the
        // activity; each observes on the main thread because the handlers touch views.
        compositeDisposable.addAll(
            viewModel.onError.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    showProgress(false)
                    showNetworkError(Throwable("payment_error"), infoPopup)}.subscribe(),
            viewModel.onSuccess.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    showProgress(false)
                }.subscribe(),
            viewModel.onLoggedIn.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                }.subscribe(),
            viewModel.onLoading.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext{ showProgress(it) }.subscribe(),
            viewModel.onBusinessLoaded.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    showProgress(false)
                    // The web view loads before business is stored, which works because
                    // generateUrl reads only the ticket.
                    launchWebView()
                    this@PaymentActivity.business = it
                }.subscribe())
    }

    private fun launchWebView() {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object: WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showProgress()
            }
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                showProgress(false)
            }
            // Returns the default, so navigation stays inside the web view.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        generateUrl()?.let { webView.loadUrl(it) }
    }

    private fun getHtml() {
        // The script returns the page markup as a JSON-encoded string, which is then searched for
        // the result markers.
        webView.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();") { value ->
            when {
                value.contains("m_success_page") -> {
                    // Polling stops before sending so the next tick does not enter the success
                    // branch again.
                    stopHandler()
                    viewModel.sendTicket(ticket, getSubOrMasterUserId().orMinusOne())
                        .subscribe(
                            {
                                showMessage(getString(R.string.purchase_success), "", infoPopup, null, closeViewController, null)
                                closeIn10()
                            },
                            {
                                showNetworkError(it, infoPopup)
                            })
                        .disposeBeforeLeaving(compositeDisposable)
                }
                value.contains("m_error_page") -> {
                    showMessage(getString(R.string.purchase_error), "", infoPopup, null, closeViewController, null)
                    stopHandler()
                    closeIn10()
                }
                else -> {
                }
            }
        }
    }

    internal fun closeIn10() {
        // Uses a new Handler, so stopHandler does not cancel this delayed close.
        Handler().postDelayed({ closeViewController() }, 10000)
    }

    /**
     * The amount is the ticket price times 100, so a price of 12 gives m_a=1200. m_i is the first
     * 8 characters of a random UUID. m_d is the ticket name with spaces turned into underscores
     * and then URL-encoded, so "Day Pass" becomes Day_Pass.
     */
    private fun generateUrl() = "https://app.payments.example/r_payment/m_p?" +
            "m_a=" + ticket.price?.times(100) +
            "&m_i=" + UUID.randomUUID().toString().take(8) +
            "&m_d=" + URLEncoder.encode(ticket.name.replace(" ","_"), "UTF-8")

    private fun displayMessage() {
        // Shows nothing when the business message is null or empty.
        business.message?.takeIf { it.isNotEmpty() }
            ?.apply { showMessage("", this, infoPopup, null, closeViewController, R.drawable.ic_done_white_24dp) }
    }

    fun stopHandler() {
        started = false
        // removeCallbacks drops a pending tick, and the cleared flag stops a tick that is running
        // from posting another.
        handler.removeCallbacks(runnable)
    }

    fun startHandler() {
        started = true
        // Each call adds one delayed run, so calling it while already started queues another.
        handler.postDelayed(runnable, 5000)
    }

    override fun onDestroy() {
        // The polling ends with the screen, so it no longer holds this activity and its web view.
        stopHandler()
        super.onDestroy()
    }
}
