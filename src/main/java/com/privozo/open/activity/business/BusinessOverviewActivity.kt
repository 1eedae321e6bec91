/*
 * Shows one business's profile screen: header images, contact and social links, a map, teachers,
 * classes, and overlays for class booking, buying tickets, listing tickets and a client QR code.
 * onCreate binds the views and subscribes to the view model's streams. Each onResume asks the view
 * model for the business, and onBusinessLoaded stores it in the lateinit business and renders it
 * through showBusiness, so handlers that read business work only after that first load. Booking
 * and buying go straight to the view model when clientId is set and not -1; otherwise they run
 * after the user confirms a new-account popup. Overlays are added to mainView on demand, kept in
 * nullable fields and removed by matching close lambdas, which onBackPressed tries in a fixed
 * order.
 */
package com.privozo.open.activity.business

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.privozo.open.R
import com.privozo.open.activity.BaseActivity
import com.privozo.open.activity.payment.PaymentActivity
import com.privozo.open.activity.profile.ProfileActivity
import com.privozo.open.activity.profile.UserSettingsActivity
import com.privozo.open.activity.schedule.CalendarActivity
import com.privozo.open.adapters.ClassAdapter
import com.privozo.open.adapters.ClassCell
import com.privozo.open.adapters.ScheduleDelegate
import com.privozo.open.adapters.TeacherAdapter
import com.privozo.open.adapters.TeacherDelegate
import com.privozo.open.adapters.TicketTypeDelegate
import com.privozo.open.extensions.*
import com.privozo.open.factory.AppViewModelFactory
import com.privozo.open.repository.Student.IdNamePhoto
import com.privozo.open.repository.network.business.Business
import com.privozo.open.repository.resources.ClassOpen
import com.privozo.open.repository.resources.ScheduleResponse
import com.privozo.open.repository.resources.TicketOpen
import com.privozo.open.repository.resources.TicketTypeOpen
import com.privozo.open.repository.teacher.TeacherOpen
import com.privozo.open.utils.CoordinateMaster
import com.privozo.open.utils.GlideApp
import com.privozo.open.view.ButtonWithFrame
import com.privozo.open.view.ButtonWithTextAndIcon
import com.privozo.open.view.PopupViewWithTwoSections
import com.privozo.open.view.QrView
import com.privozo.open.view.ScheduleView
import com.privozo.open.view.TeacherPreview
import com.privozo.open.view.TicketTypeView
import com.privozo.open.view.TicketsView
import com.wang.avi.AVLoadingIndicatorView

import dagger.android.AndroidInjection

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Date

import javax.inject.Inject

import org.jetbrains.anko.makeCall

class BusinessOverviewActivity : BaseActivity(),
        OnMapReadyCallback, ClassCell,
        TicketTypeDelegate, ScheduleDelegate, TeacherDelegate{

    /**
     * Handed to the schedule overlay as its unbook callback. It forwards the class id, the master
     * user id and the week shift, and it returns the Disposable from the view model where the
     * other two lambdas return Unit.
     */
    private val unbookClass: (ClassOpen, Int) -> Disposable = { yclass: ClassOpen, shift: Int -> viewModel.unBookClass(yclass.id.orMinusOne(), masterUserId.orMinusOne(), shift) }
    /**
     * For clients this calls the bookClass(Int, Int?) method below, which checks isBusinessClient
     * a second time. For non-clients the booking runs only after Proceed in the new-account popup.
     */
    private val bookClass : (ClassOpen, Int)->Unit = { yclass: ClassOpen, shift:Int ->
        if (isBusinessClient()) bookClass(yclass.id.orMinusOne(), shift) else {
            showNewClientAccountAlert { viewModel.bookClass(yclass.id.orMinusOne(), masterUserId.orMinusOne(), shift) }
        }
    }
    /**
     * Same split as bookClass, but books every class with this class's id through bookAllClasses.
     */
    private val bookAll : (ClassOpen, Int)->Unit = { yclass: ClassOpen, shift:Int ->
        if (isBusinessClient()) bookAllClasses(yclass.id.orMinusOne(), shift) else {
            showNewClientAccountAlert { viewModel.bookAllClasses(yclass.id.orMinusOne(), masterUserId.orMinusOne(), shift) }
        }
    }

    /**
     * The teacher is looked up by id in the loaded business, and an unknown id does nothing.
     */
    override fun showTeacherDetails(teacherId: Int) {
        business.teachers.firstOrNull { it.id == teacherId }?.let {
            showTeacherInfo(it)
        }
    }

    /**
     * first throws NoSuchElementException when the schedule holds no class with this id. Nothing
     * happens while schedule or its class list is null.
     */
    override fun onScheduleClassClicked(classId: Int, shift: Int) {
        schedule?.classes?.let { allClasses->
            val classOpen = allClasses.first{it.id == classId}
            scheduleView?.showClassDetailsView(classOpen, unbookClass, bookClass, bookAll)
        }
    }

    /**
     * The picker is closed first. For a known type, the type and its dates for the month shift are
     * kept, and then a transaction id is requested. The purchase continues in the
     * onTransactionIdLoaded subscriber, which needs both fields and clientId. An unknown id only
     * closes the picker.
     */
    override fun onTicketTypeSelected(id: Int, monthShift: Int) {
        closeTicketTypeView()
        business.ticketTypes?.let { allTickets ->
            allTickets.firstOrNull { it.id == id }?.let {
                selectedTicketType = it
                selectedTicketTypeDates = it.calculateDates(monthShift)
                viewModel.getTransactionId(businessId)
            }
        }
    }

    /**
     * Called from ClassCell when a row in the classes list is tapped; only classes in
     * business.classes can be opened.
     */
    override fun onClicked(id: Int) {
        business.classes.firstOrNull { it.id == id }?.let {
            showClassDetailsView(it)
        }
    }

    /**
     * Fills the bottom preview and wires its buttons. If no class type matches the class name, the
     * preview is not shown at all.
     */
    private fun showClassDetailsView(yclass: ClassOpen) {
            // The class type is matched by its name, ignoring case
            business.classTypes?.firstOrNull { classType->classType.name?.toLowerCase() == yclass.name?.toLowerCase() }?.let {classType->
                classPreviewName.text = yclass.name
                // A missing class date falls back to now. When the pair's first value is "today",
                // the label becomes the localized today word, then the pair's second value, then
                // yclass.start, joined by " | "; otherwise the today prefix is left out.
                val classDateStringPair = (yclass.date?.toDatabaseDate() ?: Date()).getClassDateStringPair()
                var dateAndTimeString = classDateStringPair.second
                if (classDateStringPair.first == "today") {
                    dateAndTimeString = "${getString(R.string.today)} | $dateAndTimeString"
                }
                dateAndTimeString += " | ${yclass.start}"
                classPreviewDate.text = dateAndTimeString
                val description = yclass.description
                if (!description.isNullOrEmpty()) {
                    classPreviewDescription.visible()
                    classPreviewDescription.text = description
                }else classPreviewDescription.gone()

                val specialTickets = classType.specialTickets
                // A null or empty special-ticket list means every ticket type is valid. Otherwise
                // the names are joined with ", ".
                val specTickets = if (!specialTickets.isNullOrEmpty()) { specialTickets.joinToString(", ") { "${it.name}" } } else getString(R.string.all_ticket_types)
                classPreviewValidTickets.text =  "${getString(R.string.valid_tickets)}: $specTickets"
                classPreviewCloseBtn.setText(getString(R.string.close))
                classPreviewCloseBtn.setIcon(null)
                // isBooked sets both the label and the book-all button: a booked class shows
                // unbook and hides book-all.
                classPreviewBookBtn.setText(getString(if (!isBooked(yclass)) R.string.book_class else R.string.unbook_class))
                classPreviewBookBtn.setIcon(null)
                classPreviewBookAllBtn.setGone(isBooked(yclass))
                classPreviewBookAllBtn.setText(getString(R.string.book_all, yclass.name))
                // The preview calls the method forms with no shift, unlike the schedule lambdas.
                classPreviewBookAllBtn.setOnClickListener { _ ->
                    closeClassPreview()
                    bookAllClasses(yclass.id.orMinusOne())
                }
                classPreviewBookAllBtn.setIcon(null)
                classPreviewView.visible()
                classPreviewView.slideUp()
                classPreviewCloseBtn.setOnClickListener {
                    closeClassPreview()
                }
                classPreviewView.setOnClickListener {
                    closeClassPreview()
                }
                // The preview closes first, then the button books or unbooks according to isBooked
                // at tap time.
                classPreviewBookBtn.setOnClickListener { _ ->
                    closeClassPreview()
                    if (!isBooked(yclass)) {
                        bookClass(yclass.id.orMinusOne())
                    } else unbookClass(yclass.id.orMinusOne())
                }
            }
    }

    /**
     * shift defaults to null when the call comes from the preview. Non-clients must confirm the
     * new-account popup before the view model is called.
     */
    fun bookClass(id: Int, shift: Int? = null) {
        if (isBusinessClient()) {
            viewModel.bookClass(id, masterUserId.orMinusOne(), shift = shift)
        } else {
            showNewClientAccountAlert {
                viewModel.bookClass(id, masterUserId.orMinusOne(), shift = shift)
            }
        }
    }

    /**
     * Mirrors bookClass for the series of classes that share this id.
     */
    fun bookAllClasses(id: Int, shift: Int? = null) {
        if (isBusinessClient()) {
            viewModel.bookAllClasses(id, masterUserId.orMinusOne(), shift = shift)
        } else {
            showNewClientAccountAlert {
                viewModel.bookAllClasses(id, masterUserId.orMinusOne(), shift = shift)
            }
        }
    }


    private fun closeClassPreview() {
        classPreviewView.slideAwayDown()
        // Hide the preview once the slide animation has finished
        Handler().postDelayed({
            classPreviewView.gone()
        }, 350L)
    }

    /**
     * Unlike the unbookClass lambda, this passes no shift.
     */
    private fun unbookClass(id: Int) {
        viewModel.unBookClass(id, masterUserId.orMinusOne())
    }


    /**
     * A class counts as booked when this business's clientId is among its students' booking ids.
     */
    private fun isBooked(yclass: ClassOpen): Boolean {
        return yclass.studentsBookingsId().contains(business.clientId)
    }

    /**
     * The map is stored for setupMap, which draws the marker only if this callback has already
     * run. Scroll gestures are off, so dragging over the map does not pan it.
     */
    override fun onMapReady(map: GoogleMap) {
        gmap = map
        gmap?.uiSettings?.isScrollGesturesEnabled = false
        // Initial camera position until the business address is placed on the map
        val target = LatLng(40.7143528, -74.0059731)
        gmap?.moveCamera(CameraUpdateFactory.newLatLng(target))
    }


    private fun showClasses() {
        classesRecycler.visible()
        noClassesLabel.gone()
        // A null allowOverbooking is passed as true here.
        classAdapter.setItems(business.classes, business.teachers, business.allowOverbooking ?: true, business.clientId)
    }

    private fun showNoClassesAlert() {
        classesRecycler.gone()
        noClassesLabel.visible()
    }

    /**
     * Teachers without a name are dropped, and the stable descending sort on a Boolean puts those
     * with a photo first. Example: [A no photo, B with photo, C no name] becomes [B, A]. The
     * container is hidden when nothing is left.
     */
    private fun setupTeachers() {
        business.teachers.filter { !it.name.isNullOrEmpty() }.sortedByDescending { !it.photo.isNullOrEmpty() }.map{ IdNamePhoto(it.id.orMinusOne(), it.name ?: "", it.photo) }.let {
            if (it.isNotEmpty()) {
                teachersContainer.visible()
                teacherAdapter.setItems(it)
            }else teachersContainer.gone()
        }
    }

    /**
     * A null or empty photo uses the business placeholder. A failed load falls back to
     * back_placeholder for the header and open_logo for the logo.
     */
    private fun setupPhotoAndLogo() {
        if (!business.photo.isNullOrEmpty()) {
            GlideApp.with(this)
                .load(business.photo)
                .centerCrop()
                .error(R.drawable.back_placeholder)
                .into(headerImage)
        }else {
            headerImage.setImageDrawable(business.getBackgroundPlaceholder(this))
        }
        if (!business.logo.isNullOrEmpty()) {
            GlideApp.with(this)
                .load(business.logo)
                .error(R.drawable.open_logo)
                .into(logoIV)
        } else {
            logoIV.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.open_logo))
        }
    }

    /**
     * Runs on every business load, so the listeners are set again each time and the QR and tickets
     * buttons follow the current client state.
     */
    private fun setupButtons() {
        qrBtn.setGone(!isBusinessClient())
        ticketsBtn.setGone(!isBusinessClient())
        emailBtn.setOnClickListener {
            (business.bEmail ?: business.email).let {
              if (it != null) sendEmail(arrayOf(it), "")
            }
        }
        callBtn.setOnClickListener {
            // Without the permission, the first tap only asks for it; the call is then placed from
            // onRequestPermissionsResult.
            if (callPermissionGranted()) {
                business.phone?.let { makeCall(it) }
            }
        }
        qrBtn.setOnClickListener {
            qr()
        }
        ticketsBtn.setOnClickListener {
            showTickets()
        }
        myProfileBtn.setOnClickListener {
            if (isBusinessClient()) {
                showProfile()
            } else {
               becomeClientAction()
            }
        }
        buyTicketBtn.setOnClickListener {
            buyTicket()
        }
        // This only starts the schedule load. Navigation to the calendar happens when
        // onScheduleLoaded emits.
        classesMoreBtn.setOnClickListener {
            showSchedule()
        }
    }

    private fun becomeClientAction() {
        showNewClientAccountAlert {
            createAccount()
        }
    }

    private fun createAccount(): Disposable {
        return viewModel.createAccount()
    }

    /**
     * Has a side effect: when the permission is missing, it requests it and returns false.
     */
    private fun callPermissionGranted():Boolean {
        val hasCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
        if (hasCallPhonePermission == PackageManager.PERMISSION_GRANTED) return true
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), MAKE_CALL_REQUEST)
        return false
    }

    /**
     * Request code that ties the permission result back to the pending call.
     */
    private val MAKE_CALL_REQUEST = 112

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only one permission is requested, so only the first result is checked.
        if (requestCode == MAKE_CALL_REQUEST && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            business.phone?.let { makeCall(it) }
        }
    }

    /**
     * Written by the onScheduleLoaded subscriber and read by onScheduleClassClicked.
     */
    private var schedule: ScheduleResponse? = null

    /**
     * Both a null clientId and -1 mean the user is not a client of this business.
     */
    private fun isBusinessClient(): Boolean {
        return !(business.clientId == null || business.clientId == -1)
    }

    private fun showSchedule(): Boolean {
        // Requests the current week. The subscription is put into compositeDisposable through
        // disposeBeforeLeaving.
        return viewModel.getSchedule(CalendarActivity.CURRENT_WEEK).disposeBeforeLeaving(compositeDisposable)
    }

    private fun goToClasses() {
        startActivity(Intent(this, CalendarActivity::class.java)
                .putExtra(BUSINESS_ID, businessId)
                .putExtra("client_id", business.clientId)
                .putExtra("allow_overbooking", business.allowOverbooking == true)
        )
    }

    private fun buyTicket() {
        // The jump animation plays before the client check, so it also plays when the popup
        // appears.
        buyTicketBtn.jumpUp()
        if (isBusinessClient()) {
            openTicketTypesView()
        }else {
            showNewClientAccountAlert {
                openTicketTypesView()
            }
        }
    }

    /**
     * The logo is hidden while the popup is up. Both buttons close the popup and restore the logo,
     * and only Proceed runs action. The message uses the session email and the business name
     * twice.
     */
    private fun showNewClientAccountAlert(action: () -> Unit) {
        logoContainer.gone()
        infoPopup.setData(
                getString(R.string.important),
                false,
                getString(R.string.new_account_alert, userSession?.email, business.name, business.name),
                R.drawable.ic_info,
                {
                    logoContainer.visible()
                    infoPopup.close()
                    action()
                },
                {
                    logoContainer.visible()
                    infoPopup.close()
                },
                getString(R.string.proceed),
                getString(R.string.cancel))
        // Raises the popup to the top of its parent's z-order so it draws above its siblings.
        infoPopup.bringToFront()
    }


    private var selectedTicketType: TicketTypeOpen? = null
    /**
     * Filled by onTicketTypeSelected from calculateDates and consumed when the transaction id
     * arrives.
     */
    private var selectedTicketTypeDates : Pair<String, String?>? = null

    /**
     * A new picker is built on each call. Only ticket types with a price above 0 are offered, and
     * a null price counts as 0, so those types are excluded.
     */
    private fun openTicketTypesView() {
        ticketTypeView = TicketTypeView(this)
        mainView.addView(ticketTypeView)
        logoContainer.gone()
        // The size is set after addView, because before that the view has no layoutParams and the
        // safe calls would do nothing.
        ticketTypeView?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        ticketTypeView?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        ticketTypeView?.show(this, business.ticketTypes?.filter { (it.price ?: 0.0) > 0.0 } ?: listOf(), business.formattedCurrency().first, closeTicketTypeView)
    }

    private fun openTicketsView() {
        ticketsView = TicketsView(this)
        mainView.addView(ticketsView)
        logoContainer.gone()
        ticketsView?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        ticketsView?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // A null ticket list is shown as empty.
        ticketsView?.show(business.studentTickets ?: listOf(), closeTicketsView)
    }

    private fun showProfile() {
        startActivity(Intent(this, ProfileActivity::class.java)
                .putExtra(STUDENT_ID, business.clientId)
                .putExtra(BUSINESS_ID, businessId)
        )
    }

    private var ticketsView : TicketsView? = null
    private var ticketTypeView : TicketTypeView? = null
    private var scheduleView: ScheduleView? = null
    private val reloadScheduleWeek:(Int)->Unit = {
        viewModel.getSchedule(it).disposeBeforeLeaving(compositeDisposable)
    }
    /**
     * Each close lambda removes its overlay, clears the field so onBackPressed no longer finds it,
     * and shows the logo again.
     */
    private val closeTicketTypeView:()->Unit = {
        mainView.removeView(ticketTypeView).also {
            ticketTypeView = null
        }
        logoContainer.visible()
    }
    private val closeTicketsView:()->Unit = {
        mainView.removeView(ticketsView).also {
            ticketsView = null
        }
        logoContainer.visible()
    }
    private val closeScheduleView:()->Unit = {
        mainView.removeView(scheduleView).also {
            scheduleView = null
        }
        logoContainer.visible()
    }

    private var qrView: QrView? = null
    private val closeQrView:()->Unit = {
        mainView.removeView(qrView).also {
            qrView = null
        }
        logoContainer.visible()
    }

    /**
     * The overlay is added first. show is called only when clientId is set and generateBarcode
     * returned a bitmap.
     */
    private fun qr() {
        qrView = QrView(this)
        mainView.addView(qrView)
        logoContainer.gone()
        qrView?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        qrView?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        business.clientId?.let {
            generateBarcode(it)?.let { qr -> qrView?.show(qr, closeQrView) }
        }
    }

    private fun generateBarcode(id: Int): Bitmap? {
        val text = generateQRdata(id)
        val multiFormatWriter = MultiFormatWriter()
        try {
            // Encodes a 500×500 QR matrix. A WriterException shows a toast and yields null.
            val bitMatrix = multiFormatWriter.encode(text, BarcodeFormat.QR_CODE, 500, 500)
            val barcodeEncoder = BarcodeEncoder()
            return barcodeEncoder.createBitmap(bitMatrix)
        } catch (e: WriterException ) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
            return null
        }
    }

    private fun showTickets() {
        openTicketsView()
    }

    private var headerInitialHeight : Int = 0

    private fun setupScrollView() {
        headerInitialHeight = headerContainer.layoutParams.height
        scrollView.setOnScrollChangeListener { v: NestedScrollView, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->
            if (scrollY > oldScrollY) {
                "Scroll DOWN".makeToast(this, position = Gravity.TOP)
                headerContainer.layoutParams.height = 50
                headerContainer.gone()
            }
            if (scrollY < oldScrollY) {
                ("Scroll UP").makeToast(this, position = Gravity.BOTTOM)
                headerContainer.layoutParams.height = headerInitialHeight
                headerContainer.visible()
            }

            if (scrollY == 0) {
                "TOP SCROLL".makeToast(this, position = Gravity.CENTER)
            }

            if (scrollY == v.measuredHeight - v.getChildAt(0).measuredHeight) {
                "BOTTOM SCROLL".makeToast(this, position = Gravity.BOTTOM, yOffset = 150)
            }
        }
    }

    /**
     * Used for loading, the calendar, profile and purchase extras. Nothing in this class assigns
     * it.
     */
    var businessId = 688
    /**
     * The JvmName keeps the generated getter from clashing with the inherited getMasterUserId() on
     * the JVM. The value is fetched again on each read.
     */
    @get:JvmName("masterUserIdValue") private val masterUserId get() = getMasterUserId()
    @get:JvmName("userSessionValue") private val userSession get() = getUserSession()
    /**
     * Assigned only in the onBusinessLoaded subscriber; reading it earlier throws.
     */
    lateinit var business: Business
    @Inject
    lateinit var coordinateMaster: CoordinateMaster
    private var gmap: GoogleMap? = null
    private val mainView by bindView<ViewGroup>(R.id.business_overview_main_view)
    private val headerImage by bindView<ImageView>(R.id.bo_header_image)
    private val headerContainer by bindView<View>(R.id.bo_header_container)
    private val scrollView by bindView<NestedScrollView>(R.id.bo_scroll_view)
    private val bMainViewName by bindView<TextView>(R.id.business_item_name)
    private val bMainViewAddress by bindView<TextView>(R.id.business_item_address)
    private val bMainViewWeb by bindView<View>(R.id.business_overview_web)
    private val bMainViewFb by bindView<View>(R.id.business_overview_fb)
    private val bMainViewInsta by bindView<View>(R.id.business_overview_insta)
    private val bMainViewTw by bindView<View>(R.id.business_overview_twitter)
    private val callBtn by bindView<ButtonWithTextAndIcon>(R.id.bo_call_btn)
    private val emailBtn by bindView<ButtonWithTextAndIcon>(R.id.bo_email_btn)
    private val qrBtn by bindView<ButtonWithTextAndIcon>(R.id.bo_qr_btn)
    private val ticketsBtn by bindView<ButtonWithTextAndIcon>(R.id.bo_tickets_btn)
    private val myProfileBtn by bindView<ButtonWithTextAndIcon>(R.id.bo_my_profile_btn)
    private val buyTicketBtn by bindView<ButtonWithTextAndIcon>(R.id.bo_buy_ticket_btn)
    private val logoIV by bindView<ImageView>(R.id.bo_logo)
    private val mapView by bindView<MapView>(R.id.bo_map_view)
    private val mapAddress by bindView<TextView>(R.id.bo_address)
    private val teachersContainer by bindView<View>(R.id.bo_teachers_container)
    private val teachersRecycler by bindView<RecyclerView>(R.id.bo_teachers_recycler)
    private val classesContainer by bindView<View>(R.id.bo_classes_container)
    private val classesRecycler by bindView<RecyclerView>(R.id.bo_classes_recycler)
    private val classesMoreBtn by bindView<TextView>(R.id.bo_classes_more_btn)
    private val classesTitle by bindView<TextView>(R.id.bo_classes_title)
    private val noClassesLabel by bindView<View>(R.id.bo_classes_no_classes_label)
    private val logoContainer by bindView<View>(R.id.bo_logo_container)
    /**
     * Created in setupClassAdapter, which onCreate calls.
     */
    private lateinit var classAdapter : ClassAdapter
    private val cancPolText by bindView<TextView>(R.id.bo_canc_pol)
    private val descriptionText by bindView<TextView>(R.id.bo_description)
    private val loaderContainer by bindView<View>(R.id.business_activity_loader_container)
    private val loader by bindView<AVLoadingIndicatorView>(R.id.business_activity_loader)
    private val infoPopup by bindView<PopupViewWithTwoSections>(R.id.business_activity_info_popup)
    private val classPreviewView by bindView<View>(R.id.class_preview_container)
    private val classPreviewName by bindView<TextView>(R.id.class_preview_name)
    private val classPreviewDate by bindView<TextView>(R.id.class_preview_date_time)
    private val classPreviewDescription by bindView<TextView>(R.id.class_preview_description)
    private val classPreviewValidTickets by bindView<TextView>(R.id.class_preview_valid_tickets)
    private val classPreviewCloseBtn by bindView<ButtonWithFrame>(R.id.class_preview_close_btn)
    private val classPreviewBookBtn by bindView<ButtonWithFrame>(R.id.class_preview_book_btn)
    private val classPreviewBookAllBtn by bindView<ButtonWithFrame>(R.id.class_preview_book_all_btn)

    private val userSettingsButton by bindView<View>(R.id.user_settings_button)

    @Inject
    lateinit var viewModelFactory: AppViewModelFactory
    /**
     * Created lazily on first use, which must come after injection has set viewModelFactory at the
     * start of onCreate.
     */
    private val viewModel by lazy { ViewModelProviders.of(this, viewModelFactory).get(BusinessActivityViewModel::class.java) }

    private val teacherAdapter by lazy { TeacherAdapter(this, this) }


    private fun setupClassAdapter() {
        classAdapter = ClassAdapter(this, this)
        classesRecycler.adapter = classAdapter
    }

    private fun drawButtons() {
        emailBtn.setText("")
        emailBtn.setIcon(R.drawable.ic_email_j_24dp)
        callBtn.setText("")
        callBtn.setIcon(R.drawable.ic_phone_android_j_24dp)
        qrBtn.setText("")
        qrBtn.setIcon(R.drawable.ic_qr_code)
        ticketsBtn.setIcon(R.drawable.ic_ticket_active)
        buyTicketBtn.setText(getString(R.string.buy_ticket))
        buyTicketBtn.setIcon(R.drawable.ic_ticket_active)
        // The label depends on client state, so it is redrawn on every load.
        myProfileBtn.setText(getString(if (isBusinessClient()) R.string.account_info else R.string.become_client))
        myProfileBtn.setIcon(R.drawable.ic_user)
        classesTitle.text = classesTitle.text.toString().capitalize()
    }


    private fun loadBusiness():Boolean {
       return viewModel.getBusiness(businessId)
    }


    /**
     * A null or false show hides the loader. The container is removed 500 ms after smoothToHide
     * starts.
     */
    private fun showProgress(show: Boolean? = true) {
        if (show == true) {
            loaderContainer.visible()
            loader.smoothToShow()
        }else {
            loader.smoothToHide()
            Handler().postDelayed({
                loaderContainer.gone()
            }, 500)
        }
    }



    /**
     * Called once from onCreate. Every stream subscribes on io, delivers on the main thread, and
     * is kept in compositeDisposable. Errors hide the loader and show the network error in
     * infoPopup.
     */
    private fun bindViewModel() {
        compositeDisposable.addAll(viewModel
                .onError.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    showProgress(false)
                    showNetworkError(it, infoPopup)
                }
                .subscribe())
        compositeDisposable.addAll(viewModel
                .onSuccess.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    showProgress(false)

                }
                .subscribe())

        compositeDisposable.addAll(viewModel
                .onLoggedIn.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                }
                .subscribe())

        compositeDisposable.addAll(viewModel
                .onLoading.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    showProgress(it)
                }
                .subscribe())

        compositeDisposable.addAll(viewModel
                .onScheduleLoaded.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // A loaded schedule is both kept and used to open the calendar screen.
                    schedule = it
                    if (schedule != null) {
                        goToClasses()
                    }

                }
                .subscribe())
        compositeDisposable.addAll(viewModel
                .onBusinessLoaded.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                   showProgress(false)
                   // business must be assigned before showBusiness, which reads it throughout.
                   business = it
                   showBusiness()
                }
                .subscribe())
        compositeDisposable.addAll(viewModel
                .onTransactionIdLoaded.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { tId ->
                    showProgress(false)
                    // The purchase starts only when the dates, the selected type and clientId are
                    // all non-null; tId becomes the ticket's transaction id.
                    selectedTicketTypeDates?.let { dates -> selectedTicketType?.let { type ->  business.clientId?.let { clientId -> startPurchase(type.toTicket(dates, clientId , tId)) } } }

                }
                .subscribe())
    }

    private fun startPurchase(ticket: TicketOpen) {
        ticket.toString().debugToast(this)
        // The ticket is passed to PaymentActivity as a JSON string under SELECTED_TICKET, together
        // with the business id.
        val ticketString = Gson().toJson(ticket)
        val payActivityIntent = Intent(this, PaymentActivity::class.java)
        payActivityIntent.putExtra(SELECTED_TICKET, ticketString)
        payActivityIntent.putExtra(BUSINESS_ID, businessId)
        startActivity(payActivityIntent)
    }

    /**
     * Renders every section from business. A non-empty business message is shown in the popup
     * first.
     */
    private fun showBusiness() {
        val message = business.message
        if (!message.isNullOrEmpty()) {

            showMessage(null, message, infoPopup)
        }
        bMainViewName.text = business.name
        bMainViewAddress.text = business.address
        mapAddress.text = business.address

        // Only a null description hides the text; an empty one is set as is.
        if (business.description != null) descriptionText.text = business.description else descriptionText.gone()


        cancPolText.text = cancPolicy(business)

        ticketsBtn.setText(business.studentTickets?.size.toString())

        configureSocialLinks()
        setupMap()
        setupTeachers()
        setupClasses()
        setupButtons()
        drawButtons()
        setupPhotoAndLogo()
    }

    private fun configureSocialLinks() {
        // A link of fewer than 5 characters, or a null one, hides its icon. For example, "ab.c" (4
        // characters) is hidden.
        bMainViewWeb.setGone(business.web?.length ?:0 < 5)
        bMainViewFb.setGone(business.fb?.length ?:0 < 5)
        bMainViewInsta.setGone(business.insta?.length ?:0 < 5)
        bMainViewTw.setGone(business.twitter?.length ?:0 < 5)
        listOf(bMainViewWeb, bMainViewFb, bMainViewInsta, bMainViewTw).let {
            it.forEach {linkView->
                linkView.setOnClickListener {
                    it.jumpUp()
                    // One shared handler chooses the link by comparing the clicked view with the
                    // four link views.
                    val link : String? = when(it) {
                        bMainViewWeb -> business.web
                        bMainViewFb -> business.fb
                        bMainViewInsta -> business.insta
                        bMainViewTw -> business.twitter
                        else -> ""
                    }
                    var url = link
                    if (link != null && !link.contains("http")) {
                        url = "http://$link"
                    }
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * A null policy means free cancellation. A numeric string such as "24" gives
     * no_free_cancellation with "24". A non-numeric value throws inside parseInt, is caught, and
     * also gives free cancellation.
     */
    private fun cancPolicy(business: Business): String {
        try {
            val cancPolicyString = business.cancPolicy
            if (cancPolicyString == null) return getString(R.string.free_cancellation)
            return getString(R.string.no_free_cancellation, Integer.parseInt(cancPolicyString).toString())
        }catch (e:Exception){}
        return getString(R.string.free_cancellation)
    }

    /**
     * The address is turned into coordinates by coordinateMaster. With no address or no result,
     * nothing is drawn; otherwise a centered marker is added and the camera zooms to level 15.
     */
    private fun setupMap() {
        business.address?.let {
            coordinateMaster.getCoordinates(it)
        }?.let {
            val target = LatLng(it.latitude, it.longitude)
            gmap?.addMarker(MarkerOptions().position(target).anchor(0.5f, 0.5f).title(business.name))
            gmap?.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 15f))
        }
    }

    private fun setupClasses() {
        if (business.classes.isEmpty()) showNoClassesAlert() else showClasses()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so viewModelFactory and coordinateMaster are set
        // before any use.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_overview)
        // MapView needs its host's lifecycle calls forwarded, here and in onResume, onPause,
        // onDestroy, onLowMemory and onSaveInstanceState.
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync(this)

        teachersRecycler.adapter = teacherAdapter
        userSettingsButton.setOnClickListener {
            it.jumpUp()
            startActivity(Intent(this, UserSettingsActivity::class.java))
        }
        setupClassAdapter()

        // The streams are bound before the first onResume triggers the load, so the business
        // result is not missed.
        bindViewModel()
    }


    // Rebuilds the screen once after the app language was changed
    private fun observeLanguageChanged() {
        // The flag is cleared before the screen is started again, so the rebuild happens once per
        // language change and not on every resume.
        if (rxPreferences.getBoolean("language_changed_event", false).get()) {
            rxPreferences.getBoolean("language_changed_event").set(false)
            // A new instance attaches the chosen locale and loads the business on its own resume;
            // calling onCreate again throws (the fragment host is already attached).
            startActivity(Intent(this, BusinessOverviewActivity::class.java))
            finish()
        }
    }

    /**
     * Unlike the other close lambdas, this one leaves logoContainer as it is.
     */
    private val closeTeacherView: () -> Unit = {
        mainView.removeView(teacherView)
        teacherView = null
    }

    private var teacherView : TeacherPreview? = null

    private fun showTeacherInfo(teacher: TeacherOpen) {
        teacherView = TeacherPreview(this)
        mainView.addView(teacherView)
        teacherView?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        teacherView?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        teacherView?.show(teacher, closeTeacherView)
    }

    private val MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey"

    /**
     * The MapView state goes into a nested bundle under MAP_VIEW_BUNDLE_KEY, reusing one that is
     * already there.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        var mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY)
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle)
        }
        mapView.onSaveInstanceState(mapViewBundle)
    }


    /**
     * The business is reloaded on every resume, so returning from payment or profile redraws the
     * screen. The language check runs before the load.
     */
    override fun onResume() {
        mapView.onResume()
        observeLanguageChanged()
        loadBusiness()
        super.onResume()

    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        // Stops the view model after the map has been destroyed.
        viewModel.stop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    /**
     * Back closes the topmost overlay in this fixed order: class preview, ticket types, tickets,
     * schedule, teacher, QR. Only when none is open does the screen itself go back.
     */
    override fun onBackPressed() {
        if (classPreviewView.isVisible()) closeClassPreview() else {
            if (ticketTypeView?.isVisible() == true) closeTicketTypeView() else {
                if (ticketsView?.isVisible() == true) closeTicketsView() else {
                    if (scheduleView?.isVisible() == true)  closeScheduleView() else {
                        if (teacherView?.isVisible() == true) closeTeacherView() else {
                            if (qrView?.isVisible() == true) closeQrView() else super.onBackPressed()

                        }
                    }
                }

            }

        }

    }
}

/**
 * Builds the ticket sent to payment from the chosen type. classesLeft is used twice, the pair's
 * first and second values go on either side of the current time in database format, and the
 * student and transaction ids come from the caller. The arguments are positional, so their order
 * must match TicketOpen's constructor.
 */
private fun TicketTypeOpen.toTicket(dates: Pair<String, String?>, studentId: Int, transactionId: Int) = TicketOpen(
        null,
        name.orEmpty(),
        classesLeft,
        classesLeft,
        dates.first,
        Calendar.getInstance().time.toDatabaseFormat(),
        dates.second,
        startsFirstDay,
        null,
        isWorkshopTicket,
        "r",
        studentId,
        true,
        false,
        price,
        null,
        duration,
        units,
        id,
        false,
        transactionId
)
