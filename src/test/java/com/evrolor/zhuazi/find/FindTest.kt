/*
 * Exercises the find tab of the main screen. People placed by their own shakes near a GPS fix show
 * up as pets, and a filter popup narrows them by sex and age. The heart button matches one of them
 * and opens a result screen, and a badge tracks unread planes. Location comes from the shadow
 * LocationManager and shakes come from synthetic accelerometer events. openFind must run after
 * login and after the people are placed, because the tab queries as soon as it opens; it stores
 * the controller and the fragment in main and find for the later helpers.
 */
package com.evrolor.zhuazi.find

import android.Manifest
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.AppTest
import com.evrolor.zhuazi.MainActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.chat.ChatActivity
import com.evrolor.zhuazi.activity.find.FlyListNoScrollActivity
import com.evrolor.zhuazi.activity.find.MateResultActivity
import com.evrolor.zhuazi.activity.interest.UserDetailsActivity
import com.evrolor.zhuazi.activity.main.FindFragment
import com.evrolor.zhuazi.bean.UserInfoBean
import com.evrolor.zhuazi.idleFor
import com.evrolor.zhuazi.idleUntil
import com.jaygoo.widget.RangeSeekBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FindTest : AppTest() {
    /**
     * A getter, so the application is read again on each use rather than cached.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var find: FindFragment

    @After
    fun planesAnywhere() = server.planesTo(null)

    /** Another user with a profile, placed at [lng],[lat] by a shake of its own; its id. */
    private fun person(phone: String, nick: String, sex: String, birth: String, lng: Double, lat: Double): Int {
        // Each person gets a session of their own; the shake is what places them on the server,
        // and the id is read from the profile update's reply.
        val token = otherUser(phone)
        call("/app/api/common/shake", token, mapOf("lng" to lng, "lat" to lat))
        return call("/app/api/user/updateInfo", token, mapOf("nickname" to nick, "sex" to sex, "birth" to birth))
            .getJSONObject("data").getIntValue("userId")
    }

    private fun gps(lng: Double?, lat: Double?) {
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        // A null lng disables the provider to model a device with no fix; when lng is given, lat!!
        // throws if lat is null.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, lng != null)
        if (lng != null) gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).also {
            it.longitude = lng
            it.latitude = lat!!
        })
    }

    /** Opens the find tab with the GPS fix at [lng],[lat] (null: none) and waits for [count] pets (null: no wait). */
    private fun openFind(lng: Double?, lat: Double?, count: Int?) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        gps(lng, lat)
        // The flag is written before MainActivity is built, so the activity finds it already set.
        SPUtil.put(app, "zhuazi_coach_data", "isGuide", true)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        find = main.get().supportFragmentManager.fragments.filterIsInstance<FindFragment>().single()
        // Drains every intent started so far, so later nextStartedActivity checks see only what
        // the test itself triggers.
        while (shadowOf(main.get()).nextStartedActivity != null) Unit
        if (count != null) assertTrue(waitPets(count))
    }

    /**
     * Moves the main looper's clock forward, running every post that falls due within ms.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun pets() = find.requireView().findViewById<android.view.ViewGroup>(R.id.pet_container)

    /**
     * Returned as a set, so order is ignored and equal names collapse into one.
     */
    private fun names() = (0 until pets().childCount).map { pets().getChildAt(it).findViewById<TextView>(R.id.pet_name).text.toString() }.toSet()

    private fun waitPets(count: Int): Boolean {
        // Only the child count is waited on; the extra 400 ms lets delayed changes run before
        // visibility is read, and a timed-out wait still returns false.
        val ok = idleUntil { pets().childCount == count }
        advance(400)
        return ok && pets().visibility == View.VISIBLE
    }

    private fun tap(id: Int) = find.requireView().findViewById<View>(id).performClick()

    /**
     * Sends two accelerometer readings, all zeros and then 1000 on every axis, each after a real
     * 150 ms sleep; the test expects the tab to treat the jump between them as a shake.
     */
    private fun deviceShake() {
        val sensors = app.getSystemService(SensorManager::class.java)
        val accel = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        for (v in listOf(0f, 1000f)) {
            Thread.sleep(150)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(floatArrayOf(v, v, v)).build())
        }
    }

    @Test
    fun shakeShowsPeopleNearTheFixAndADeviceShakeAsksAgain() {
        // The accelerometer must be registered before the tab opens, so that getDefaultSensor
        // finds it both for the tab and for deviceShake.
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val wen = person("15808080001", "Wen", "女", "1999-03-01", 10.0, 60.0)
        // Ma is about 0.01 degrees from Wen, and both are expected around the fix at 10.0, 60.0.
        person("15808080002", "Ma", "男", "1984-03-01", 10.01, 60.01)
        login("15808080000")
        openFind(10.0, 60.0, 2)
        assertEquals(setOf("Wen", "Ma"), names())
        (0 until 2).map { pets().getChildAt(it) }.single { it.tag == wen }.performClick()
        // The tapped pet's tag is Wen's id, and the details screen must receive that same id.
        val details = shadowOf(main.get()).nextStartedActivity
        assertEquals(UserDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(wen, details.getIntExtra("userId", -1))

        // Niu is placed after the first query, so only a new query can show him.
        person("15808080003", "Niu", "男", "1990-03-01", 10.02, 60.0)
        deviceShake()
        // The device shake is acknowledged with a toast before the new list arrives.
        assertEquals("摇一摇更新", toast())
        assertTrue(waitPets(3))
        assertEquals(setOf("Wen", "Ma", "Niu"), names())
    }

    @Test
    fun filterSendsSexAndAgeRange() {
        // Gives January 1 of the current year minus age, so for year Y an age of 25 yields
        // Y-25-01-01, and the person is 25 for the whole year.
        val born = { age: Int -> "${java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - age}-01-01" }
        person("15808080011", "Girl25", "女", born(25), 20.0, 50.0)
        person("15808080012", "Girl50", "女", born(50), 20.0, 50.01)
        person("15808080013", "Boy25", "男", born(25), 20.01, 50.0)
        login("15808080010")
        openFind(20.0, 50.0, 3)
        tap(R.id.query_btn)
        assertTrue(find.pop.isShowing)
        val popup = find.pop.contentView
        popup.findViewById<RadioButton>(R.id.radio_girl).performClick()
        popup.findViewById<RangeSeekBar>(R.id.range_seek).setProgress(20f, 30f)
        // Setting the range to 20 and 30 updates the age label to 20-30 before OK is pressed.
        assertEquals("20-30", popup.findViewById<TextView>(R.id.range_age).text.toString())
        popup.findViewById<View>(R.id.btn_ok).performClick()
        assertFalse(find.pop.isShowing)
        assertTrue(waitPets(1))
        // Of the three people, only Girl25 is both female and within 20-30: Girl50 fails on age
        // and Boy25 on sex.
        assertEquals(setOf("Girl25"), names())
    }

    @Test
    fun withoutAFixTheDefaultPlaceIsUsedAndAnEmptyResultClearsThePets() {
        // Home is placed where the tab is expected to look when there is no fix.
        person("15808080021", "Home", "男", "1995-05-05", 104.0387, 30.6019)
        login("15808080020")
        openFind(null, null, null) // others who opened this tab without a fix may be there too
        assertTrue(idleUntil { "Home" in names() })
        // Moves the fix away from everyone this test placed, and the next query is expected to
        // return no one.
        gps(-150.0, -50.0)
        tap(R.id.query_btn)
        find.pop.contentView.findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(waitPets(0))
        // An empty result clears the pets and toasts 周围没找到缘分.
        assertEquals("周围没找到缘分", toast())
    }

    @Test
    fun theHeartMatchesSomeoneNearAndTheResultOpensTheChatElseToastsNoMatch() {
        val lin = person("15808080031", "Lin", "女", "1996-06-06", 30.0, 40.0)
        login("15808080030")
        openFind(30.0, 40.0, 1)
        tap(R.id.query_pet)
        // While matching, the dialog shows, the first pet animates and the heart shows heart_2;
        // all three are reset when the match returns.
        assertTrue(find.dialogMsg.isShowing)
        assertTrue(pets().getChildAt(0).animation != null)
        assertEquals(R.mipmap.heart_2, shadowOf(find.requireView().findViewById<ImageView>(R.id.query_pet).drawable).createdFromResId)
        // 3600 ms of looper time lets the matching delay pass before the result screen is
        // expected.
        advance(3600)
        assertTrue(idleUntil { shadowOf(main.get()).peekNextStartedActivity() != null })
        val result = shadowOf(main.get()).nextStartedActivity
        assertEquals(MateResultActivity::class.java.name, result.component!!.className)
        // The matched user arrives as a serialized UserInfoBean under userBean, and with Lin the
        // only person placed here it must be Lin.
        val bean = result.getSerializableExtra("userBean") as UserInfoBean
        assertEquals(lin, bean.userId)
        assertFalse(find.dialogMsg.isShowing)
        assertNull(pets().getChildAt(0).animation)
        assertEquals(R.mipmap.heart_1, shadowOf(find.requireView().findViewById<ImageView>(R.id.query_pet).drawable).createdFromResId)

        val mate = Robolectric.buildActivity(MateResultActivity::class.java, result).setup().get()
        val hearts = listOf(R.mipmap.heart_curve_1, R.mipmap.heart_curve_2, R.mipmap.heart_curve_3, R.mipmap.heart_curve_4)
        // The result screen's heart is one of four images, and which one is not fixed, so only
        // membership is checked.
        assertTrue(shadowOf(mate.findViewById<ImageView>(R.id.heart_image).drawable).createdFromResId in hearts)
        // to_chat opens the chat with the bean's easemob id and personType chat, and it closes the
        // result screen.
        mate.findViewById<View>(R.id.to_chat).performClick()
        val chat = shadowOf(mate).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(bean.easemob, chat.getStringExtra("chatUserId"))
        assertEquals("chat", chat.getStringExtra("personType"))
        assertTrue(mate.isFinishing)

        // With the fix moved and a new filter query run, the pets are empty, so the heart has no
        // one to match.
        gps(150.0, -45.0)
        tap(R.id.query_btn)
        find.pop.contentView.findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(waitPets(0))
        tap(R.id.query_pet)
        // With no match the dialog closes, a toast says 未匹配到缘分, nothing starts and the heart
        // returns to heart_1.
        advance(3600)
        assertTrue(idleUntil { !find.dialogMsg.isShowing })
        assertEquals("未匹配到缘分", toast())
        assertNull(shadowOf(main.get()).peekNextStartedActivity())
        assertEquals(R.mipmap.heart_1, shadowOf(find.requireView().findViewById<ImageView>(R.id.query_pet).drawable).createdFromResId)
    }

    @Test
    fun theGpsIsAskedOnlyWithPermissionAndUntilItsFirstFix() {
        login("15808080090")
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        gps(10.0, 60.0)
        // With the permission denied, building MainActivity must register no location listener
        // even though a fix exists.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        SPUtil.put(app, "zhuazi_coach_data", "isGuide", true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(gps.locationUpdateListeners.isEmpty())
        // openFind grants the permission and builds a second main screen, which registers exactly
        // one listener.
        openFind(10.0, 60.0, null)
        assertEquals(1, gps.locationUpdateListeners.size)
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).also { it.longitude = 10.0; it.latitude = 60.0 })
        shadowOf(Looper.getMainLooper()).idle()
        // The first fix is delivered on the main looper, and after it the listener is removed.
        assertTrue(gps.locationUpdateListeners.isEmpty())
    }

    @Test
    fun aShakeAnsweredAfterTheTabIsReleasedIsDropped() {
        login("15808080091")
        openFind(10.0, 60.0, null)
        // Clears the presenter's view reference before the query; the test passes if the reply
        // handled within the next 500 ms throws nothing.
        find.getMPresenter().mView.clear()
        tap(R.id.query_btn)
        find.pop.contentView.findViewById<View>(R.id.btn_ok).performClick()
        idleFor(500)
    }

    @Test
    fun thePlaneBadgeShowsWhileReceivedPlanesAreUnread() {
        val me = login("15808080040")
        val token = App.getToken()
        // Routing points at the logged-in user before the other user flies, so the plane arrives
        // here.
        server.planesTo(me)
        call("/app/api/flyer/fly", otherUser("15808080041"), mapOf("content" to "hello"))
        // Zero pets are expected at this fix; only the badge matters in this test.
        openFind(170.0, 80.0, 0)
        val badge = find.requireView().findViewById<View>(R.id.fly_status)
        assertTrue(idleUntil { badge.visibility == View.VISIBLE })
        tap(R.id.fly_btn)
        val list = shadowOf(main.get()).nextStartedActivity
        assertEquals(FlyListNoScrollActivity::class.java.name, list.component!!.className)
        Robolectric.buildActivity(FlyListNoScrollActivity::class.java, list).setup()
        // Opening the list screen is expected to mark the plane read, so the server's unread count
        // for the user is polled until it reaches 0.
        assertTrue(idleUntil { call("/app/api/flyer/unread", token, query = "?userId=$me").getIntValue("data") == 0 })
        // The badge is expected to hide after a pause and resume of the main screen.
        main.pause().resume()
        assertTrue(idleUntil { badge.visibility == View.GONE })
    }
}
