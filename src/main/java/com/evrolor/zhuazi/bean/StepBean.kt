/*
 * Holds one user's step count for a day, with latestTime and avtor.
 */
package com.evrolor.zhuazi.bean

class StepBean {
    var id: Int = 0
    lateinit var avtor: String
    lateinit var latestTime: String
    var userId: Int = 0
    var steps: Int = 0
    lateinit var day: String
}
