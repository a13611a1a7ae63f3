/*
 * Stand-in for com.afollestad.easyvideoplayer.EasyVideoCallback (EasyVideoPlayer library), used
 * because that library is not served by any registry here. The callback set the app implements
 * for EasyVideoPlayer (see GalleryAdapterPresenter).
 */
package com.afollestad.easyvideoplayer;

import android.net.Uri;

public interface EasyVideoCallback {

    void onStarted(EasyVideoPlayer player);

    void onPaused(EasyVideoPlayer player);

    void onPreparing(EasyVideoPlayer player);

    void onPrepared(EasyVideoPlayer player);

    void onBuffering(int percent);

    void onError(EasyVideoPlayer player, Exception e);

    void onCompletion(EasyVideoPlayer player);

    void onRetry(EasyVideoPlayer player, Uri source);

    void onSubmit(EasyVideoPlayer player, Uri source);
}
