/*
 * Holds one notice record; id starts at 0, all other fields are lateinit strings.
 */
package com.evrolor.zhuazi.bean

class NoticeSysBean {
    var id: Int = 0
    lateinit var createTime: String
    lateinit var title: String
    lateinit var content: String
    lateinit var status: String
    lateinit var type: String
}
