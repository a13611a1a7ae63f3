/*
 * Wraps the avatar upload in FuelCycleApi.run. The file is converted to a multipart part named
 * "file" inside the inner function, so that step happens only when run calls it, not when this
 * closure is built.
 */
package com.cyvotor.android.profile.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Author
import com.cyvotor.android.helper.AttachmentsHelper
import java.io.File
import rx.Observable

internal class AccountSettingsPresenterUploadImageAvatarClosure(private val file: File): () -> Observable<ApiResponse<Author>> {
    override fun invoke(): Observable<ApiResponse<Author>> {
        return FuelCycleApi.run(object: () -> Observable<ApiResponse<Author>> {
            override fun invoke(): Observable<ApiResponse<Author>> {
                return FuelCycleApi.endpoints.uploadAvatarImage(AttachmentsHelper.convertFileToMultiPart(file, "file"))
            }
        })
    }
}
