/*
 * Holds the shared-preferences file name and two share URLs as compile-time constants.
 */
package com.evrolor.zhuazi

class Contants {
    companion object {
        const val sharePreferencesName: String = "zhuazi_coach_data"
        const val shareUrl: String = "http://app.example/app.html"
        const val shareAppUrl: String = "http://app.example/app/share"
    }
}
