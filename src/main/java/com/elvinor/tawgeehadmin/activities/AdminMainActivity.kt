/*
 * Runs an admin screen for one hall. It shows the hall's cached details and the number of
 * connected devices, and it lets the user start, pause, resume or stop a lecture that has a
 * countdown. The lecture state is held in playPause as a code from "1" to "4", which is also
 * cached under key "1" and read back by setInitValues. A button click goes through playPause,
 * sendAction and playPauseCall to the server, and the response updates the button and the cache.
 * getDeviceStatus and the SignalR "CounterCheck" and "PlayPause" events change the device count
 * and restart or stop the countdown, whose fields are shared by startTimer, pauseTimer, onPause
 * and onResume.
 */
package com.elvinor.tawgeehadmin.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.microsoft.signalr.Action2
import com.microsoft.signalr.Action3
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.elvinor.tawgeehadmin.R
import com.elvinor.tawgeehadmin.connections.RetrofitClientInstance
import com.elvinor.tawgeehadmin.model.CreateLectureRequest
import com.elvinor.tawgeehadmin.model.CreatedLecture
import com.elvinor.tawgeehadmin.model.DeviceStatus
import com.elvinor.tawgeehadmin.model.PlayPauseRequest
import com.elvinor.tawgeehadmin.utils.DialogUtils
import com.elvinor.tawgeehadmin.utils.TelephonyUtils
import com.elvinor.tawgeehadmin.utils.Utils

import java.io.IOException
import java.text.ParseException
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Activity for the hall admin. Its methods createLecture, playPause, chooseWorker and wakeUpClick
 * take a View argument and are not called from within this class.
 */
class AdminMainActivity : ParentActivity() {


    private var tvHallId: TextView? = null
    private var tvHallCode: TextView? = null
    private var tvVersion: TextView? = null
    private var tvCenterName: TextView? = null
    /**
     * Shows the remaining countdown as H:MM:SS, or as MM:SS under one hour, or the defaultTimer
     * string when no countdown is shown.
     */
    var tvTimer: TextView? = null
    private var ibVerifyUsers: ImageButton? = null
    var btnPlayPause: Button? = null
    private var btnCreateLecture: Button? = null
    private var btnWorker: Button? = null
    private var lay_user_verification: LinearLayout? = null


    private var ivLogo: ImageView? = null
    var ivConnected: ImageView? = null
    /**
     * Its text is the only store of the device count. CounterCheck parses it with toInt, and
     * several checks compare it with "0", so it must hold a plain number.
     */
    var tvConnectedDevices: TextView? = null

    /**
     * Set by startTimer and cleared only by pauseTimer. onResume uses it to restart a countdown
     * that onPause stopped.
     */
    private var mTimerRunning: Boolean = false
    private var countDownTimer: CountDownTimer? = null
    /**
     * Remaining milliseconds of the countdown. Each tick overwrites it, so a later startTimer
     * continues from the last tick.
     */
    private var mTimeLeftInMillis: Long = 0
    /**
     * Only setTime writes this, and resetTimer copies it into mTimeLeftInMillis.
     */
    private var mStartTimeInMillis: Long = 0
    /**
     * Wall-clock time in milliseconds at which the current countdown ends, set in startTimer.
     */
    private var mEndTime: Long = 0


    private lateinit var hubConnection: HubConnection
    private var connected = true

    /**
     * Elapsed lecture time last accepted by setHallStatus.
     */
    private var length: Long = 0


    /**
     * Keeps startVerifyUsers from opening NeedVerifiedActivity again until onResume clears it.
     */
    private var vStarted: Boolean = false
    /**
     * Lecture state code. "1" shows the playing label with the stop icon and "4" shows play. "2"
     * and "3" are restored from the cache by setInitValues. playPause(view) branches on it.
     */
    var playPause = "4"
    /**
     * Full countdown length: 3600000 - 26000 = 3574000 ms, which updateCountText shows as 59:34.
     * The lecture time reported by the server is subtracted from it.
     */
    private var timer: Long = 3600000 - 26000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin)
        // Keeps the display from turning off while this activity is in front.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Must follow setContentView, because initUI looks up views in that layout.
        initUI()
    }

    /**
     * Registers the hub handlers. Each handler posts its work with runOnUiThread before it touches
     * views or starts an activity.
     */
    private fun handleSignalActions() {
        // Only Status is read. SenderIsCommHub and SignalRGUID are received but ignored. Status
        // "4" opens the verification screen through the vStarted guard.
        hubConnection.on(
            "PlayPause",
            Action3<String, String, String> { Status, SenderIsCommHub, SignalRGUID ->
                runOnUiThread {
                    if (Status == "4") {
                        startVerifyUsers()
                    }

                }
            }, String::class.java, String::class.java, String::class.java)


        hubConnection.on(
            "CounterCheck",
            Action2<String, String> { deviceSerial, personCode ->
                runOnUiThread {
                    // Shakes the connection icon on every CounterCheck event, whether a device
                    // joined or left.
                    startAnimations(ivConnected!!)
                    // A label text that is not numeric throws NumberFormatException here.
                    var connectedDevices = tvConnectedDevices!!.text.toString().toInt()

                    // An empty person code means a device disconnected
                    if (personCode == "" && connectedDevices > 0) {
                        // The > 0 check keeps the count from going negative. From "2", two empty
                        // codes give "1" and then "0". A further empty code leaves it at 0 and
                        // runs the reset below again.
                        connectedDevices--
                    } else if (personCode != "") connectedDevices++
                    tvConnectedDevices!!.text = connectedDevices.toString()
                    // When the last device leaves, the idle code "4" is set in the field, the
                    // button and the cache, and the countdown stops.
                    if (connectedDevices == 0) {
                        playPause = "4"
                        btnPlayPause!!.text = getString(R.string.play)
                        // Overwrites the cached state so that setInitValues restores play next
                        // time.
                        Utils.cacheString(activity, "1", "4")
                        btnPlayPause!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(activity, R.mipmap.ic_play),
                            null, null
                        )
                        pauseTimer()
                        tvTimer!!.text = getString(R.string.defaultTimer)
                    }
                }

            }, String::class.java, String::class.java
        )
    }

    /**
     * Binds the views and fills them from the cache, then asks the server for the device status
     * and wires the refresh and verification clicks.
     */
    private fun initUI() {
        tvHallId = findViewById(R.id.tv_hallId)
        tvHallCode = findViewById(R.id.tv_hallCode)
        tvVersion = findViewById(R.id.tv_version)
        tvCenterName = findViewById(R.id.tv_CenterName)
        tvTimer = findViewById(R.id.tv_timer)
        ibVerifyUsers = findViewById(R.id.ib_needVerified)
        btnPlayPause = findViewById(R.id.btn_play)
        btnCreateLecture = findViewById(R.id.btn_createLecture)
        btnWorker = findViewById(R.id.btn_worker)
        lay_user_verification = findViewById(R.id.lay_user_verification)
        ivConnected = findViewById(R.id.iv_connectedDevice)
        ivLogo = findViewById(R.id.ivLogo)
        tvConnectedDevices = findViewById(R.id.tv_connectedDevices)
        // Written before setInitValues reads it, so the worker icon check there sees "employee".
        Utils.cacheString(activity, "lesson", "employee")

        // At this point the count label still has its layout text. getDeviceStatus replaces it
        // later, when its response arrives.
        setInitValues()
        getDeviceStatus()

        // Tapping the count or the icon queries the server again for status and count.
        tvConnectedDevices!!.setOnClickListener { getDeviceStatus() }
        ivConnected!!.setOnClickListener { getDeviceStatus() }
        lay_user_verification!!.setOnClickListener { startVerifyUsers() }
        findViewById<View>(R.id.btn_attendance).setOnClickListener {
            startActivity(Intent(activity, AdminAttendanceActivity::class.java))
        }
    }

    /**
     * Restores the button from the cached code only when the count label is not "0". Codes "1" and
     * "3" show the pause label and icon, and "2" shows resume. Any other cached code leaves the
     * button as laid out.
     */
    private fun setInitValues() {

        if (tvConnectedDevices!!.text != "0") {
            playPause = Utils.getCachedString(activity, "1", "4")
            when (playPause) {
                "1" -> {
                    playPause = "1"

                    btnPlayPause!!.text = getString(R.string.pause)
                    btnPlayPause!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(activity, R.mipmap.ic_pause),
                        null,
                        null
                    )

                }
                "2" -> {
                    playPause = "2"

                    btnPlayPause!!.text = getString(R.string.resume)
                    btnPlayPause!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(activity, R.mipmap.ic_play),
                        null,
                        null
                    )


                }
                "3" -> {
                    playPause = "3"

                    btnPlayPause!!.text = getString(R.string.pause)
                    btnPlayPause!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(activity, R.mipmap.ic_pause),
                        null,
                        null
                    )

                }
            }

            // The worker icon shows the done look for "employee" and the plain one for "employer".
            // Other values leave it unchanged.
            when (Utils.getCachedString(activity, "lesson", "employee")) {
                "employee" -> btnWorker!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(activity, R.mipmap.ic_employee_done),
                    null,
                    null
                )
                "employer" -> btnWorker!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(activity, R.mipmap.ic_employee),
                    null,
                    null
                )
            }
        } else {
            // A zero count forces the idle state and overwrites the cached code with "4".
            playPause = "4"

            btnPlayPause!!.text = getString(R.string.play)
            Utils.cacheString(activity, "1", "4")
            btnPlayPause!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(activity, R.mipmap.ic_play),
                null,
                null
            )
        }
        tvHallId!!.text =
            getString(R.string.hallId) + " : " + Utils.getCachedString(
                activity,
                "hallId",
                ""
            )
        // The hall code is appended after a leading space, giving "label : code". An empty cache
        // leaves only the label and colon.
        tvHallCode!!.text = getString(R.string.hallCode) + " :"
        val str = " " + Utils.getCachedString(activity, "hallCode", "")
        tvHallCode!!.append(str)


        tvCenterName!!.text = getString(R.string.centerName) + " : " + Utils.getCachedString(activity, "centerName", "")
        // The version shown is fixed text, not read from the package.
        tvVersion!!.text = getString(R.string.version) + " : 16"
    }


    /**
     * Sets both the start value and the remaining time through resetTimer. It does not start the
     * countdown, so callers follow it with startTimer.
     */
    private fun setTime(milliSecond: Long) {
        mStartTimeInMillis = milliSecond
        resetTimer()
    }


    /**
     * Does nothing when the remaining time is zero or negative. For example, onResume after the
     * end time has passed computes a negative value, so no countdown starts and mTimerRunning
     * stays true.
     */
    private fun startTimer() {
        if (mTimeLeftInMillis > 0) {
            // Records the end time so that onResume can count on from the wall clock after a
            // pause.
            mEndTime = System.currentTimeMillis() + mTimeLeftInMillis

            // countDownTimer holds only the most recently started timer, so the previous one is
            // cancelled first; pauseTimer and onPause cancel the one left.
            countDownTimer?.cancel()
            countDownTimer = object : CountDownTimer(mTimeLeftInMillis, 1000) {
                // Ticks every 1000 ms. Storing each remaining value lets pauseTimer keep the
                // position for a later resume.
                override fun onTick(millisUntilFinished: Long) {
                    mTimeLeftInMillis = millisUntilFinished
                    updateCountText()
                }

                override fun onFinish() {
                    // On finish only the text changes. mTimerRunning and playPause keep their
                    // values.
                    tvTimer!!.text = "00:00:00"
                }
            }.start()

            mTimerRunning = true
        }
    }

    /**
     * Copies the start value into the remaining time and redraws it. It does not touch the running
     * CountDownTimer.
     */
    private fun resetTimer() {
        mTimeLeftInMillis = mStartTimeInMillis
        updateCountText()
    }

    /**
     * Stops the countdown and clears mTimerRunning. When no timer was ever created, the !! throws,
     * the catch swallows it and the flag stays as it was. mTimeLeftInMillis keeps its last tick.
     */
    fun pauseTimer() {
        try {
            countDownTimer!!.cancel()
            mTimerRunning = false
        } catch (ignored: NullPointerException) {
        }

    }


    /**
     * Worked examples: 3574000 ms is 3574 s, giving 0 hours, 59 minutes and 34 seconds, shown as
     * "59:34". 3725000 ms gives 1 hour, 125 % 60 is 5 seconds and 2 minutes, shown as "1:02:05".
     * Locale.ENGLISH keeps ASCII digits whatever the device locale is.
     */
    private fun updateCountText() {
        val hours = (mTimeLeftInMillis / 1000).toInt() / 3600
        val minutes = (mTimeLeftInMillis / 1000 % 3600).toInt() / 60
        val seconds = (mTimeLeftInMillis / 1000).toInt() % 60

        val timeText: String
        if (hours > 0)
            timeText = String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds)
        else
            timeText = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)

        tvTimer!!.text = timeText
    }

    /**
     * Sends lecture type "1" when the cached lesson is "employee" and "2" otherwise, including
     * when no lesson is cached. The hall and the lecture id come from the cache.
     */
    private fun sendAction(action: String, isManual: Boolean) {
        val lectureID = Utils.getCachedString(activity, "lectureID", "")

        if (Utils.getCachedString(activity, "lesson", "") == "employee") {
            val hallId = Utils.getCachedString(activity, "hallId", "")
            playPauseCall(hallId, action, "1", lectureID, isManual, activity)
        } else {
            val hallId = Utils.getCachedString(activity, "hallId", "")
            playPauseCall(hallId, action, "2", lectureID, isManual, activity)
        }
    }

    /**
     * reset() lets the shake replay from its start on every event, even while a previous shake is
     * still running.
     */
    fun startAnimations(image: ImageView) {
        val shake = AnimationUtils.loadAnimation(activity, R.anim.shake)
        shake.reset()
        image.startAnimation(shake)
    }

    private fun playPauseCall(
        hallId: String,
        action: String,
        lectureType: String,
        lectureID: String,
        isManual: Boolean,
        context: Context
    ) {
        val request = PlayPauseRequest()

        // toInt() throws NumberFormatException when a cached value is empty or not numeric. A
        // lectureID that is no number, for example before createLecture has stored one, is sent
        // as 0 (no lecture), and the server's reply tells so.
        request.actiontype = action.toInt()
        request.hallid = hallId.toInt()
        request.lectureID = lectureID.toLongOrNull() ?: 0
        request.lectureType = lectureType.toInt()
        request.manual = isManual

        // The call is asynchronous. Retrofit on Android runs these callbacks on the main thread,
        // so views are updated directly.
        serviceAPI.playPause(request).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {

                // On success only actions "1" and "4" change state. Actions "2" and "3" leave the
                // field, the button and the cache as they were, and the caller has already
                // adjusted the timer.
                if (response.isSuccessful) {
                    if (action == "1") {
                        Utils.cacheString(context, "1", action)
                        playPause = "1"

                        btnPlayPause!!.setText(R.string.playing)
                        btnPlayPause!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(context, R.mipmap.ic_stop),
                            null,
                            null
                        )
                    } else if (action == "4") {
                        // Stopping cancels the countdown and resets the text before the idle state
                        // is cached.
                        pauseTimer()
                        tvTimer!!.text = getString(R.string.defaultTimer)
                        Utils.cacheString(context, "1", action)
                        playPause = "4"

                        btnPlayPause!!.setText(R.string.play)
                        btnPlayPause!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(context, R.mipmap.ic_play),
                            null,
                            null
                        )
                    }

                } else {
                    // An unsuccessful action "1" still switches the field and button to the
                    // playing look. The cached code is not written, so setInitValues does not
                    // restore it.
                    if (action == "1") {
                        playPause = "1"

                        btnPlayPause!!.setText(R.string.playing)
                        btnPlayPause!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(context, R.mipmap.ic_stop),
                            null,
                            null
                        )
                    }

                    try {
                        // The error body is read as a DefaultResponse. An IOException while
                        // reading it is told as a failure.
                        val message = RetrofitClientInstance.errorMessage(
                            response.errorBody()!!.string(),
                            context
                        )
                        Utils.showShortToast(context, message, 3)


                    } catch (e: IOException) {
                        RetrofitClientInstance.checkFailureType(e, context)
                    }

                }
            }

            // Transport or conversion failures leave the lecture state and button unchanged.
            override fun onFailure(call: Call<String>, t: Throwable) {
                RetrofitClientInstance.checkFailureType(t, context)
            }
        })
    }


    /**
     * Shows one icon before the request and another after a successful response. An unsuccessful
     * response leaves the first icon and shows no message. An empty cached hallId throws in toInt
     * before any request is sent.
     */
    fun createLecture(view: View) {
        btnCreateLecture!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(activity, R.mipmap.create_lecture),
            null,
            null
        )

        val request = CreateLectureRequest()

        val hallId = Utils.getCachedString(activity, "hallId", "")
        request.hallId = hallId.toInt()

        serviceAPI.createLecture(request).enqueue(object : Callback<CreatedLecture> {
            override fun onResponse(
                call: Call<CreatedLecture>,
                response: Response<CreatedLecture>
            ) {
                if (response.isSuccessful) {
                    btnCreateLecture!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(activity, R.mipmap.create_lecture_first),
                        null,
                        null
                    )
                    // The stored id is what sendAction later reads. Until it is stored,
                    // playPauseCall sends lecture 0.
                    Utils.cacheString(activity, "lectureID", response.body()!!.lectureID)
                    Utils.showShortToast(activity, response.body()!!.message, 5)
                }
            }

            override fun onFailure(call: Call<CreatedLecture>, t: Throwable) {
                RetrofitClientInstance.checkFailureType(t, activity)
            }
        })

    }

    /**
     * State transitions: "1" sends action "4" marked manual. "2" sends "3" and resumes the
     * countdown. "3" sends "2" and pauses it. "4" with no devices only refreshes the status.
     * Otherwise "4" asks for confirmation, then sends "1" and starts the full countdown. The timer
     * changes locally without waiting for the server's reply.
     */
    fun playPause(view: View) {

        when (playPause) {
            "1" -> sendAction("4", true)
            "2" -> {
                sendAction("3", false)
                // setTime with the current remaining time makes resetTimer copy the same value
                // back, so the countdown resumes where it paused.
                setTime(mTimeLeftInMillis)
                startTimer()
            }
            "3" -> {
                sendAction("2", false)
                pauseTimer()
            }
            "4" -> if (tvConnectedDevices!!.text == "0") {
                getDeviceStatus()
            } else {
                DialogUtils.showConfirmDialog(this,
                    getString(R.string.sure_play_lecture),
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        sendAction("1", false)
                        // After setTime(timer) the remaining time is 3574000 ms, drawn as "59:34"
                        // before the first tick.
                        resetTimer()
                        setTime(timer)
                        updateCountText()
                        startTimer()
                    }, null)
            }
        }
    }

    fun chooseWorker(view: View) {
        btnWorker!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(activity, R.mipmap.ic_employee_done),
            null,
            null
        )
        Utils.cacheString(activity, "lesson", "employee")
    }

    /**
     * The device id is the cached "FIREBASE_TOKEN", or the device serial when that is empty. It is
     * sent with "A".
     */
    private fun getDeviceStatus() {
        val deviceID = if (Utils.getCachedString("FIREBASE_TOKEN", "") == "")
            TelephonyUtils.getDeviceSerial()
        else
            Utils.getCachedString("FIREBASE_TOKEN", "")

        serviceAPI.getDeviceStatus(deviceID, "A").enqueue(object : Callback<DeviceStatus> {
            override fun onResponse(
                call: Call<DeviceStatus>,
                response: Response<DeviceStatus>
            ) {
                // A non-2xx response has no body(): the server's message is shown instead.
                if (!response.isSuccessful) {
                    Utils.showShortToast(activity, RetrofitClientInstance.errorMessage(response.errorBody()!!.string(), activity), 3)
                    return
                }
                // For a playing lecture the remaining time is timer minus the lecture time. For
                // example, a lecture time of 600000 ms leaves 2974000 ms, shown as "49:34".
                if (response.body()!!.lectureStatus == "Playing") {
                    if (countDownTimer != null) countDownTimer!!.cancel()
                    mTimeLeftInMillis = timer - response.body()!!.lectureTime
                    setTime(mTimeLeftInMillis)
                    updateCountText()
                    startTimer()
                    mTimerRunning = true
                    playPause = "1"
                    btnPlayPause!!.setText(R.string.playing)
                    btnPlayPause!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(activity, R.mipmap.ic_stop),
                        null,
                        null
                    )
                } else {
                    tvTimer!!.text = getString(R.string.defaultTimer)
                }

                // The server's activeClients text becomes the count label. "0" forces the idle
                // state and cancels any countdown the playing branch just started.
                val deviceStatus = response.body()!!
                tvConnectedDevices!!.text = deviceStatus.activeClients
                if (deviceStatus.activeClients == "0") {
                    playPause = "4"
                    btnPlayPause!!.text = getString(R.string.play)
                    Utils.cacheString(activity, "1", "4")
                    btnPlayPause!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(activity, R.mipmap.ic_play),
                        null,
                        null
                    )
                    pauseTimer()
                    tvTimer!!.text = getString(R.string.defaultTimer)
                } else {
                    try {
                        // Any status other than "Finished" restarts the countdown through
                        // setHallStatus. startTimer cancels the earlier timer, so only one runs.
                        // Parse, index and null errors are printed and ignored.
                        if (deviceStatus.lectureStatus != "Finished") {
                            setHallStatus(response.body()!!.lectureTime)
                        } else tvTimer!!.text = getString(R.string.defaultTimer)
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
                // On failure the count and button keep their previous values.
                connected = false
                Utils.showShortToast(
                    activity,
                    getString(R.string.connectionProblemTryAgain),
                    5
                )
            }
        })

    }

    fun wakeUpClick(view: View) {

    }

    /**
     * Starts the countdown only when the elapsed time is below timer. A time of 3600000 ms is at
     * least 3574000 ms, so it leaves the countdown and the text untouched.
     */
    private fun setHallStatus(time: Int) {
        val myTime = time.toLong()

        if (myTime < timer) {
            length = myTime
            mTimeLeftInMillis = timer - length
            updateCountText()
            startTimer()
        }
    }


    /**
     * Opens NeedVerifiedActivity at most once per resume, whether from a click or a hub event.
     */
    fun startVerifyUsers() {
        if (!vStarted) {
            startActivity(Intent(activity, NeedVerifiedActivity::class.java))
            vStarted = true
        }
    }


    /**
     * Builds the hub URL from the cached base Url, the hall id prefixed with "H" and the same
     * device id that getDeviceStatus uses. For example, hall "12" gives
     * "/communicationhub?HallID=H12&DeviceSerial=" followed by that id.
     */
    private fun startSignalConnection() {
        val deviceID = if (Utils.getCachedString("FIREBASE_TOKEN", "") == "")
            TelephonyUtils.getDeviceSerial()
        else
            Utils.getCachedString("FIREBASE_TOKEN", "")

        val url = Utils.getCachedString(activity, "Url", "https://hub.example/coreapi") +
                "/communicationhub?HallID=H" + Utils.getCachedString(activity, "hallId", "") +
                "&DeviceSerial=" + deviceID

        // The connection is built once, on the first onResume, and the handlers are registered on
        // it.
        hubConnection = HubConnectionBuilder.create(url).build()
        // start is not awaited here. The handlers are added afterwards by onResume.
        hubConnection.start()


        // Reconnect whenever the hub connection is closed
        hubConnection.onClosed { hubConnection.start() }

    }

    override fun onResume() {
        super.onResume()
        // The connection is started before handleSignalActions registers the "PlayPause" and
        // "CounterCheck" handlers; it stays open while another screen is in front.
        if (!::hubConnection.isInitialized) {
            startSignalConnection()
            handleSignalActions()
        }

        // Clearing the flag on every resume lets the next hub event or click open the verification
        // screen again.
        vStarted = false
        // A countdown that onPause stopped counts on to the same end time.
        if (mTimerRunning) {
            // Time spent away still counts. Resuming 4 minutes after onPause leaves 240000 ms less
            // than the last tick showed.
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis()
            startTimer()
        }
        // Puts the default text back whenever the label says no devices are connected.
        if (tvConnectedDevices!!.text == "0") {
            tvTimer!!.text = getString(R.string.defaultTimer)
        }
    }

    override fun onPause() {
        super.onPause()
        // Only the timer tick stops here; onResume starts it again while mTimerRunning holds. The
        // hub connection is not stopped.
        if (countDownTimer != null)
            countDownTimer!!.cancel()

    }

}
