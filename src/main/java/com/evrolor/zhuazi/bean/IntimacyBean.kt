/*
 * Holds an intimacy score that defaults to 0, plus three lateinit picture strings.
 */
package com.evrolor.zhuazi.bean

class IntimacyBean {
    var intimacy = 0
    lateinit var myPetPic:String
    lateinit var friendPetPic:String
    lateinit var backgroud:String
}
