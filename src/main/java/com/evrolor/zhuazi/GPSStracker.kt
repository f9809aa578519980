/*
 * Fetches a GPS location once. getLocation checks for fine-location permission and that the GPS
 * provider is on, registers this object for updates, and returns the last cached fix, which can be
 * null. The first live update reaches onLocationChanged, which logs the coordinates and
 * unregisters, so the listener stays attached until a fix arrives. Both failure paths show a toast
 * and log before returning null.
 */
package com.evrolor.zhuazi

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log

import androidx.core.content.ContextCompat

import com.evrolor.mylibrary.utils.ToastUtils

/**
 * Registers itself for GPS updates until the first fix, which is only logged.
 */
class GPSStracker(var context: Context) : LocationListener {
    fun getLocation(): Location? {
        // Without fine-location permission this warns and gives no location.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.show(context, "GPS 权限未打开，无法获取当前定位")
            Log.e("GPS","GPS 权限未打开，无法获取当前定位")
            return null
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            // Updates come at most every 6000 ms and only after at least 10 metres of movement.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 6000, 10f, this)
            return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        }else {
            // A disabled GPS provider shows the same message as missing permission.
            ToastUtils.show(context, "GPS 权限未打开，无法获取当前定位")
            Log.e("GPS","GPS 权限未打开，无法获取当前定位")
        }
        return null
    }
    override fun onLocationChanged(location: Location?) {
        Log.e("location changed",""+location!!.longitude)
        Log.e("location changed",""+location.latitude)
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
    }
    /**
     * Status and provider changes are ignored.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }
    override fun onProviderEnabled(provider: String?) {
    }
    override fun onProviderDisabled(provider: String?) {
    }
}
