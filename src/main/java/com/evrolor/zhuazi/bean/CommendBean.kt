/*
 * Holds one comment text string, which throws if it is read before being assigned.
 */
package com.evrolor.zhuazi.bean

class CommendBean {
    lateinit var commendTxt:String
}
