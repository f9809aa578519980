/*
 * A plain holder pairing a content string with a time string.
 */
package com.evrolor.zhuazi.bean

class Flyer {
    lateinit var content:String
    lateinit var time:String
}
