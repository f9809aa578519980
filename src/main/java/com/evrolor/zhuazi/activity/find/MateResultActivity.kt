/*
 * Shows the user found by a match, read from the "userBean" extra. Their avatar is loaded with
 * Glide, and one of four heart images is picked at random. initData stores the user in userBean,
 * and the to_chat click later reads it to open ChatActivity. If userBean is null, a toast and a
 * log line appear instead and the screen stays open.
 */
package com.evrolor.zhuazi.activity.find

import android.content.Intent
import android.util.Log

import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.chat.ChatActivity
import com.evrolor.zhuazi.bean.UserInfoBean
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_mate_result.*

import kotlin.random.Random

class MateResultActivity : BaseActivity() {
    override fun initData() {
        super.initData()
        // The value is kept in userBean because the to_chat click reads it later, after initData
        // has run.
        userBean = intent.getSerializableExtra("userBean") as UserInfoBean
        GlideUtils.toGlideImage(this, userBean!!.avtor, user_header)
        setbg()
    }

    override fun setLayoutId(): Int {

        return R.layout.activity_mate_result
    }

    override fun initClickListener() {
        super.initClickListener()
        to_chat.setOnClickListener {
            // Without a user bean nothing opens, and the user stays on this screen with an error
            // toast.
            if (userBean != null) {
                MobclickAgent.onEvent(this,"match_chat")

                // ChatActivity gets the easemob id as chatUserId, plus nickname, avatar, personType
                // "chat" and the userId. This screen then closes, so it is not left in the back
                // stack.
                val intent = Intent(this, ChatActivity::class.java)
                intent.putExtra("chatUserId", userBean!!.easemob)
                intent.putExtra("nickName", userBean!!.nickname)
                intent.putExtra("headerPic", userBean!!.avtor)
                intent.putExtra("personType", "chat")
                intent.putExtra("userId", userBean!!.userId)
                baseStartActivity(intent)
                finishActivity()
            } else {
                ToastUtils.show(this, "缺少返回信息，聊天信息错误")
                Log.e("chat", "账号信息错误")
            }
        }
    }

    var userBean: UserInfoBean? = null
    private fun setbg() {

        // Random.nextInt(4) returns 0 to 3, one value for each case of the when. For example, 2
        // shows heart_curve_3. The chosen number is also logged.
        var num = Random.nextInt(4)
        Log.e("num", num.toString())
        when (num) {
            0 -> {
                heart_image.setImageResource(R.mipmap.heart_curve_1)
            }
            1 -> {
                heart_image.setImageResource(R.mipmap.heart_curve_2)
            }
            2 -> {
                heart_image.setImageResource(R.mipmap.heart_curve_3)
            }
            3 -> {
                heart_image.setImageResource(R.mipmap.heart_curve_4)
            }
        }
    }


}
