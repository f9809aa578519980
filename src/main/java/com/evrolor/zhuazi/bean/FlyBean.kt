/*
 * A message record between users, where -1 marks an ID that is not set.
 */
package com.evrolor.zhuazi.bean

class FlyBean {
    lateinit var nickname:String
    var id = -1
    var userId = -1
    lateinit var content:String
    lateinit var easemob:String
    lateinit var pushed:String
    lateinit var avtor:String
    var userFriendId = -1
    lateinit var createTime:String
    lateinit var status:String

    /**
     * This throws if nickname or easemob was never assigned, because both are lateinit.
     */
    override fun toString(): String {
        return "FlyBean(nickname='$nickname', easemob='$easemob', userId=$userId)"
    }
}
