/*
 * Holds an address form as the presenter's view. Each field is exposed as a property that reads or
 * writes the matching edit text at call time, so the form itself is the only store of the values.
 * Two properties show or hide the progress bar and the form block, and each reports back whether
 * its view is visible. Several read-only properties are second names for the same fields as the
 * read-write ones, so reading either gives the same text. The country can be written but not read
 * back.
 */
package com.cyvotor.android.profile

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import butterknife.BindView

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.presenter.UserAddressPresenter
import com.cyvotor.android.profile.view.UserAddressView
import com.wang.avi.AVLoadingIndicatorView

/**
 * Shipping address screen (opened from the settings, or before redeeming a reward).
 */
class UserAddressActivity : BaseActivity(), UserAddressView {

    val TAG = "UserAddressActivity"

    @BindView(R.id.progressBar)
    lateinit var progressBar: AVLoadingIndicatorView

    @BindView(R.id.addressLayout)
    lateinit var addressLayout: LinearLayout

    @BindView(R.id.firstNameEditText)
    lateinit var firstNameEditText: EditText

    @BindView(R.id.lastNameEditText)
    lateinit var lastNameEditText: EditText

    @BindView(R.id.emailAddressEditText)
    lateinit var emailAddressEditText: EditText

    @BindView(R.id.address1EditText)
    lateinit var address1EditText: EditText

    @BindView(R.id.address2EditText)
    lateinit var address2EditText: EditText

    @BindView(R.id.cityEditText)
    lateinit var cityEditText: EditText

    @BindView(R.id.stateEditText)
    lateinit var stateEditText: EditText

    @BindView(R.id.zipCodeEditText)
    lateinit var zipCodeEditText: EditText

    @BindView(R.id.countryEditText)
    lateinit var countryEditText: EditText

    val mPresenter: UserAddressPresenter = UserAddressPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate()")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_address_activity)
        mPresenter.onCreate(savedInstanceState)
    }

    override fun getPresenter(): BasePresenter? = mPresenter

    /**
     * The getter is true only for VISIBLE. A bar left INVISIBLE elsewhere would read as hidden,
     * while this setter only ever writes VISIBLE or GONE.
     */
    override var showProgressBar: Boolean
        get() = progressBar.visibility == View.VISIBLE
        set(show) {
            progressBar.visibility = if (show) View.VISIBLE else View.GONE
        }

    override var showAddressLayout: Boolean
        get() = addressLayout.visibility == View.VISIBLE
        set(show) {
            addressLayout.visibility = if (show) View.VISIBLE else View.GONE
        }

    override var firstName: String
        get() = firstNameEditText.text.toString()
        set(firstName) = firstNameEditText.setText(firstName)

    override var lastName: String
        get() = lastNameEditText.text.toString()
        set(lastName) = lastNameEditText.setText(lastName)

    /**
     * Reads the same field as emailAddress, so a write through emailAddress changes what this
     * returns.
     */
    override val email: String
        get() = emailAddressEditText.text.toString()

    /**
     * Same field as address1 but read-only; in the same way, addressLine2 pairs with address2 and
     * zip pairs with zipCode.
     */
    override val addressLine1: String
        get() = address1EditText.text.toString()

    override var address1: String
        get() = address1EditText.text.toString()
        set(address1) = address1EditText.setText(address1)

    override val addressLine2: String
        get() = address2EditText.text.toString()

    override var address2: String
        get() = address2EditText.text.toString()
        set(address2) = address2EditText.setText(address2)

    override val zip: String
        get() = zipCodeEditText.text.toString()

    override var zipCode: String
        get() = zipCodeEditText.text.toString()
        set(zipCode) = zipCodeEditText.setText(zipCode)

    override var city: String
        get() = cityEditText.text.toString()
        set(city) = cityEditText.setText(city)

    override var state: String
        get() = stateEditText.text.toString()
        set(state) = stateEditText.setText(state)

    /**
     * The country is write-only here: nothing returns the country field's text, so anything typed
     * into it is never read back through this view.
     */
    override fun setCountry(country: String) {
        countryEditText.setText(country)
    }

    override var emailAddress: String
        get() = emailAddressEditText.text.toString()
        set(emailAddress) = emailAddressEditText.setText(emailAddress)
}
