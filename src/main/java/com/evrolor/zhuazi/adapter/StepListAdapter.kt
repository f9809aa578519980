/*
 * Renders one step row: the avatar goes into the header image, the step count is shown as text,
 * and latestTime is formatted through TimeUtils.
 */
package com.evrolor.zhuazi.adapter

import android.widget.ImageView

import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.mylibrary.utils.TimeUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.bean.StepBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class StepListAdapter(layoutResId: Int, data: MutableList<StepBean>) :
    BaseQuickAdapter<StepBean, BaseViewHolder>(layoutResId, data) {
    /**
     * The helper and the item are both asserted non-null, so a null from the base adapter throws
     * at once.
     */
    override fun convert(helper: BaseViewHolder?, item: StepBean?) {
        GlideUtils.toGlideImage(mContext,item!!.avtor,helper!!.getView<ImageView>(R.id.step_header))
        helper.setText(R.id.step_count,item.steps.toString())
        helper.setText(R.id.step_time,TimeUtils.getDateTimerToString(item.latestTime))
    }
}
