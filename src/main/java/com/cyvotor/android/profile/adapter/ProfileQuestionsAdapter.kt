/*
 * Feeds profile questions into a ViewPager, one page per ProfileQuestionsBean, and leaves building
 * each page to a ProfileQuestionsAdapterPresenter. The adapter passes itself to that presenter as
 * a ProfileQuestionsAdapterView, which exposes the question list, the activity, the pager from the
 * ProfileQuestionsView, and a completion call that is forwarded to that view. The object
 * instantiateItem returns must be the page View itself, since isViewFromObject compares by
 * identity and destroyItem casts it to View.
 */
package com.cyvotor.android.profile.adapter

import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import butterknife.ButterKnife

import com.cyvotor.android.api.model.ProfileQuestionsBean
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.presenter.ProfileQuestionsAdapterPresenter
import com.cyvotor.android.profile.view.ProfileQuestionsAdapterView
import com.cyvotor.android.profile.view.ProfileQuestionsView

class ProfileQuestionsAdapter(profileQuestionView: ProfileQuestionsView) : PagerAdapter(), ProfileQuestionsAdapterView {
    val TAG: String = "ProfileQuestionsAdapter"

    private var questions = ArrayList<ProfileQuestionsBean>()
    private var mProfileQuestionView: ProfileQuestionsView = profileQuestionView
    /**
     * Taken once from the question view at construction and not updated afterwards.
     */
    private var mActivity: BaseActivity = profileQuestionView.baseActivity
    /**
     * Created last, so questions, mProfileQuestionView and mActivity are already set when the
     * presenter receives this.
     */
    private var mPresenter : ProfileQuestionsAdapterPresenter = ProfileQuestionsAdapterPresenter(this)

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }

    /**
     * Appends rather than replaces: two calls with five questions each leave getCount at 10 and
     * repeat the pages.
     */
    fun setQuestionsList(profileQuestions: ArrayList<ProfileQuestionsBean>) {
        Logger.i("setQuestionsList", String.format("size: %s", profileQuestions.size))
        questions.addAll(profileQuestions)
        notifyDataSetChanged()
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        return mPresenter.instantiateItem(collection, position)
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        // Throws ClassCastException if the page object is not a View.
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        // Logs on every call, and the pager asks for the count repeatedly.
        Logger.i(TAG, String.format("size: %s", questions.size))
        return questions.size
    }

    override fun getActivity(): Activity {
        return mActivity
    }

    /**
     * Returns the adapter's own list, so changes made through it alter the pages without a
     * notifyDataSetChanged call.
     */
    override fun getProfileQuestions(): ArrayList<ProfileQuestionsBean> {
        return questions
    }

    override fun getViewPager(): ViewPager {
        // Throws if the question view has no pager to return.
        return mProfileQuestionView.getQuestionsViewPager()!!
    }

    override fun onCompletedQuestions(questionsAndAnswers: List<Map<String, String>>) {
        mProfileQuestionView.onCompletedQuestions(questionsAndAnswers)
    }

    /**
     * A plain holder for one question page, not a RecyclerView holder.
     */
    class ViewHolder(view: View, activity: Activity) {
        var questionTextView: TextView
        var answersListView: RecyclerView
        var mAnswersAdapter: ProfileChoicesAdapter
        var radioGroup: RadioGroup
        var submitButton: Button
        var editText: EditText
        var spinner: Spinner

        /**
         * Every non-null field must be assigned here, and mAnswersAdapter must be created before
         * it is set on answersListView. Each page gets its own ProfileChoicesAdapter, and the
         * findViewById calls assign each field whatever ButterKnife.bind did.
         */
        init {
            mAnswersAdapter = ProfileChoicesAdapter(activity)
            ButterKnife.bind(this, view)
            questionTextView = view.findViewById<TextView>(R.id.questionTextView)
            answersListView = view.findViewById<RecyclerView>(R.id.answersListView)
            answersListView.setAdapter(mAnswersAdapter)
            radioGroup = view.findViewById<RadioGroup>(R.id.radioGroup)
            submitButton = view.findViewById<Button>(R.id.submitButton)
            editText = view.findViewById<EditText>(R.id.editText)
            spinner = view.findViewById<Spinner>(R.id.spinner)
        }
    }
}
