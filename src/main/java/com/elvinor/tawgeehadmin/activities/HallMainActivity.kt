/*
 * Shows a hall's seat bookings as a grid, tracks how many devices are active and runs a lecture
 * countdown that remote commands drive. onCreate loads the bookings over HTTP, and a successful
 * load then asks for the device status so the count and timer match the server. onResume opens a
 * SignalR hub connection once and registers its handlers. Hub messages and EventBus
 * TotalActiveListener events both change the active count and replace the booking whose device
 * serial matches. The countdown state (start value, time left, the CountDownTimer) is shared by
 * controlMediaPlayer, getDeviceStatus and both handlers, which each call some of setTime,
 * startTimer, pauseTimer and resetTimer.
 */
package com.elvinor.tawgeehadmin.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.microsoft.signalr.Action2
import com.microsoft.signalr.Action3
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.elvinor.tawgeehadmin.R
import com.elvinor.tawgeehadmin.adapters.AttendanceAdapter
import com.elvinor.tawgeehadmin.connections.RetrofitClientInstance
import com.elvinor.tawgeehadmin.connections.SignalRA
import com.elvinor.tawgeehadmin.model.DeviceStatus
import com.elvinor.tawgeehadmin.model.HallBooking
import com.elvinor.tawgeehadmin.model.TotalActiveListener
import com.elvinor.tawgeehadmin.utils.TelephonyUtils
import com.elvinor.tawgeehadmin.utils.Utils
import java.text.ParseException
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HallMainActivity : ParentActivity() {

    private var tvHallId: TextView? = null
    private var tvHallCode: TextView? = null
    var ivConnected: ImageView? = null
    var tvConnectedDevices: TextView? = null
    var tvTimer: TextView? = null
    private var tvVersion: TextView? = null
    private var tvCenterName: TextView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Assigned only when a booking response succeeds; the handlers reach it only inside their loop
     * over hallBookingList, which starts empty, so before the first load they never touch it.
     */
    internal lateinit var adapter: AttendanceAdapter
    /**
     * Replaced as a whole by each successful load; the handlers swap single entries in place by
     * index.
     */
    var hallBookingList: MutableList<HallBooking>? = null

    /**
     * The value resetTimer restores, so each setTime marks the point a later reset goes back to.
     */
    private var mStartTimeInMillis: Long = 0
    /**
     * Rewritten on every tick and read both for the shown text and for resuming with action "3".
     */
    private var mTimeLeftInMillis: Long = 0
    private var mEndTime: Long = 0
    private var mTimerRunning: Boolean = false
    private var ibRefresh: ImageButton? = null
    var countDownTimer: CountDownTimer? = null

    private lateinit var hubConnection: HubConnection

    /**
     * Full countdown length in milliseconds, used by action "1" and as the base the server's
     * elapsed lecture time is taken from; traced through updateCountText, 3574000 shows as
     * "59:34".
     */
    private val timer: Long = 3574000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hall)
        // The flag keeps the display awake while this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // EventBus throws when the same subscriber registers twice, so registration happens only
        // if it has not already.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        setInitValues()
        // setInitValues runs first because everything after it reads the view fields with !!.
        startService(Intent(this, SignalRA::class.java))

        getHallBooking(Utils.getCachedString(this, "hallId", ""))

        // The refresh button reloads the bookings of the cached hall; getHallBooking disables it
        // until the request ends.
        ibRefresh!!.setOnClickListener {
            getHallBooking(Utils.getCachedString(activity, "hallId", ""))
        }
    }

    /**
     * This must run after startSignalConnection, because hubConnection is lateinit and is built on
     * the first resume.
     */
    private fun handleSignalActions() {

        // Only the first of the three strings, the action code, is used; views may only be changed
        // on the UI thread, so the call is posted there.
        hubConnection.on("PlayPause", Action3 { action: String, _: String, _: String ->
            runOnUiThread { controlMediaPlayer(action) }
        }, String::class.java, String::class.java, String::class.java)

        // an empty person code lowers the active count, any other raises it
        hubConnection.on("CounterCheck", Action2 { deviceSerial: String, personCode: String ->
            runOnUiThread {
                startAnimations(ivConnected!!)
                // The count is kept only in the TextView, so it is read back from its text, which
                // must be a plain integer for toInt to succeed.
                var activeCount = tvConnectedDevices!!.text.toString().toInt()
                // With a count of 3, an empty code gives 2 and any other code gives 4; at 0 an
                // empty code leaves it at 0.
                if (personCode == "" && activeCount > 0) activeCount -= 1
                else if (personCode != "") activeCount += 1
                tvConnectedDevices!!.text = activeCount.toString()
                // Reaching zero stops the countdown and shows the default timer text; unlike
                // onEvent, the remaining time is not reset here.
                if (tvConnectedDevices!!.text == "0" && countDownTimer != null) {
                    pauseTimer()
                    tvTimer!!.text = getString(R.string.defaultTimer)
                }
                // Each booking with the matching serial is replaced by a fresh item holding only
                // id, seatId, the new person code and the serial; the list keeps its size, so the
                // indices stay valid while looping.
                for (i in 0 until hallBookingList!!.size) {
                    if (deviceSerial == hallBookingList!![i].deviceSerial) {
                        val temp = hallBookingList!![i]

                        val item = HallBooking()
                        item.id = temp.id
                        item.seatId = temp.seatId
                        item.bookedForPersonCode = personCode
                        item.deviceSerial = deviceSerial
                        // Removing and inserting at the same index keeps the seat's position, and
                        // notifyItemChanged redraws only that cell.
                        hallBookingList!!.removeAt(i)
                        hallBookingList!!.add(i, item)
                        adapter.notifyItemChanged(i)
                    }
                }
            }
        }, String::class.java, String::class.java)
    }

    @SuppressLint("SetTextI18n")
    private fun setInitValues() {
        ivConnected = findViewById(R.id.iv_connectedDevice)
        tvConnectedDevices = findViewById(R.id.tv_connectedDevices)
        tvHallId = findViewById(R.id.tv_hallId)
        tvHallCode = findViewById(R.id.tv_hallCode)
        tvVersion = findViewById(R.id.tv_version)
        tvCenterName = findViewById(R.id.tv_CenterName)
        tvTimer = findViewById(R.id.tv_timer)
        ibRefresh = findViewById(R.id.iv_refresh)
        recyclerView = findViewById(R.id.rv_attends)
        // Starts empty so handlers that fire before the first load finishes find nothing to
        // update.
        hallBookingList = ArrayList()
        tvTimer!!.text = "00:00:00"
        tvHallId!!.text = getString(R.string.hallId) + " " + Utils.getCachedString(activity, "hallId", "")
        tvHallCode!!.text = getString(R.string.hallCode) + " " + Utils.getCachedString(activity, "hallCode", "")
        tvCenterName!!.text = getString(R.string.centerName) + " " + Utils.getCachedString(activity, "centerName", "")
        tvVersion!!.text = getString(R.string.version) + " 16"
        // The last cached count is shown until the server's status arrives.
        tvConnectedDevices!!.text = Utils.getCachedString(activity, "activeCount", "0")
        // Tapping the count asks the server for the current status again.
        tvConnectedDevices!!.setOnClickListener {
            getDeviceStatus()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun getHallBooking(id: String) {

        // Both onResponse and onFailure enable the button again, so it stays off only while a
        // request is pending.
        ibRefresh!!.isEnabled = false
        serviceAPI.getBookingResponse(id).enqueue(object : Callback<List<HallBooking>> {

            @SuppressLint("SimpleDateFormat")
            override fun onResponse(call: Call<List<HallBooking>>, response: Response<List<HallBooking>>) {

                ibRefresh!!.isEnabled = true
                if (response.isSuccessful) {
                    hallBookingList = response.body() as MutableList<HallBooking>?

                    var spanCount = 8
                    // Larger halls get more columns and a smaller margin for the adapter; 25
                    // bookings fail the first two checks and match the third, giving 6 columns and
                    // margin 233, while 70 or more keep this initial margin and get 10 columns.
                    var margin = 125

                    spanCount = when {
                        hallBookingList!!.size < 10 -> {
                            margin = 350
                            4
                        }
                        hallBookingList!!.size < 20 -> {
                            margin = 325
                            5
                        }
                        hallBookingList!!.size < 30 -> {
                            margin = 233
                            6
                        }
                        hallBookingList!!.size < 40 -> {
                            margin = 187
                            7
                        }
                        hallBookingList!!.size < 50 -> {
                            margin = 160
                            8
                        }
                        hallBookingList!!.size < 60 -> {
                            margin = 133
                            8
                        }
                        hallBookingList!!.size < 70 -> {
                            margin = 142
                            10
                        }
                        else -> 10
                    }
                    // Cached view holders were built for the old column count and margin, so the
                    // pool is cleared before the new layout manager and adapter are set.
                    recyclerView!!.recycledViewPool.clear()
                    recyclerView!!.layoutManager = GridLayoutManager(activity, spanCount)
                    adapter = AttendanceAdapter(activity, hallBookingList, R.layout.item_attendees, margin)
                    recyclerView!!.adapter = adapter
                    // The status request follows so the count and timer belong to the newly loaded
                    // hall.
                    getDeviceStatus()
                }
            }

            override fun onFailure(call: Call<List<HallBooking>>, t: Throwable) {
                ibRefresh!!.isEnabled = true
                RetrofitClientInstance.checkFailureType(t, activity)
            }
        })
    }

    /**
     * Action "1" starts from the full length, "2" pauses, "3" resumes from the time left, "4"
     * stops and shows the default text, and any other code does nothing; the countdown's own
     * finish also arrives here as "4".
     */
    fun controlMediaPlayer(action: String) {
        try {
            when (action) {
                "1" -> {
                    // setTime resets the remaining time to the full length, and updateCountText
                    // shows it at once, before the first tick.
                    setTime(timer)
                    updateCountText()
                    startTimer()
                    mTimerRunning = true
                }
                "2" -> {
                    // Pausing keeps the remaining time, so a later "3" counts on from it.
                    pauseTimer()
                    mTimerRunning = false
                }
                "3" -> {
                    // Making the remaining time the new start value means a later reset returns to
                    // this resume point rather than the full length.
                    setTime(mTimeLeftInMillis)
                    startTimer()
                    mTimerRunning = true
                }
                "4" -> {
                    if (countDownTimer != null) pauseTimer()
                    tvTimer!!.text = getString(R.string.defaultTimer)
                }
            }
        } catch (e: NullPointerException) {
            // A NullPointerException from any of these steps is logged and the action is dropped.
            Utils.logE("Null Pointer Error")
        }
    }

    fun startAnimations(image: ImageView) {
        // The animation is loaded and reset on each call, so repeated events restart the shake
        // from its beginning.
        val ani = AnimationUtils.loadAnimation(this, R.anim.shake)
        ani.reset()
        image.startAnimation(ani)
    }

    // setTime sets the start value of the countdown and resets it
    private fun setTime(milliSecond: Long) {
        mStartTimeInMillis = milliSecond
        resetTimer()
    }

    // startTimer sets countdown and operates tick and finish
    private fun startTimer() {
        // A remaining time of zero or less starts nothing.
        if (mTimeLeftInMillis > 0) {
            mEndTime = System.currentTimeMillis() + mTimeLeftInMillis
            // The timer ticks once per second, and each tick stores the remaining time so the
            // countdown can be resumed. The countdown it replaces is cancelled first.
            countDownTimer?.cancel()
            countDownTimer = object : CountDownTimer(mTimeLeftInMillis, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    mTimeLeftInMillis = millisUntilFinished
                    updateCountText()
                }

                override fun onFinish() {
                    // The end of the countdown is handled exactly like a "4" command.
                    controlMediaPlayer("4")
                }
            }.start()
            mTimerRunning = true
        }
    }

    // resets the remaining time to the start value and shows it
    private fun resetTimer() {
        mTimeLeftInMillis = mStartTimeInMillis
        updateCountText()
    }


    // pause timer
    fun pauseTimer() {
        try {
            mTimerRunning = false
            // This throws NullPointerException when no timer has been created yet; the catch
            // absorbs that case.
            countDownTimer!!.cancel()
        } catch (e: NullPointerException) {
            e.printStackTrace()
            Utils.logE("Problem with pause the timer")
        }
    }

    // UpdateCountText updates the text in layout
    @SuppressLint("SetTextI18n")
    private fun updateCountText() {

        // For 3725000 ms, 3725 seconds give hours 1, minutes 2 and seconds 5, shown as "1:02:05";
        // below one hour the hours field is left out, so 59000 ms shows as "00:59".
        var timeLeftFormatted: String?
        val hours = (mTimeLeftInMillis / 1000).toInt() / 3600
        val minutes = (mTimeLeftInMillis / 1000 % 3600).toInt() / 60
        val seconds = (mTimeLeftInMillis / 1000).toInt() % 60

        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        timeLeftFormatted = if (hours > 0) String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
        tvTimer!!.text = timeLeftFormatted
    }

    /*
    * Updates the active count and the matching seat when an active-count event arrives
    * */
    @Subscribe
    fun onEvent(listener: TotalActiveListener) {
        startAnimations(ivConnected!!)
        // Unlike the hub handler, the count is taken as sent rather than adjusted.
        tvConnectedDevices!!.text = listener.number
        if (tvConnectedDevices!!.text == "0" && countDownTimer != null) {
            pauseTimer()
            // The remaining time is restored to the start value after the pause.
            resetTimer()
            tvTimer!!.text = getString(R.string.defaultTimer)
        }
        // The matching booking is replaced in the same way as in the CounterCheck handler.
        for (i in 0 until hallBookingList!!.size) {
            if (listener.deviceSerial == hallBookingList!![i].deviceSerial) {

                val temp = hallBookingList!![i]

                val item = HallBooking()
                item.id = temp.id
                item.seatId = temp.seatId
                item.bookedForPersonCode = listener.personCode
                item.deviceSerial = listener.deviceSerial

                hallBookingList!!.removeAt(i)
                hallBookingList!!.add(i, item)
                adapter.notifyItemChanged(i)
            }
        }
    }

    /**
     * This function call the device current status call
     * first call be the token, if it is empty, or call with the serial number
     */
    private fun getDeviceStatus() {
        // The cached token identifies the device when present, otherwise the device serial does;
        // startSignalConnection chooses the same way, so both requests name the device alike.
        val deviceID = if (Utils.getCachedString("FIREBASE_TOKEN", "") == "") {
            TelephonyUtils.getDeviceSerial()
        } else Utils.getCachedString("FIREBASE_TOKEN", "")

        serviceAPI.getDeviceStatus(deviceID, "H").enqueue(object : Callback<DeviceStatus> {
            override fun onResponse(call: Call<DeviceStatus>, response: Response<DeviceStatus>) {
                if (response.isSuccessful) {
                    // For a playing lecture the server's elapsed lectureTime is taken from the
                    // full length; a lectureTime of 574000 leaves 3000000 ms, which shows as
                    // "50:00".
                    if (response.body()!!.lectureStatus == "Playing") {
                        countDownTimer?.cancel()
                        mTimeLeftInMillis = timer - response.body()!!.lectureTime
                        // setTime makes the resumed point the start value, so a later reset
                        // returns here rather than to the full length.
                        setTime(mTimeLeftInMillis)
                        updateCountText()
                        startTimer()
                        mTimerRunning = true

                    } else {
                        tvTimer!!.text = getString(R.string.defaultTimer)
                    }
                    // The server's activeClients value replaces whatever count is shown.
                    if (response.body() != null) tvConnectedDevices!!.text = response.body()!!.activeClients
                    try {
                        // A finished lecture sets the remaining time back to the start value and
                        // shows the default text.
                        if (response.body()!!.lectureStatus == "Finished") {
                            resetTimer()
                            tvTimer!!.text = getString(R.string.defaultTimer)
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    } catch (e: IndexOutOfBoundsException) {
                        e.printStackTrace()
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<DeviceStatus>, t: Throwable) {
                RetrofitClientInstance.checkFailureType(t, activity)
            }
        })
    }

    private fun startSignalConnection() {
        val deviceID = if (Utils.getCachedString("FIREBASE_TOKEN", "") == "") {
            TelephonyUtils.getDeviceSerial()
        } else Utils.getCachedString("FIREBASE_TOKEN", "")

        // The hub address joins the cached base URL, the cached hall id after an "H" and the
        // chosen device id.
        hubConnection = HubConnectionBuilder.create(Utils.getCachedString(activity, "Url", "https://api.example/coreapi")
                + "/communicationhub?HallID=H"
                + Utils.getCachedString(activity, "hallId", "")
                + "&DeviceSerial=" + deviceID).build()
        hubConnection.start()
        // When the connection closes it is started again on the same object, so the handlers
        // registered once in onResume stay attached.
        hubConnection.onClosed { hubConnection.start() }
    }

    override fun onDestroy() {
        // This undoes the registration made in onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The connection is built on the first resume only, and handlers are then registered on
        // it; it stays open while another screen is in front.
        if (!::hubConnection.isInitialized) {
            startSignalConnection()
            handleSignalActions()
        }
    }
}
