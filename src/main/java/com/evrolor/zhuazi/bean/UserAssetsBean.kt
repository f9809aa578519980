/*
 * Per-user assets and profile fields; numeric fields start at -1 until filled.
 */
package com.evrolor.zhuazi.bean

class UserAssetsBean {

    var grade = -1

    var life = -1

    var coin = -1

    var fllowed = false

    var userId = -1

    lateinit var avtor: String

    lateinit var backAvtor: String

    /**
     * Reading backAvtor before it is assigned throws, so check this first.
     */
    fun checkBackAvtorInit(): Boolean {
        return this::backAvtor.isInitialized
    }

    lateinit var nickname: String

    lateinit var easemob: String

    lateinit var regTime: String
}
