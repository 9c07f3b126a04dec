/*
 * Checks the car location screen's map. With location permission, the screen marks the selected
 * car once, centres the camera on the coordinates the location API returns, and fills the
 * coordinate and update-time labels. A selected car without a meid opens the screen with no
 * marker. Without permission, the first start shows an explanation dialog: refusing it locates
 * nothing, while a later tap followed by a grant does locate the car. Each case sets the selected
 * car in CarsInfoManager before building the screen.
 */
package com.fennelin.onestart.ui.activity

import android.Manifest
import android.view.View
import android.widget.TextView
import com.amap.api.maps.MapView
import com.fennelin.onestart.R
import com.fennelin.onestart.ServerTest
import com.fennelin.onestart.http.api.CarLocationApi
import com.fennelin.onestart.http.api.CarsInfoApi
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.http.response.CarLocation
import com.fennelin.onestart.http.response.CarsList
import com.fennelin.onestart.manager.CarsInfoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The car's location on the map, through CarLocationApi and CarAddressApi, behind the location permission. */
@RunWith(RobolectricTestRunner::class)
class CarLocationTest : ServerTest() {

    /**
     * Fine and coarse location, granted and checked together.
     */
    private val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Logs in, binds the car and selects it as the home page does. */
    @Suppress("UNCHECKED_CAST")
    private fun selectedCar(phone: String, imei: String): CarLocation {
        ownerOfCar(phone, imei)
        // Cleared so that no earlier selection is in place when onInitSelectedCar picks from the
        // freshly fetched list.
        CarsInfoManager.getInstance().curHomeSelectedBean = null
        val cars = (call<CarsList<CarBean>> { net, cb -> net.get(owner, CarsInfoApi(), cb) } as CarsList<CarBean>).carGroup!!
        CarsInfoManager.getInstance().onInitSelectedCar(cars, true)
        // The location is fetched here with the same meId, so the test knows where the screen
        // should centre.
        return call<CarLocation> { net, cb -> net.post(owner, mapOf("meId" to imei), CarLocationApi(), cb) } as CarLocation
    }

    private fun shownOn(activity: CarLocationActivity, at: CarLocation) {
        val map = activity.findViewById<MapView>(R.id.map).map
        // Waits for exactly one marker, the car's, before checking the camera.
        idleUntil { map.mapScreenMarkers.size == 1 }
        // The camera must sit on the fetched coordinates to within 1e-9 degrees.
        assertEquals(at.latitude, map.cameraTarget.latitude, 1e-9)
        assertEquals(at.longitude, map.cameraTarget.longitude, 1e-9)
        // The labels begin with the Chinese for north latitude and for update time, so only the
        // prefixes are checked.
        assertTrue(activity.findViewById<TextView>(R.id.btn_car_location).text.startsWith("北纬"))
        assertTrue(activity.findViewById<TextView>(R.id.btn_car_loc_time).text.startsWith("更新时间:"))
    }

    @Test
    fun withPermissionTheCarIsMarkedAndCentredWithItsAddress() {
        val at = selectedCar("13900000041", "860000000000003")
        // Granted before setup, so the screen locates the car without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*location)
        val controller = Robolectric.buildActivity(CarLocationActivity::class.java).setup()
        shownOn(controller.get(), at)
        assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.view_location_content).visibility)
        controller.pause().stop().destroy()
    }

    @Test
    fun aSelectedCarWithoutMeidOpensTheScreenWithoutLocating() {
        login("13900000043")
        // A car bean holding only a plate: with no meid, the screen opens but places no marker.
        CarsInfoManager.getInstance().curHomeSelectedBean = CarBean(plateNumShed = "粤B12345")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*location)
        val controller = Robolectric.buildActivity(CarLocationActivity::class.java).setup()
        assertTrue(controller.get().findViewById<MapView>(R.id.map).map.mapScreenMarkers.isEmpty())
        controller.pause().stop().destroy()
    }

    @Test
    fun askedOnceAtStartThenOnTapAndGrantedItLocates() {
        val at = selectedCar("13900000042", "860000000000004")
        // Nothing is granted, so the screen asks at start.
        val controller = Robolectric.buildActivity(CarLocationActivity::class.java).setup()
        val activity = controller.get()
        // the first start explains the request; refusing it asks nothing and locates nothing
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_cancel).performClick()
        // Cancelling the explanation dialog shows the cancel toast and leaves the map empty.
        assertEquals("权限申请取消", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.findViewById<MapView>(R.id.map).map.mapScreenMarkers.isEmpty())

        // a tap on the location asks again; the system grant then locates the car
        activity.findViewById<View>(R.id.btn_car_location).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        // The system request is posted after the confirm, so the looper runs until the shadow
        // records it.
        idleUntil { shadowOf(activity).lastRequestedPermission != null }
        val asked = shadowOf(activity).lastRequestedPermission
        assertTrue(asked.requestedPermissions.toList().containsAll(location.toList()))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        // The result is delivered by hand; an IntArray of zeros reports every permission as
        // PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        // the tap centres the map at once; the poll brings the marker and address
        val end = System.currentTimeMillis() + 30000
        // Waits up to 30 s of wall time, sleeping 20 ms between looper passes so the poll's reply
        // can arrive.
        while (activity.findViewById<MapView>(R.id.map).map.mapScreenMarkers.isEmpty() && System.currentTimeMillis() < end) {
            idleUntil { true }
            Thread.sleep(20)
        }
        shownOn(activity, at)
        controller.pause().stop().destroy()
    }
}
