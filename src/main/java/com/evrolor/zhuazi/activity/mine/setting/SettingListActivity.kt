/*
 * Settings screen: each row either opens a sub-screen, clears the cache, signs the user out,
 * deletes the account or offers to share an app link. initData shows the current cache size in the
 * cache row, and initClickListener wires every row's click. Sign-out and account deletion both use
 * the dialog_logout layout, clear SPUtil storage, start LoginActivity and then call
 * finishActivity. Deletion does this only after the accountClean request reports success. Sharing
 * goes through a bottom sheet whose entries either open ShareActivity or pass a SHARE_MEDIA value
 * to shareContent.
 */
package com.evrolor.zhuazi.activity.mine.setting

import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.CleanCacheUtil
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.Contants
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.main.LoginActivity
import com.evrolor.zhuazi.activity.share.ShareActivity
import com.evrolor.zhuazi.customView.HorizontalContentView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

class SettingListActivity:BaseActivity() {
    override fun initData() {
        super.initData()
        // The size text is computed only here and again after a clear, so the row does not refresh
        // if the cache grows while this screen is open.
        findViewById<HorizontalContentView>(R.id.cache_btn).setRightContent(CleanCacheUtil.getTotalCacheSize(this))
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_setting_list
    }

    override fun initClickListener() {
        super.initClickListener()
        topBack(findViewById<AppCompatImageView>(R.id.top_bar_left_btn))
        findViewById<HorizontalContentView>(R.id.set_share_zhuazi).setOnClickListener (object :View.OnClickListener{
            override fun onClick(p0: View?) {
                createDialog()
            }
        })
        findViewById<AppCompatTextView>(R.id.set_logout).setOnClickListener {
            logout()
        }
        findViewById<HorizontalContentView>(R.id.set_push_btn).setOnClickListener {
            baseStartActivity(Intent(this, PushSettingActivity::class.java))
        }
        findViewById<HorizontalContentView>(R.id.set_secret_btn).setOnClickListener {
            baseStartActivity(Intent(this, SecretActivity::class.java))
        }
        findViewById<HorizontalContentView>(R.id.set_feedback_btn).setOnClickListener {
            baseStartActivity(Intent(this, QuestionActivity::class.java))
        }
        findViewById<HorizontalContentView>(R.id.set_info_btn).setOnClickListener {
            baseStartActivity(Intent(this, UpdateInfoActivity::class.java))
        }
        findViewById<HorizontalContentView>(R.id.set_agree_btn).setOnClickListener {
            // AgreeActivity receives the page address in the "url" extra and its heading in the
            // "title" extra.
            baseStartActivity(Intent(this, AgreeActivity::class.java).putExtra("url","https://app.example/agreement.html").putExtra("title","用户协议及隐私政策"))
        }
        findViewById<HorizontalContentView>(R.id.set_safe_btn).setOnClickListener {
            baseStartActivity(Intent(this, AccountSafeActivity::class.java))
        }
        findViewById<HorizontalContentView>(R.id.cache_btn).setOnClickListener {
            // Besides the cache, a clear also wipes the preferences file named by
            // Contants.sharePreferencesName. The size is then read again so the row shows the
            // state after clearing.
            CleanCacheUtil.clearAllCache(this)
            SPUtil.clear(this, Contants.sharePreferencesName)
            findViewById<HorizontalContentView>(R.id.cache_btn).setRightContent(CleanCacheUtil.getTotalCacheSize(this))
        }
        findViewById<HorizontalContentView>(R.id.account_clear_btn).setOnClickListener {
            showDialog()
        }
    }

    /**
     * Asks the user to confirm account deletion. It uses the same layout as logout() but replaces
     * the title and message. Close only dismisses the dialog; confirm sends userId and telephone
     * to accountClean.
     */
    private fun showDialog() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null)
        builder.setView(view)
        val title = view.findViewById<TextView>(R.id.dialog_title)
        title.setText("注销")
        val content = view.findViewById<TextView>(R.id.dialog_content)
        content.setText("确定注销此账户，所有用户信息将不再存在？")
        val dialog = builder.create()
        view.findViewById<TextView>(R.id.close).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.logout_btn).setOnClickListener {
            // HttpHelp.convertMapToBody turns this map into the request body, so the key names
            // must match what accountClean expects.
            val params = HashMap<String, Any>()
            params["userId"] = App.getUserId()
            params["telephone"] = App.getPhone()
            HttpHelp.httpRequest(RetrofitFactory.getApiService().accountClean(HttpHelp.convertMapToBody(params)),object : BaseObserver<BaseResult<Any>>(){
                // Clears both the default SPUtil store and the named preferences file, then
                // dismisses the dialog, opens LoginActivity and closes this screen via
                // finishActivity.
                override fun onSuccess(data: Any?, msg: Any?) {
                    SPUtil.clear(this@SettingListActivity)
                    SPUtil.clear(this@SettingListActivity, Contants.sharePreferencesName)
                    dialog.dismiss()
                    baseStartActivity(Intent(this@SettingListActivity, LoginActivity::class.java))
                    finishActivity()
                }

                // On an error code nothing runs, so the dialog stays open and local data is kept.
                override fun onError(code: Int) {
                }
            })
        }
        dialog.show()
    }

    /**
     * Local sign-out with no server request. The dialog keeps the default texts from the
     * dialog_logout layout.
     */
    private fun logout() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null)
        builder.setView(view)
        val dialog = builder.create()
        view.findViewById<TextView>(R.id.close).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.logout_btn).setOnClickListener {
            // Only the default SPUtil store is cleared here. The named preferences file survives,
            // unlike after account deletion.
            SPUtil.clear(this)
            App.logoutChat()
            // Navigation below runs right after this call returns, not from the listener, so
            // leaving the screen does not depend on which callback fires. Only onComplete does
            // anything, and it just logs.
            UMShareAPI.get(this).deleteOauth(this,SHARE_MEDIA.WEIXIN ,object: UMAuthListener {
                override fun onStart(platfrom: SHARE_MEDIA?) {

                }
                override fun onComplete(platfrom: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                    Log.e("share logout","退出微信成功")
                }
                override fun onCancel(platfrom: SHARE_MEDIA?, action: Int) {
                }
                override fun onError(platfrom: SHARE_MEDIA?, action: Int, t: Throwable?) {

                }
            })
            dialog.dismiss()
            baseStartActivity(Intent(this, LoginActivity::class.java))
            finishActivity()
        }
        dialog.show()
    }

    /**
     * Builds the share sheet each time the share row is clicked, so every click gets a new dialog.
     */
    private fun createDialog() {
        val dialog = BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.layout_share_grid,null)
        dialog.setContentView(sheetView)
        (sheetView.parent as ViewGroup).setBackgroundResource(R.drawable.bg_white_radius_top)
        dialog.show()
        //点击关闭按钮时关闭弹窗
        dialog.findViewById<TextView>(R.id.dialog_close)?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<LinearLayout>(R.id.container_zhuazi)?.setOnClickListener {
            // Opens ShareActivity with type 0 and then dismisses the sheet.
            baseStartActivity(Intent(this,ShareActivity::class.java).putExtra("type",0))
            dialog.dismiss()
        }
        // Each remaining entry dismisses the sheet first and then shares to its own SHARE_MEDIA
        // value.
        dialog.findViewById<LinearLayout>(R.id.container_weixin)?.setOnClickListener {
            dialog.dismiss()
            shareContent(SHARE_MEDIA.WEIXIN)
        }
        dialog.findViewById<LinearLayout>(R.id.container_friend)?.setOnClickListener {
            dialog.dismiss()
            shareContent(SHARE_MEDIA.WEIXIN_CIRCLE)
        }
        dialog.findViewById<LinearLayout>(R.id.container_qq)?.setOnClickListener {
            dialog.dismiss()
            shareContent(SHARE_MEDIA.QQ)
        }
        dialog.findViewById<LinearLayout>(R.id.container_zone)?.setOnClickListener {
            dialog.dismiss()

            shareContent(SHARE_MEDIA.QZONE)
        }
        dialog.findViewById<LinearLayout>(R.id.container_sina)?.setOnClickListener {
            dialog.dismiss()
            shareContent(SHARE_MEDIA.SINA)
        }
    }

    /**
     * Shares a web link built from Contants.shareAppUrl, with a fixed title and description, to
     * the given platform through ShareAction. The result arrives through the listener.
     */
    private fun shareContent(share_media: SHARE_MEDIA) {
        val web = UMWeb(Contants.shareAppUrl)
        web.title = "爪子"
        web.description = "爪子"
        ShareAction(this)
                .withMedia(web)
                .setPlatform(share_media)
                .setCallback(object : UMShareListener {
                    override fun onStart(p0: SHARE_MEDIA?) {
                    }
                    override fun onResult(platform: SHARE_MEDIA?) {
                        // Logs the platform for every successful share. The branches below are
                        // empty, so success has no further effect.
                        Log.e("share details",platform.toString())
                        platform?.let {
                            when(it){
                                SHARE_MEDIA.WEIXIN ->{
                                }
                                SHARE_MEDIA.QQ ->{
                                }
                                SHARE_MEDIA.QZONE ->{
                                }
                                SHARE_MEDIA.WEIXIN_CIRCLE ->{
                                }
                                SHARE_MEDIA.SINA ->{
                                }
                            }
                        }
                    }
                    override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                        // The throwable's text is appended to the message through a string
                        // template, so a null t shows as "分享失败null".
                        ToastUtils.show(this@SettingListActivity, "分享失败$t")
                    }
                    override fun onCancel(p0: SHARE_MEDIA?) {
                    }
                })
                .share()
    }
}
