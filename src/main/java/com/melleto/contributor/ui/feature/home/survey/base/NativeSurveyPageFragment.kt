/*
 * Base for survey page screens that runs page setup once the host activity exists and controls the
 * shared toolbar's navigate-up icon. updateNavigateUp decides visibility from the topmost child
 * fragment's tag, while updateNavigateUpForPage decides it from a page type number. setupToolbar
 * applies ToolbarHelper styles to the title, both icons and the action text. Each toolbar method
 * looks views up through requireView, so it throws if called before the fragment's view exists or
 * after it is gone.
 */
package com.melleto.contributor.ui.feature.home.survey.base

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.ext.toggleVisibility
import com.melleto.contributor.utils.ToolbarHelper
import logging.Logger

abstract class NativeSurveyPageFragment : BaseFragment() {

    /** The page's view with this id, or null. */
    open fun findCachedView(resId: Int): View? = view?.findViewById(resId)

    /** Prepares the page's views; runs once the view and its host exist. */
    open fun setupViews() {}

    open fun bindClickListeners() {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // setupViews always runs before bindClickListeners, so overrides of the latter can use
        // views the former prepared.
        setupViews()
        bindClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun updateNavigateUp() {
        val fragments = childFragmentManager.fragments
        // last() throws when the child manager holds no fragments; a tag containing
        // CaptureInstructionsFragment hides the icon, while a null or any other tag shows it.
        if (fragments.last().tag?.contains("CaptureInstructionsFragment") == true) {
            requireView().findViewById<ImageView>(ViewIds.ivNavigateUp).toggleVisibility(false)
        } else {
            requireView().findViewById<ImageView>(ViewIds.ivNavigateUp).toggleVisibility(show = true)
        }
    }

    fun updateNavigateUpForPage(surveyPageType: Int) {
        Logger.d("Navigation Survey Page Type $surveyPageType")
        // Only types 0, 3 and 10 change the icon: 0 hides it, 3 and 10 show it, and every other
        // type leaves it as it was.
        when (surveyPageType) {
            0 -> {
                requireView().findViewById<ImageView>(ViewIds.ivNavigateUp).toggleVisibility(false)
            }
            3,
            10 -> {
                requireView().findViewById<ImageView>(ViewIds.ivNavigateUp).toggleVisibility(true)
            }
        }
    }

    fun setupToolbar() {
        requireView().findViewById<TextView>(ViewIds.tvToolbarTitle).run {
            ToolbarHelper.setTitleStyle(this)
        }
        requireView().findViewById<ImageView>(ViewIds.ivNavigateUp).run {
            // The up icon is shown and the next icon hidden, whatever state either had before.
            ToolbarHelper.setIconVisible(this, visible = true)
        }
        requireView().findViewById<ImageView>(ViewIds.ivNavigateNext).run {
            ToolbarHelper.setIconVisible(this, visible = false)
        }
        requireView().findViewById<TextView>(ViewIds.tvToolbarAction).run {
            ToolbarHelper.setActionStyle(this)
        }
    }
}
