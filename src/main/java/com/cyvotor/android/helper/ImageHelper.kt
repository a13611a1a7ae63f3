/*
 * Loads images into ImageViews with Picasso from a Uri, a String or a File, and opens a
 * full-screen viewer for a URL. The loadRedirectedImage overloads chain down to the six-parameter
 * version. Each one fills in defaults: placeholder -1 means none, and no resize is applied. The
 * two-argument form also turns on building the URL from the base URL. A relative path is expanded
 * through URLHelper only when that flag is set and the string is not already a URL.
 */
package com.cyvotor.android.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.view.View
import android.widget.ImageView

import com.cyvotor.android.FCApp
import com.cyvotor.android.gallery.FullImageActivity
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.io.File

class ImageHelper {

    val TAG: String = "ImageHelper"
    var imagesMap: HashMap<String, AsyncTask<Void, Void, String>> = hashMapOf()
    var redirectedLinksMap: HashMap<String, String> = hashMapOf()

    /**
     * The match is by suffix and case-sensitive. "a.JPG" returns false, and so does "a.png?x=1".
     */
    fun isAnImage(imageUrl: String): Boolean {
        return imageUrl.endsWith(".png") || imageUrl.endsWith(".jpg") || imageUrl.endsWith(".jpeg")
    }

    fun loadImage(imageUri: Uri, imageView: ImageView) {
        Logger.i(TAG, String.format("loadImage: %s", imageUri))
        Picasso.with(FCApp.application).load(imageUri).into(imageView)
    }

    fun loadImage(imageUri: String, imageView: ImageView) {
        Logger.i(TAG, String.format("loadImage: %s", imageUri))
        // The bitmap is set by a Target rather than into(imageView). On failure the view keeps its
        // current content and the error is only logged.
        Picasso.with(FCApp.application).load(imageUri).into(object : Target {
            override fun onBitmapFailed(errorDrawable: Drawable?) {
                Logger.i(TAG, "onBitmapFailed")
            }

            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                imageView.setImageBitmap(bitmap)
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

            }

        })
    }

    fun loadImage(file: File, imageView: ImageView) {
        Logger.i(TAG, String.format("loadImage: %s", file.path))
        Picasso.with(FCApp.application).load(file).into(imageView)
    }

    fun newInstance(): ImageHelper {
        return ImageHelper()
    }

    /**
     * A null URL does nothing and leaves visibility unchanged. NO_CACHE skips Picasso's memory
     * cache. resize(300, 300) with centerCrop fills the square and trims the overflow.
     */
    fun loadThumbNailImage(
        imageUrl: String?,
        imageView: ImageView,
        isConstructingFromBaseUrl: Boolean = false
    ) {
        Logger.i(TAG, String.format("loadRedirectedImage: %s", imageUrl))
        imageUrl?.let {
            val constructedImageUrl: String =
                if (isConstructingFromBaseUrl && !URLHelper.isURL(imageUrl)) {
                    // If URLHelper returns null here, the !! throws NullPointerException.
                    URLHelper.constructUrlFromBaseUrl(imageUrl)!!
                } else {

                    imageUrl
                }

            // The view is made visible before the request starts, so it shows even while the image
            // loads or if the load fails.
            imageView.visibility = View.VISIBLE
            CustomPicasso.with(FCApp.application)
                .load(constructedImageUrl)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .resize(300, 300)
                .centerCrop()
                .into(imageView)
        }
    }


    /**
     * Placeholder and resize take effect only when isCenterCrop is true. Otherwise the URL is
     * loaded plainly with CustomPicasso.
     */
    fun loadRedirectedImage(
        imageUrl: String?,
        imageView: ImageView,
        isConstructingFromBaseUrl: Boolean = false,
        isCenterCrop: Boolean = true,
        placeHolder: Int = -1,
        resized: Boolean = false
    ) {
        Logger.i(TAG, String.format("loadRedirectedImage: %s", imageUrl))
        imageUrl?.let {
            val constructedImageUrl: String =
                if (isConstructingFromBaseUrl && !URLHelper.isURL(imageUrl)) {
                    URLHelper.constructUrlFromBaseUrl(imageUrl)!!
                } else {

                    imageUrl
                }

            imageView.visibility = View.VISIBLE
            if (isCenterCrop) {
                var requestCreator =
                    CustomPicasso.with(FCApp.application).load(constructedImageUrl)
                // Any id of 0 or more is shown while loading. The default -1 skips the
                // placeholder.
                if (placeHolder > -1) {
                    requestCreator = requestCreator.placeholder(placeHolder)
                }
                if (resized) {
                    // Crops to an 800x400 (2:1) box. onlyScaleDown leaves a smaller image, such as
                    // 400x200, at its own size.
                    requestCreator =
                        requestCreator.resize(800, 400).centerCrop().onlyScaleDown()
                }
                requestCreator.into(imageView)

            } else {
                CustomPicasso.with(FCApp.application).load(constructedImageUrl).into(imageView)
            }


        }

    }

    @SuppressLint("StaticFieldLeak")
    fun loadRedirectedImage(
        imageUrl: String?,
        imageView: ImageView,
        isConstructingFromBaseUrl: Boolean = false,
        isCenterCrop: Boolean = true,
        placeHolder: Int
    ) {
        Logger.i(TAG, String.format("loadRedirectedImage: %s", imageUrl))
        // Delegates with resizing turned off.
        loadRedirectedImage(
            imageUrl,
            imageView,
            isConstructingFromBaseUrl,
            isCenterCrop,
            placeHolder,
            false
        )

    }

    @SuppressLint("StaticFieldLeak")
    fun loadRedirectedImage(
        imageUrl: String?,
        imageView: ImageView,
        isConstructingFromBaseUrl: Boolean = false,
        isCenterCrop: Boolean = true
    ) {
        // -1 tells the six-parameter version to use no placeholder.
        loadRedirectedImage(imageUrl, imageView, isConstructingFromBaseUrl, isCenterCrop, -1)

    }

    fun loadRedirectedImage(imageUrl: String?, imageView: ImageView) {
        // Builds the URL from the base URL when needed and takes the center-crop path, with no
        // placeholder or resize.
        loadRedirectedImage(imageUrl, imageView, true, true)

    }

    fun showFullScreenImage(activity: Activity, imageUrl: String?) {
        val intent = Intent(activity, FullImageActivity::class.java)
        // The viewer receives the URL under the key "url". A null URL is passed through unchanged.
        intent.putExtra("url", imageUrl)
        activity.startActivity(intent)
    }
}
