/*
 * Runs the startup of the admin app. It identifies the device to the backend, stores its center
 * and hall details in the cache, and then opens the screen for the device's type. Once permissions
 * are allowed, startLoginTheDevice picks an identifier and runs getDeviceToken, getDeviceStatus,
 * checkVersion and openSelectedApp in turn, each starting the next from an asynchronous callback.
 * For an unknown device, RegisterDeviceDialog collects hall, seat and type, and registerNewDevice
 * posts them and then rejoins that chain. The firebaseToken property and the cached strings carry
 * state between callbacks, and the rows/columns, device-type and update dialogs branch off the
 * chain and resume or restart it.
 */
package com.elvinor.tawgeehadmin.activities

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.gsonparserfactory.GsonParserFactory
import com.androidnetworking.interfaces.OkHttpResponseAndParsedRequestListener
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.elvinor.tawgeehadmin.R
import com.elvinor.tawgeehadmin.Tawjeeh
import com.elvinor.tawgeehadmin.connections.RetrofitClientInstance
import com.elvinor.tawgeehadmin.dialogs.DeviceTypeDialog
import com.elvinor.tawgeehadmin.dialogs.RegisterDeviceDialog
import com.elvinor.tawgeehadmin.dialogs.RowsColumnsDialog
import com.elvinor.tawgeehadmin.model.DefaultResponse
import com.elvinor.tawgeehadmin.model.DeviceStatus
import com.elvinor.tawgeehadmin.model.DeviceTokenRequest
import com.elvinor.tawgeehadmin.model.RegisterDeviceRequest
import com.elvinor.tawgeehadmin.model.SetHallRowsRequest
import com.elvinor.tawgeehadmin.model.UpdateDeviceTypeRequest
import com.elvinor.tawgeehadmin.utils.DialogUtils
import com.elvinor.tawgeehadmin.utils.TelephonyUtils
import com.elvinor.tawgeehadmin.utils.Utils

import java.util.UUID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : ParentActivity() {
    private var ivLogo: ImageView? = null
    /**
     * Holds either a fresh UUID from createToken or the serial cached under FIREBASE_TOKEN. The
     * dialog callbacks read this property when they fire, not when they are created, so they send
     * whatever value it holds at that moment.
     */
    var firebaseToken = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        ivLogo = findViewById(R.id.ivLogo)
        // A long press starts registration by hand with a new random identifier, even if the
        // device is already known. Returning false leaves the event unconsumed.
        ivLogo!!.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                firebaseToken = createToken()
                val dialog = RegisterDeviceDialog(activity!!)
                dialog.show()
                dialog.setDialogResult(object : RegisterDeviceDialog.OnMyDialogResult {
                    override fun finish(hallId: String, seatId: String, deviceType: String) {
                        registerNewDevice(hallId, seatId, firebaseToken, deviceType, null)
                    }
                })
                return false
            }
        })
        // The login chain starts here only when permissions are already allowed. Otherwise
        // onRequestPermissionsResult starts it once every requested permission is granted.
        if (isPermissionsAllowed()) {
            Utils.cacheString(activity!!, "baseUrl", "https://service.example/coreapi")
            startLoginTheDevice()
        }
    }
    /**
     * A random UUID, so each call gives a new identifier. A value is only kept across launches
     * after registerNewDevice succeeds and caches it.
     */
    fun createToken(): String{
        return UUID.randomUUID().toString()
    }
    /**
     * Three cases, checked in order. A serial cached by an earlier registration is sent as both
     * serial and token, with isFireBaseSerial true, so the status goes straight to checkVersion. A
     * telephony serial is sent with a new UUID and isFireBaseSerial false, so the device is
     * registered under that UUID after its status loads. With neither, the user registers the
     * device through the dialog.
     */
    private fun startLoginTheDevice() {
        if ("" != Utils.getCachedString("FIREBASE_TOKEN", "")) {
            firebaseToken = Utils.getCachedString("FIREBASE_TOKEN", "")
            getDeviceToken(firebaseToken, firebaseToken, "C", true)
        } else if (TelephonyUtils.getDeviceSerial() != null) {
            firebaseToken = createToken()
            getDeviceToken(TelephonyUtils.getDeviceSerial(), firebaseToken, "C", false)
        } else {
            firebaseToken = createToken()
            val dialog = RegisterDeviceDialog(activity!!)
            dialog.show()
            dialog.setDialogResult(object : RegisterDeviceDialog.OnMyDialogResult {
                override fun finish(hallId: String, seatId: String, deviceType: String) {
                    registerNewDevice(hallId, seatId, firebaseToken, deviceType, null)
                }
            })
        }
    }

    /**
     * Details are cached and the app opened only when adminVersionNo equals this exact string. Any
     * other value, including null, shows the update dialog instead.
     */
    private fun checkVersion(myData: DeviceStatus) {
        if (myData.adminVersionNo == "16") {
            Utils.cacheString(activity!!, "centerId", myData.centerID)
            Utils.cacheString(activity!!, "centerName", myData.centerName)
            Utils.cacheString(activity!!, "hallId", myData.hallID)
            Utils.cacheString(activity!!, "hallCode", myData.hallCode)
            Utils.cacheString(activity!!, "hallName", myData.hallNameAR)
            Utils.cacheString(activity!!, "lectureID", myData.lectureID)
            // CACHE CURRENT API URL
            Utils.cacheString(Tawjeeh.getApp(), "Url", myData.baseURL)
            // A hall with no rows or columns yet is given them before the app opens.
            if (listOf(myData.hallRows, myData.hallRColumns).any { it.isNullOrEmpty() || it == "0" })
                // Examples: rows "0" with any column count opens the dialog, and so do rows "5"
                // with columns "" or null. Rows "5" with columns "8" opens the app for deviceType.
                displayRowsColumnsDialog(myData.hallID)
            else
                openSelectedApp(myData.deviceType)
        } else {
            displayUpdateDialog()
        }
    }

    /**
     * Sends the chosen type together with the telephony serial. On 200 the app for that type
     * opens, so choosing "S" brings the type dialog back. On 401 the whole task is restarted from
     * a fresh splash. Any other code, or a network failure, reopens the dialog so the user can
     * choose again.
     */
    private fun selectDeviceType(deviceType: String) {
        val request = UpdateDeviceTypeRequest()
        request.deviceSerial = TelephonyUtils.getDeviceSerial()
        request.deviceType = deviceType
        serviceAPI.updateDeviceType(request).enqueue(object : Callback<DefaultResponse?> {
            override fun onResponse(
                call: Call<DefaultResponse?>,
                response: Response<DefaultResponse?>
            ) {
                if (response.code() == 200) {
                    openSelectedApp(deviceType)
                } else if (response.code() == 401) {
                    Utils.showLongToast(activity!!, getString(R.string.authorization_problem))
                    startActivity(Intent(activity!!, SplashActivity::class.java))
                    finishAffinity()
                } else {
                    openSelectTypeDialog()
                    Utils.showShortToast(activity!!, RetrofitClientInstance.errorMessage(response.errorBody()!!.string(), activity!!), 3)
                }
            }

            override fun onFailure(call: Call<DefaultResponse?>, t: Throwable) {
                openSelectTypeDialog()
                RetrofitClientInstance.checkFailureType(t, activity!!)
            }
        })
    }

    /**
     * Any type other than the three listed does nothing, and the splash screen stays open with no
     * dialog.
     */
    private fun openSelectedApp(deviceType: String) {
        when (deviceType) {
            "A" -> {
                startActivity(Intent(this, AdminMainActivity::class.java))
                finish()
            }
            "H" -> {
                startActivity(Intent(this, HallMainActivity::class.java))
                finish()
            }
            "S" -> {
                openSelectTypeDialog()
            }
        }
    }
    /**
     * The result listener is attached before the dialog is shown. The dialog is dismissed before
     * the request goes out, because selectDeviceType may open a new one.
     */
    private fun openSelectTypeDialog(){
        val deviceTypeDialog = DeviceTypeDialog(
            this
        )
        deviceTypeDialog.setDialogResult(object : DeviceTypeDialog.OnMyDialogResult {
            override fun finish(deviceType: String) {
                deviceTypeDialog.dismiss()
                selectDeviceType(deviceType)
            }
        })
        deviceTypeDialog.show()
    }
    /**
     * Only the confirm button has an action: the cancel label is empty and its listener is null.
     */
    private fun displayUpdateDialog() {
        DialogUtils.showCustomConfirmDialog(activity!!,
            getString(R.string.pleaseUpdateApp),
            getString(R.string.goNow),
            "",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    val appPackageName = packageName // getPackageName() from Context or Activity object
                    // The market URI needs an installed store app. Where no activity handles it,
                    // ActivityNotFoundException is caught and the same package's web store page
                    // opens instead.
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=$appPackageName")
                            )
                        )
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                            )
                        )
                    }
                }
            }, null
        )
    }

    private fun displayRowsColumnsDialog(hallId: String) {
        val dialog = RowsColumnsDialog(activity!!)
        dialog.show()
        dialog.setDialogResult(object : RowsColumnsDialog.OnMyDialogResult {
            override fun finish(rows: String, columns: String) {
                dialog.dismiss()
                setHallColumnsRows(hallId, rows, columns)
            }
        })
    }

    /**
     * Loads the status for deviceSerial. The type sent is always "A", whatever deviceType holds;
     * deviceType only reaches registerNewDevice. fireBaseToken is used only on the registration
     * branch.
     */
    fun getDeviceStatus(
        deviceSerial: String,
        fireBaseToken: String,
        deviceType: String,
        isFireBaseSerial: Boolean
    ) {
        serviceAPI.getDeviceStatus(deviceSerial, "A").enqueue(object : Callback<DeviceStatus> {
            override fun onResponse(
                call: Call<DeviceStatus>,
                response: Response<DeviceStatus>
            ) {
                if (response.isSuccessful) {
                    // body() is non-null only on a successful reply, which is why these reads sit
                    // inside the isSuccessful branch. Each field from the reply is cached under
                    // its own key for later screens.
                    Utils.cacheString(Tawjeeh.getApp(), "Url", response.body()!!.baseURL)
                    Utils.cacheString(activity!!, "centerId", response.body()!!.centerID)
                    Utils.cacheString(activity!!, "centerName", response.body()!!.centerName)
                    Utils.cacheString(activity!!, "hallId", response.body()!!.hallID)
                    Utils.cacheString(activity!!, "hallCode", response.body()!!.hallCode)
                    Utils.cacheString(activity!!, "hallName", response.body()!!.hallNameAR)
                    Utils.cacheString(activity!!, "SEAT", response.body()!!.seat)
                    Utils.cacheString(activity!!, "lectureID", response.body()!!.lectureID)
                    // Build dynamic API URL
                    RetrofitClientInstance.BASE_URL = response.body()!!.baseURL.toString() + "/"
                    // For a device already registered, the version check follows directly.
                    // Otherwise the device is registered with the status's hall and seat under the
                    // new UUID, and the status is passed along so checkVersion runs once
                    // registration succeeds.
                    if (isFireBaseSerial) {
                        checkVersion(response.body()!!)
                    } else {
                        registerNewDevice(response.body()!!.hallID, response.body()!!.seat, fireBaseToken, deviceType, response.body())
                    }
                } else {
                    // An error reply has no body(); its message is in the error body.
                    Utils.showLongToast(activity!!, RetrofitClientInstance.errorMessage(response.errorBody()!!.string(), activity!!))
                }
            }
            override fun onFailure(call: Call<DeviceStatus>, t: Throwable) {
                RetrofitClientInstance.checkFailureType(t, activity!!)
            }
        })
    }

    /**
     * The request always carries type "C", whatever deviceType holds. The parameters are passed on
     * unchanged to getDeviceStatus, and token is used there as the registration serial.
     */
    private fun getDeviceToken(
        deviceSerial: String,
        token: String,
        deviceType: String,
        isFireBaseSerial: Boolean
    ) {
        val request = DeviceTokenRequest()
        request.deviceSerial = deviceSerial
        request.deviceType = "C"
        serviceAPI.getDeviceToken(request).enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                // The token from the reply is cached as UserToken before the status request is
                // made.
                if (response.isSuccessful) {
                    Utils.cacheString(activity!!, "UserToken", response.body())
                    getDeviceStatus(deviceSerial, token, deviceType, isFireBaseSerial)
                } else {
                    // A non-success reply is treated as an unknown device, so registration starts
                    // with a fresh UUID. A network failure only reports the error and does not
                    // start registration.
                    firebaseToken = createToken()
                    val dialog = RegisterDeviceDialog(activity!!)
                    dialog.show()
                    dialog.setDialogResult(object : RegisterDeviceDialog.OnMyDialogResult {
                        override fun finish(hallId: String, seatId: String, deviceType: String) {
                            registerNewDevice(hallId, seatId, firebaseToken, deviceType, null)
                        }
                    })
                }
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
                RetrofitClientInstance.checkFailureType(t, activity!!)
            }
        })
    }

    /**
     * hallId, rows and columns must be decimal integer strings, because toInt throws
     * NumberFormatException for anything else, including "".
     */
    private fun setHallColumnsRows(hallId: String, rows: String, columns: String) {
        val request = SetHallRowsRequest()
        request.columns = columns.toInt()
        request.rows = rows.toInt()
        request.hallID = hallId.toInt()
        serviceAPI.setHallRowsColumns(request).enqueue(object : Callback<DefaultResponse?> {
            override fun onResponse(
                call: Call<DefaultResponse?>,
                response: Response<DefaultResponse?>
            ) {
                if (response.isSuccessful) {
                    Utils.showShortToast(
                        activity!!,
                        getString(R.string.successfullyUpdated),
                        1
                    )
                    // After a successful save, the task is cleared and a fresh splash is started.
                    // The whole chain then runs again and should find non-zero rows and columns.
                    // Any failure reopens the dialog for another try.
                    finishAffinity()
                    startActivity(Intent(activity!!, SplashActivity::class.java))
                } else {
                    displayRowsColumnsDialog(hallId)
                }
            }

            override fun onFailure(call: Call<DefaultResponse?>, t: Throwable) {
                RetrofitClientInstance.checkFailureType(t, activity!!)
                displayRowsColumnsDialog(hallId)
            }
        })
    }

    /**
     * Registers the device through AndroidNetworking rather than the Retrofit serviceAPI.
     * deviceSerial is the identifier that gets registered and cached. A non-null deviceStatus
     * means the status is already loaded and only the version check remains.
     */
    fun registerNewDevice(
        hallId: String,
        seatId: String,
        deviceSerial: String,
        deviceType: String,
        deviceStatus: DeviceStatus?
    ) {
        // The lenient Gson is set as AndroidNetworking's parser factory for the whole process, not
        // just this request. It reads the reply as a plain string.
        val gson = GsonBuilder()
            .setLenient()
            .create()
        val request = RegisterDeviceRequest()
        // hallId and seatId must be decimal integer strings, because toInt throws
        // NumberFormatException for anything else, including "".
        request.hallID = hallId.toInt()
        request.seatID = seatId.toInt()
        request.deviceSerial = deviceSerial
        request.deviceType = deviceType
        AndroidNetworking.setParserFactory(GsonParserFactory(gson))
        // The endpoint is built from the "Url" cached by getDeviceStatus or checkVersion, or from
        // the fixed default when none is cached yet.
        AndroidNetworking.post(Utils.getCachedString(Tawjeeh.getApp(), "Url", "https://service.example/coreapi") + "/api/Android/RegisterDevice")
            .setTag(activity)
            .addApplicationJsonBody(request)
            .setPriority(Priority.HIGH)
            .build()
            .getAsOkHttpResponseAndParsed(object : TypeToken<String?>() {}, object : OkHttpResponseAndParsedRequestListener<String?> {
                override fun onResponse(response: okhttp3.Response, result: String?) {
                    if (response.code() == 200) {
                        // Caching the serial here makes the next launch take the first branch of
                        // startLoginTheDevice.
                        Utils.cacheString(activity!!, "FIREBASE_TOKEN", deviceSerial)
                        if (deviceStatus!= null) {
                            checkVersion(deviceStatus)
                        } else {
                            // With no status yet, the same serial is sent as both serial and token
                            // with isFireBaseSerial true. The chain then goes through
                            // getDeviceToken and getDeviceStatus to checkVersion, without
                            // registering again.
                            getDeviceToken(deviceSerial, deviceSerial, deviceType, true)
                        }
                    } else {
                        // For a reply with a code other than 200, the parsed string body is shown
                        // as the message.
                        Utils.showLongToast(activity!!, result)
                    }
                }

                override fun onError(anError: ANError) {
                    // The error body is read as a DefaultResponse, and its message is shown on the
                    // application context; with no reply (no error body) the failure is told by its
                    // kind.
                    if (anError.errorBody == null) {
                        RetrofitClientInstance.checkFailureType(anError.cause, Tawjeeh.getApp())
                    } else {
                        Utils.showLongToast(Tawjeeh.getApp(), RetrofitClientInstance.errorMessage(anError.errorBody, Tawjeeh.getApp()))
                    }
                }
            })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code from REQ_CAMERA_PERMISSIONS is handled here. If grantResults is
        // empty, the loop never runs, permissionsGranted stays true, and login starts.
        if (requestCode == REQ_CAMERA_PERMISSIONS) {
            var permissionsGranted = true
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = false
                    break
                }
            }
            if (!permissionsGranted) {
                // Calls isPermissionsAllowed again after a denial and ignores its result. A toast
                // tells the user that the permissions are required.
                isPermissionsAllowed()
                Toast.makeText(
                    activity!!,
                    R.string.you_need_to_grant_required_permissions,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Does the same as the start of onCreate: it caches the default base URL and then
                // starts the login chain.
                Utils.cacheString(activity!!, "baseUrl", "https://service.example/coreapi")
                startLoginTheDevice()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
