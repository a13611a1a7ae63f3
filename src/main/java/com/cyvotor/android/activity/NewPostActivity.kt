/*
 * A form for writing a new post, with a title field, a description field and attachments. Two
 * presenters work together. AttachmentsPresenter gets this activity as its AttachmentView and adds
 * or removes attachment views in the layout. NewPostActivityPresenter is given the attachments
 * presenter, receives every edit to the two fields and decides whether the post button is enabled.
 * Attachment picking starts from the media button. Activity results go only to the attachments
 * presenter.
 */
package com.cyvotor.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import butterknife.BindView
import butterknife.OnClick

import com.cyvotor.android.activity.presenter.NewPostActivityPresenter
import com.cyvotor.android.activity.view.NewPostActivityView
import com.cyvotor.android.attachments.AttachmentsView
import com.cyvotor.android.attachments.presenter.AttachmentsPresenter
import com.cyvotor.android.attachments.view.AttachmentView
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.AttachmentDestination
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.wang.avi.AVLoadingIndicatorView

class NewPostActivity : BaseActivity(), NewPostActivityView, AttachmentView {

    val TAG = "NewPostActivity"

    /*===========================================================
    *
    *
    *               LIFECYCLE
    *
    *
    * ===========================================================*/

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(BASE_TAG, "onCreate()")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_post_activity)
        // The watchers are added after the presenter's onCreate, so text set during that call does
        // not reach the change callbacks below.
        mPresenter.onCreate(getBundle())

        postTitleEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every edit and passes the whole current title, not just the changed
                // part; the description watcher below does the same for its field.
                mPresenter.onPostTitleChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        postDescriptionEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mPresenter.onPostDescriptionChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.i(TAG, "onActivityResult")
        // Only the attachments presenter gets results here; the post presenter never sees them.
        mAttachmentsPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun getPresenter(): BasePresenter {
        return mPresenter
    }

    /*===========================================================
     *
     *
     *               VIEW
     *
     *
     * ===========================================================*/

    override fun getPostTitle(): String {
        return postTitleEditText.text.toString()
    }

    override fun getDescription(): String {
        return postDescriptionEditText.text.toString()
    }

    override fun setShowLoading(show: Boolean) {
        loadingProgressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setEnablePostButton(enable: Boolean) {
        // There is no bound post button view here. Enabling goes back through the presenter's
        // setEnableRightActionBarButton.
        mPresenter.setEnableRightActionBarButton(enable)
    }

    override fun onCameraPermissionRejected() {
        Logger.i(TAG, "onCameraPermissionRejected")
    }

    override fun onReadFilePermissionRejected() {
    }

    override fun onAddAttachmentView(attachmentView: AttachmentsView.AttachmentView) {
        attachmentsViewLayout.addAttachmentView(attachmentView)
    }

    override fun onRemoveAttachmentView(attachmentView: AttachmentsView.AttachmentView) {
        attachmentsViewLayout.removeAttachmentView(attachmentView)
    }

    override fun setShowAttachmentsView(show: Boolean) {
        attachmentsViewLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The attachments flow is hosted by this activity with no fragment, so getFragment gives null
     * and getActivity gives this screen.
     */
    override fun getFragment(): Fragment? {
        return null
    }

    override fun getActivity(): Activity {
        return this
    }

    /*===========================================================
    *
    *
    *               PRESENTERS
    *
    *
    * ===========================================================*/

    var mAttachmentsPresenter: AttachmentsPresenter = AttachmentsPresenter(this)
    /**
     * Declared after mAttachmentsPresenter, so that presenter is already built when it is passed
     * in here.
     */
    var mPresenter: NewPostActivityPresenter = NewPostActivityPresenter(this, mAttachmentsPresenter)

    /*===========================================================
     *
     *
     *               LISTENERS
     *
     *
     * ===========================================================*/

    @OnClick(R.id.addMediaImageView)
    fun onAttachMediaClicked(view: View) {
        // Media picked from here is attached with the User_Activity destination.
        mAttachmentsPresenter.onAttachMediaClicked(AttachmentDestination.User_Activity)
    }

    /*===========================================================
     *
     *
     *               VIEWS
     *
     *
     * ===========================================================*/

    @BindView(R.id.postTitleEditText)
    lateinit var postTitleEditText: EditText
    @BindView(R.id.postDescriptionEditText)
    lateinit var postDescriptionEditText: EditText
    @BindView(R.id.attachmentsViewLayout)
    lateinit var attachmentsViewLayout: AttachmentsView
    @BindView(R.id.loadingProgressBar)
    lateinit var loadingProgressBar: AVLoadingIndicatorView

    companion object {
        const val NEW_POST_ACTIVITY_CODE = 64
    }
}
