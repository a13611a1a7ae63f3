/*
 * Handles the avatar upload response. It posts a ProfileImageUpdated event carrying the
 * presenter's image URI and an upload-progress event, then schedules FinishEditProfileRunnable to
 * run one second later.
 */
package com.cyvotor.android.profile.presenter

import android.os.Handler
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Author
import com.cyvotor.android.events.ProfileImageUpdated
import com.cyvotor.android.events.UploadFileEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import rx.functions.Action1

internal class EditProfileUploadAvatarHandler(val presenter: EditProfilePresenter) : Action1<ApiResponse<Author>> {
    override fun call(response: ApiResponse<Author>) {
        Logger.i(presenter.TAG, String.format("Error: %s", response.errorMessage))
        // imageUri must be set before this runs, because the !! throws if it is null.
        BusProvider.post(ProfileImageUpdated(presenter.imageUri!!))
        BusProvider.post(UploadFileEvent(1, 0, 100))
        Handler().postDelayed(FinishEditProfileRunnable(this), 1000L)
    }
}
