/*
 * Runs the nearby-matching screen. It fetches nearby users for the current sex and age filter at
 * the device location, or at fixed coordinates if none is available. Each user is shown as a
 * tappable avatar at a random spot in pet_container, kept away from the query_pet button. Data
 * flows from shake() through FindPresenter into shakeSuccess, which rebuilds the index-aligned
 * lists pets and petView and then, after a short delay, positions the views. Tapping query_pet
 * shows a waiting dialog, animates every avatar and calls found() 3.5 s later; each result
 * callback resets the button image, dismisses that dialog and stops the animations. The shake
 * listener is started and stopped with resume, pause, stop and hidden changes.
 */
package com.evrolor.zhuazi.activity.main

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.DpUtil
import com.evrolor.mylibrary.utils.GlideUtils
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.GPSStracker
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.ShakeListener
import com.evrolor.zhuazi.activity.base.BaseMvpFragment
import com.evrolor.zhuazi.activity.find.FlyListNoScrollActivity
import com.evrolor.zhuazi.activity.find.MateResultActivity
import com.evrolor.zhuazi.activity.interest.UserDetailsActivity
import com.evrolor.zhuazi.bean.UserInfoBean
import com.evrolor.zhuazi.presenter.FindContract
import com.evrolor.zhuazi.presenter.FindPresenter
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.umeng.analytics.MobclickAgent

import java.util.ArrayList

import kotlin.math.sqrt

import kotlinx.android.synthetic.main.fragment_find.*

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageButton

/**
 * 抓宠
 */
class FindFragment : BaseMvpFragment(), FindContract.View, ShakeListener.OnShakeListenerCallBack {
    private val TAG = "FindFragment"
    /**
     * Length in milliseconds of one pass of the translate and scale animations in anim(); with
     * reverse repeat, one out-and-back cycle takes twice this.
     */
    private val ANIMATION_TIME = 1000
    private val ANIMATION_SCALE_TIME = 1000
    /**
     * Sex filter code: 0 goes with radio_girl and "女", 1 with radio_boy and "男", and 2 with
     * radio_all, which sexToString sends as an empty string.
     */
    private var sex = 2
    /**
     * Age range sent with every nearby request; it also sets the popup seek bar's starting thumbs
     * and is updated from the seek bar as whole numbers.
     */
    private var ageMin = 16
    private var ageMax = 100
    lateinit var shakeListener: ShakeListener
    lateinit var pop: PopupWindow
    /**
     * Posts the 300 ms delayed positioning in initPets.
     */
    private var mHandler = Handler()
    /**
     * Avatar views built in getPets, at the same index as their user in pets; positioning,
     * animating and clearing all loop over this list.
     */
    private var petView = ArrayList<View>()
    private var pets = ArrayList<UserInfoBean>()
    private val mPresenter = FindPresenter(this)
    /**
     * Created by pipeiDialog on the first query_pet tap. The found callbacks dismiss it and rely
     * on that tap having happened, since found() is only posted from the same click.
     */
    lateinit var dialogMsg: AlertDialog
    /**
     * Coordinates of the last nearby request; found() sends these, so matching searches where the
     * last shake did.
     */
    private var lat = 30.6019
    private var lng = 104.0387

    /**
     * Replaces the whole pet list and rebuilds every avatar; with an empty result the old avatars
     * are still removed before the toast.
     */
    override fun shakeSuccess(users: ArrayList<UserInfoBean>) {
        Log.e("shake", "摇一摇成功 ${users.toString()}")
        pets.clear()
        pets.addAll(users)
        initPets()
        if (pets.size == 0) {
            ToastUtils.show(activity, "周围没找到缘分")
        }
    }

    /**
     * No match: restores the idle heart image, tells the user, closes the waiting dialog and stops
     * the looping animations that the click started.
     */
    override fun foundSuccess() {
        super.foundSuccess()
        query_pet.setImageResource(R.mipmap.heart_1)
        ToastUtils.show(activity, "未匹配到缘分")
        dialogMsg.dismiss()
        for (view in petView) {
            view.clearAnimation()
        }
    }

    /**
     * A match opens MateResultActivity with the matched user, then resets the screen as the
     * no-match case does, but without a toast.
     */
    override fun foundSuccess(bean: UserInfoBean) {
        MobclickAgent.onEvent(activity, "match_success")

        baseStartActivity(
            Intent(
                activity,
                MateResultActivity::class.java
            ).putExtra("userBean", bean)
        )
        query_pet.setImageResource(R.mipmap.heart_1)

        dialogMsg.dismiss()
        for (view in petView) {
            view.clearAnimation()
        }
    }

    override fun getMPresenter(): FindPresenter {
        return mPresenter
    }

    override fun initView() {
        super.initView()
        createPopwindow()
        shakeListener = ShakeListener(activity)
        shakeListener.setOnShakeListener(this)
        createDialog()
        // After 1.5 s, hooks the liu_star GIF so that whenever a loop completes it stops and
        // starts again 10 s later. Each null check covers the fragment view being gone by the time
        // a delayed block runs, because the synthetic property is then null.
        Handler().postDelayed({
            if (liu_star != null) {
                (liu_star.drawable as GifDrawable).addAnimationListener {
                    if (liu_star != null) {
                        (liu_star.drawable as GifDrawable).stop()
                        liu_star.postDelayed({
                            if (liu_star != null) {
                                (liu_star.drawable as GifDrawable).start()
                            }
                        }, 10_000L)
                    }
                }
            }
        }, 1500L)
        // Fetches nearby users once as the screen opens.
        shake()
        val foundBg = SPUtil.get(activity, "foundBg", "") as String
        // Only a stored, non-empty background URL replaces the layout's default image.
        if (foundBg.isNotEmpty()) {
            GlideUtils.toGlideImage(activity, foundBg, foung_bg)
        }
    }


    /**
     * Sends the filter, then longitude and latitude as strings, to the presenter, and records the
     * coordinates for found().
     */
    private fun shake() {
        val location = GPSStracker(activity?.applicationContext!!).getLocation()
        if (location != null) {
            Log.e("location ", location.longitude.toString())
            Log.e("location ", location.latitude.toString())

            lat = location.latitude
            lng = location.longitude

            getMPresenter().shake(
                sexToString(),
                ageMin,
                ageMax,
                location.longitude.toString(),
                location.latitude.toString()
            )
        } else {
            Log.e("location", "获取位置失败")
            // Same fallback coordinates as the lat/lng defaults, longitude first, matching the
            // argument order used when a location is found; found() then searches there too.
            lat = 30.6019
            lng = 104.0387
            getMPresenter().shake(
                sexToString(),
                ageMin,
                ageMax,
                "104.0387",
                "30.6019"
            )
        }
    }

    /**
     * Longitude comes first, as in shake().
     */
    private fun found() {
        getMPresenter().found(
            "$lng",
            "$lat"
        )
    }

    /**
     * Only the visible tab listens for shakes; onResume checks isHidden so that resuming does not
     * restart a hidden tab.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            shakeListener.stop()
        } else {
            shakeListener.start()
        }
    }

    private fun initPets() {
        getPets()
        // The delay gives the newly added views a layout pass, so initPetLocation reads their real
        // width and height; the container stays invisible until then.
        mHandler.postDelayed({ initPetLocation() }, 300L)
    }

    /**
     * The listener is stopped while the new request is issued and restarted right after; the
     * filter is unchanged.
     */
    override fun onShake() {
        ToastUtils.show(context, "摇一摇更新")
        shakeListener.stop()
        shake()
        shakeListener.start()
    }


    private fun getPets() {
        if (petView.isNotEmpty()) {
            for (view in petView) {
                view.clearAnimation()
            }
        }
        // Old views and their click handlers are discarded; every shake result builds a fresh set.
        petView.clear()
        pet_container.removeAllViews()
        // Stays invisible until initPetLocation has set each view's margins, so avatars never show
        // stacked at the container's top-left first.
        pet_container.visibility = View.INVISIBLE
        val size = pets.size
        for (i in 0 until size) {
            // Inflated without a parent, so any layout params on the item's root are dropped;
            // initPetLocation later sets WRAP_CONTENT params with margins.
            val view = LayoutInflater.from(activity).inflate(R.layout.item_pet, null)
            view.tag = pets[i].userId
            GlideUtils.toGlideImage(
                activity,
                pets[i].avtor,
                view.findViewById<ImageView>(R.id.pet_header)
            )
            val name = view.findViewById<TextView>(R.id.pet_name)
            name.text = pets[i].nickname
            petView.add(view)
            pet_container.addView(view)
            // Reads pets[i] at click time; because pets and the views are always rebuilt together,
            // index i still names the user this avatar shows.
            view.setOnClickListener {
                MobclickAgent.onEvent(activity, "click_person_head")

                baseStartActivity(
                    Intent(
                        activity,
                        UserDetailsActivity::class.java
                    ).putExtra("userId", pets[i].userId).putExtra("isFollow", false)
                )
            }
        }
    }

    /**
     * 初始化宠物位置
     */
    private fun initPetLocation() {
        // Bounds for the random margins come from container's measured size, while the margins are
        // applied inside pet_container.
        val containerHeight = container.measuredHeight
        val containerWidth = container.measuredWidth
        val centerHeight = containerHeight / 2
        val centerWidth = containerWidth / 2
        Log.e(TAG, "屏幕一半 高 = $centerHeight，" + " 宽 = $centerWidth")
        /* 按钮属性 */
        val queryWidth = query_pet.measuredWidth  // 按钮宽度
        val queryHeight = query_pet.measuredHeight // 按钮高度
        // Center of query_pet from its left and top in its parent; pet centers below are compared
        // against it with no offset.
        val queryX = query_pet.left + queryWidth / 2
        val queryY = query_pet.top + queryHeight / 2
        // Because the local pow halves its base, this is 0.4 times half the button's diagonal. For
        // example, a 200 x 200 button gives sqrt(100^2 + 100^2) = 141.4, and 141.4 * 2/5 = 56.6.
        val radius = sqrt(pow(queryHeight.toDouble(), 2.0) + pow(queryWidth.toDouble(), 2.0)) / 5 * 2
        Log.e(TAG, "坐标 高 = $queryY，" + " 宽 = $queryX")
        Log.e(TAG, "按钮 高 = $queryHeight，" + " 宽 = $queryWidth")
        /* 取宠物位置属性 */
        val size = petView.size
        // Each avatar draws its own random margins; any that land too near the button are handed
        // to the single-view overload.
        for (i in 0 until size) {
            val view = petView[i]
            val viewHeight = view.height
            val viewWidth = view.width
            Log.e(TAG, "view height = $viewHeight, width = $viewWidth")
            val layoutParam = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            val topRatio = Math.random()
            Log.e(TAG, "view $i = $topRatio")
            val leftRatio = Math.random()
            Log.e(TAG, "view $i = $leftRatio")
            // top scales by height and becomes topMargin; left scales by width and becomes
            // leftMargin. Each random value is in [0, 1), so the margin is in [0, size) before
            // clamping.
            var top = (containerHeight * topRatio).toInt()
            var left = (containerWidth * leftRatio).toInt()
            Log.e(TAG, "view ry = $top, rx = $left")
            layoutParam.leftMargin = left
            layoutParam.topMargin = top
            Log.e(
                TAG,
                "计算出来的位置 left = ${layoutParam.leftMargin}, top = ${layoutParam.topMargin}"
            )

            // 处理宠物的位置不超出边界
            if (layoutParam.leftMargin > containerWidth - viewWidth) {
                layoutParam.leftMargin = containerWidth - viewWidth
            } else if (layoutParam.leftMargin < 0) {
                layoutParam.leftMargin = 0
            }

            if (layoutParam.topMargin > containerHeight - viewHeight) {
                layoutParam.topMargin = containerHeight - viewHeight
            } else if (layoutParam.topMargin < 0) {
                layoutParam.topMargin = 0
            }
            Log.e(
                TAG,
                "计算后处理的位置 left = ${layoutParam.leftMargin}, top = ${layoutParam.topMargin}"
            )

            // Center of the placed avatar, in the coordinates its margins use.
            val petX = layoutParam.leftMargin + viewWidth / 2
            val petY = layoutParam.topMargin + viewHeight / 2

            // pow halves each difference too, so this is half the real center distance. Compared
            // with radius, a pet is re-rolled when its real distance is under 0.4 times the
            // button's diagonal, about 113 px for a 200 x 200 button.
            val distance = sqrt(pow((petX - queryX).toDouble(), 2.0) + pow((petY - queryY).toDouble(), 2.0))
            Log.e(TAG, "半径 = $radius , 距离 = $distance")
            if (radius > distance) {//半径大于距离：重生
                Log.e(TAG, "距离在 半径 之内")
                // Re-rolls only this view; the overload keeps drawing random spots until one falls
                // outside the circle, then applies it.
                initPetLocation(i)
            } else {
                view.layoutParams = layoutParam
            }
        }
        // Shown after the loop; a view sent to the overload may already have made it visible.
        pet_container.visibility = View.VISIBLE
    }

    /**
     * Single-view version of the placement above, used for re-rolls. It uses the same bounds,
     * clamping and distance test, calls itself with new random values until the spot clears the
     * button, then applies the params and shows the container.
     */
    private fun initPetLocation(position: Int) {
        val containerHeight = container.measuredHeight
        val containerWidth = container.measuredWidth
        val centerHeight = containerHeight / 2
        val centerWidth = containerWidth / 2
        Log.e(TAG, "屏幕一半 高 = $centerHeight，" + " 宽 = $centerWidth")
        /* 按钮属性 */
        val queryWidth = query_pet.measuredWidth  // 按钮宽度
        val queryHeight = query_pet.measuredHeight // 按钮高度
        val queryX = query_pet.left + queryWidth / 2
        val queryY = query_pet.top + queryHeight / 2
        val radius = sqrt(pow(queryHeight.toDouble(), 2.0) + pow(queryWidth.toDouble(), 2.0)) / 5 * 2
        Log.e(TAG, "坐标 高 = $queryY，" + " 宽 = $queryX")
        Log.e(TAG, "按钮 高 = $queryHeight，" + " 宽 = $queryWidth")
        /* 取宠物位置属性 */
        val view = petView[position]
        val viewHeight = view.height
        val viewWidth = view.width
        Log.e(TAG, "view height = $viewHeight, width = $viewWidth")
        val layoutParam = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val topRatio = Math.random()
        Log.e(TAG, "view $position = $topRatio")
        val leftRatio = Math.random()
        Log.e(TAG, "view $position = $leftRatio")
        var top = (containerHeight * topRatio).toInt()
        var left = (containerWidth * leftRatio).toInt()
        Log.e(TAG, "view ry = $top, rx = $left")
        layoutParam.leftMargin = left
        layoutParam.topMargin = top
        Log.e(
            TAG,
            "计算出来的位置 left = ${layoutParam.leftMargin}, top = ${layoutParam.topMargin}"
        )

        // 处理宠物的位置不超出边界
        if (layoutParam.leftMargin > containerWidth - viewWidth) {
            layoutParam.leftMargin = containerWidth - viewWidth
        } else if (layoutParam.leftMargin < 0) {
            layoutParam.leftMargin = 0
        }

        if (layoutParam.topMargin > containerHeight - viewHeight) {
            layoutParam.topMargin = containerHeight - viewHeight
        } else if (layoutParam.topMargin < 0) {
            layoutParam.topMargin = 0
        }
        Log.e(
            TAG,
            "计算后处理的位置 left = ${layoutParam.leftMargin}, top = ${layoutParam.topMargin}"
        )

        val petX = layoutParam.leftMargin + viewWidth / 2
        val petY = layoutParam.topMargin + viewHeight / 2

        val distance = sqrt(pow((petX - queryX).toDouble(), 2.0) + pow((petY - queryY).toDouble(), 2.0))
        Log.e(TAG, "半径 = $radius , 距离 = $distance")
        if (radius > distance) {//半径大于距离：重生
            Log.e(TAG, "距离在 半径 之内")
            initPetLocation(position)
        } else {
            view.layoutParams = layoutParam
            pet_container.visibility = View.VISIBLE
        }
    }

    /**
     * Divides the base by 2 before raising it, so pow(x, 2.0) is (x/2)^2; for example, pow(200.0,
     * 2.0) = 10000. Every distance built from it is half the plain Euclidean value.
     */
    private fun pow(base: Double, exponent: Double): Double {
        return Math.pow(base / 2, exponent)
    }

    /**
     * 抓取动画
     */
    private fun anim(view: View): AnimationSet {
        // The screen location is only logged; the offsets below use view.left and view.top within
        // the parent.
        val location = IntArray(2)
        view.getLocationOnScreen(location)

        Log.e(TAG, "anim: " + location[0] + ",  " + location[1])

        val left = view.left
        val top = view.top
        Log.i(TAG, "anim  left = $left , top = $top")
        Log.i(TAG, "anim  width = " + DpUtil.getScreenSizeWidth(activity) / 2 + " , height = " + DpUtil.getScreenSizeHeight(activity) / 2)
        // false lets each child keep its own interpolator rather than share the set's.
        val animationSet = AnimationSet(false)
        // Shrinks the avatar to half size around its own center and back, endlessly, in 1 s
        // passes.
        val scaleAnimation =
            ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = ANIMATION_SCALE_TIME.toLong()
        scaleAnimation.interpolator = AccelerateInterpolator()
        scaleAnimation.repeatCount = Animation.INFINITE
        scaleAnimation.repeatMode = Animation.REVERSE
        animationSet.addAnimation(scaleAnimation)

        // Horizontal offset from the view's left edge toward the screen's middle, less an eighth
        // of the button height and the container's left. For example, a 1080 px screen, view.left
        // 100 and a 200 px button give 540 - 100 - 25 = 415 before container.left is subtracted.
        val x = DpUtil.getScreenSizeWidth(activity) / 2 - view.left - (query_pet.measuredHeight / 8)
        val X = x - container.left.toFloat()

        // Vertical counterpart: the screen middle minus the view's top, a quarter of the button
        // height, the container's top and 80 dp in pixels.
        val Y = DpUtil.getScreenSizeHeight(activity) / 2 - view.top - (query_pet.measuredHeight / 4) - container.top.toFloat() - (DpUtil.dp2px(activity, 50F) + DpUtil.dp2px(activity, 30F))

        // These are absolute pixel offsets from each view's own spot, so all avatars head toward
        // roughly one point and swing back until clearAnimation.
        val translateAnimation = TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, X, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, Y)
        translateAnimation.duration = ANIMATION_TIME.toLong()
        translateAnimation.interpolator = AccelerateInterpolator()
        translateAnimation.repeatMode = Animation.REVERSE
        translateAnimation.repeatCount = Animation.INFINITE
        animationSet.addAnimation(translateAnimation)


        return animationSet
    }

    override fun onResume() {
        super.onResume()
        // A hidden tab starts listening again in onHiddenChanged.
        if (!isHidden) shakeListener.start()
        // Requests the count that newFlySuccess uses to show or hide the fly_status badge.
        getMPresenter().newFly(App.getUserId())
    }

    override fun onPause() {
        super.onPause()
        shakeListener.stop()
    }

    override fun onStop() {
        super.onStop()
        shakeListener.stop()
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_find
    }

    override fun initClickListener() {
        super.initClickListener()
        // Starts a match: waiting dialog, active heart image, every avatar animating, and the
        // request after 3.5 s; the found callbacks undo all of it. Each further tap posts another
        // found().
        query_pet.setOnClickListener {
            MobclickAgent.onEvent(activity, "click_match")

            pipeiDialog()
            query_pet.setImageResource(R.mipmap.heart_2)
            for (view in petView) {
                view.startAnimation(anim(view))
            }
            query_pet.postDelayed({
                found()
            }, 3500L)
        }
        fly_btn.setOnClickListener {
            baseStartActivity(Intent(activity, FlyListNoScrollActivity::class.java))
        }
        // Toggles the filter popup below top_bar and dims the window while it shows; the popup's
        // dismiss listener restores full opacity.
        query_btn.setOnClickListener {
            if (pop.isShowing) {
                pop.dismiss()
            } else {
                pop.showAsDropDown(top_bar)
                setWindowAlpha()
            }
        }


    }

    /**
     * The popup is built once. Radio and range changes write straight into sex, ageMin and ageMax,
     * so any later request uses them, and OK sends one at once.
     */
    private fun createPopwindow() {
        pop = PopupWindow(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_query_sex_age, root_container, false)

        val radioGroup = view.findViewById<RadioGroup>(R.id.radio_group)
        // Checks the radio for the current sex; later reopenings show whatever the user last
        // picked.
        when (sex) {
            0 -> {
                radioGroup.check(R.id.radio_girl)
            }
            1 -> {
                radioGroup.check(R.id.radio_boy)
            }
            2 -> {
                radioGroup.check(R.id.radio_all)
            }
        }
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radio_all -> {
                    sex = 2
                }
                R.id.radio_boy -> {
                    sex = 1
                }
                R.id.radio_girl -> {
                    sex = 0
                }
            }
        }

        val btn_ok =  view.findViewById<TextView>(R.id.btn_ok)
        btn_ok.setOnClickListener {
            shake()
            pop.dismiss()
        }

        val rangeSeekBar = view.findViewById<RangeSeekBar>(R.id.range_seek)
        rangeSeekBar.setProgress(ageMin.toFloat(), ageMax.toFloat())
        // The indicator shows whole numbers, and onRangeChanged truncates the floats, so 25.7
        // becomes 25.
        rangeSeekBar.setIndicatorTextDecimalFormat("0")

        val rangeAge = view.findViewById<TextView>(R.id.range_age)
        rangeSeekBar.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                ageMax = rightValue.toInt()
                ageMin = leftValue.toInt()
                rangeAge.text = "$ageMin-$ageMax"
            }

            override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
            }

            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
            }

        })

        pop.contentView = view
        pop.width = ViewGroup.LayoutParams.MATCH_PARENT
        pop.height = ViewGroup.LayoutParams.WRAP_CONTENT
        pop.setBackgroundDrawable(BitmapDrawable())
        // Together with outside-touchable, this lets an outside tap close the popup, which runs
        // the dismiss listener below.
        pop.isFocusable = true
        pop.isOutsideTouchable = true
        pop.setOnDismissListener {
            // 透明度等于1
            val window = activity!!.window
            val lp = window.attributes
            lp.alpha = 1f
            activity!!.window.attributes = lp
        }
    }

    /**
     * Dims the whole activity window to 30% while the popup shows. The attributes are assigned
     * back because edits take effect only through setAttributes.
     */
    private fun setWindowAlpha() {
        val window = activity!!.window
        val lp = window.attributes
        lp.alpha = 0.3f
        activity!!.window.attributes = lp
    }

    /**
     * First-run tip. The stored isFirst flag, false by default, is set true on any dismissal (text
     * tap, outside tap or back), so the tip shows until it is closed once.
     */
    private fun createDialog() {
        val isFirst = SPUtil.get(activity, "isFirst", false)
        if (isFirst as Boolean) return

        val builder = AlertDialog.Builder(activity!!)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_show_tip, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
        val window = dialog.window
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setOnDismissListener(
            DialogInterface.OnDismissListener { SPUtil.put(activity, "isFirst", true) })
        view.findViewById<TextView>(R.id.text).setOnClickListener { dialog.dismiss() }
    }

    /**
     * Built on first use and reshown afterwards. Outside taps don't close it but back does; the
     * pending found() and the animations then keep running until a result callback.
     */
    private fun pipeiDialog() {
        if (this::dialogMsg.isInitialized) {
            dialogMsg.show()
            return
        }
        val builder = AlertDialog.Builder(activity!!)
        builder.setView(LayoutInflater.from(activity).inflate(R.layout.dialog_pipei_text, null))
        dialogMsg = builder.create()
        dialogMsg.setCanceledOnTouchOutside(false)
        dialogMsg.setCancelable(true)
        dialogMsg.show()
        val window = dialogMsg.window
        window!!.setBackgroundDrawableResource(android.R.color.transparent)

    }

    /**
     * Label the presenter receives for the sex filter; 2 (all) and any other code fall through to
     * an empty string.
     */
    private fun sexToString(): String {
        when (sex) {
            0 -> {
                return "女"
            }
            1 -> {
                return "男"
            }
        }
        return ""
    }

    override fun newFlySuccess(count: Int) {
        super.newFlySuccess(count)
        // A zero count hides the badge; any other count shows it.
        if (count == 0) {
            fly_status.visibility = View.GONE
        } else {
            fly_status.visibility = View.VISIBLE
        }
    }

    /**
     * Failed request: the same reset as the other results, with no toast.
     */
    override fun foundFail() {
        super.foundFail()
        query_pet.setImageResource(R.mipmap.heart_1)
        dialogMsg.dismiss()
        for (view in petView) {
            view.clearAnimation()
        }
    }

}
