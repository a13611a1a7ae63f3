package com.cyvotor.android.push

internal object PushNotificationHelperCompanionUpdateNotificationsTimeZoneClosure3 : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }

}
