/*
 * Serializable mood record: id, user id, creation time, content.
 */
package com.evrolor.zhuazi.bean

import java.io.Serializable

class TagMoodBean : Serializable {
    var id = -1

    private var userId = -1

    lateinit var createTime:String

    lateinit var content:String
}
