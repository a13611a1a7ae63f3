/*
 * Full-screen image screen: onCreate sets the full_image_view layout and passes the saved-state
 * bundle to FullImageActivityPresenter, whose onCreateChild reads a URL and calls showImage, which
 * loads it into the bound fullImageView through the app's image helper.
 */
package com.cyvotor.android.gallery

import android.os.Bundle
import android.widget.ImageView
import butterknife.BindView
import com.cyvotor.android.FCApp
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.gallery.presenter.FullImageActivityPresenter
import com.cyvotor.android.gallery.view.FullImageActivityView
import com.cyvotor.android.helper.Logger
import com.fuelcycle.imoinsights.R

class FullImageActivity: BaseActivity(), FullImageActivityView {



    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(BASE_TAG, "onCreate()")
        super.onCreate(savedInstanceState)
        setContentView(com.cyvotor.android.library.R.layout.full_image_view)
        mPresenter.onCreate(savedInstanceState)
    }

    override fun getPresenter(): BasePresenter? {
        return null
    }

    @BindView(R.id.fullImageView)
    lateinit var fullImageView: ImageView

    override fun showImage(url: String) {
        FCApp.imageHelper.loadRedirectedImage(url, fullImageView)
    }

    /**
     * Created while the activity is constructed, so it already exists when onCreate calls it; the
     * activity passes itself as the presenter's view.
     */
    var mPresenter: FullImageActivityPresenter = FullImageActivityPresenter(this)
}
