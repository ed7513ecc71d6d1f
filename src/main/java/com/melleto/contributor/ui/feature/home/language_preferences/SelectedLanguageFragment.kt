/*
 * Shows a list of app languages built from a string array, marks the saved choice and applies a
 * new one by saving it and recreating the activity. Fragment lifecycle runs onViewCreated before
 * onActivityCreated, so setupRecyclerView creates the adapter before loadLanguageList fills it; if
 * the adapter is null, the list calls do nothing. A selection goes from the adapter through
 * LanguageSelectionListener into a coroutine on the activity's context. That coroutine shows a
 * snackbar, holds a loading indicator, stores the locale and country code, updates LocaleManager
 * and recreates the activity.
 */
package com.melleto.contributor.ui.feature.home.language_preferences

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.data.entity.SelectableLanguage
import com.melleto.contributor.domain.contract.AppContract
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.helper.AdapterHelper.ItemsSelectionListener
import com.melleto.contributor.helper.LocaleManager
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.settings.SettingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

class SelectedLanguageFragment : Fragment(R.layout.fragment_preferred_language) {
    private var recyclerView: RecyclerView? = null
    private var adapter: LanguageListAdapter? = null

    /**
     * Time in milliseconds that applyLanguage keeps the loading indicator visible before it
     * applies the choice.
     */
    private val delayMillis = 2500L

    private val listener: LanguageSelectionListener by lazy {
        LanguageSelectionListener()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadLanguageList()
    }

    fun loadLanguageList() {
        val localeList = resources.getStringArray(R.array.preferred_languages).toMutableList()
        // The description at index i is paired with locales[i] and countryCodes[i], so both arrays
        // need at least as many entries as the string array. Only the last entry takes its country
        // from the device locale, then from the saved country code, then from the contract. Its
        // label adds " - " and the device's display language.
        val selectableLanguageList = localeList.mapIndexed { index, item ->
            if (index < localeList.size - 1)
                SelectableLanguage(
                    locale = AppContract.contractColors.locales[index],
                    countryCode = AppContract.contractColors.countryCodes[index],
                    description = item
                )
            else // The last item from localeArray should ideally be the system default
                SelectableLanguage(
                    locale = AppContract.contractColors.locales[index],
                    countryCode = Locale.getDefault().country.takeIf { it.isNotBlank() } ?: (requireActivity() as? BaseActivity)?.localeHelper?.getSavedCountryCode() ?: AppContract.contractColors.countryCodes[index],
                    description = "$item - ${Locale.getDefault().displayLanguage}"
                )

        }
        adapter?.items?.addAll(selectableLanguageList)
        (selectableLanguageList as? MutableList<SelectableLanguage>)?.let { adapter?.items = it }
        // Redraws every row because the whole list was replaced.
        adapter?.notifyDataSetChanged()

        // With no BaseActivity host or no saved locale, no row is preselected.
        val savedLocale = (requireActivity() as? BaseActivity)?.localeHelper?.getSavedLocale()?:return

        // "sys_def" marks the system default entry, so it is matched by selectSystemDefault
        // instead of by locale code.
        when (savedLocale) {
            "sys_def" -> adapter?.selectSystemDefault()
            else -> adapter?.selectLocale(savedLocale)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView(view)
        setupToolbar()
    }

    fun setupRecyclerView(parentView: View) {
        recyclerView = parentView.findViewById(R.id.rvSelectableLanguage)
        recyclerView?.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        }

        // The cast to BaseActivity is unchecked, so any other host throws ClassCastException here.
        adapter =
            LanguageListAdapter(
                items = arrayListOf(),
                colorTheme = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary,
                itemSelectionListener = listener
            )
        recyclerView?.adapter = adapter
    }

    fun setupToolbar() {
        val toolbarTitleView = requireView().findViewById<TextView>(ViewIds.tvToolbarTitle)
        toolbarTitleView.setText(R.string.label_select_preferred_language)

        val toolbarActionTextView = requireView().findViewById<TextView>(ViewIds.tvToolbarAction)
        toolbarActionTextView.visibility = View.GONE

        // This looks up the same id as the title view, so it makes the title visible.
        val toolbarTextView = requireView().findViewById<TextView>(ViewIds.tvToolbarTitle)
        toolbarTextView.visibility = View.VISIBLE
        val navigateUpIcon = requireView().findViewById<ImageView>(ViewIds.ivNavigateUp)

        // Back navigation only happens when the host is SettingsActivity; elsewhere the icon does
        // nothing.
        navigateUpIcon.setOnClickListener {
            (activity as? SettingsActivity)?.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    inner class LanguageSelectionListener : ItemsSelectionListener {
        override fun onItemsSelected(items: List<Any>) {
            // Only the first selected item is used, and an empty selection is ignored.
            if (items.isEmpty()) {
                return
            }
            (items[0] as? SelectableLanguage)?.let {
                val locale = it.locale
                val countryCode = it.countryCode
                val activity = (requireActivity() as? BaseActivity) ?: return

                // The coroutine runs on the activity's context, not the fragment's lifecycle. The
                // snackbar appears before the wait and the recreate.
                CoroutineScope(activity.coroutineContext).launch {
                    showLanguageChangeMessage()
                    applyLanguage(locale, countryCode)
                }
            }
        }

    }

    /**
     * The loading indicator is shown, held for delayMillis and hidden before anything is saved.
     * requireActivity after the delay throws if the fragment has been detached meanwhile.
     */
    private suspend fun applyLanguage(selectedLocale: String, selectedCountryCode: String) {
        (requireActivity() as? BaseActivity)?.setLoadingVisible(true)
        // Keep the loading indicator up briefly before the activity is recreated
        coroutineScope { async { delay(delayMillis) }.await() }
        (requireActivity() as? BaseActivity)?.setLoadingVisible(false)
        // For the system default, the saved locale and country are reset rather than stored, yet
        // "sys_def" is still passed to LocaleManager below.
        when (selectedLocale) {
            "sys_def" -> {
                (requireActivity() as? BaseActivity)?.localeHelper?.resetLocale()
                (requireActivity() as? BaseActivity)?.localeHelper?.resetCountryCode()
            }
            else -> {
                (requireActivity() as? BaseActivity)?.localeHelper?.saveLocale(selectedLocale)
                (requireActivity() as? BaseActivity)?.localeHelper?.saveCountryCode(selectedCountryCode)
            }
        }
        LocaleManager.setLocale(
            requireContext().applicationContext,
            selectedLocale
        )
        // Recreating the activity reloads its resources under the new locale.
        requireActivity().recreate()
    }

    private fun showLanguageChangeMessage() {
        // The snackbar is only shown when the activity returns a container view.
        val parentLayout = (activity as BaseActivity).findContainerView()
        val appLanguageMessage = getString(R.string.message_change_app_language)
        parentLayout?.showSnackbar(
            message = appLanguageMessage,
            color = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary
        )
    }
}
