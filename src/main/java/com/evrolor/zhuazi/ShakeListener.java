/*
 * Watches the accelerometer and calls a registered callback when the device is shaken hard enough.
 * The constructor registers the listener right away at game rate, and stop unregisters it. Each
 * reading taken at least 100 ms after the last accepted one is compared with the previous reading,
 * and the length of the change, scaled by the elapsed time, is tested against a threshold.
 */
package com.evrolor.zhuazi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * @Description 检测的手机晃动操作
 */
public class ShakeListener implements SensorEventListener {

    private SensorManager sensorManager;//管理器
    private Sensor sensor; //传感器

    /**
     * Compared with the scaled change rate: at the 100 ms minimum interval, a change of length 50
     * across the three axes gives 50 / 100 * 10000 = 5000, just enough to trigger.
     */
    private static final int SPEED_SHRESHOLD = 5000;//临界值
    private static final int UPTATE_INTERVAL_TIME = 100;//间隔时间
    private float lastX; //x轴
    private float lastY ;//y轴
    private float lastZ;//z轴
    private long lastUpdateTime;//上次检测的时间

    private Context mContext;
    public ShakeListener(Context context) {
        mContext = context;
        start();
    }

    /**
     *  开始侦听
     */
    public void start(){
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // 获取加速度传感器
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        //判断是否有加速度传感器，注册监听器
        if(sensor!=null){sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);}
    }

    /**
     *  停止侦听
     */
    public void stop(){
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // Readings closer than 100 ms to the last accepted one are dropped. lastUpdateTime starts
        // at 0, so the first reading always passes with a huge interval and gives a speed near
        // zero, even though lastX, lastY and lastZ also start at 0.
        if (timeInterval < UPTATE_INTERVAL_TIME) return;
        lastUpdateTime = currentUpdateTime;

        float x = event.values[SensorManager.DATA_X];
        float y = event.values[SensorManager.DATA_Y];
        float z = event.values[SensorManager.DATA_Z];
        float dx = x - lastX;
        float dy = y - lastY;
        float dz = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;

        double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / timeInterval * 10000;

        // 达到速度阀值，触发操作
        if (speed >= SPEED_SHRESHOLD) {
            // The callback is read straight from the field, so setOnShakeListener must be called
            // before shaking can be detected.
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    /**
     *        回调传值
     */
    private OnShakeListenerCallBack onShakeListener;
    /**
     *        回调
     */
    public interface OnShakeListenerCallBack {
        void onShake();
    }
    //回调,设置监听,设置回调方法
    public void setOnShakeListener(OnShakeListenerCallBack onShakeListener) {
        this.onShakeListener = onShakeListener;
    }



}
