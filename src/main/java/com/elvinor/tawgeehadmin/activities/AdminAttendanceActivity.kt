/*
 * Shows the bookings of the cached hall in a four-column grid and keeps them fresh from the
 * server. onCreate builds an adapter over an empty list and fetches once. onResume then starts a
 * handler loop that fetches again every 3000 ms, and onPause stops it. Each successful response
 * replaces the list and builds a new adapter.
 */
package com.elvinor.tawgeehadmin.activities

import android.os.Bundle
import android.os.Handler
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvinor.tawgeehadmin.R
import com.elvinor.tawgeehadmin.adapters.AttendanceAdapter
import com.elvinor.tawgeehadmin.connections.RetrofitClientInstance
import com.elvinor.tawgeehadmin.model.HallBooking
import com.elvinor.tawgeehadmin.utils.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdminAttendanceActivity : ParentActivity() {
    private var recyclerView: RecyclerView? = null
    private lateinit var adapter: AttendanceAdapter
    private var hallBookingList: List<HallBooking>? = null
    /**
     * Delay in milliseconds between refreshes, so the first looped fetch comes 3000 ms after
     * onResume.
     */
    private val updateInterval: Long = 3000
    private val updateWidgetHandler = Handler()

    // Reloads the hall bookings and schedules itself again
    private var updateWidgetRunnable: Runnable = object : Runnable {
        override fun run() {
            // The hall id is read from the cache on every tick, so a changed cached value applies
            // to the next fetch, and "" is sent when none is cached.
            val hallId = Utils.getCachedString(activity, "hallId", "")
            getHallBooking(hallId)
            // Re-posting keeps the loop alive until onPause removes it, and a new request is sent
            // each interval whether or not the previous one has answered.
            updateWidgetHandler.postDelayed(updateWidgetRunnable, updateInterval)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_attendance)

        enableBackButton()

        recyclerView = findViewById(R.id.recyclerView)
        // Starts with an empty list so the first adapter has data before any response arrives.
        hallBookingList = ArrayList()
        setRecyclerView()

        getHallBooking(Utils.getCachedString(activity, "hallId", ""))
    }

    private fun setRecyclerView() {
        // Each call replaces the adapter, so the pool is cleared of views made for the old one.
        recyclerView!!.recycledViewPool.clear()
        recyclerView!!.layoutManager = GridLayoutManager(activity, 4)
        adapter = AttendanceAdapter(
            activity,
            hallBookingList,
            R.layout.item_attendees,
            40
        )
        recyclerView!!.adapter = adapter
    }

    private fun getHallBooking(hallId: String) {
        val call = serviceAPI.getBookingResponse(hallId)
        call.enqueue(object : Callback<List<HallBooking>> {
            override fun onResponse(
                call: Call<List<HallBooking>>,
                response: Response<List<HallBooking>>
            ) {
                if (response.isSuccessful) {
                    // An empty body leaves the list null, and the new adapter gets that null.
                    // Unsuccessful responses keep the old list and grid.
                    hallBookingList = response.body() as MutableList<HallBooking>?
                    setRecyclerView()
                }
            }

            override fun onFailure(call: Call<List<HallBooking>>, t: Throwable) {
                // Failures go to the shared handler and do not stop the refresh loop.
                RetrofitClientInstance.checkFailureType(t, activity)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Start the repeating task
        updateWidgetHandler.postDelayed(updateWidgetRunnable, updateInterval)
    }

    override fun onPause() {
        // Pending posts are removed, but a request already in flight can still call back and
        // rebuild the grid.
        super.onPause()
        // Remove the repeating task
        updateWidgetHandler.removeCallbacks(updateWidgetRunnable)
    }
}
