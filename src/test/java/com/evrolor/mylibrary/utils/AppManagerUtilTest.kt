/*
 * Runs a ProvinceActivity through its whole lifecycle and keeps only a weak reference to it. It
 * then asks for garbage collection up to 50 times, 20 ms apart. The test fails if anything still
 * holds the destroyed activity at the end.
 */
package com.evrolor.mylibrary.utils

import com.evrolor.zhuazi.activity.interest.ProvinceActivity
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference

/** The screens' register: a closed screen is let go. */
@RunWith(RobolectricTestRunner::class)
class AppManagerUtilTest {

    @Test
    fun aDestroyedScreenIsNotKept() {
        val screen = WeakReference(Robolectric.buildActivity(ProvinceActivity::class.java).setup().pause().stop().destroy().get())
        for (i in 0 until 50) {
            if (screen.get() == null) break
            System.gc()
            Thread.sleep(20)
        }
        assertNull(screen.get())
    }
}
