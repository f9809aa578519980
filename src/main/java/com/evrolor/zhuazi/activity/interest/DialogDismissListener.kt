/*
 * Click handler that dismisses the bottom sheet passed in, whatever view was clicked.
 */
package com.evrolor.zhuazi.activity.interest

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

class DialogDismissListener(private val dialog: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
