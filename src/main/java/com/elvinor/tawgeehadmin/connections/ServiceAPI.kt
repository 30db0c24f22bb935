/*
 * Declares the server endpoints under api/Android as Retrofit methods. Each method returns an
 * unexecuted Call that callers enqueue or execute. GET inputs go into the query string by the
 * names in @Query. POST inputs are request objects serialized as the body.
 */
package com.elvinor.tawgeehadmin.connections

import com.elvinor.tawgeehadmin.model.CreateLectureRequest
import com.elvinor.tawgeehadmin.model.CreatedLecture
import com.elvinor.tawgeehadmin.model.DefaultResponse
import com.elvinor.tawgeehadmin.model.DeviceStatus
import com.elvinor.tawgeehadmin.model.DeviceTokenRequest
import com.elvinor.tawgeehadmin.model.HallBooking
import com.elvinor.tawgeehadmin.model.NeedVerified
import com.elvinor.tawgeehadmin.model.PlayPauseRequest
import com.elvinor.tawgeehadmin.model.RegisterDeviceRequest
import com.elvinor.tawgeehadmin.model.SetHallRowsRequest
import com.elvinor.tawgeehadmin.model.UpdateDeviceTypeRequest
import com.elvinor.tawgeehadmin.model.UploadUserPhotoRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ServiceAPI {
    /**
     * Both parameters are non-null Strings, so both query keys are always sent, even when a value
     * is empty.
     */
    @GET("api/Android/GetDeviceStatus")
    fun getDeviceStatus(
        @Query("DeviceSerial") deviceSerial: String,
        @Query("DeviceType") deviceType: String,
    ): Call<DeviceStatus>

    /**
     * Hall id travels as the HallID query parameter, and the attendance screen calls this on every
     * refresh.
     */
    @GET("api/Android/GetHallBooking")
    fun getBookingResponse(@Query("HallID") hallId: String): Call<List<HallBooking>>

    /**
     * Only this endpoint carries the static header Name with the value NO_AUTH_HEADER_KEY.
     */
    @Headers("Name: NO_AUTH_HEADER_KEY")
    @POST("api/Android/DeviceToken")
    fun getDeviceToken(@Body deviceTokenRequest: DeviceTokenRequest): Call<String>

    @POST("api/Android/RegisterDevice")
    fun registerDevice(@Body registerDeviceRequest: RegisterDeviceRequest): Call<DefaultResponse>

    @POST("api/Android/SetHallRowsAndColumns")
    fun setHallRowsColumns(@Body setHallRowsRequest: SetHallRowsRequest): Call<DefaultResponse>

    /**
     * Call<Void> discards any response body, so callers can only check the status.
     */
    @POST("api/Android/UploadUserPhoto")
    fun uploadPhoto(@Body uploadPhoto: UploadUserPhotoRequest): Call<Void>

    @POST("api/Android/PlayPause", )
    fun playPause(@Body playPauseRequest: PlayPauseRequest): Call<String>

    @POST("api/Android/UpdateDeviceType")
    fun updateDeviceType(@Body updateDeviceTypeRequest: UpdateDeviceTypeRequest): Call<DefaultResponse>

    /**
     * Both the list and its elements are nullable, so callers must handle a null body and null
     * entries.
     */
    @GET("api/Android/GetNeedVerification")
    fun getNeedVerification(@Query("HallID") hallId: String): Call<List<NeedVerified?>?>

    @POST("api/Android/CreateLecture")
    fun createLecture(@Body lectureRequest: CreateLectureRequest): Call<CreatedLecture>
}
