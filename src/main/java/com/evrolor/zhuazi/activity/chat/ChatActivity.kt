/*
 * Hosts an EaseChatFragment for one conversation and adds profile, blacklist and report actions
 * around it. initView builds the fragment from the launching intent's extras plus the stored chat
 * background. It then requests intimacy data from the server, whose reply goes to the fragment, so
 * the fragment must exist first. The fragment calls back here for avatar taps, mood taps and long
 * presses, and the more button opens a bottom sheet whose blacklist choice goes through
 * InterestPresenter and ends in followSuccess.
 */
package com.evrolor.zhuazi.activity.chat

import android.content.Intent
import android.text.ClipboardManager
import android.util.Log
import android.view.ViewGroup
import android.widget.TextView

import cc.shinichi.library.tool.utility.ui.ToastUtil

import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.FastJsonUtil
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpActivity
import com.evrolor.zhuazi.activity.interest.MoodDetailsActivity
import com.evrolor.zhuazi.activity.interest.UserDetailsActivity
import com.evrolor.zhuazi.bean.IntimacyBean
import com.evrolor.zhuazi.presenter.InterestContract
import com.evrolor.zhuazi.presenter.InterestPresenter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.ui.EaseChatFragment
import com.hyphenate.easeui.utils.EaseSmileUtils
import com.evrolor.mylibrary.utils.SPUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_chat.*
import kotlinx.android.synthetic.main.dialog_user_menu.*

class ChatActivity : BaseMvpActivity(), EaseChatFragment.EaseChatListItemClick, EaseChatFragment.EaseChatMsgItemClick, InterestContract.View {
    private val mPresenter = InterestPresenter(this)
    override fun getMPresenter() = mPresenter
    lateinit var chatFragment: EaseChatFragment
    private var userId = -1//要跳转到的人物主页用户id

    override fun setLayoutId() = R.layout.activity_chat

    // Reached after the blacklist request from the bottom sheet, which is sent as a follow call
    // with status 2; the toast confirms the blacklisting.
    override fun followSuccess(status: Int) {
        super.followSuccess(status)
        ToastUtils.show(this, "拉入黑名单成功")
    }

    override fun initView() {
        super.initView()
        chatFragment = EaseChatFragment()
        chatFragment.setEaseChatListItemClick(this)
        chatFragment.setEaseChatMsgItemClick(this)
        val chatBgPath = SPUtil.get(this, "chatBg", "") as String
        // The launching intent must carry extras, a "chatUserId" string and an int "userId";
        // without extras or chatUserId the !! calls throw. The same bundle, with chatBg added,
        // becomes the fragment's arguments.
        val extras = intent.extras!!
        extras.putString("chatBg", chatBgPath)
        chatFragment.arguments = extras
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, chatFragment).commit()
        // Bundle.getInt returns 0 when "userId" is absent, so avatar taps and blacklisting would
        // then target user 0.
        userId = intent.extras!!.getInt("userId")
        // Runs after chatFragment is assigned, because the reply is delivered to it through
        // onRefreshPet.
        getUserIntimacy(App.getUserId(), intent.extras!!.getString("chatUserId")!!)
    }


    override fun initClickListener() {
        super.initClickListener()
        more_btn.setOnClickListener {
            createDialog()
        }
    }

    private fun createDialog() {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.dialog_user_menu, null)
        dialog.setContentView(view)
        (view.parent as ViewGroup).setBackgroundResource(R.drawable.bg_white_radius_top)
        dialog.show()
        dialog.dialog_black?.setOnClickListener {
            dialog.dismiss()
            mPresenter.follow(intent.extras!!.getInt("userId"), 2)
        }
        dialog.dialog_jubao?.setOnClickListener {
            dialog.dismiss()
            // Report passes the partner's userId, or -1 when the intent has none.
            baseStartActivity(Intent(this, ReportActivity::class.java).putExtra("targetId", intent.getIntExtra("userId", -1)))
        }
        dialog.dialog_close?.setOnClickListener {
            dialog.dismiss()
        }
    }

    override fun onChatListItemClick(username: String?, type: Int) {
        if (chatFragment.personType == "fly") {//飞来的人不能看头像
            return
        }
        // type 1 means the current user's own avatar was tapped; any other type opens the chat
        // partner's profile from the intent's userId.
        var targetId = userId
        if (type == 1) {
            targetId = App.getUserId()
        }
        MobclickAgent.onEvent(this, "click_person_head")
        baseStartActivity(Intent(this, UserDetailsActivity::class.java).putExtra("userId", targetId).putExtra("isFollow", false))
    }


    /**
     * 点击心情跳转至心情详情页
     */
    override fun onChatMsgItemMoodClick(moodId: Int) {
        startActivity(Intent(this, MoodDetailsActivity::class.java).putExtra("moodId", moodId))
    }

    /**
     * 长按消息复制文本
     */
    override fun onChatMsgItemLongClick(message: EMMessage?) {
        // Only text messages are acted on: they are copied to the clipboard, while image, voice
        // and other types are just logged. A null message makes the !! throw.
        when (message!!.type) {
            EMMessage.Type.TXT -> {
                Log.e("chatActivity", "长按文本消息")
                val messageText = message.body as EMTextMessageBody
                val smileText = EaseSmileUtils.getSmiledText(this, messageText.message)
                //获取剪贴板服务（内容赋值给剪贴板）
                val copy =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val textView = TextView(this)
                //将文本内容放到控件中
                textView.setText(smileText, TextView.BufferType.SPANNABLE)
                copy.text = textView.text
                ToastUtil.getInstance()._short(this, "消息已复制到剪贴板")//用户长按后，吐司提示
            }
            EMMessage.Type.IMAGE -> {
                Log.e("chatActivity", "长按图片消息")
            }
            EMMessage.Type.VOICE -> {
                Log.e("chatActivity", "长按语音消息")
            }
            else -> {
                Log.e("chatActivity", "长按其他类型消息")
            }
        }
    }

    private fun getUserIntimacy(userId: Int, targetUserEasemob: String) {
        HttpHelp.httpRequest(
            RetrofitFactory.apiService.intimacy(userId, targetUserEasemob),
            object : BaseObserver<BaseResult<Any>>() {
                // The response is reparsed from its string form into IntimacyBean, and the
                // friend's pet picture, own pet picture and intimacy then go to the fragment.
                override fun onSuccess(response: Any?, msg: Any?) {
                    val bean: IntimacyBean = FastJsonUtil.parseObject(
                        response.toString(),
                        IntimacyBean::class.java
                    )
                    chatFragment.onRefreshPet(bean.friendPetPic, bean.myPetPic, bean.intimacy)
                }

                // A failed request is ignored, so the fragment keeps whatever pet display it had.
                override fun onError(errorCode: Int) {
                }
            })
    }

}
