/*
 * Serializable user profile with login token, binding flags and list selection state; most strings
 * are lateinit, so reading one before it is set throws UninitializedPropertyAccessException.
 */
package com.evrolor.zhuazi.bean

import java.io.Serializable

class UserInfoBean : Serializable {

    var userId = -1

    lateinit var nickname: String

    lateinit var avtor: String

    lateinit var telephone: String

    lateinit var loginTime: String

    lateinit var token: String

    var bindTelephone: Boolean = false

    var bindDeviceToken: Boolean = false

    lateinit var sex: String

    private var age: Int = 0

    var grade: Int = 0

    lateinit var status: String

    lateinit var easemob: String

    lateinit var birth: String

    lateinit var openId: String

    lateinit var type: String

    /**
     * 是否被选中
     */
    var isSelected: Boolean = false

    var isShow: Boolean = false

    lateinit var backAvtor: String

    /**
     * Starts at -1, the same unset marker as userId.
     */
    var targetUserId = -1

    lateinit var distance: String

    //拥有的道具
    lateinit var props: String
}
