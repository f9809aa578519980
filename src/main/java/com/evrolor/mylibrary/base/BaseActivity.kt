/*
 * Base activity for the library's screens. onCreate registers the activity with AppManagerUtil,
 * sets the layout and then runs the init hooks, and onDestroy removes it from AppManagerUtil
 * again. The class also wraps activity starts and results, keeps at most one progress dialog open,
 * sends runtime permission results through EasyPermissions, and reports page start and end to
 * MobclickAgent on resume and pause.
 */
package com.evrolor.mylibrary.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.evrolor.mylibrary.utils.AppManagerUtil
import com.umeng.analytics.MobclickAgent

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseActivity: AppCompatActivity(),EasyPermissions.PermissionCallbacks {
    /**
     * Stays unset until the first showLoading call, so every access checks isInitialized first.
     */
    private lateinit var dialogProgress: ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppManagerUtil.instance().pushActivity(this)

        // The layout is set before the hooks run so that initView can find views; initData and
        // initClickListener follow in that fixed order.
        setContentView(setLayoutId())

        initView()
        initData()
        initClickListener()
    }

    override fun onDestroy() {
        super.onDestroy()

        AppManagerUtil.instance().popActivity(this)
    }

    /**
     * Must return a layout resource id; onCreate calls it once.
     */
    abstract fun setLayoutId(): Int

    open fun initView() {
    }

    open fun initData() {
    }

    open fun initClickListener() {
    }

    open fun baseStartActivity(intent: Intent) {
        startActivity(intent)
    }

    /**
     * The RESULT_OK result and the intent are set before finishActivity is called.
     */
    open fun baseResultActivity(intent: Intent) {
        setResult(Activity.RESULT_OK, intent)
        finishActivity()
    }

    open fun baseStartActivity(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    open fun finishActivity() {
        AppManagerUtil.instance().popActivity(this)
    }

    open fun showLoading(){
        // Each call creates a new dialog and the field keeps only the latest, so an earlier one
        // is closed first.
        if (::dialogProgress.isInitialized) dialogProgress.dismiss()
        dialogProgress = ProgressDialog(this)
        dialogProgress.setTitle("提示")
        dialogProgress.setMessage("上传中...")
        dialogProgress.show()
    }

    open fun dismissLoading(){
        if (::dialogProgress.isInitialized){
            dialogProgress.dismiss()
        }
    }

    /**
     * topView back
     */
    fun topBack(v: View){
        // Inside the lambda, this still refers to the activity, because a Kotlin lambda is not an
        // object expression.
        v.setOnClickListener {
            AppManagerUtil.instance().popActivity(this)
        }
    }

    open fun requestPermission(context: Activity, rational: String, requestCode: Int,vararg permissions: String){
        // The outcome arrives in onRequestPermissionsResult below.
        EasyPermissions.requestPermissions(this,rational,requestCode,*permissions)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied on this activity,
        // because it implements PermissionCallbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this)

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Log.e("onPermissionsDenied ", perms.toString())
        Toast.makeText(this,"用户授权失败",Toast.LENGTH_SHORT).show()
        // The settings dialog is offered only when a permission was permanently denied; any other
        // denial only logs and shows a toast.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .setTitle("需要权限")
                .setRationale("没有请求的权限，此应用程序可能无法正常工作。打开应用程序设置屏幕以修改应用程序权限。")
                .build()
                .show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Log.e("onPermissionsGranted ", perms.toString())
    }

    override fun onResume() {
        super.onResume()

        // The page name is the runtime subclass's simple name, so each screen is reported under
        // its own name.
        MobclickAgent.onPageStart(javaClass.simpleName);
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()

        // Mirrors onResume, ending the same page name.
        MobclickAgent.onPageEnd(javaClass.simpleName);
        MobclickAgent.onPause(this);
    }
}
