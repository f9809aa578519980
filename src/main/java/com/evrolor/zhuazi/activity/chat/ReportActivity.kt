/*
 * Lets the user file a report on a target with text and up to nine images. Images are picked
 * through Matisse and uploaded one by one with the Qiniu UploadManager. Their resulting URLs are
 * kept in paths, with the add placeholder kept as the last entry so the grid shows it as the add
 * cell. The submit button hands the text, the target id from the intent and the uploaded URLs to
 * FeedbackPresenter, which answers through the FeedbackContract.View callbacks.
 */
package com.evrolor.zhuazi.activity.chat

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.ImageFileUtil
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpActivity
import com.evrolor.zhuazi.adapter.FeedbackAdapter
import com.evrolor.zhuazi.common.GridSpacingItemDecoration
import com.evrolor.zhuazi.common.ImagePreviewHelp
import com.evrolor.zhuazi.common.MatisseUtil
import com.evrolor.zhuazi.presenter.FeedbackContract
import com.evrolor.zhuazi.presenter.FeedbackPresenter
import com.qiniu.android.storage.UploadManager
import com.zhihu.matisse.Matisse
import java.util.UUID

class ReportActivity : BaseMvpActivity(), FeedbackContract.View {
    private val mPresenter = FeedbackPresenter(this)
    override fun getMPresenter() = mPresenter
    /**
     * Holds the uploaded image URLs in display order, followed by the placeholder; it is edited in
     * place and the adapter is notified afterward.
     */
    lateinit var paths: ArrayList<String>
    /**
     * Number of real images, recomputed as paths.size - 1 on each add or delete tap.
     */
    var currentSize = 0
    /**
     * Upper limit on the images attached to one report.
     */
    val maxSize = 9
    lateinit var adapter: FeedbackAdapter
    override fun setLayoutId(): Int {
        return R.layout.activity_report
    }

    override fun initClickListener() {
        super.initClickListener()
        topBack(findViewById<AppCompatImageView>(R.id.top_bar_left_btn))
        findViewById<AppCompatButton>(R.id.feed_submit).setOnClickListener {
            // paths always ends with the "add" placeholder, which is left out of what is sent so
            // only uploaded URLs go out.
            mPresenter.feedback(
                findViewById<EditText>(R.id.et_content).text.toString(),
                1,
                intent.getIntExtra("targetId",-1),
                ArrayList(paths.dropLast(1))
            )
        }
    }

    /**
     * FeedbackContract.View callback: shows a toast and closes this screen.
     */
    override fun feedSuccess() {
        ToastUtils.show(this, "举报成功")
        finishActivity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the same value given as the last argument to MatisseUtil.show. A
        // cancelled pick starts no upload.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val uris = Matisse.obtainResult(data)
            val images = ArrayList<String>()
            // Each picked Uri is turned into a local file path, which UploadManager takes as its
            // source.
            uris.map {
                images.add(ImageFileUtil.getFilePath(this, it))
            }
            uploadPic(images)
        }
    }

    override fun initData() {
        super.initData()
        paths = arrayListOf()
        // the last entry is the "add" placeholder
        paths.add("add")
        adapter = FeedbackAdapter(R.layout.item_feedback_pic, paths)
        findViewById<RecyclerView>(R.id.feed_recycler_view).layoutManager =
            GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.feed_recycler_view).addItemDecoration(
            GridSpacingItemDecoration(
                4,
                10,
                false
            )
        )
        findViewById<RecyclerView>(R.id.feed_recycler_view).adapter = adapter
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.feed_recycler_view))
        adapter.setOnClickAddListener(object : FeedbackAdapter.OnClickAddListener {
            override fun onClickAddListener(v: View, position: Int) {
                // Example: paths = [a, b, c, add] gives currentSize 3, so tapping the add cell
                // opens the picker allowing 9 - 3 = 6 more. At 9 images the same tap only shows
                // the limit toast.
                currentSize = paths.size - 1
                if (maxSize == currentSize && position == paths.size - 1) {
                    ToastUtils.show(this@ReportActivity, "最多只能选择${maxSize}张")
                    return
                }
                var currentMaxCount = maxSize
                if (currentSize == 0) {
                    currentMaxCount = maxSize
                } else if (currentSize > 0) {
                    currentMaxCount = maxSize - currentSize
                }
                // The last cell is the add cell. Any other cell opens a preview of the images
                // without the placeholder, starting at the tapped one.
                if (position == paths.size - 1) {
                    MatisseUtil.show(this@ReportActivity, currentMaxCount, 1)
                } else {
                    ImagePreviewHelp.showBigImage(
                        this@ReportActivity,
                        position,
                        paths.subList(0, paths.size - 1)
                    )
                }
            }
        })

        adapter.setOnClickDelListener(object : FeedbackAdapter.OnClickDelListener {
            override fun onClickDelListener(v: View, position: Int) {
                paths.removeAt(position)
                adapter.notifyDataSetChanged()
                // Recomputed after the removal so the next add tap sees the new count.
                currentSize = paths.size - 1
            }

        })
    }

    /**
     * Uploads every picked file under its own random key in the user's images folder. temps holds
     * the files whose callback has not arrived yet, and the loading dialog is dismissed once it
     * empties, whether each upload succeeded or failed.
     */
    private fun uploadPic(pics: List<String>) {
        showLoading()
        val uploadManager = UploadManager()
        try {
            val temps = ArrayList(pics)
            pics.map { pic ->
                uploadManager.put(
                    pic,
                    "images/${App.getUserId()}/${UUID.randomUUID().toString().replace(
                        "-",
                        ""
                    )}.png",
                    App.getQiniuToken(),
                    { key, info, response ->
                        if (info.isOK) {
                            // Each success takes off the placeholder, appends the new URL and puts
                            // the placeholder back. URLs therefore join in callback order and the
                            // add cell stays last: [a, add] becomes [a, url, add].
                            val temp = paths[paths.size - 1]
                            paths.removeAt(paths.size - 1)
                            paths.add("http://images.cdn.example/$key")
                            Log.e("upload url = ", "http://images.cdn.example/$key")
                            paths.add(temp)
                            adapter.notifyDataSetChanged()
                        } else {
                            ToastUtils.show(this, "上传图片失败")
                        }
                        temps.remove(pic)
                        if (temps.size == 0) {
                            dismissLoading()
                        }
                    },
                    null
                )
            }
        } catch (e : Exception){
            // Only exceptions thrown while queuing the uploads reach here; failures reported by
            // the callback are handled above.
            dismissLoading()
            ToastUtils.show(this, "上传图片失败")
        }
    }

}
