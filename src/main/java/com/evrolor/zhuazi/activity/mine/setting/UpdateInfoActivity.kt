/*
 * Lets the user view and edit their profile. On start the presenter fetches it, and setUserInfo
 * stores it in info and fills the nickname, sex, birth, avatar and background rows. Each edit
 * writes into that same info object, refreshes its row and sends the whole object back through
 * updateUserInfo. Edits come from the nickname returned by UpdateNickActivity under request code
 * 3, the sex and birth dialogs, or a picked image uploaded with Qiniu's UploadManager. When the
 * presenter reports success, updateSuccess broadcasts the new nickname and image URLs, and the
 * handlers that read info return early until setUserInfo has run.
 */
package com.evrolor.zhuazi.activity.mine.setting

import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.mylibrary.utils.ImageFileUtil
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpActivity
import com.evrolor.zhuazi.bean.MoodItemBean
import com.evrolor.zhuazi.bean.UserInfoBean
import com.evrolor.zhuazi.common.MatisseUtil
import com.evrolor.zhuazi.customView.CalendarView
import com.evrolor.zhuazi.customView.HorizontalContentView
import com.evrolor.zhuazi.presenter.MineContract
import com.evrolor.zhuazi.presenter.MinePresenter
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.zhihu.matisse.Matisse

import java.util.UUID

class UpdateInfoActivity : BaseMvpActivity(), MineContract.View {

    /**
     * Assigned only in setUserInfo. Until the presenter delivers the profile, the handlers that
     * read it do nothing.
     */
    lateinit var info: UserInfoBean
    /**
     * The presenter is built with this activity as its MineContract.View, so it can report back
     * through setUserInfo, updateSuccess and setMoodList below.
     */
    private val mPresenter: MinePresenter = MinePresenter(this)
    override fun getMPresenter(): MinePresenter = mPresenter

    override fun initData() {
        super.initData()
        // Starts the fetch whose result arrives in setUserInfo; until it does, info stays
        // uninitialized and the guarded handlers do nothing.
        getMPresenter().getUserInfo()
    }

    override fun initClickListener() {
        super.initClickListener()

        // A view keeps only its last click listener, so the second nick_btn listener set further
        // down replaces this one.
        findViewById<HorizontalContentView>(R.id.nick_btn).setOnClickListener {
            baseStartActivity(Intent(this@UpdateInfoActivity, UpdateNickActivity::class.java))
        }

        findViewById<HorizontalContentView>(R.id.sex_btn).setOnClickListener {
            if (this::info.isInitialized) sexDialog()
        }

        findViewById<RelativeLayout>(R.id.header_btn).setOnClickListener {
            // Tapping the avatar row only shows a toast and opens no picker.
            ToastUtils.show(this, "头像不能修改")
        }

        findViewById<RelativeLayout>(R.id.backgroud_btn).setOnClickListener {
            // Opens the image picker; onActivityResult treats request code 1 as the avatar and
            // request code 2 as the background.
            if (this::info.isInitialized) MatisseUtil.show(this, 1, 2)
        }

        findViewById<Button>(R.id.submit_info).setOnClickListener {
            // Sends the whole current info, including edits that were already saved one by one.
            if (this::info.isInitialized) getMPresenter().updateUserInfo(this.info)
        }

        topBack(findViewById<AppCompatImageView>(R.id.top_bar_left_btn))

        // This listener is the one that stays active; it passes the current nickname and request
        // code 3 so the edited name comes back through onActivityResult.
        findViewById<HorizontalContentView>(R.id.nick_btn).setOnClickListener {
            if (!this::info.isInitialized) return@setOnClickListener
            baseStartActivity(
                Intent(
                    this@UpdateInfoActivity,
                    UpdateNickActivity::class.java
                ).putExtra("nickName", this.info.nickname), 3
            )
        }

        findViewById<HorizontalContentView>(R.id.birth_btn).setOnClickListener {
            // The date dialog starts from the stored birth text.
            if (this::info.isInitialized) createDialog(this.info.birth)
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_update_info

    /**
     * The same object is mutated and resent by every later edit, so each update carries all
     * current fields, not just the changed one.
     */
    override fun setUserInfo(info: UserInfoBean) {
        this.info = info
        findViewById<HorizontalContentView>(R.id.nick_btn).setRightContent(info.nickname)
        findViewById<HorizontalContentView>(R.id.sex_btn).setRightContent(info.sex)
        findViewById<HorizontalContentView>(R.id.birth_btn).setRightContent(info.birth)
        GlideUtils.toGlideImage(this, info.avtor, findViewById(R.id.header_image))
        GlideUtils.toGlideImage(this, info.backAvtor, findViewById(R.id.back_image))
    }

    override fun updateSuccess() {
        ToastUtils.show(this, "修改成功")
        // Action "16" carries the saved nickname and both image URLs to any receiver registered
        // for that action.
        sendBroadcast(Intent().apply {
            action = 16.toString()
            putExtra("nick", info.nickname)
            putExtra("avtor", info.avtor)
            putExtra("backAvtor", info.backAvtor)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For picker results, the first selected item is resolved to a file path and uploaded,
        // with the request code reused as the upload type.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            val result = Matisse.obtainResult(data)
            val picPath = ImageFileUtil.getFilePath(this, result[0])
            uploadPic(picPath, 1)
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            val result = Matisse.obtainResult(data)
            val picPath = ImageFileUtil.getFilePath(this, result[0])
            uploadPic(picPath, 2)
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // A null result intent or a missing nickName extra throws here, so info.nickname is
            // never set to null.
            info.nickname = data?.let {
                it.getStringExtra("nickName")
            } ?: throw NullPointerException()
            findViewById<HorizontalContentView>(R.id.nick_btn).setRightContent(info.nickname)
            // The new nickname is saved at once rather than waiting for the submit button.
            getMPresenter().updateUserInfo(info)
        }
    }

    private fun uploadPic(pic: String, type: Int) {
        val uploadManager = UploadManager()
        try {//组装所要上传到七牛服务器的数据
            // The object name is the user id folder plus a random UUID with its hyphens removed,
            // for example /images/42/ followed by 32 hex digits and .png, so each upload gets a
            // new name.
            val key = "/images/${App.getUserId()}/${UUID.randomUUID().toString().replace("-","")}.png"
            // put returns before the transfer ends, so the catch below only sees exceptions thrown
            // while starting it. The handler runs when the transfer completes and stores the URL
            // only when responseInfo reports success.
            uploadManager.put(
                pic,
                key,
                App.getQiniuToken(),
                UpCompletionHandler { key, responseInfo, response ->
                    // 上传完成后的回调
                    if (!responseInfo.isOK) {
                        ToastUtils.show(this, "上传图片失败")
                        return@UpCompletionHandler
                    }
                    // The URL is built from the key passed to the handler, which shadows the key
                    // built above.
                    Log.e("upload url = ", "http://image.cdn.example/${key}")
                    // Type 1 updates avtor and the header image; any other type updates backAvtor
                    // and the background image.
                    if (type == 1) {
                        this.info.avtor = "http://image.cdn.example/$key"
                        GlideUtils.toGlideImage(this, info.avtor, findViewById(R.id.header_image))
                    } else {
                        this.info.backAvtor = "http://image.cdn.example/$key"
                        GlideUtils.toGlideImage(this, info.backAvtor, findViewById(R.id.back_image))
                    }
                    // This runs only after responseInfo reports success, so the stored URL always
                    // comes from a finished upload.
                    getMPresenter().updateUserInfo(info) // 上传照片获取到返回结果后，就可以像后台提交保存该图片地址到后台了
                }, null
            )
        } catch (e: Exception) {
            // Only errors raised while starting the upload reach this toast; failed transfers are
            // reported inside the handler.
            ToastUtils.show(this, "上传图片失败")
        }
    }

    /**
     * =========================================================================================
     * 对话框 - 生日选择
     * =========================================================================================
     */
    private fun createDialog(time: String) {
        val infoBuilder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_update_date, null)
        infoBuilder.setView(view)
        val dialog = infoBuilder.create()
        // Outside taps do not close the dialog, but the back key does because it stays cancelable.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(true)
        dialog.show()

        val date = view.findViewById<CalendarView>(R.id.dialog_calendar)
        // The calendar is preset from the current birth text before any selection.
        date.setDate(time)

        view.findViewById<TextView>(R.id.dialog_close).setOnClickListener { dialog.dismiss() }
        view.findViewById<TextView>(R.id.dialog_submit).setOnClickListener {
            var month = date.getmSelectMonth().toString()
            // Single-digit values get a leading zero so the date always has two-digit month and
            // day parts.
            month = if (date.getmSelectMonth() < 10) "0$month" else month
            var day = date.getmSelectDay().toString()
            day = if (date.getmSelectDay() < 10) "0$day" else day
            // For example, year 1995, month 3 and day 7 give "1995-03-07", which is shown in the
            // row and then saved.
            info.birth = date.getmSelectYear().toString() + "-" + month + "-" + day

            findViewById<HorizontalContentView>(R.id.birth_btn).setRightContent(info.birth)
            dialog.dismiss()
            getMPresenter().updateUserInfo(info)
        }
    }

    /**
     * =========================================================================================
     * 对话框 - 性别选择
     * =========================================================================================
     */
    private fun sexDialog() {
        val infoBuilder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_sex_select, null)
        infoBuilder.setView(view)
        val dialog = infoBuilder.create()
        // Neither the back key nor outside taps close it, so only the close and submit buttons
        // dismiss it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        val radioGirl = view.findViewById<RadioButton>(R.id.dialog_female)
        val radioBoy = view.findViewById<RadioButton>(R.id.dialog_male)
        // "男" preselects the male button; any other value, including an empty one, preselects
        // female.
        if (info.sex == "男") {
            radioGirl.isChecked = false
            radioBoy.isChecked = true
        } else {
            radioGirl.isChecked = true
            radioBoy.isChecked = false
        }


        view.findViewById<TextView>(R.id.dialog_close).setOnClickListener { dialog.dismiss() }

        view.findViewById<TextView>(R.id.dialog_submit).setOnClickListener {
            // Female is stored only when that button is checked, and every other state stores "男".
            info.sex = if (radioGirl.isChecked) "女" else "男"
            findViewById<HorizontalContentView>(R.id.sex_btn).setRightContent(info.sex)
            dialog.dismiss()
            getMPresenter().updateUserInfo(info)
        }

        // Each row sets both buttons explicitly so exactly one of them stays checked.
        view.findViewById<LinearLayout>(R.id.dialog_female_btn).setOnClickListener {
            radioGirl.isChecked = true
            radioBoy.isChecked = false
        }

        view.findViewById<LinearLayout>(R.id.dialog_male_btn).setOnClickListener {
            radioGirl.isChecked = false
            radioBoy.isChecked = true
        }

    }

    /**
     * This is required by MineContract.View; this screen shows no mood list, so the body is empty.
     */
    override fun setMoodList(list: List<MoodItemBean>) {
        /*Activity中不用写*/
    }

}
