package com.evrolor.zhuazi.bean

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

/**
 * Serializable, so every field's runtime value must be serializable too; reading an unset lateinit
 * field throws.
 */
class MoodItemBean : Serializable {
    /**
     * Stays -1 when nothing assigned it.
     */
    var id = -1//动态ID
    var userId = -1//用户ID
    var comments = 0//评论数
    lateinit var nickname: String//用户昵称
    lateinit var avtor: String//用户头像
    var fllowed = false//是否关注
    lateinit var content: String//内容
    lateinit var viewProps: String//权限0私有1共有2好友
    var views = 0//看到数量
    lateinit var pos: String//地址
    lateinit var publishTimeEN: String//发布时间英文
    lateinit var publishTimeMD: String//MM-DD
    lateinit var publishTimeDay: String//hh:ss
    var likes = 0//点赞总数
    @set:JSONField(name = "isLikes")
    var isLikes = false//ture(1) 点过赞，false(0)没点过赞
    lateinit var topped: String//置顶0不置顶1置顶
    var shares = 0//分享数
    lateinit var easemob: String//用户环信ID
    lateinit var picsList: List<String>//图片列表
    lateinit var tagList: List<String>//标签列表
    lateinit var moodComment: ArrayList<MoodComment>//评论列表

    /**
     * Also Serializable, because moodComment holds these and serializing the outer bean writes
     * them.
     */
    class MoodComment : Serializable {
        var commentId = -1//评论ID
        var replyUserId = -1//评论者ID
        lateinit var replyNickname: String//评论者昵称
        lateinit var replyAvtor: String//评论者头像
        var receiveUserId = -1//被回复者ID，为空出表示是评论
        lateinit var receiveNickname: String//被评论者用户名
        lateinit var receiveAvtor: String//被评论者头像
        lateinit var moodId: String//动态ID
        lateinit var comments: String//回复内容
        lateinit var displayTime: String//回复时间
    }
}
