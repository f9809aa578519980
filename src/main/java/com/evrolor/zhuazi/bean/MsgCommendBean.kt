package com.evrolor.zhuazi.bean

/**
 * Defaults 0 and "" mean reading an unassigned field never throws.
 */
class MsgCommendBean {
    var receiveUserId = 0//被评论者ID
    var receiveNickname = ""//被评论者昵称
    var receiveAvtor = ""//被评论者头像
    var replyUserId = 0//评论者ID
    var replyNickname = ""//评论者昵称
    var replyAvtor = ""//评论者头像

    var moodId = 0//动态ID

    var comments = ""//回复的内容
    var displayTime = ""//回复时间
    var commentId = 0//回复ID
}
