/*
 * Robolectric tests that drive the rewards tab, the reward detail screen and the shipping-address
 * screen against a stub server started fresh for each test. Each test logs in and reaches a home
 * tab through JobSteps.homeTab, then finds the rewards tab's child fragments by polling its child
 * fragment manager. Follow-up screens are picked up with JobSteps.open. Grid cells are found by
 * the title text in each cell, so openReward relies on titles listing cells in the grid's child
 * order. Some tests stop or replace the server part-way through; @After then stops whichever
 * server the field holds last.
 */
package com.cyvotor.android.rewards

import android.view.View
import android.support.v4.app.Fragment
import android.widget.GridView
import android.widget.TextView
import com.cyvotor.android.ScreenSupport
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.home.HomeActivity
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.JobSteps
import com.cyvotor.android.profile.JobSteps.open
import com.cyvotor.android.profile.JobSteps.seededServer
import com.cyvotor.android.profile.SettingsActivity
import com.cyvotor.android.profile.UserAddressActivity
import com.cyvotor.android.profile.fragment.ProfileFragment
import com.cyvotor.stubserver.StubServer
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Issue 11: available and redeemed rewards, redeeming one, the shipping address. */
@RunWith(RobolectricTestRunner::class)
class RewardsJobsTest {

    /**
     * Reassigned when a test swaps in a server seeded differently, so stopServer always reaches
     * the server that is currently running.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = ScreenSupport.startServer()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun availableRewardsShowPointsAndGrid() {
        // The seeded balance is 500 points, the starting figure that the redeem tests later expect
        // to drop to 400.
        val available = available(rewardsTab("alice", "alice123"))
        assertEquals("Available Points: 500", available.availablePointsTextView!!.text.toString())
        val grid = available.rewardsGridView!!
        assertEquals(listOf("\$10 gift card", "\$50 gift card", "Charity donation", "VIP tour"), titles(grid))
        // Only the fourth card, the VIP tour, shows its lock; the list of booleans follows the
        // grid's child order.
        assertEquals(listOf(false, false, false, true), (0 until 4).map { grid.getChildAt(it).findViewById<View>(R.id.lock).visibility == View.VISIBLE })
        // The first card costs 100 points, so redeeming it takes 500 to 400, as later tests check.
        assertEquals("100 points", grid.getChildAt(0).findViewById<TextView>(R.id.pointsTextView).text.toString())
    }

    @Test
    fun redeemedRewardsShowStatusAndDates() {
        val rewards = rewardsTab("alice", "alice123")
        // The redeemed list is page 1 of the pager. redeemed() waits only for the fragment's view,
        // so the next line waits separately for the grid to fill.
        rewards.viewPager.currentItem = 1
        val redeemed = redeemed(rewards)
        ScreenSupport.waitFor { redeemed.rewardsGridView.childCount == 1 }
        val reward = openReward(redeemed.rewardsGridView, "Charity donation")
        assertEquals("Completed", reward.redeemStatusTextView.text.toString())
        assertEquals(View.VISIBLE, reward.redeemStatusTextView.visibility)
        assertEquals("You redeemed this reward on:\n-03/09/2024", reward.redemptionListText.text.toString())
        assertEquals(View.GONE, reward.redeemButton.visibility)
    }

    @Test
    fun rewardIsRedeemedAndTheTabsRefresh() {
        val rewards = rewardsTab("alice", "alice123")
        val reward = openReward(available(rewards).rewardsGridView!!, "\$10 gift card")
        assertTrue(reward.redeemButton.isEnabled)
        reward.redeemButton.performClick()
        // After a successful redeem the reward screen finishes itself, so the toast is checked
        // only once that has happened.
        ScreenSupport.waitFor { reward.isFinishing }
        assertEquals(reward.getString(R.string.reward_redeemed), ShadowToast.getTextOfLatestToast())
        // The available tab reloads asynchronously, so this polls until the balance reads 500 -
        // 100 = 400.
        ScreenSupport.waitFor { available(rewards).availablePointsTextView?.text.toString() == "Available Points: 400" }
        rewards.viewPager.currentItem = 1
        ScreenSupport.waitFor { titles(redeemed(rewards).rewardsGridView).contains("\$10 gift card") }
    }

    @Test
    fun withoutAnAddressTheAddressScreenComesFirst() {
        server.stop()
        // The seed is edited before this server starts: the first member loses rewardUserInfo, so
        // the first redeem click opens the address screen instead of redeeming.
        server = seededServer { it.getAsJsonArray("users")[0].asJsonObject.remove("rewardUserInfo") }
        val rewards = rewardsTab("alice", "alice123")
        val reward = openReward(available(rewards).rewardsGridView!!, "\$10 gift card")
        reward.redeemButton.performClick()
        ScreenSupport.waitFor { JobSteps.peekStarted(reward) }
        val address = open(reward, UserAddressActivity::class.java)
        ScreenSupport.waitFor { address.addressLayout.visibility == View.VISIBLE }
        fill(address, "Alice", "Archer", "1 Main St", "Springfield", "IL", "62701")
        address.findViewById<View>(R.id.toolbarRightText).performClick()
        ScreenSupport.waitFor { address.isFinishing }
        // With an address now saved, the same button redeems, and the balance falls to 400.
        reward.redeemButton.performClick()
        ScreenSupport.waitFor { reward.isFinishing }
        ScreenSupport.waitFor { available(rewards).availablePointsTextView?.text.toString() == "Available Points: 400" }
    }

    @Test
    fun lockedAndTooExpensiveRewardsAndAnEmptyRedeemedList() {
        // This member cannot afford the $10 card, the VIP tour is locked for them, and they have
        // no redeemed rewards.
        val rewards = rewardsTab("bob", "bob123")
        val grid = available(rewards).rewardsGridView!!
        val expensive = openReward(grid, "\$10 gift card")
        assertEquals(expensive.getString(R.string.no_enough_points_to_redeem), expensive.preRedeemTextView.text.toString())
        assertEquals(View.VISIBLE, expensive.preRedeemTextView.visibility)
        assertFalse(expensive.redeemButton.isEnabled)
        assertEquals(View.GONE, expensive.redemptionListText.visibility)
        val locked = openReward(grid, "VIP tour")
        assertEquals(View.VISIBLE, locked.lockedLayout.visibility)
        assertEquals(View.GONE, locked.redeemButton.visibility)
        rewards.viewPager.currentItem = 1
        val redeemed = redeemed(rewards)
        ScreenSupport.waitFor { redeemed.emptyRewardsTextView.visibility == View.VISIBLE }
        assertEquals(redeemed.getString(R.string.no_redeemed_rewards), redeemed.emptyRewardsTextView.text.toString())
    }

    @Test
    fun shippingAddressIsUpdatedFromSettingsAndShownAgain() {
        // The settings screen is reached from the profile tab's settings icon, as the settings()
        // helper shows.
        val settings = settings()
        val address = shippingAddress(settings)
        assertEquals("1 Main St", address.address1EditText.text.toString())
        address.address1EditText.setText("2 Oak Ave")
        address.zipCodeEditText.setText("62702")
        address.findViewById<View>(R.id.toolbarRightText).performClick()
        ScreenSupport.waitFor { address.isFinishing }
        val again = shippingAddress(settings)
        // The email was never edited, so its value shows that the reloaded form still carries the
        // fields the save left alone.
        assertEquals(listOf("2 Oak Ave", "62702", "alice@example.com"),
                listOf(again.address1EditText, again.zipCodeEditText, again.emailAddressEditText).map { it.text.toString() })
    }

    @Test
    fun shippingAddressWithAMissingFieldIsStopped() {
        val address = shippingAddress(settings())
        // A city of one space counts as missing. The toast below shows that the blank value is
        // caught before anything is sent.
        address.cityEditText.setText(" ")
        address.findViewById<View>(R.id.toolbarRightText).performClick()
        // Lets pending work run so that the toast has been posted before it is read.
        JobSteps.settle()
        assertEquals(address.getString(R.string.shipping_address_entries_empty), ShadowToast.getTextOfLatestToast())
        assertFalse(address.isFinishing)
        // Reads the address straight from the server through the API: the city is still the seeded
        // value, so nothing was saved.
        assertEquals("Springfield", FuelCycleApi.endpoints.getRewardUserInfo().toBlocking().first().data!!.city)
    }

    // ---- helpers

    private fun rewardsTab(user: String, password: String): RewardsFragment = JobSteps.homeTab(user, password, R.id.navigation_rewards)

    /**
     * Polls until the child fragment exists and has a view, and its grid has cells or its
     * empty-text view shows. return@waitFor false retries while the fragment is not yet attached.
     */
    private fun available(rewards: RewardsFragment): AvailableRewardsFragment {
        lateinit var fragment: AvailableRewardsFragment
        ScreenSupport.waitFor {
            fragment = rewards.childFragmentManager.fragments.filterIsInstance<AvailableRewardsFragment>().firstOrNull() ?: return@waitFor false
            fragment.view != null && (fragment.rewardsGridView!!.childCount > 0 || fragment.emptyRewardsTextView!!.visibility == View.VISIBLE)
        }
        return fragment
    }

    /**
     * Waits only for the fragment's view. Callers wait for the contents they need, because a list
     * can be empty.
     */
    private fun redeemed(rewards: RewardsFragment): RedeemedRewardsFragment {
        lateinit var fragment: RedeemedRewardsFragment
        ScreenSupport.waitFor {
            fragment = rewards.childFragmentManager.fragments.filterIsInstance<RedeemedRewardsFragment>().firstOrNull() ?: return@waitFor false
            fragment.view != null
        }
        return fragment
    }

    /**
     * Reads the name in each cell the grid currently holds as a child, in child order.
     */
    private fun titles(grid: GridView): List<String> =
            (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.rewardsNameTextview).text.toString() }

    /**
     * A title that is missing gives index -1. getChildAt then returns null and the click throws,
     * so the caller must pass a title that is shown.
     */
    private fun openReward(grid: GridView, title: String): RewardActivity {
        grid.getChildAt(titles(grid).indexOf(title)).performClick()
        return open(JobSteps.activityOf(grid), RewardActivity::class.java)
    }

    private fun settings(): SettingsActivity {
        val profile: ProfileFragment = JobSteps.homeTab("alice", "alice123", R.id.navigation_profile)
        profile.settingsImageView.performClick()
        return open(profile.activity!!, SettingsActivity::class.java)
    }

    private fun shippingAddress(settings: SettingsActivity): UserAddressActivity {
        settings.findViewById<View>(R.id.shippingInformationLayout).performClick()
        val address = open(settings, UserAddressActivity::class.java)
        ScreenSupport.waitFor { address.addressLayout.visibility == View.VISIBLE }
        return address
    }

    private fun fill(address: UserAddressActivity, vararg values: String) {
        listOf(address.firstNameEditText, address.lastNameEditText, address.address1EditText, address.cityEditText,
                address.stateEditText, address.zipCodeEditText).zip(values).forEach { (field, value) -> field.setText(value) }
    }

    @Test
    fun redeemedRewardsLoadFailureStopsTheProgress() {
        // Starts on the profile tab so that the rewards tab is first created only after the server
        // is stopped below, and its loads fail.
        val home = JobSteps.homeTab<Fragment>("alice", "alice123", R.id.navigation_profile).activity as HomeActivity
        server.stop()
        val navigation = home.findViewById<BottomNavigationViewEx>(R.id.bottom_navigation)
        // setCurrentItem takes a menu position, not an item id, so the rewards item's position is
        // looked up first.
        navigation.setCurrentItem((0 until navigation.menu.size()).first { navigation.menu.getItem(it).itemId == R.id.navigation_rewards })
        var rewards: RewardsFragment? = null
        // The container holds another fragment until the tab switch takes effect, so the safe cast
        // yields null and the poll retries.
        ScreenSupport.waitFor { rewards = home.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? RewardsFragment; rewards?.view != null }
        rewards!!.viewPager.currentItem = 1
        val redeemed = redeemed(rewards!!)
        // A failed load must hide the progress bar and post the generic error toast.
        ScreenSupport.waitFor { redeemed.progressBar.visibility == View.GONE && ShadowToast.showedToast(home.getString(R.string.something_went_wrong)) }
    }

    @Test
    fun shippingAddressFailuresLetTheMemberTryAgain() {
        val settings = settings()
        val address = shippingAddress(settings)
        val save = address.findViewById<View>(R.id.toolbarRightText)
        // An incomplete email makes the server refuse the save. The save button comes back enabled
        // and a dialog shows the message.
        address.emailAddressEditText.setText("alice@")
        save.performClick()
        ScreenSupport.waitFor { save.isEnabled && JobSteps.dialogMessage() != null }
        assertFalse(address.isFinishing)

        // With the server gone, the same save fails at the network instead.
        server.stop()
        address.emailAddressEditText.setText("alice@example.com")
        save.performClick()
        ScreenSupport.waitFor { save.isEnabled && ShadowToast.showedToast(address.getString(R.string.something_went_wrong)) }
        assertFalse(address.isFinishing)

        // Clears the earlier toast so that the next wait can only be met by a new error from
        // reopening the screen.
        ShadowToast.reset()
        settings.findViewById<View>(R.id.shippingInformationLayout).performClick()
        val again = open(settings, UserAddressActivity::class.java)
        // Reopening the address screen also fails to load; its progress bar must still be hidden.
        ScreenSupport.waitFor { again.progressBar.visibility == View.GONE && ShadowToast.showedToast(again.getString(R.string.something_went_wrong)) }
    }
}
