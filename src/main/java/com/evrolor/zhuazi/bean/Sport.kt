/*
 * Holds content and time strings; reading either before assignment throws.
 */
package com.evrolor.zhuazi.bean

class Sport {
    lateinit var content: String
    lateinit var time: String
}
