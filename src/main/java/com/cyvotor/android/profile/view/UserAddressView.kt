package com.cyvotor.android.profile.view

import com.cyvotor.android.base.view.BaseView

interface UserAddressView : BaseView {

    fun setShowProgressBar(show : Boolean)

    fun setShowAddressLayout(show : Boolean)

    fun getFirstName() : String

    fun setFirstName(firstName : String)

    fun getLastName() : String

    fun setLastName(lastName : String)

    fun getEmail() : String

    fun getAddressLine1() : String

    fun setAddress1(address1 : String)

    fun getAddressLine2() : String

    fun setAddress2(address2 : String)

    fun getZip() : String

    fun setZipCode(zipCode : String)

    fun getCity() : String

    fun setCity(city : String)

    fun getState() : String

    fun setState(state : String)

    fun setCountry(country : String)

    fun setEmailAddress(emailAddress : String)
}
