/*
 * Drives the app's profile screens end to end under Robolectric against a stub server. Each test
 * logs in as alice through JobSteps.homeTab, clicks through real views, and checks both what the
 * screens show and what the server returns afterwards through FuelCycleApi. Screens started by a
 * click are taken from the started-activity queue and built by JobSteps.open. Asynchronous work is
 * awaited with ScreenSupport.waitFor conditions or JobSteps.settle, not fixed sleeps. Tests that
 * need different seed data stop the server and store a seededServer in the same field, so
 * stopServer still shuts down whichever instance is live.
 */
package com.cyvotor.android.profile

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import com.cyvotor.android.ScreenSupport
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.NotificationType
import com.cyvotor.android.api.model.ProfileQuestionType
import com.cyvotor.android.comments.CommentsActivity
import com.cyvotor.android.home.HomeActivity
import com.cyvotor.android.library.R
import com.cyvotor.android.messaging_center.MessageCenterActivity
import com.cyvotor.android.profile.JobSteps.dialogMessage
import com.cyvotor.android.profile.JobSteps.open
import com.cyvotor.android.profile.JobSteps.seededServer
import com.cyvotor.android.profile.JobSteps.settle
import com.cyvotor.android.profile.JobSteps.started
import com.cyvotor.android.profile.adapter.MyActivitiesAdapter
import com.cyvotor.android.profile.adapter.ProfileQuestionsAdapter
import com.cyvotor.android.profile.fragment.ProfileFragment
import com.cyvotor.android.web.WebContainerActivity
import com.cyvotor.stubserver.StubServer
import com.google.gson.JsonParser
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Issue 10: the profile tab, editing the profile, phone verification, profile questions, my activity, settings. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {

    /**
     * Reassigned by tests that restart the server with edited seed data; stopServer stops whatever
     * instance this holds when the test ends.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // Started before every test and stopped after it, so no server instance outlives its test.
        server = ScreenSupport.startServer()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun profileTabShowsMemberAndAnsweredQuestions() {
        val profile = profileTab()
        // The name, the question rows and the avatar can fill in at different times, so one
        // condition waits for all three before anything is asserted.
        ScreenSupport.waitFor { profile.nameTextView.text == "alice" && profile.list.childCount > 0 && profile.profileImageView.drawable != null }
        assertEquals("alice@example.com", profile.subTextView.text.toString())
        val texts = ScreenSupport.visibleTexts(profile.activity!!)
        // containsAll only checks that each question and answer appears somewhere among the
        // visible texts, not its order or row.
        assertTrue(texts.containsAll(listOf("How often do you travel?", "Every month", "What is your favourite hobby?", "Hiking")))
    }

    @Test
    fun editProfileAndAvatarAreSavedAndTheTabUpdates() {
        val profile = profileTab()
        val account = editProfile(profile)
        account.firstNameEditText.setText("Alicia")
        account.usernameEditText.setText("alicia")
        account.emailAddressEditText.setText("alicia@example.com")
        // Item 1 of the spinner is expected to reach the server as "MALE", as the read-back below
        // asserts.
        account.genderSpinner.setSelection(1)
        account.dateOfBirthEditText.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so (1991, 4, 15) is 15 May 1991 and the field should
        // read "05/15/1991".
        picker.updateDate(1991, 4, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the date-set callback run before the field's text is read.
        settle()
        assertEquals("05/15/1991", account.dateOfBirthEditText.text.toString())
        // Every save in these tests ticks the terms box first; the save path checks it along with
        // the other fields.
        account.termsCheckBox.performClick()
        pickPicture(account)

        // toolbarRightText is the toolbar's save action on the account, reset-password and similar
        // screens.
        account.findViewById<View>(R.id.toolbarRightText).performClick()
        ScreenSupport.waitFor { account.isFinishing }
        assertEquals("alicia", profile.nameTextView.text.toString())
        assertEquals("alicia@example.com", profile.subTextView.text.toString())
        val avatar = profile.profileImageView.drawable
        ScreenSupport.waitFor { profile.profileImageView.drawable !== avatar }   // the new picture, shown two seconds later
        // The values are read back from the server, so the assertions prove what was sent, not
        // only what the form shows.
        val user = FuelCycleApi.endpoints.getUserAccount().toBlocking().first().data!!.user!!
        assertEquals(listOf("Alicia", "MALE"), listOf(user.firstName, user.gender))
        // Only the prefix is checked; the rest of the stored avatar path is not set by the test.
        assertTrue(user.avatar!!.startsWith("/media/avatars/1-"))
    }

    @Test
    fun editProfileWithAnEmptyRequiredFieldIsStopped() {
        val account = editProfile(profileTab())
        account.lastNameEditText.setText("")
        account.termsCheckBox.performClick()
        pickPicture(account)
        account.findViewById<View>(R.id.toolbarRightText).performClick()
        // An emptied last name must stop the save with this dialog.
        ScreenSupport.waitFor { dialogMessage() == "Missing required fields" }
        // Gives any late finish or upload a chance to happen before the test asserts that none
        // did.
        settle()
        assertFalse(account.isFinishing)
        val user = FuelCycleApi.endpoints.getUserAccount().toBlocking().first().data!!.user!!
        // The server still holds the seeded last name and avatar, so neither the form nor the
        // picked picture was sent.
        assertEquals(listOf("Archer", "/media/avatars/alice.png"), listOf(user.lastName, user.avatar))
    }

    @Test
    fun phoneNumberIsVerifiedBySmsAndSaved() {
        val account = editProfile(profileTab())
        phoneEdit(account).setText("5559876543")
        account.verifyText.performClick()
        // The PIN entry row only appears after the verification request has been answered.
        ScreenSupport.waitFor { account.pinEntryLayout.visibility == View.VISIBLE }
        assertEquals(account.getString(R.string.sms_sent), ShadowToast.getTextOfLatestToast())
        // The stub server records each SMS it would send; the last entry of the outbox array is
        // the one for this request.
        val sms = JsonParser().parse(server.outbox).asJsonArray.last().asJsonObject
        assertEquals("+015559876543", sms["to"].asString)
        // The code is read from the server's outbox, so the test can enter the right PIN without a
        // real SMS.
        account.pinEntry.setText(sms["code"].asString)
        account.termsCheckBox.performClick()
        account.findViewById<View>(R.id.toolbarRightText).performClick()
        ScreenSupport.waitFor { account.isFinishing }
        // Only the digits are stored in mobileDigits, without the prefix that appears in the SMS
        // "to" field.
        assertEquals("5559876543", FuelCycleApi.endpoints.getUserAccount().toBlocking().first().data!!.user!!.mobileDigits)
    }

    @Test
    fun eachSmsErrorCodeShowsItsMessage() {
        server.stop()
        // Gives the second seeded member this number, so a second member already holds it when the
        // test tries to verify it.
        server = seededServer { it.getAsJsonArray("users")[1].asJsonObject.addProperty("mobileDigits", "5557654321") }
        val account = editProfile(profileTab())
        // Clears the dialog and toast shadows first, so the wait sees only this attempt's outcome.
        // Returns the dialog's message, or null when only a toast appeared.
        fun verify(number: String): String? {
            ShadowDialog.reset()
            ShadowToast.reset()
            phoneEdit(account).setText(number)
            account.verifyText.performClick()
            ScreenSupport.waitFor { dialogMessage() != null || ShadowToast.shownToastCount() > 0 }
            return dialogMessage()
        }
        assertEquals(account.getString(R.string.verify_sms_error_1), verify("123"))
        assertEquals(account.getString(R.string.verify_sms_error_2), verify("5557654321"))
        assertEquals(account.getString(R.string.verify_sms_error_4), verify("2125550155"))
        // Five sends to the same number succeed without a dialog; the sixth is the one expected to
        // fail with error 3.
        repeat(5) { assertEquals(null, verify("5559876543")) }
        assertEquals(account.getString(R.string.verify_sms_error_3), verify("5559876543"))
    }

    @Test
    fun profileQuestionsOfEachTypeAreAnsweredAndSubmitted() {
        server.stop()   // only the first row of the grid question 1003 is answered: its tick must not show in the second
        // Removes this member's answer for row 1202 of question 1003, leaving that row unanswered.
        server = seededServer { it.getAsJsonArray("users")[0].asJsonObject.getAsJsonObject("profileAnswers").remove("question_1003_choice_1202") }
        val profile = profileTab()
        // The profile's question list must be loaded before account settings opens, since that
        // screen's questions entry is asserted visible.
        ScreenSupport.waitFor { profile.list.childCount > 0 }
        val account = editProfile(profile)
        assertEquals(View.VISIBLE, account.editProfileQuestionsLayout.visibility)
        account.editProfileQuestionsLayout.performClick()
        val questions = open(account, ProfileQuestionsActivity::class.java)
        // Waits for both the adapter and a first page, because the questions arrive after the
        // activity is set up.
        ScreenSupport.waitFor { questions.viewPager.adapter != null && questions.viewPager.childCount > 0 }
        val adapter = questions.viewPager.adapter as ProfileQuestionsAdapter
        val types = HashSet<ProfileQuestionType>()
        // Each pass answers the page currently shown and submits it. The loop ends only when the
        // last submit finishes the activity.
        while (!questions.isFinishing) {
            val question = adapter.getProfileQuestions()[questions.viewPager.currentItem]
            types.add(question.questionType!!)
            lateinit var page: View
            ScreenSupport.waitFor {
                // A ViewPager keeps neighbouring pages as children too, so the current page is
                // found by its question text rather than by child index. Returning false keeps
                // polling until that page is laid out.
                page = (0 until questions.viewPager.childCount).map { questions.viewPager.getChildAt(it) }
                        .firstOrNull { it.findViewById<TextView>(R.id.questionTextView).text == question.message } ?: return@waitFor false
                true
            }
            when (question.questionType!!) {
                ProfileQuestionType.RADIO_BUTTON, ProfileQuestionType.GRID_RADIO_BUTTON -> {
                    // The row whose answer was removed must show no checked radio button (-1), so
                    // a tick in the first grid row does not carry over into it.
                    if (question.choiceId == 1202) assertEquals(-1, page.findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId)
                    // The third choice (index 2); the saved radio and grid-radio answers are
                    // checked at that same index below.
                    page.findViewById<RadioGroup>(R.id.radioGroup).getChildAt(2).performClick()
                }
                ProfileQuestionType.TEXT_BOX -> page.findViewById<EditText>(R.id.editText).setText("Tide pools & knots")
                // Index 3 matches the answers[3] check for the drop-down question (1005).
                ProfileQuestionType.DROP_DOWN -> page.findViewById<Spinner>(R.id.spinner).setSelection(3)
                ProfileQuestionType.CHECK_BOX, ProfileQuestionType.GRID_CHECK_BOX -> {
                    val choices = page.findViewById<RecyclerView>(R.id.answersListView)
                    // At least two rows must be bound before the second one (index 1) can be
                    // clicked.
                    ScreenSupport.waitFor { choices.childCount > 1 }
                    choices.getChildAt(1).findViewById<CheckBox>(R.id.checkBox).performClick()
                }
            }
            // Settling before the submit lets the answer register. Settling after it lets the
            // pager move or the activity finish before the next pass reads currentItem.
            settle()
            page.findViewById<Button>(R.id.submitButton).performClick()
            settle()
        }
        // Every ProfileQuestionType must have come up, so the seed has to contain at least one
        // question of each type.
        assertEquals(ProfileQuestionType.values().toSet(), types)
        val saved = FuelCycleApi.endpoints.getProfileQuestions().toBlocking().first().data!!.questions!!.associateBy { it.id }
        assertTrue(saved[1001]!!.answers!![2].checked)
        assertEquals("Tide pools & knots", saved[1002]!!.answerValue)
        // For a grid question, every row must have its third answer checked, one tick per row.
        assertTrue(saved[1003]!!.choices!!.all { it.answers!![2].checked })
        assertTrue(saved[1004]!!.answers!![1].checked)
        assertTrue(saved[1005]!!.answers!![3].checked)
        assertTrue(saved[1006]!!.choices!!.all { it.answers!![1].checked })
    }

    @Test
    fun myActivityShowsHistoryAndStatsAndToggles() {
        val profile = profileTab()
        // The profile toolbar's right image opens My Activity.
        profile.toolbarRightImage.performClick()
        val my = open(profile.activity!!, MyActivityActivity::class.java)
        ScreenSupport.waitFor { my.recyclerView.childCount > 0 }
        assertEquals(View.VISIBLE, my.statsLayout.visibility)
        // The total from the seeded activity history.
        assertEquals("13", my.stat1RightTextView.text.toString())
        assertEquals(listOf("Total", "Logins", "Content", "Surveys", "Uploads", "Comments", "Votes", "Following"),
                listOf(my.stat1LeftTitleTextView, my.stat1RightTitleTextView, my.stat2LeftTitleTextView, my.stat2RightTitleTextView,
                        my.stat3LeftTitleTextView, my.stat3RightTitleTextView, my.stat4LeftTitleTextView, my.stat4RightTitleTextView).map { it.text.toString() })
        my.toggleButton.performClick()
        // The click changes the stats panel height between the two dimension resources, and the
        // arrow rotates to -180 when expanded and back to 0 when collapsed. The height is awaited
        // rather than read at once.
        ScreenSupport.waitFor { my.statsLayout.layoutParams.height == my.resources.getDimensionPixelSize(R.dimen.expanded_stats_height) }
        assertEquals(-180f, my.toggleButton.rotation)
        my.toggleButton.performClick()
        ScreenSupport.waitFor { my.statsLayout.layoutParams.height == my.resources.getDimensionPixelSize(R.dimen.collapsed_stats_height) }
        assertEquals(0f, my.toggleButton.rotation)

        // my comment opens in its thread, where I can edit it
        val row = (my.recyclerView.adapter as MyActivitiesAdapter).getContent().indexOfFirst { it.contentComment?.id == 301 }
        // findViewHolderForAdapterPosition returns null until the row is bound, so the list is
        // scrolled to the row and the holder is awaited before it is clicked.
        my.recyclerView.scrollToPosition(row)
        ScreenSupport.waitFor { my.recyclerView.findViewHolderForAdapterPosition(row) != null }
        my.recyclerView.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val thread = open(my, CommentsActivity::class.java)
        ScreenSupport.waitFor { thread.getComments().isNotEmpty() }
        // The dots icon on the first comment opens a dialog of actions, and the first item in its
        // list is Edit.
        thread.findViewById<RecyclerView>(R.id.list).getChildAt(0).findViewById<View>(R.id.dotsImageView).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0L) // Edit
        // The post layout appearing shows the thread is in edit mode for that comment.
        ScreenSupport.waitFor { thread.findViewById<View>(R.id.postLayout).visibility == View.VISIBLE }
        thread.findViewById<TextView>(R.id.editTextMessage).text = "Porridge with honey."
        thread.findViewById<View>(R.id.sendImageView).performClick()
        // The post layout hides again once the edit has been sent.
        ScreenSupport.waitFor { thread.findViewById<View>(R.id.postLayout).visibility == View.GONE }
        assertEquals("Porridge with honey.", FuelCycleApi.endpoints.getContentComment("301").toBlocking().first().data!!.comment!!.message)
    }

    @Test
    fun settingsShowVersionAndOpenEachEntry() {
        val settings = settings(profileTab())
        ScreenSupport.waitFor { settings.additionalSettingsLayout.visibility == View.VISIBLE }
        // The version line as the settings screen formats it.
        assertEquals("v1.0 - 1", settings.versionText.text.toString())
        val entries = mapOf(R.id.messagesLayout to MessageCenterActivity::class.java,
                R.id.resetPasswordLayout to ResetPasswordActivity::class.java,
                R.id.shippingInformationLayout to UserAddressActivity::class.java,
                R.id.additionalSettingsLayout to AdditionalSettingsActivity::class.java)
        for ((id, screen) in entries) {
            settings.findViewById<View>(id).performClick()
            settle()
            // nextStartedActivity removes the intent it returns, so each pass checks the screen
            // started by its own click.
            assertEquals(screen.name, shadowOf(settings).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun passwordIsChangedOnTheServer() {
        // The helper fills all three fields and taps save; each test then waits for its own
        // outcome.
        val reset = resetPassword("alice123", "secret99", "secret99")
        ScreenSupport.waitFor { reset.isFinishing }
        assertEquals(reset.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast())
        // A login with the new password returning no error proves the change reached the server.
        assertFalse(FuelCycleApi.endpoints.login("alice", "secret99").toBlocking().first().error)
    }

    @Test
    fun wrongOldPasswordAndDifferentNewPasswordsShowTheirMessages() {
        val reset = resetPassword("wrong", "secret99", "secret99")
        // A wrong current password is rejected by the server with this dialog, and the screen
        // stays open.
        ScreenSupport.waitFor { dialogMessage() == "The current password is not correct" }
        assertFalse(reset.isFinishing)
        // With the old password now right, only the mismatched confirmation can stop this second
        // save.
        reset.confirmPasswordEditText.setText("secret98")
        reset.oldPasswordEditText.setText("alice123")
        reset.findViewById<View>(R.id.toolbarRightText).performClick()
        settle()
        // The mismatch is reported as an error on the confirm field itself.
        assertEquals(reset.getString(R.string.passwords_do_not_match), reset.confirmPasswordEditText.error.toString())
        assertFalse(reset.isFinishing)
        // The original password still logs in, so neither attempt changed it.
        assertTrue(FuelCycleApi.endpoints.login("alice", "alice123").toBlocking().first().data != null)
    }

    @Test
    fun additionalInfoOpensEachFooterPage() {
        val settings = settings(profileTab())
        ScreenSupport.waitFor { settings.additionalSettingsLayout.visibility == View.VISIBLE }
        settings.additionalSettingsLayout.performClick()
        val info = open(settings, AdditionalSettingsActivity::class.java)
        // The additional settings list has exactly three footer rows.
        ScreenSupport.waitFor { info.recyclerView.childCount == 3 }
        // Each click should start a WebContainerActivity; started() takes its intent off the
        // queue, and the page is read from the "url" extra or else from "htmlData".
        val opened = (0 until 3).map { i ->
            info.recyclerView.getChildAt(i).performClick()
            started(info, WebContainerActivity::class.java).let { it.getStringExtra("url") ?: it.getStringExtra("htmlData") }
        }
        // The first two entries load pages from the stub server's base URL; the FAQ is passed as
        // inline HTML.
        assertEquals(listOf(server.baseUrl + "pages/terms", server.baseUrl + "privacy", "<h3>FAQ</h3><p>Earn points by taking part in activities.</p>"), opened)
    }

    // ---- helpers

    private fun profileTab(): ProfileFragment = JobSteps.homeTab("alice", "alice123", R.id.navigation_profile)

    private fun editProfile(profile: ProfileFragment): AccountSettingsActivity {
        // The edit button starts AccountSettingsActivity, which open() then builds from the
        // started intent.
        profile.editProfileButton.performClick()
        val account = open(profile.activity!!, AccountSettingsActivity::class.java)
        // Waits until the loaded first name is filled in, so a test's edits are not made before
        // the loaded values arrive.
        ScreenSupport.waitFor { account.firstNameEditText.text.toString() == "Alice" }
        return account
    }

    private fun settings(profile: ProfileFragment): SettingsActivity {
        profile.settingsImageView.performClick()
        return open(profile.activity!!, SettingsActivity::class.java)
    }

    /**
     * Returns right after tapping save, without waiting for any result.
     */
    private fun resetPassword(old: String, new: String, confirm: String): ResetPasswordActivity {
        val settings = settings(profileTab())
        settings.findViewById<View>(R.id.resetPasswordLayout).performClick()
        val reset = open(settings, ResetPasswordActivity::class.java)
        reset.oldPasswordEditText.setText(old)
        reset.newPasswordEditText.setText(new)
        reset.confirmPasswordEditText.setText(confirm)
        reset.findViewById<View>(R.id.toolbarRightText).performClick()
        return reset
    }

    private fun pickPicture(account: AccountSettingsActivity) {
        // Tapping the avatar starts the image cropper, whose intent is taken from the queue and
        // used to build it.
        account.findViewById<View>(R.id.profileImageView).performClick()
        val cropIntent = started(account, CropImageActivity::class.java)
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropIntent).setup().get()
        // A blank 80 by 60 PNG stands in as the picture picked from the gallery.
        val image = File.createTempFile("gallery", ".png").also { ImageIO.write(BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", it) }
        // Answers the cropper's own picker request with that file's URI.
        shadowOf(crop).receiveResult(shadowOf(crop).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // The cropper's result code and data are passed back to the account screen as the result
        // of the crop intent, as the real cropper would return them.
        shadowOf(account).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    /**
     * The phone number view holds the country spinner at child 0 and the digits field at child 1.
     */
    private fun phoneEdit(account: AccountSettingsActivity): EditText = account.phoneNumber!!.getChildAt(1) as EditText

    /** 31.42: my comment on an activity whose title has a percent sign is listed in My Activity. */
    @Test
    fun myActivityListsMyCommentOnATitleWithAPercentSign() {
        server.stop()
        // Retitles the seeded content 101 so that its title contains a percent sign.
        server = JobSteps.seededServer { seed ->
            seed.getAsJsonArray("contents").map { it.asJsonObject }.first { it.get("id").asInt == 101 }.addProperty("title", "Breakfast, 100%")
        }
        val profile = profileTab()
        profile.toolbarRightImage.performClick()
        val my = open(profile.activity!!, MyActivityActivity::class.java)
        ScreenSupport.waitFor { my.recyclerView.childCount > 0 }
        // The row is chosen by type as well as by id, so only a content-comment row for comment
        // 301 is matched.
        val row = (my.recyclerView.adapter as MyActivitiesAdapter).getContent()
                .indexOfFirst { it.type == NotificationType.CONTENT_COMMENT && it.contentComment?.id == 301 }
        my.recyclerView.scrollToPosition(row)
        ScreenSupport.waitFor { my.recyclerView.findViewHolderForAdapterPosition(row) != null }
        // The title must show the percent sign literally in the row text.
        assertEquals("Commented on Breakfast, 100%", my.recyclerView.findViewHolderForAdapterPosition(row)!!.itemView
                .findViewById<TextView>(R.id.myActivityTitle).text.toString())
    }

    @Test
    fun ageWithoutABirthDateIsLeftEmpty() {
        server.stop()
        // Removes alice's birth date from the seed.
        server = seededServer { it.getAsJsonArray("users")[0].asJsonObject.remove("birthDate") }
        val account = editProfile(profileTab())
        // With no birth date, the field stays empty.
        assertEquals("", account.dateOfBirthEditText.text.toString())
        account.termsCheckBox.performClick()
        account.findViewById<View>(R.id.toolbarRightText).performClick()
        // Saving with the empty date is stopped as a missing required field.
        ScreenSupport.waitFor { dialogMessage() == "Missing required fields" }
        // The server still has no birth date after the stopped save.
        assertNull(FuelCycleApi.endpoints.getUserAccount().toBlocking().first().data!!.user!!.birthDate)
    }

    @Test
    fun ukPhoneNumberIsVerifiedAndSavedWithTheUkCountryDigit() {
        val account = editProfile(profileTab())
        val countries = account.phoneNumber!!.getChildAt(0) as Spinner
        // Picks the first country entry whose label starts with "United Kingdom".
        countries.setSelection((0 until countries.count).first { countries.getItemAtPosition(it).toString().startsWith("United Kingdom") })
        phoneEdit(account).setText("7700900123")
        account.verifyText.performClick()
        ScreenSupport.waitFor { account.pinEntryLayout.visibility == View.VISIBLE }
        val sms = JsonParser().parse(server.outbox).asJsonArray.last().asJsonObject
        // The SMS address the verify request produces for the United Kingdom entry with these
        // digits.
        assertEquals("+0447700900123", sms["to"].asString)
        account.pinEntry.setText(sms["code"].asString)
        account.termsCheckBox.performClick()
        account.findViewById<View>(R.id.toolbarRightText).performClick()
        ScreenSupport.waitFor { account.isFinishing }
        // The stored country code the test expects for the United Kingdom entry.
        assertEquals("0", FuelCycleApi.endpoints.getUserAccount().toBlocking().first().data!!.user!!.mobileCountryCode)
    }

    @Test
    fun passwordChangeFailureLetsTheMemberTryAgain() {
        val settings = settings(profileTab())
        settings.findViewById<View>(R.id.resetPasswordLayout).performClick()
        val reset = open(settings, ResetPasswordActivity::class.java)
        reset.oldPasswordEditText.setText("alice123")
        reset.newPasswordEditText.setText("secret99")
        reset.confirmPasswordEditText.setText("secret99")
        // The server is stopped after the form is filled but before save is tapped, so only the
        // save request fails.
        server.stop()
        val save = reset.findViewById<View>(R.id.toolbarRightText)
        save.performClick()
        // Save must be enabled again and the error toast shown, so the member can tap again.
        ScreenSupport.waitFor { save.isEnabled && ShadowToast.showedToast(reset.getString(R.string.something_went_wrong)) }
        assertFalse(reset.isFinishing)
    }

    @Test
    fun profileAndMyActivityLoadFailuresStopTheProgress() {
        // Starting on the rewards tab keeps the profile tab from loading until the server is down.
        val home = JobSteps.homeTab<Fragment>("alice", "alice123", R.id.navigation_rewards).activity as HomeActivity
        server.stop()
        val navigation = home.findViewById<BottomNavigationViewEx>(R.id.bottom_navigation)
        // Selects the profile item by id rather than by a fixed menu position.
        navigation.setCurrentItem((0 until navigation.menu.size()).first { navigation.menu.getItem(it).itemId == R.id.navigation_profile })
        var profile: ProfileFragment? = null
        ScreenSupport.waitFor { profile = home.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? ProfileFragment; profile?.view != null }
        // Even when the load fails, the progress bar must hide and the profile layout must stay
        // visible.
        ScreenSupport.waitFor { profile!!.progressBar.visibility == View.GONE && profile!!.profileLayout.visibility == View.VISIBLE }
        assertTrue(ShadowToast.showedToast(home.getString(R.string.something_went_wrong)))

        // Clears the profile tab's toast, so the next check sees only My Activity's own toast.
        ShadowToast.reset()
        profile!!.toolbarRightImage.performClick()
        val my = open(home, MyActivityActivity::class.java)
        ScreenSupport.waitFor { my.progressBar.visibility == View.GONE && ShadowToast.showedToast(my.getString(R.string.something_went_wrong)) }
    }

    @Test
    fun profileQuestionsSubmitFailureCanBeRetried() {
        val account = editProfile(profileTab())
        account.editProfileQuestionsLayout.performClick()
        val questions = open(account, ProfileQuestionsActivity::class.java)
        ScreenSupport.waitFor { questions.viewPager.adapter != null && questions.viewPager.childCount > 0 }
        val adapter = questions.viewPager.adapter as ProfileQuestionsAdapter
        val last = adapter.getProfileQuestions().last()
        // Jumps straight to the last page without a smooth scroll.
        questions.viewPager.setCurrentItem(adapter.count - 1, false)
        lateinit var page: View
        ScreenSupport.waitFor {
            page = (0 until questions.viewPager.childCount).map { questions.viewPager.getChildAt(it) }
                    .firstOrNull { it.findViewById<TextView>(R.id.questionTextView).text == last.message } ?: return@waitFor false
            true
        }
        val choices = page.findViewById<RecyclerView>(R.id.answersListView)
        ScreenSupport.waitFor { choices.childCount > 1 }
        // Ticks the second choice (index 1), the answer checked on the server below.
        choices.getChildAt(1).findViewById<CheckBox>(R.id.checkBox).performClick()
        // Stopping the server before submit makes the submit request fail.
        server.stop()
        page.findViewById<Button>(R.id.submitButton).performClick()
        ScreenSupport.waitFor { questions.progressBar.visibility == View.GONE && ShadowToast.showedToast(questions.getString(R.string.something_went_wrong)) }
        // A failed submit leaves the questions screen open so it can be retried.
        assertFalse(questions.isFinishing)

        // Starts a new server without a seed file, on the stub.port port (8089 unless set), the
        // same one seededServer uses.
        server = StubServer.start(System.getProperty("stub.port", "8089").toInt())
        page.findViewById<Button>(R.id.submitButton).performClick()
        // The same button now submits successfully, which finishes the screen.
        ScreenSupport.waitFor { questions.isFinishing }
        val saved = FuelCycleApi.endpoints.getProfileQuestions().toBlocking().first().data!!.questions!!.first { it.id == last.id }
        // The answer is looked up by the question's choice id, and its second answer must be
        // checked.
        assertTrue(saved.choices!!.first { it.id == last.choiceId }.answers!![1].checked)
    }
}
