package com.evrolor.zhuazi.bean

/**
 * 未读通知
 */

class Pet {
    /**
     * Both fields are lateinit, so reading before assignment throws.
     */
    lateinit var content: String//内容
    lateinit var time: String//创建时间
}
