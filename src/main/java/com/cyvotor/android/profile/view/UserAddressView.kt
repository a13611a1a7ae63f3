/*
 * An address form in which some fields come in pairs. A read-only value such as addressLine1, zip
 * or email sits beside a writable one such as address1, zipCode or emailAddress. Country has only
 * a setter.
 */
package com.cyvotor.android.profile.view

import com.cyvotor.android.base.view.BaseView

interface UserAddressView : BaseView {

    var showProgressBar : Boolean

    var showAddressLayout : Boolean

    var firstName : String

    var lastName : String

    val email : String

    val addressLine1 : String

    var address1 : String

    val addressLine2 : String

    var address2 : String

    val zip : String

    var zipCode : String

    var city : String

    var state : String

    fun setCountry(country : String)

    var emailAddress : String
}
