/*
 * Groups four message entries; reading any before it is assigned throws.
 */
package com.evrolor.zhuazi.bean

class MsgChatNewBean {
    lateinit var pet: Pet
    lateinit var flyer: Flyer
    lateinit var official: Official
    lateinit var sport: Sport
}
