package com.evrolor.zhuazi.square

import android.Manifest
import android.app.*
import android.content.*
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.*
import android.widget.*
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.zhuazi.*
import com.evrolor.zhuazi.activity.chat.*
import com.evrolor.zhuazi.activity.interest.*
import com.evrolor.zhuazi.activity.main.*
import com.evrolor.zhuazi.activity.mine.setting.SecretShowActivity
import com.evrolor.zhuazi.activity.share.ShareActivity
import com.evrolor.zhuazi.adapter.*
import com.evrolor.zhuazi.bean.*
import com.evrolor.zhuazi.customView.FlowLayout
import com.google.android.material.tabs.TabLayout
import com.hyphenate.chat.EMClient
import com.qiniu.android.storage.UploadManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration

/** What the square's tests share: other phones' moods and follows, the square, rows, clicks and waiting. */
abstract class SquareBase : AppTest() {

    /** Runs the main looper while its clock moves on (delayed posts run too) until [done] holds. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(5)
        }
        return false
    }

    fun until(done: () -> Boolean) = assertTrue(waitFor(done = done))

    /** Logs in and forgets the screens the login opened (PerfectInfoActivity); the user's id. */
    fun signIn(phone: String) = login(phone).also { while (shadowOf(App.mContext as Application).nextStartedActivity != null) Unit }

    fun mood(token: String, content: String, viewProps: Int = 0, tag: String = "") =
        call("/app/api/mood/save", token, mapOf("content" to content, "viewProps" to viewProps, "tag" to tag)).getJSONObject("data").getIntValue("id")

    fun comment(token: String, moodId: Int, text: String) = call("/app/api/mood/comment/save", token, mapOf("moodId" to moodId, "comments" to text))

    fun detail(moodId: Int) = call("/app/api/mood/detail", App.getToken(), query = "?moodId=$moodId").getJSONObject("data")

    /** MainActivity (past the guide) on the square's tab. */
    fun square(): InterestFragment {
        SPUtil.put(App.mContext, "zhuazi_coach_data", "isGuide", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.main_tab).getTabAt(1)!!.select()
        waitFor(200) { false }
        return main.supportFragmentManager.fragments.first { it is InterestFragment } as InterestFragment
    }

    /** Feed [i] of the square (hot, newest, followed). */
    fun Fragment.feed(i: Int) = (requireView().findViewById<ViewPager>(R.id.view_pager).adapter as MyPagerAdapter).getItem(i)

    fun Fragment.list(): RecyclerView = requireView().findViewById(R.id.recycler_view)

    fun Fragment.click(id: Int) = requireView().click(id)

    /** Row [i], scrolled into view and laid out. */
    fun RecyclerView.row(i: Int): View {
        scrollToPosition(i)
        waitFor(2000) { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).mapNotNull { row(it).findViewById<TextView>(id)?.text?.toString() }

    fun View.click(id: Int) = findViewById<View>(id).performClick()

    fun Activity.text(id: Int) = window.decorView.text(id)

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(App.mContext, cls)) = Robolectric.buildActivity(cls, intent).setup()

    fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun Intent?.cls() = this!!.component!!.className

    /** The picker's answer: [n] new picture files holding "[tag]1".."[tag]n", as file Uris. */
    fun picked(tag: String, n: Int): Intent {
        val uris = (1..n).map { Uri.fromFile(File.createTempFile("pick", ".png").apply { writeText("$tag$it"); deleteOnExit() }) }
        val clip = ClipData.newRawUri("pics", uris[0])
        uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) }
        return Intent().apply { clipData = clip }
    }

    /** What the upload stand-in stored behind a picture's URL ("add" stays as it is). */
    fun uploaded(url: String) = if (url == "add") url else File(UploadManager.uploadDir(), url.substringAfter(".example/")).readText()
}

/** The square's feeds: paging, refresh, re-select, empty and error views, visibility, rows, likes and shares. */
@RunWith(RobolectricTestRunner::class)
class FeedTest : SquareBase() {

    private fun RecyclerView.moods() = (adapter as MoodAdapter).data

    /** A pull: the widget shows its spinner and calls the feed's onRefresh. */
    private fun pull(feed: Fragment) {
        val swipe = feed.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        swipe.isRefreshing = true
        (feed as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        until { !swipe.isRefreshing }
    }

    private fun RecyclerView.emptyText() = ((row(0) as ViewGroup).getChildAt(0) as TextView).text.toString()

    /**
     * [me] follows [other], whose moods are "[tag]1".."[tag]12": the square on the followed feed,
     * its first page shown, and [other]'s token.
     */
    private fun followedFeed(me: String, other: String, tag: String): Pair<InterestFragment, String> {
        signIn(me)
        val b = otherUser(other)
        follow(App.getToken(), idOf(b))
        (1..12).forEach { mood(b, "$tag$it") }
        val square = square()
        square.click(R.id.tab_follow)
        until { square.feed(2).list().moods().size == 10 }
        return square to b
    }

    @Test
    fun followFeedPagesEndsRefreshesAndReselectGoesToTop() {
        val (square, b) = followedFeed("17700901001", "17700901002", "f")
        val feed = square.feed(2)
        val rv = feed.list()
        assertEquals("f12", rv.row(0).text(R.id.mood_content))
        until { rv.row(10); rv.moods().size == 12 }
        assertEquals(listOf("f1", "没有更多了"), listOf(rv.row(11).text(R.id.mood_content), (rv.row(12) as TextView).text.toString()))
        waitFor(1000) { false }
        assertEquals(12, rv.moods().size)

        mood(b, "f13")
        pull(feed)
        assertEquals(listOf("f13", "f12", 10), rv.moods().take(2).map { it.content } + rv.moods().size)

        until { rv.row(10); rv.moods().size == 13 }
        mood(b, "f14")
        square.click(R.id.tab_follow)
        until { rv.moods()[0].content == "f14" }
        assertEquals(10, rv.moods().size)
        assertEquals(0, (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    @Test
    fun aFailedLaterPageIsAskedForAgainFromItsFooter() {
        val rv = followedFeed("17700901012", "17700901013", "g").first.feed(2).list()
        server.down(true)
        try {
            until { (rv.row(10) as TextView).text == "加载失败，点击重试" }
        } finally {
            server.down(false)
        }
        rv.row(10).performClick()
        until { rv.moods().size == 12 }
        assertEquals("g1", rv.moods().last().content)
    }

    @Test
    fun aRecycledRowGetsTheGridSpacingOfItsOwnPictures() {
        signIn("17700901014")
        val b = otherUser("17700901015")
        call("/app/api/mood/save", b, mapOf("content" to "有图", "pics" to listOf("a.png", "b.png")))
        mood(b, "无图")
        val square = square()
        square.click(R.id.tab_new)
        val rv = square.feed(1).list()
        until { rv.moods().map { it.content }.containsAll(listOf("有图", "无图")) }
        val adapter = rv.adapter as MoodAdapter
        val row = adapter.createViewHolder(rv, 0)
        val grid = row.itemView.findViewById<RecyclerView>(R.id.recycler_grid_mood)
        val (pictures, none) = listOf("有图", "无图").map { c -> adapter.data.indexOfFirst { it.content == c } }
        for (i in listOf(none, pictures, none, pictures)) adapter.bindViewHolder(row, i)
        row.itemView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        row.itemView.layout(0, 0, 1080, row.itemView.measuredHeight)
        assertEquals(1, grid.itemDecorationCount)
        val cells = grid.layoutManager!!
        assertEquals(10, cells.getRightDecorationWidth(grid.getChildAt(0)) + cells.getLeftDecorationWidth(grid.getChildAt(1)))
    }

    @Test
    fun loggedOutHotListsAndOpensMoodsFollowAsksToLoginAndFeedsShowErrorEmptyAndVisibility() {
        listOf("17700901010", "17700901011").forEach { mood(otherUser(it), "游客也能看") }
        SPUtil.clear(App.mContext)
        var square = square()
        val hot = square.feed(0).list()
        until { hot.moods().map { it.userId }.distinct().size >= 2 }
        hot.row(0).performClick()
        val details = open(MoodDetailsActivity::class.java, started(square.requireActivity())!!).get()
        until { details.text(R.id.d_content) == hot.moods()[0].content }
        square.click(R.id.tab_follow)
        assertEquals(LoginActivity::class.java.name, started(square.requireActivity()).cls())

        signIn("17700901003")
        val c = otherUser("17700901004")
        listOf("v0", "v1", "v2").forEachIndexed { i, text -> mood(c, text, i) }
        server.down(true)
        try {
            square = square()
            until { square.feed(2).list().adapter!!.itemCount == 1 }
            assertEquals("加载失败，下拉刷新试试", square.feed(2).list().emptyText())
        } finally {
            server.down(false)
        }
        pull(square.feed(2))
        assertEquals("暂无数据", square.feed(2).list().emptyText())
        pull(square.feed(1))
        assertEquals("v0", square.feed(1).list().moods()[0].content)
        follow(App.getToken(), idOf(c))
        pull(square.feed(2))
        assertEquals(listOf("v1", "v0"), square.feed(2).list().texts(R.id.mood_content))
    }

    @Test
    fun rowsShowTheMoodAndLikeUnlikeAndOpenDetailsAndAuthor() {
        signIn("17700901005")
        val d = otherUser("17700901006")
        mood(d, "普通")
        val m = mood(d, "有标签", tag = "开心,难过")
        comment(App.getToken(), m, "沙发")
        val square = square()
        val hot = square.feed(0).list().moods()
        until { hot.isNotEmpty() }
        assertEquals(hot.sortedByDescending { it.likes + it.comments + it.shares }, hot)
        square.click(R.id.tab_new)
        val rv = square.feed(1).list()
        until { rv.moods().isNotEmpty() }
        var row = rv.row(0)
        assertEquals("爪友1006 有标签 爪友1005: 沙发", listOf(R.id.mood_name, R.id.mood_content, R.id.item_writer).joinToString(" ") { row.text(it) } + row.text(R.id.item_comment))
        assertEquals(listOf("开心", "难过"), listOf(R.id.first, R.id.second).map { row.findViewById<View>(it).text(R.id.mood_text) })
        assertEquals("暂无评论，抢沙发", rv.row(1).text(R.id.item_comment))

        for ((liked, count, msg, icon) in listOf(listOf(true, "1", "点赞成功", R.mipmap.icon_dianzan_check), listOf(false, "0", "取消成功", R.mipmap.icon_dianzan_))) {
            rv.row(0).click(R.id.mood_like)
            until { toast() == msg }
            row = rv.row(0)
            assertEquals(listOf(count, icon), listOf(row.text(R.id.details_like_num), shadowOf(row.findViewById<ImageView>(R.id.item_mood_status).drawable).createdFromResId))
            assertEquals(liked, detail(m).getBooleanValue("isLikes"))
        }

        val main = square.requireActivity()
        row.click(R.id.mood_header)
        assertEquals(listOf(UserDetailsActivity::class.java.name, idOf(d)), started(main).let { listOf(it.cls(), it!!.getIntExtra("userId", 0)) })
        row.performClick()
        assertEquals(m, started(main)!!.getIntExtra("moodId", 0))
        val grid = row.findViewById<View>(R.id.recycler_grid_mood)
        val t = SystemClock.uptimeMillis()
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 7f, 6f, 0))
        assertEquals(listOf(MoodDetailsActivity::class.java.name, m), started(main).let { listOf(it.cls(), it!!.getIntExtra("moodId", 0)) })
    }

    @Test
    fun sharesGoOutsideOrToFriendsAsChatMessages() {
        val me = signIn("17700901007")
        val friends = listOf(otherUser("17700901008"), otherUser("17700901009"))
        friends.forEach { follow(it, me); follow(App.getToken(), idOf(it)) }
        val m = mood(friends[0], "分享我")
        val square = square()
        square.click(R.id.tab_new)
        val rv = square.feed(1).list()
        until { rv.moods().isNotEmpty() }
        rv.row(0).click(R.id.mood_share)
        dialogClick(R.id.container_weixin)
        until { rv.row(0).text(R.id.details_share_num) == "1" }
        assertEquals(1, detail(m).getIntValue("shares"))

        rv.row(0).click(R.id.mood_share)
        dialogClick(R.id.container_zhuazi)
        val intent = started(square.requireActivity())!!
        assertEquals(listOf(ShareActivity::class.java.name, 1, m), listOf(intent.cls(), intent.getIntExtra("type", 0), (intent.getSerializableExtra("mood") as MoodItemBean).id))
        for (multi in listOf(false, true)) {
            val share = open(ShareActivity::class.java, intent).get()
            val list = share.view<RecyclerView>(R.id.friend_recycler)
            until { list.adapter!!.itemCount == 2 }
            assertEquals(listOf("爪友1008", "爪友1009"), list.texts(R.id.item_name))
            if (multi) {
                share.click(R.id.more_btn)
                listOf(0, 1, 1, 1).forEach { list.row(it).performClick() }
                assertEquals("发送(2)", share.text(R.id.more_send))
                share.click(R.id.more_send)
            } else {
                list.row(0).performClick()
                dialogClick(R.id.close)
                list.row(1).performClick()
            }
            assertEquals(if (multi) 2 else 1, ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_grid).adapter!!.itemCount)
            dialogClick(R.id.confirm)
            assertEquals("分享成功", toast())
            assertTrue(share.isFinishing)
        }
        val sent = friends.map { EMClient.getInstance().chatManager().getConversation("em" + idOf(it)).allMessages }
        assertEquals(listOf(1, 2), sent.map { it.size })
        val message = sent[0][0]
        assertEquals(listOf(m, "分享我", true), listOf(message.getIntAttribute("ChatExtMoodId", 0),
            message.getStringAttribute("ChatExtMoodContent", ""), message.getBooleanAttribute("ChatExtTypeMood", false)))
        until { detail(m).getIntValue("shares") == 4 }
    }
}

/** PublishActivity with its pictures, tags, visibility and place, and the screens that pick them. */
@RunWith(RobolectricTestRunner::class)
class PublishTest : SquareBase() {

    /** Taps the grid's "add" cell and answers the picker with [n] pictures. */
    private fun pick(publish: Activity, tag: String, n: Int) {
        val grid = publish.view<RecyclerView>(R.id.pub_recycler_view)
        grid.row(grid.adapter!!.itemCount - 1).click(R.id.pic)
        val request = started(publish)!!
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        shadowOf(publish).receiveResult(request, Activity.RESULT_OK, picked(tag, n))
    }

    /** Opens the screen [publish] started for a result, lets [act] work on it, goes back and hands the result over. */
    private fun <T : Activity> result(publish: Activity, cls: Class<T>, act: (T) -> Unit) {
        val request = started(publish)!!
        assertEquals(cls.name, request.cls())
        val screen = open(cls, request).get()
        act(screen)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        shadowOf(publish).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).resultIntent)
    }

    @Test
    fun publishesTextPicturesTagsVisibilityAndPlace() {
        val me = signIn("17700902001")
        val square = square()
        square.click(R.id.publish_btn)
        assertEquals(PublishActivity::class.java.name, started(square.requireActivity()).cls())
        val controller = open(PublishActivity::class.java)
        val publish = controller.get()
        publish.view<EditText>(R.id.ed_content).setText("今天很开心")
        pick(publish, "p", 2)
        until { publish.paths.size == 3 }
        assertTrue(App.getQiniuToken().startsWith("qn-"))
        assertEquals(listOf("p1", "p2", "add"), publish.paths.map { uploaded(it) })
        val grid = publish.view<RecyclerView>(R.id.pub_recycler_view)
        grid.row(0).click(R.id.pic_del)
        assertEquals(listOf("p2", "add"), publish.paths.map { uploaded(it) })
        grid.row(0).click(R.id.pic)
        assertEquals(listOf(Intent.ACTION_VIEW, publish.paths[0]), started(publish)!!.let { listOf(it.action, it.dataString) })

        val flow = publish.view<FlowLayout>(R.id.flow_layout)
        flow.getChildAt(flow.childCount - 1).performClick()
        result(publish, TagMoodActivity::class.java) { tags ->
            val plat = tags.view<RecyclerView>(R.id.tuijian_recycler)
            val own = tags.view<RecyclerView>(R.id.self_recycler)
            until { plat.adapter!!.itemCount == 8 }
            tags.view<EditText>(R.id.et_mood).setText("元气满满")
            tags.click(R.id.add_btn)
            until { own.adapter!!.itemCount == 1 }
            listOf(own.row(0), plat.row(0), plat.row(1)).forEach { it.performClick() }
            assertEquals("最多可选2个", toast())
            assertEquals(listOf("元气满满", "开心"), tags.view<RecyclerView>(R.id.selecte_recycler).texts(R.id.mood_text))
        }
        assertEquals(listOf("元气满满", "开心"), (1..2).map { flow.getChildAt(it).text(R.id.mood_text) })

        publish.click(R.id.secret_btn)
        result(publish, SecretShowActivity::class.java) { it.click(R.id.s_care_btn) }
        assertEquals("关注可见", publish.text(R.id.h_container_content))

        controller.newIntent(Intent(publish, PublishActivity::class.java).putExtra("area", "成都市"))
        assertEquals("成都市", flow.getChildAt(0).text(R.id.tv_location))
        publish.click(R.id.top_bar_right_btn)
        until { publish.isFinishing }
        assertEquals("发布成功", toast())
        val mood = call("/app/api/mood/self", App.getToken(), query = "?userId=$me").getJSONArray("data").getJSONObject(0)
        assertEquals(listOf("今天很开心", listOf("p2"), listOf("元气满满", "开心"), "成都市", "1"), listOf(mood["content"],
            mood.getJSONArray("picsList").map { uploaded(it.toString()) }, mood["tagList"], mood["pos"], mood["viewProps"]))
    }

    @Test
    fun atMostNinePicturesAreUploadedInOrderBeforeAdd() {
        signIn("17700902002")
        val publish = open(PublishActivity::class.java).get()
        val gone = publish.view<RecyclerView>(R.id.pub_recycler_view)
        gone.row(0).click(R.id.pic)
        shadowOf(publish).receiveResult(started(publish)!!, Activity.RESULT_OK, picked("x", 1).apply { File(clipData!!.getItemAt(0).uri.path!!).delete() })
        until { toast() == "上传图片失败" }
        assertEquals(listOf("add"), publish.paths)
        pick(publish, "a", 3)
        until { publish.paths.size == 4 }
        pick(publish, "b", 8)
        until { publish.paths.size == 10 }
        assertEquals("a1 a2 a3 b1 b2 b3 b4 b5 b6 add", publish.paths.joinToString(" ") { uploaded(it) })
        publish.view<RecyclerView>(R.id.pub_recycler_view).row(9).click(R.id.pic)
        assertEquals("最多只能选择9张", toast())
        assertNull(started(publish))
    }

    @Test
    fun placeComesFromGpsOrProvinceCityAreaAndBackAsksToLeave() {
        signIn("17700902003")
        val controller = open(PublishActivity::class.java)
        val publish = controller.get()
        val place = publish.view<FlowLayout>(R.id.flow_layout).getChildAt(0)
        place.performClick()
        assertEquals("定位中", place.text(R.id.tv_location))
        until { place.text(R.id.tv_location) == "点击定位" }
        shadowOf(App.mContext as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val gps = shadowOf(App.mContext.getSystemService(LocationManager::class.java))
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).also { it.latitude = 30.6; it.longitude = 104.0 })
        place.performClick() // a fix that the geocoder finds no place for
        assertEquals("定位中", place.text(R.id.tv_location))
        until { place.text(R.id.tv_location) == "点击定位" }

        val province = open(ProvinceActivity::class.java).get()
        val provinces = province.view<RecyclerView>(R.id.recycler_view)
        assertEquals("四川", provinces.row(1).text(R.id.h_container_title))
        provinces.row(1).performClick()
        val cities = started(province)!!
        val first = (cities.getSerializableExtra("city") as List<City>)[0]
        val city = open(CityActivity::class.java, cities).get()
        city.view<RecyclerView>(R.id.recycler_view).row(0).performClick()
        controller.newIntent(started(city))
        assertEquals(first.cityname, place.text(R.id.tv_location))
        place.performClick()
        assertEquals(ProvinceActivity::class.java.name, started(publish).cls())

        val area = open(AreaActivity::class.java, Intent(App.mContext, AreaActivity::class.java).putExtra("area", ArrayList(first.district))).get()
        area.view<RecyclerView>(R.id.recycler_view).row(1).performClick()
        controller.newIntent(started(area))
        assertEquals(first.district[1].districtname, place.text(R.id.tv_location))

        publish.onBackPressed()
        dialogClick(R.id.cancel_btn)
        assertTrue(publish.isFinishing)
    }
}

/** Mood details, comment messages, a user's page and reports. */
@RunWith(RobolectricTestRunner::class)
class MoodTest : SquareBase() {

    private fun <T : Activity> screen(cls: Class<T>, key: String = "", value: Int = 0) = open(cls, Intent(App.mContext, cls).putExtra(key, value)).get()

    @Test
    fun detailsCommentReplyDeleteAndOpenAuthors() {
        signIn("17700903001")
        val e = otherUser("17700903002")
        val f = otherUser("17700903003")
        val m = mood(e, "详情")
        comment(e, m, "楼主先说")
        comment(f, m, "路过")
        val d = screen(MoodDetailsActivity::class.java, "moodId", m)
        val list = d.view<RecyclerView>(R.id.commend_recycler)
        until { d.text(R.id.d_content) == "详情" }
        assertEquals(listOf("楼主先说", "路过"), list.texts(R.id.reply_content))
        val input = d.view<EditText>(R.id.et_comment_text)
        input.setText("我来了")
        d.click(R.id.btn_send)
        until { list.adapter!!.itemCount == 3 }
        assertEquals("评论成功", toast())

        list.row(1).click(R.id.reply_content)
        assertEquals("回复 爪友3003：", input.hint.toString())
        input.setText("回你")
        d.click(R.id.btn_send)
        until { list.adapter!!.itemCount == 4 }
        assertEquals(listOf("回复爪友3003：回你", "说点什么吧"), listOf(list.row(3).text(R.id.reply_content), input.hint.toString()))
        val saved = detail(m).getJSONArray("moodComment")
        assertEquals(listOf(idOf(f), saved.getJSONObject(1)["commentId"]), listOf(saved.getJSONObject(3)["receiveUserId"], saved.getJSONObject(3)["receiveCommentId"]))

        list.row(1).performLongClick()
        assertEquals("只能删除自己的评论", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        list.row(3).performLongClick()
        dialogClick(R.id.dialog_del)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("删除成功", 3), listOf(toast(), detail(m).getIntValue("comments")))

        d.click(R.id.d_header)
        assertEquals(idOf(e), started(d)!!.getIntExtra("userId", 0))
    }

    @Test
    fun commentMessagesPageOpenMoodsAndClearTheSquareCount() {
        signIn("17700903004")
        val g = otherUser("17700903005")
        val m = mood(App.getToken(), "我的心情")
        (1..13).forEach { comment(g, m, "评论$it") }
        val square = square()
        val count = square.requireView().findViewById<TextView>(R.id.msg_count)
        until { count.text == "13" && count.visibility == View.VISIBLE }
        square.click(R.id.msg_btn)
        assertEquals(MessageSysListActivity::class.java.name, started(square.requireActivity()).cls())

        val msgs = screen(MessageSysListActivity::class.java)
        val list = msgs.view<RecyclerView>(R.id.comment_recycler)
        until { msgs.datas.size == 12 }
        assertEquals(listOf("爪友3005评论了你", "评论13"), listOf(list.row(0).text(R.id.content), list.row(0).text(R.id.comment)))
        until { list.row(12); msgs.datas.size == 13 }
        list.row(0).performClick()
        assertEquals(m, started(msgs)!!.getIntExtra("moodId", 0))
        until { count.visibility == View.GONE }
        assertEquals(0, call("/app/api/mood/comment/unread", App.getToken()).getIntValue("data"))
    }

    @Test
    fun userPageShowsHeaderAndMoodsFollowsChatsAndOffersMenu() {
        val me = signIn("17700903006")
        val h = otherUser("17700903007")
        val hid = idOf(h)
        (1..13).forEach { mood(h, "u$it") }
        val u = screen(UserDetailsActivity::class.java, "userId", hid)
        val moods = u.view<RecyclerView>(R.id.mood_recycler_view)
        until { u.text(R.id.user_name) == "爪友3007" && moods.adapter!!.itemCount == 13 }
        assertEquals(listOf("2级", "u13"), listOf(u.text(R.id.mine_user_grade), moods.row(0).text(R.id.m_content)))
        until { moods.row(12); u.datas.size == 13 }
        moods.row(12).performClick()
        assertEquals("u1", detail(started(u)!!.getIntExtra("moodId", 0)).getString("content"))

        for ((msg, text, fllowed) in listOf(Triple("关注成功", "取消关注", true), Triple("取消成功", "关注", false))) {
            u.click(R.id.follow_btn)
            until { toast() == msg }
            assertEquals(text, u.text(R.id.follow_text))
            assertEquals(fllowed, call("/app/api/user/header", App.getToken(), query = "?userId=$me&viewUserId=$hid").getJSONObject("data")["fllowed"])
        }

        call("/app/api/user/config/setChat", h, mapOf("chat" to 0))
        u.click(R.id.to_chat)
        until { toast() == "对方状态为 “狗带” ，不能聊天" }
        call("/app/api/user/config/setChat", h, mapOf("chat" to 1))
        u.click(R.id.to_chat)
        until { shadowOf(u).peekNextStartedActivity() != null }
        val chat = started(u)!!
        assertEquals(listOf(ChatActivity::class.java.name, "em$hid", hid), listOf(chat.cls(), chat.getStringExtra("chatUserId"), chat.getIntExtra("userId", -1)))
        u.click(R.id.to_game)
        assertEquals(WebviewActivity::class.java.name, started(u).cls())

        u.click(R.id.u_menu)
        dialogClick(R.id.dialog_jubao)
        val report = started(u)!!
        assertEquals(listOf(ReportActivity::class.java.name, hid), listOf(report.cls(), report.getIntExtra("targetId", 0)))
        u.click(R.id.u_menu)
        dialogClick(R.id.dialog_black)
        until { toast() == "已拉入黑名单" }
        assertEquals(hid, call("/app/api/user/fllow/block", App.getToken()).getJSONArray("data").getJSONObject(0)["userId"])

        SPUtil.clear(App.mContext)
        u.click(R.id.follow_btn)
        assertEquals(LoginActivity::class.java.name, started(u).cls())
    }

    @Test
    fun userPageButtonsBeforeItsHeaderArrives() {
        signIn("17700903010")
        val hid = idOf(otherUser("17700903011"))
        server.down(true)
        val u = try {
            screen(UserDetailsActivity::class.java, "userId", hid).also { waitFor(300) { false } }
        } finally {
            server.down(false)
        }
        u.click(R.id.to_chat)
        assertNull(started(u))
        u.click(R.id.to_game)
        assertEquals(listOf(WebviewActivity::class.java.name, hid), started(u).let { listOf(it.cls(), it!!.getIntExtra("userId", 0)) })
    }

    @Test
    fun reportSendsTextAndPicturesAgainstTheUserWhoNeverPublished() {
        signIn("17700903008")
        val kid = idOf(otherUser("17700903009"))
        val report = screen(ReportActivity::class.java, "targetId", kid)
        report.view<EditText>(R.id.et_content).setText("骚扰")
        fun pick(n: Int) {
            report.view<RecyclerView>(R.id.feed_recycler_view).row(0).click(R.id.pic)
            shadowOf(report).receiveResult(started(report)!!, Activity.RESULT_OK, picked("r", n))
        }
        pick(1) // no upload token yet: refused
        until { toast() == "上传图片失败" }
        assertEquals(listOf("add"), report.paths)
        square() // the app's start fetches the upload token
        until { App.getQiniuToken().isNotEmpty() }
        pick(2)
        until { report.paths.size == 3 }
        report.click(R.id.feed_submit)
        until { report.isFinishing }
        assertEquals("举报成功", toast())
        val sent = server.reports().last()
        assertEquals(listOf(1, kid, "骚扰"), listOf(sent["type"], sent["targetId"], sent["content"]))
        assertEquals(listOf("r1", "r2"), sent.getJSONArray("pics").map { uploaded(it.toString()) })
    }
}
