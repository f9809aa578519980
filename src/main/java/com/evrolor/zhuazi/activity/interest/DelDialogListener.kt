/*
 * Button handler that dismisses then cancels its dialog, ignoring which button fired.
 */
package com.evrolor.zhuazi.activity.interest

import android.content.DialogInterface

class DelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, p1: Int) {
        di.dismiss()
        di.cancel()
    }

}
