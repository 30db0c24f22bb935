/*
 * Loads the hall's unverified people and shows them in a four-column grid, then runs the photo
 * steps for one of them. A VerifiedUserListener event from the EventBus stores the tapped person
 * in selectedUser and starts the camera. onActivityResult takes the returned Bitmap and opens
 * ConfirmPhotoDialog, whose finish callback uploads the photo for selectedUser. A successful
 * upload reloads the list. selectedUser is the only state carried from the event to the camera
 * result, so the event must always come before the result. The EventBus registration made in
 * onCreate is removed in onDestroy.
 */
package com.elvinor.tawgeehadmin.activities

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvinor.tawgeehadmin.R
import com.elvinor.tawgeehadmin.adapters.NeedVerificationAdapter
import com.elvinor.tawgeehadmin.connections.RetrofitClientInstance
import com.elvinor.tawgeehadmin.dialogs.ConfirmPhotoDialog
import com.elvinor.tawgeehadmin.model.NeedVerified
import com.elvinor.tawgeehadmin.model.UploadUserPhotoRequest
import com.elvinor.tawgeehadmin.model.VerifiedUserListener
import com.elvinor.tawgeehadmin.utils.BitmapUtils
import com.elvinor.tawgeehadmin.utils.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lists the hall's attendees awaiting verification. Tapping a photo takes a camera photo of that
 * person; once confirmed it is uploaded and the list is loaded again.
 */
class NeedVerifiedActivity : ParentActivity() {

    private var recyclerView: RecyclerView? = null
    /**
     * Set by each tap event and read after the camera returns; a later tap replaces an earlier
     * one.
     */
    private var selectedUser: NeedVerified? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_need_verified)
        enableBackButton()

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView!!.layoutManager = GridLayoutManager(activity, 4)
        // Registered before any row can be tapped. onDestroy unregisters it so the bus keeps no
        // reference to a finished screen.
        EventBus.getDefault().register(this)
        getNeedVerification()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun getNeedVerification() {
        // With no cached hallId, the request is still sent with an empty id.
        val hallId = Utils.getCachedString(activity, "hallId", "")
        serviceAPI.getNeedVerification(hallId).enqueue(object : Callback<List<NeedVerified?>?> {
            override fun onResponse(call: Call<List<NeedVerified?>?>, response: Response<List<NeedVerified?>?>) {
                if (response.isSuccessful) {
                    // A null body becomes an empty list, and null elements are dropped, so [a,
                    // null, b] gives the adapter [a, b].
                    val list = response.body().orEmpty().filterNotNull()
                    // Each successful load installs a new adapter, which is how a verified person
                    // leaves the grid after an upload. An unsuccessful reply leaves the old grid
                    // and shows no message.
                    recyclerView!!.adapter = NeedVerificationAdapter(activity, list, R.layout.item_attendees)
                }
            }

            // Transport and parse failures are turned into a toast by checkFailureType.
            override fun onFailure(call: Call<List<NeedVerified?>?>, t: Throwable) {
                RetrofitClientInstance.checkFailureType(t, activity)
            }
        })
    }

    // A tap on a photo in the list: take a new photo of that person
    @Subscribe
    fun onEvent(listener: VerifiedUserListener) {
        // Kept across the camera activity so the photo can be tied to the person who was tapped.
        selectedUser = listener.user
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_TAKE_PHOTO)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera's photo arrives as the "data" extra; the safe cast gives null when there is
        // no extras bundle or no Bitmap in it.
        val photo = data?.extras?.get("data") as? Bitmap
        // A cancelled capture, another request code or a missing Bitmap shows no dialog and
        // uploads nothing.
        if (requestCode == REQ_TAKE_PHOTO && resultCode == RESULT_OK && photo != null) {
            val dialog = ConfirmPhotoDialog(activity, photo)
            dialog.setDialogResult(object : ConfirmPhotoDialog.OnMyDialogResult {
                override fun finish(photo: Bitmap) {
                    // Uploads the Bitmap that the dialog passes to finish, which shadows the
                    // captured one. selectedUser!! relies on the tap event having run before the
                    // camera started.
                    uploadPhoto(selectedUser!!, photo)
                }
            })
            dialog.show()
        }
    }

    private fun uploadPhoto(user: NeedVerified, photo: Bitmap) {
        val request = UploadUserPhotoRequest()
        // The person's id is converted with toInt and sent as the login id.
        request.setLoginId(user.id.toInt())
        request.setUserImage(BitmapUtils.getStringImage(photo))
        serviceAPI.uploadPhoto(request).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    // Type 1 marks a success message and type 3 an error, as listed in
                    // Utils.showShortToast.
                    Utils.showShortToast(activity, getString(R.string.successfullyUpdated), 1)
                    // Reloading asks the server again; the verified person disappears only if the
                    // server no longer lists them.
                    getNeedVerification()
                } else {
                    Utils.showShortToast(activity, getString(R.string.photo_upload_failed), 3)
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                RetrofitClientInstance.checkFailureType(t, activity)
            }
        })
    }

    companion object {
        /**
         * Matches the camera result in onActivityResult. It is distinct from
         * ParentActivity.REQ_CAMERA_PERMISSIONS (100).
         */
        private const val REQ_TAKE_PHOTO = 200
    }
}
