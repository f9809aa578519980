/*
 * Supplies the five bottom tabs: icons, titles, colors and fragments, all indexed by the same tab
 * position, so the arrays must keep one order. Each tab view is inflated fresh with the unpressed
 * icon and title; mPressTab and the color constants stay public for restyling a pressed tab.
 */
package com.evrolor.zhuazi.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.main.ConversationFragment
import com.evrolor.zhuazi.activity.main.FindFragment
import com.evrolor.zhuazi.activity.main.InterestFragment
import com.evrolor.zhuazi.activity.main.MineFragment
import com.evrolor.zhuazi.activity.main.PetFragment

class TabDataGeneretor {

    companion object {
        /**
         * These are color resource ids, not resolved colors; resolve them through the context
         * before use.
         */
        const val mPressTabColor = R.color.colorMain
        const val mTabColor = R.color.colorGrayText

        private val mTabs = intArrayOf(
            R.mipmap.find_un,
            R.mipmap.ins_un,
            R.drawable.app_logo,
            R.mipmap.chat_un,
            R.mipmap.mine_un
        )

        /**
         * Pressed icons, in the same order as mTabs; index 2 is app_logo in both, so the middle
         * tab looks the same pressed or not.
         */
        val mPressTab = intArrayOf(R.mipmap.find, R.mipmap.ins, R.drawable.app_logo, R.mipmap.chat, R.mipmap.mine)

        private val mTabTitle = arrayOf("发现", "广场", "宠物", "聊天", "我的")

        /**
         * Each read creates five new fragments, so two reads never return the same instances.
         */
        val fragments: Array<Fragment>
            get() = arrayOf(FindFragment(),InterestFragment(), PetFragment(), ConversationFragment(), MineFragment())

        fun getTabView(context: Context, position: Int): View {
            // Inflated with no parent, so the root's layout params are dropped; a position outside
            // 0–4 throws ArrayIndexOutOfBoundsException.
            val view = LayoutInflater.from(context).inflate(R.layout.layout_tab_footer, null)
            val tabIcon = view.findViewById<AppCompatImageView>(R.id.tab_image)
            tabIcon.setImageResource(mTabs[position])
            val tabTitle = view.findViewById<AppCompatTextView>(R.id.tab_title)
            tabTitle.text = mTabTitle[position]

            return view
        }

        fun getTabViewCenter(context: Context, position: Int): View {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_tab_center_footer, null)
            val tabIcon = view.findViewById<AppCompatImageView>(R.id.tab_image)
            tabIcon.setImageResource(mTabs[position])
            val tabTitle = view.findViewById<AppCompatTextView>(R.id.tab_title)
            tabTitle.text = mTabTitle[position]

            return view
        }
    }


}
