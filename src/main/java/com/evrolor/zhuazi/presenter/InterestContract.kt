package com.evrolor.zhuazi.presenter

import com.evrolor.mylibrary.base.IBaseView
import com.evrolor.zhuazi.bean.MoodItemBean
import com.evrolor.zhuazi.bean.MsgCommendBean
import com.evrolor.zhuazi.bean.UserAssetsBean
import com.evrolor.zhuazi.bean.UserInfoBean

interface InterestContract {
    /**
     * Square feeds, mood details, comment messages and user pages share this view. Every callback
     * has an empty default, so each screen overrides only what it asks for; each is called only on
     * a successful response (a failed feed request calls dismissLoading instead).
     */
    interface View : IBaseView {
        //动态列表（热门、最新、关注、用户主页）
        fun setList(datas: ArrayList<MoodItemBean>) {}

        //点赞或取消点赞成功，islike为请求前的点赞状态
        fun likeSuccess(islike: Boolean) {}

        //分享记录成功
        fun shareSuccess() {}

        //关注操作成功 0取消关注 1关注 2拉黑
        fun followSuccess(status: Int) {}

        //评论或回复成功
        fun moodSuccess() {}

        //用户主页头部信息
        fun setAsserts(userAssetsBean: UserAssetsBean) {}

        //动态详情
        fun setMoodDetails(bean: MoodItemBean) {}

        fun delMoodSuccess() {}

        //对方是否允许聊天
        fun chatStatus(status: Boolean) {}

        //评论消息全部标记已读
        fun readSuccess() {}

        //未读评论消息列表
        fun msgList(datas: ArrayList<MsgCommendBean>) {}

        fun setBlackList(list: List<UserInfoBean>) {}

        //删除评论成功，position为评论在列表中的位置
        fun delCommendSuccess(position: Int) {}

        //未读评论数量
        fun setUnreadCount(count: Int) {}
    }

    interface Presenter {
        fun getHot(current: Int, pageSize: Int)
        fun getNew(current: Int, pageSize: Int)
        fun getFollow(current: Int, pageSize: Int, userId: Int)
        fun likes(moodId: Int, isLikes: Boolean)
        fun shares(moodId: Int, plat: String)
        fun follow(userFllowId: Int, status: Int)
        fun chatStatus(userId: Int)
        fun userHeader(userId: Int, viewUserId: Int)
        fun moodSelf(current: Int, pageSize: Int, userId: Int)
        fun unreadMsg(userId: Int, current: Int, pageSize: Int)
        fun readCountMsg()
        fun msgUnreadCount()
        fun getMoodDetails(moodId: Int)
        fun comments(moodId: Int, comments: String, type: Int, receiveUserId: Int, receiveCommentId: Int)
        fun delCommend(commentId: Int, position: Int)
    }
}
