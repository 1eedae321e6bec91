/*
 * Shows one business's class schedule a week at a time, lets the user narrow it by teacher or
 * room, and opens a booking panel for a tapped class. onCreate reads the business id, client id,
 * week shift and room from the intent, asks the view model for the business and class types,
 * subscribes to its streams, and draws an empty week. Each onScheduleLoaded emission replaces
 * weekClasses and weekStart and redraws every day column. shift counts weeks from the current one
 * and goes with every schedule and booking request. Booking actions come back from BookingView
 * through the delegate methods and are forwarded to the view model.
 */
package com.privozo.open.activity.schedule

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.util.DeviceProperties
import com.privozo.open.R
import com.privozo.open.activity.BaseActivity
import com.privozo.open.extensions.bindView
import com.privozo.open.extensions.disposeBeforeLeaving
import com.privozo.open.extensions.gone
import com.privozo.open.extensions.jumpUp
import com.privozo.open.extensions.orMinusOne
import com.privozo.open.extensions.setGone
import com.privozo.open.extensions.toDatabaseDate
import com.privozo.open.extensions.toDatabaseFormat
import com.privozo.open.extensions.toDisplayFormat
import com.privozo.open.extensions.toShortDayName
import com.privozo.open.extensions.visible
import com.privozo.open.factory.AppViewModelFactory
import com.privozo.open.repository.network.business.Business
import com.privozo.open.repository.resources.ClassOpen
import com.privozo.open.repository.resources.ClassTypeOpen
import com.privozo.open.repository.resources.RoomOpen
import com.privozo.open.repository.teacher.TeacherOpen
import com.privozo.open.utils.StudioDataType
import com.privozo.open.view.BookingView
import com.privozo.open.view.BookingViewDelegate
import com.privozo.open.view.ListOfStringsView
import com.privozo.open.view.PopupViewWithTwoSections
import dagger.android.AndroidInjection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

class CalendarActivity : BaseActivity(), ClassScheduleCell , BookingViewDelegate {

//injects
    @Inject lateinit var viewModelFactory: AppViewModelFactory

    companion object {
        /**
         * Shift value for the week containing today; setupWeek hides the "center" control only
         * when shift equals it.
         */
        const val CURRENT_WEEK = 0
        const val CURRENT_ROOM_ID = "current room id"
        /**
         * Default for currentRoomId when the intent carries no room extra.
         */
        const val ALL_ROOMS = -3
        /**
         * Intent key for the week offset the screen opens on.
         */
        const val WEEK_SHIFT = "week_shift"
  }

//private fields
    private var businessId = -1
    /**
     * onCreate replaces this with the "client_id" extra, or -1 when absent; it is handed to each
     * day adapter and matched against student ids in isBooked and isOnWaitingList.
     */
    private var clientId = -2
    /**
     * Weeks away from the current one: forward adds 1, back subtracts 1, centerCalendar resets to
     * 0; e.g. two forward taps then one back leaves 1.
     */
    private var shift: Int = 0
    /**
     * First day of the loaded week; while null, showClasses starts both its calendars from today.
     */
    private var weekStart: Date? = null
    private lateinit var business: Business
    private var classTypes: List<ClassTypeOpen> = listOf()
    /**
     * Only killDisposable touches this one; the subscriptions made in bindViewModel and
     * getClassTypes go into compositeDisposable instead.
     */
    private val mCompositeDisposable : CompositeDisposable by lazy { CompositeDisposable() }
    private var currentRoomId = ALL_ROOMS
    private var selectedTeacher: TeacherOpen? = null
    private var selectedRoom: RoomOpen? = null
    private var allowOverbooking: Boolean = false

    /**
     * All classes of the displayed week, replaced on each schedule emission; goToClass looks
     * classes up by id here.
     */
    private var weekClasses: List<ClassOpen> = listOf()
    /**
     * setupWeek empties it, then showClasses appends each day's filtered classes as it walks the
     * columns.
     */
    private val listOfWeekClasses = ArrayList<ClassOpen>()

//private views
    private lateinit var scheduleLoader: FrameLayout
    private lateinit var noClassesAlert: FrameLayout
    private lateinit var mainLayout: ViewGroup
    private lateinit var infoPopup: PopupViewWithTwoSections
    /**
     * Non-null only while a booking panel is attached to mainLayout; onShowMessage and
     * onBackPressed use that to decide where to route.
     */
    private var bookingView: BookingView? = null

//binded field
    private val filterContainer by bindView<View>(R.id.schedule_filter_container)
    private val roomFilter by bindView<TextView>(R.id.schedule_filter_rooms)
    private val teacherFilter by bindView<TextView>(R.id.schedule_filter_teachers)
    private val teacherFilterView by bindView<ListOfStringsView>(R.id.schedule_popup_list_of_filters_teachers)
    private val roomFilterView by bindView<ListOfStringsView>(R.id.schedule_popup_list_of_filters_rooms)
    private val theWeekView by bindView<LinearLayout>(R.id.week_days)
    private val forwardWeekBtn by bindView<View>(R.id.schedule_nav_forward)
    private val backWeekBtn by bindView<View>(R.id.schedule_nav_back)

    /**
     * System touch slop plus 20 pixels, set in onCreate.
     */
    private var mSlop: Int = 0
    /**
     * Lazy, so it is built on first use, after AndroidInjection.inject has set viewModelFactory;
     * touching it before injection would hit the uninitialised lateinit.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(CalendarViewModel::class.java)
    }

    /**
     * Passed unchanged to every ScheduleClassesAdapter.
     */
    val userTimeFormat = "eu"
// override
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate and before anything reads the lazy viewModel, which
        // needs the injected factory.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule)
        businessId = intent.getIntExtra(BUSINESS_ID, -1)
        clientId = intent.getIntExtra("client_id", -1)
        allowOverbooking = intent.getBooleanExtra("allow_overbooking", false)
        getBusiness()
        mainLayout = findViewById(R.id.schedule_main_view)
        infoPopup = findViewById(R.id.schedule_info_popup)
        noClassesAlert = findViewById(R.id.no_classes_alert)
        scheduleLoader = findViewById(R.id.schedule_loader)
        shift = intent.getIntExtra(WEEK_SHIFT, CURRENT_WEEK)
        currentRoomId = intent.getIntExtra(CURRENT_ROOM_ID, ALL_ROOMS)
        val configuration = ViewConfiguration.get(this)
        // Slop is read per device from the context, so it scales with screen density.
        mSlop = configuration.scaledTouchSlop + 20
// LISTENERS
        forwardWeekBtn.setOnClickListener { goForwardOneWeek(it) }
        backWeekBtn.setOnClickListener { goBackOneWeek(it) }
        getClassTypes()
        bindViewModel()
        // Draws day headers from today with no classes; the real week appears once
        // onScheduleLoaded emits.
        setupWeek()
    }
    private fun getBusiness() = viewModel.getBusiness(businessId)

// BINDING VIEW MODEL
    private fun bindViewModel() {

        // The first four streams hop to the main thread before their handlers run; the remaining
        // five have no scheduler, so their handlers run on whatever thread emits.
        compositeDisposable.addAll(
            viewModel.onError
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    showLoader(false)
                    showNetworkError(it, infoPopup)
                }
                .subscribe(),
            viewModel.onSuccess
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { showLoader(false) }
                .subscribe(),
            viewModel.onLoggedIn
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {  }
                .subscribe(),
            viewModel.onLoading
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { showLoader(it) }
                .subscribe(),
            viewModel.onScheduleLoaded
                .doOnNext {
                    // A null schedule is treated as an empty week rather than kept from the
                    // previous one.
                    weekClasses = it?.classes ?: listOf()
                    weekStart = it?.weekStart?.toDatabaseDate()
                    setDate(it?.weekStart, it?.dateEnd)
                    // The "no classes" alert is hidden whenever the week has at least one class,
                    // before any room or teacher filter is applied.
                    noClassesAlert.setGone(weekClasses.isNotEmpty())
                    setupWeek()
                }
                .doOnError { System.out.print(it.message) }
                .subscribe(),
            viewModel.onReloadSchedule
                .doOnNext { viewModel.weekClasses(shift, businessId) }
                .doOnError { System.out.print(it.message) }
                .subscribe(),
            viewModel.onBusinessLoaded
                .doOnNext {
                    // business is lateinit, so configureFilters, the filter popups and goToClass
                    // all rely on this emission having arrived first.
                    business = it
                    configureFilters()
                }
                .doOnError { System.out.print(it.message) }
                .subscribe(),
            viewModel.onShowTicketOptions
                .doOnNext {
                    // Ticket options are shown only when the returned business has a message and a
                    // booking panel is open.
                    business = it
                    val bMessage: String? = business.message
                    if (bMessage != null) {
                        bookingView?.showTicketOptions(business, bMessage)
                    }
                }
                .doOnError { System.out.print(it.message) }
                .subscribe(),
            viewModel.onShowMessage
                .doOnNext {
                    // Empty messages are dropped; others go to the open booking panel, or to
                    // infoPopup when none is open.
                    if (it.isNotEmpty()) {
                        if(bookingView != null) {
                            bookingView?.showMessage(it)
                        } else {
                            showMessage(null, it, infoPopup)
                        }
                    }
                }
                .doOnError { System.out.print(it) }
                .subscribe()
        )
    }

    private fun configureFilters() {

        // A filter button appears only for a list with two or more entries; e.g. 1 teacher and 3
        // rooms keeps the container, hides the teacher button and shows the room button.
        if (business.teachers.size < 2 && business.rooms.size < 2) {
            filterContainer.gone()
        } else {
            if (business.teachers.size < 2) {
                teacherFilter.gone()
            } else {
                teacherFilter.visible()
                teacherFilter.setOnClickListener {
                    it.jumpUp()
                    showTeacherFilter()
                }
            }

            if (business.rooms.size < 2) {
                roomFilter.gone()
            } else {
                roomFilter.visible()
                roomFilter.setOnClickListener {
                    it.jumpUp()
                    showRoomFilter()
                }
            }
        }
    }

    /**
     * index is a position in business.teachers, the same order used to build the list in
     * showTeacherFilter; a chosen teacher gets the orange background.
     */
    private val applyTeacherFilter: (Unit, Int) -> Unit = { _, index ->
        teacherFilterView.close()
        selectedTeacher = business.teachers[index]
        teacherFilter.text = selectedTeacher?.name
        teacherFilter.background = ContextCompat.getDrawable(this, R.drawable.round_nice_orange_fill_background)
        showClasses()
    }
    /**
     * Same as the teacher filter but for business.rooms, whose order showRoomFilter keeps when
     * building its list.
     */
    private val applyRoomFilter: (Unit, Int) -> Unit = { _, index ->
        roomFilterView.close()
        selectedRoom = business.rooms[index]
        roomFilter.text = selectedRoom?.name
        roomFilter.background = ContextCompat.getDrawable(this, R.drawable.round_nice_orange_fill_background)
        showClasses()
    }
    /**
     * Clearing the room selection restores the blue background and redraws every day with only the
     * teacher filter, if any.
     */
    private val showAllRooms: () -> Unit = {
        roomFilterView.close()
        selectedRoom = null
        roomFilter.text = getString(R.string.all_rooms)
        roomFilter.background = ContextCompat.getDrawable(this, R.drawable.round_nice_blue_dark_fill_background)
        showClasses()
    }
    private val showAllTeachers: () -> Unit = {
        teacherFilterView.close()
        selectedTeacher= null
        teacherFilter.text = getString(R.string.all_teachers)
        teacherFilter.background = ContextCompat.getDrawable(this, R.drawable.round_nice_blue_dark_fill_background)
        showClasses()
    }
    /**
     * clear drops current subscriptions and dispose then makes the composite reject any later
     * additions.
     */
    private val killDisposable: () -> Unit = {
        mCompositeDisposable.apply {
            clear()
            dispose()
        }
    }
    private fun showTeacherFilter() {

        teacherFilterView.visible()
        val cancel = getString(R.string.cancel)
        // Entries are name to id; a missing name shows as an empty string, and the id goes through
        // orMinusOne before widening to Long.
        val teachersList = business.teachers.map { (it.name ?: "") to it.id.orMinusOne().toLong()  }
        // Arguments are positional: teachers go in the fourth slot here, while showRoomFilter
        // passes rooms in the tenth, after its apply callback.
        teacherFilterView.setData(
            StudioDataType.TEACHERS,
            {teacherFilterView.close()},
            cancel,
            teachersList,
            null, null, null, null,
            applyTeacherFilter,
            null, showAllTeachers)
    }

    private fun showRoomFilter() {

        roomFilterView.visible()
        val cancel = getString(R.string.cancel)
        val rooms = business.rooms.map { it.name to it.id.orMinusOne().toLong()  }
        roomFilterView.setData(
            StudioDataType.ROOMS,
            {roomFilterView.close()},
            cancel,
            null, null, null, null, null,
            applyRoomFilter,
            rooms, showAllRooms)
    }

    /**
     * On failure only the loader is hidden; classTypes stays as it was, so goToClass may find no
     * matching type.
     */
    private fun getClassTypes() = viewModel.getClassTypes(businessId).subscribe(
        { classTypes = it },
        ::handleError).disposeBeforeLeaving(compositeDisposable)

    // interfaces implementations
    override fun onClicked(id: Int) {
        goToClass(id)
    }

    /**
     * An id not in the loaded week does nothing. The class type is matched by case-insensitive
     * name, e.g. class "Yoga" matches type "YOGA"; ct may be null and is passed on as is. Each
     * call attaches a new BookingView to mainLayout.
     */
    private fun goToClass(id: Int) {
        val clss= weekClasses.firstOrNull { it.id == id }
        clss?.let {
            val ct = classTypes.firstOrNull {
                it.name?.toLowerCase() == clss.name?.toLowerCase()
            }


            bookingView = BookingView(this).also {
                mainLayout.addView(it)

                it.show(clss, this, business, ct)
            }
        }
    }

    /**
     * Nulling the field stops onBackPressed and onShowMessage from treating the panel as open.
     */
    override fun onBookingViewClosed() {
        mainLayout.removeView(bookingView)
        bookingView = null
    }

    override fun bookAllBookings(classId: Int) {
        // This action uses the session user's id, while the other booking actions use the master
        // user id.
        val userId = getUserSession()?.id.orMinusOne()
        viewModel.bookAllClasses(classId, userId, shift, businessId)
    }
    override fun bookWithTicket(classId: Int, ticketId: Int) {
        val userId = getMasterUserId().orMinusOne()
        viewModel.bookClass(classId, userId, shift, businessId, ticketId)
    }
    override fun unbookBooking(classId: Int) {
        val userId = getMasterUserId().orMinusOne()
        viewModel.unBookClass(classId, userId, shift, businessId)
    }
    override fun bookBooking(classId: Int) {
        val userId = getMasterUserId().orMinusOne()
        viewModel.bookClass(classId, userId, shift, businessId)
    }
    override fun joinBookingWaitingList(classId: Int) {
        val userId = getMasterUserId().orMinusOne()
        viewModel.joinWaitingList(classId, userId, shift, businessId)
    }
    override fun leaveBookingWaitingList(classId: Int) {
        val userId = getMasterUserId().orMinusOne()
        viewModel.leaveWaitingList(classId, userId, shift, businessId)
    }

//OVERRIDE

    override fun onResume() {
        // Every return to the screen re-requests the schedule for the current shift.
        super.onResume()
        viewModel.weekClasses(shift, businessId)
    }

//private Fun

    private fun showAlert(title: String, message: String?) {
        infoPopup.setData(
            title,
            null,
            message ?: "",
            R.drawable.open_logo  , { infoPopup.close() },
            null, getString(R.string.ok),
            null, null,
            null
        )
    }

    fun centerCalendar(view: View) {
        // Only the request happens here; weekStart, the header date and the columns change when
        // onScheduleLoaded emits.
        shift = CURRENT_WEEK
        viewModel.weekClasses(shift, businessId)
    }

    override fun onDestroy() {
        super.onDestroy()
        killDisposable()
    }

    private fun showLoader(show: Boolean? = true) {
        // A null argument counts as show, so only an explicit false hides the loader.
        scheduleLoader.setGone(show == false)
    }

     private fun handleError(error: Throwable) {
         showLoader(false)
     }

    private fun setupWeek() {

        // Emptied here because showClasses only appends to it.
        listOfWeekClasses.clear()

        if(shift == CURRENT_WEEK) {
            findViewById<View>(R.id.center).gone()
        } else {
            findViewById<View>(R.id.center).visible()
        }
        showClasses()
    }

    private fun showClasses() {
        // Two independent calendars: headerDay advances once per header row and date once per
        // class column, so both step a day at a time from weekStart; e.g. starting Monday the 3rd,
        // the third column shows classes of Wednesday the 5th.
        val headerDay = Calendar.getInstance().apply { time = weekStart ?: Calendar.getInstance().time  }
        val date = Calendar.getInstance().apply { time = weekStart ?: Calendar.getInstance().time }
        for (rowIndex in 0 until theWeekView.childCount) {
            val weekView = theWeekView.getChildAt(rowIndex)
            if (weekView is LinearLayout) {
                for (dayIndex in 0 until weekView.childCount) {
                    when (val dayView = weekView.getChildAt(dayIndex)) {
                        is RecyclerView -> {
                            // now I should have the classes for the day
                            val classesOfTheDay = weekClasses.filter {
                                // Dates are matched by their formatted database strings rather
                                // than by comparing Date objects.
                                it.date?.toDatabaseDate()?.toDatabaseFormat() == date.time.toDatabaseFormat()
                            }
                            // setup Recycler with the classes
                            val filteredClassesList = classesOfTheDay.filterClasses(selectedRoom,selectedTeacher)
                            // Only classes that pass the room and teacher filters are collected.
                            listOfWeekClasses.addAll(filteredClassesList)
                            // A new adapter is built on every redraw with the column's current
                            // width; the count passed is 6 on tablets and 4 otherwise.
                            dayView.adapter = ScheduleClassesAdapter(
                                filteredClassesList,
                                this,
                                dayView.width,
                                if (DeviceProperties.isTablet(this)) 6 else 4,
                                userTimeFormat,
                                this, clientId)
                            // Advancing only after a column is filled keeps the next column on the
                            // following day.
                            date.add(Calendar.DATE, 1)
                        }
                        is LinearLayout -> {
                            for (cellIndex in 0 until dayView.childCount) {
                                val nameView = dayView.getChildAt(cellIndex)
                                if (nameView is LinearLayout) {
                                    val nameTextView = nameView.findViewById<TextView>(R.id.day_name_field)
                                    if (nameTextView != null) {
                                        val dayNumber = headerDay.get(Calendar.DAY_OF_MONTH)
                                        // Header text is the first two letters of the short day
                                        // name, upper-cased, then the day of month, e.g. "MO  3".
                                        val dayName = headerDay.time.toShortDayName().take(2).toUpperCase()
                                        nameTextView.text = "$dayName  $dayNumber"

                                        // Today's header is bold with a white background and
                                        // primary-colour text; other days use the translucent
                                        // primary background with white text.
                                        if (isSameDay(headerDay, Calendar.getInstance())){
                                            nameTextView.setTypeface(Typeface.DEFAULT_BOLD)
                                            nameView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite))
                                            nameTextView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                                        } else {
                                            nameTextView.setTypeface(Typeface.DEFAULT)
                                            nameView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryTransp))
                                            nameTextView.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                                        }

                                    }
                                }
                            }

                            // Moves to the next day after each header row, independently of the
                            // class column calendar.
                            headerDay.add(Calendar.DATE, 1)
                        }
                    }

                }
            }
        }
    }

    /**
     * Compares era, year, month and day of month only, so two times on the same calendar day
     * match; a null argument throws IllegalArgumentException.
     */
    private fun isSameDay(cal1: Calendar?, cal2: Calendar?): Boolean {
        if (cal1 == null || cal2 == null) {
            throw IllegalArgumentException("The dates must not be null")
        }
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2
            .get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2
            .get(Calendar.MONTH) && cal1.get(Calendar.DAY_OF_MONTH) == cal2
            .get(Calendar.DAY_OF_MONTH)
    }

    override fun onBackPressed() {
        // Back first closes an open booking panel and leaves the activity only when none is open.
        if(bookingView != null) {
            onBookingViewClosed()
        } else {
            super.onBackPressed()
        }
    }

    fun goForwardOneWeek(view: View) {
        view.jumpUp()
        // The week label and columns update only after the view model emits the new schedule.
        this.shift++
        viewModel.weekClasses(shift, businessId)
    }

    fun goBackOneWeek(view: View) {
        view.jumpUp()
        this.shift--
        viewModel.weekClasses(shift, businessId)
    }

    /**
     * Both ends are parsed from database format and shown in display format, joined as "start -
     * end".
     */
    private fun setDate(dateStart: String?, dateEnd: String?) {
        findViewById<TextView>(R.id.date).apply {
            text = StringBuilder()
                .append(dateStart?.toDatabaseDate()?.toDisplayFormat())
                .append(" - ")
                .append(dateEnd?.toDatabaseDate()?.toDisplayFormat())
                .toString()
        }
    }

    private fun isOnWaitingList(cl: ClassOpen) : Boolean {
        // True when clientId appears among the class's waiting-list student ids.
        return cl.studentWaitingIds().contains(clientId)
    }

    private fun isBooked(cl: ClassOpen) : Boolean {
        // True when clientId appears among the class's booked student ids.
        return cl.studentsBookingsId().contains(clientId)
    }
}
