/*
 * Hosts the my-data list and acts as MyDataView for MyDataPresenterImpl. onActivityCreated builds
 * the presenter and the DataCategoryAdapter, then loads. showMyData rebuilds every row and asks
 * for featured items, which arrive in showFeaturedItems and fill the profile attributes row.
 * Updates that arrive while the list is scrolling go to scroll listeners instead of being applied
 * at once. Results from other activities either update one category row or reload the tab, and
 * pendingSocialSetup holds the single action waiting for the backend to record a social ad tap.
 */
package com.melleto.contributor.ui.feature.home.my_data

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.api.request.StartNativeProfileSurveyRequest
import com.melleto.contributor.data.api.response.ProfileFeaturedItems
import com.melleto.contributor.data.entity.AnnotatedDataCategories
import com.melleto.contributor.data.entity.ConnectedAppGroup
import com.melleto.contributor.data.entity.ConnectedApps
import com.melleto.contributor.data.entity.DataCategory
import com.melleto.contributor.data.entity.MyDataItem
import com.melleto.contributor.data.entity.MyDataSocialAd
import com.melleto.contributor.data.entity.StaticTile
import com.melleto.contributor.data.entity.StaticTiles
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.adapter.DataCategoryAdapter
import com.melleto.contributor.ui.feature.home.my_data.social.SocialVerificationActivity
import com.melleto.contributor.utils.AppPreferences
import java.util.Locale

/**
 * The home screen's "my data" tab: stat tiles, the profile attributes, the profile categories
 * (each opens its profile survey) and the connected apps.
 */
class MyDataFragment : BaseFragment(), MyDataView {

    /**
     * Set in onActivityCreated; any use before that throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: MyDataPresenter
    lateinit var dataCategoryAdapter: DataCategoryAdapter

    /** What runs once the social setup started by runAfterSocialSetup calls back. */
    private var pendingSocialSetup: (() -> Unit)? = null

    override fun getLayoutId() = R.layout.fragment_my_data

    override fun getScreenName(): String? = "MY_DATA"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Built on every onActivityCreated, so a recreated view gets a fresh presenter and an
        // empty adapter.
        presenter = MyDataPresenterImpl(this, coroutineContext, AppComponent.provideProfileRepository(requireActivity()))
        dataCategoryAdapter = DataCategoryAdapter(
            mutableListOf(), CategoryClickHandler(this), ProfileAttributeClickHandler(this), MyDataItemClickListener(this)
        )
        val rvDataCategories = requireView().findViewById<RecyclerView>(ViewIds.rvDataCategories)
        rvDataCategories.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvDataCategories.adapter = dataCategoryAdapter
        // The checker is called on every global layout of the list.
        rvDataCategories.viewTreeObserver.addOnGlobalLayoutListener(TooltipVisibilityChecker(rvDataCategories, this))
        // Hidden again by showFeaturedItems when the list is idle, or by showMessage on any error.
        showLoader()
        presenter.loadMyData()
    }

    /**
     * Reloads without showing the loader.
     */
    override fun onForegrounded() {
        presenter.loadMyData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // A profile survey came back (JobActivity passes on 201 with the survey's request).
            requestCode == 106 && resultCode == 201 -> {
                // A result without a survey request leaves the list unchanged.
                val request = data?.getParcelableExtra<StartNativeProfileSurveyRequest>("EXTRA_ARGUMENTS_DATA") ?: return
                // Finds the row whose category ref equals the survey's reference category. Rows
                // holding other data give null and never match.
                val index = dataCategoryAdapter.items.indexOfFirst { (it.data as? DataCategory)?.ref == request.surveyReferenceCategory }
                // The trailing () invokes the update at once, with a handler for that row's
                // DataCategory.
                if (index > -1) DelayedSurveyCategoryUpdate(dataCategoryAdapter.surveyHandlerAt(index), request, this, index)()
            }
            // 301 is the code routeSocialAd starts SocialVerificationActivity with. All these
            // codes reload the whole tab.
            requestCode == 112 || requestCode == 113 || requestCode == 114 || requestCode == 301 -> presenter.loadMyData()
        }
    }

    override fun showMyData(dataCategories: AnnotatedDataCategories, connectedApps: List<ConnectedApps>) {
        // Each MyDataItem gets rows.size as its position, so its position equals its index in the
        // final list. Example: with two ads and three categories, the tiles are at 0, the
        // attributes at 1, the ads at 2 and 3, the categories at 4 to 6, and connected apps start
        // at 7.
        val rows = mutableListOf<MyDataItem>()
        rows.add(MyDataItem(StaticTiles(dataCategories.staticTiles), rows.size, DataCategoryAdapter.TYPE_STATIC_TILES))
        rows.add(MyDataItem("profile-attributes", rows.size, DataCategoryAdapter.TYPE_PROFILE_ATTRIBUTES))
        // An ad row is added only for a profile-validation app that wants its ad shown and is not
        // yet connected. That app still appears in its group row below.
        connectedApps.filter { it.displayAd && it.group == "profile-validation" && it.setupStatus != "connected" }.forEach {
            val ad = MyDataSocialAd(it.id, it.user, it.type, it.setupStatus, it.runningStatus, it.adClicked, it.displayAd)
            rows.add(MyDataItem(ad, rows.size, DataCategoryAdapter.TYPE_SOCIAL_AD))
        }
        // sorted() uses DataCategory's own ordering.
        dataCategories.profileSurveyCategories.sorted().forEach {
            rows.add(MyDataItem(it, rows.size, DataCategoryAdapter.TYPE_CATEGORY))
        }
        // groupBy keeps groups in the order they first appear. The two named groups collapse into
        // one group row each, and apps of any other group get a row of their own.
        connectedApps.groupBy { it.group }.forEach { (group, apps) ->
            if (group == "profile-validation" || group == "survey-partners") {
                rows.add(MyDataItem(ConnectedAppGroup(group, false, apps), rows.size, DataCategoryAdapter.TYPE_CONNECTED_APP_GROUP))
            } else {
                apps.forEach { rows.add(MyDataItem(it, rows.size, DataCategoryAdapter.TYPE_CONNECTED_APP)) }
            }
        }
        // The list is replaced in place, because the adapter keeps this same MutableList.
        dataCategoryAdapter.items.clear()
        dataCategoryAdapter.items.addAll(rows)
        dataCategoryAdapter.notifyDataSetChanged()
        // Every rebuild asks for featured items again in the device language; they arrive in
        // showFeaturedItems.
        presenter.setLanguage(Locale.getDefault().language)
    }

    /**
     * Featured items are put in once the list is not scrolling.
     */
    override fun showFeaturedItems(featuredItems: ProfileFeaturedItems) {
        // Only passed to the scroll listener; updateItems finds the row by itself.
        val index = dataCategoryAdapter.items.indexOfFirst { it.type == DataCategoryAdapter.TYPE_PROFILE_ATTRIBUTES }
        // Once the fragment's view is gone, the update is dropped.
        val rvDataCategories = view?.findViewById<RecyclerView>(ViewIds.rvDataCategories) ?: return
        // In the scrolling branch the loader is not hidden here.
        if (rvDataCategories.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            dataCategoryAdapter.updateItems(featuredItems)
            hideLoader()
        } else {
            rvDataCategories.addOnScrollListener(CategoryScrollListener(index, this, featuredItems))
        }
    }

    /**
     * The tile of the progress type ("percentage": the one with a percentage sign) is updated with
     * an animation once the list is not scrolling.
     */
    override fun showProgress(progressType: String, staticTiles: List<StaticTile>) {
        val index = dataCategoryAdapter.items.indexOfFirst { it.type == DataCategoryAdapter.TYPE_STATIC_TILES }
        // "percentage" picks the first tile with a percentage sign, and any other type picks the
        // first tile without one; if no such tile exists, the method ends here. Example: "points"
        // picks the first tile whose showPercentageSign is false.
        val tile = staticTiles.firstOrNull { it.showPercentageSign == (progressType == "percentage") } ?: return
        val rvDataCategories = view?.findViewById<RecyclerView>(ViewIds.rvDataCategories) ?: return
        if (rvDataCategories.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            // Once the tile is updated, the featured items are fetched again.
            updateStaticTileAt(index, tile) { presenter.setLanguage(Locale.getDefault().language) }
        } else {
            rvDataCategories.addOnScrollListener(StaticTileScrollListener(index, this, tile))
        }
    }

    fun updateStaticTileAt(index: Int, tile: StaticTile, onUpdated: () -> Unit) {
        // A missing index (-1) or a row that does not hold StaticTiles ends here, and then
        // onUpdated is not called.
        val tiles = dataCategoryAdapter.items.getOrNull(index)?.data as? StaticTiles ?: return
        tile.showAnimation = true
        // Every tile of the same tileType is replaced by the new one, and the collapsed state is
        // kept.
        val updated = tiles.staticTiles.map { if (it.tileType == tile.tileType) tile else it }
        dataCategoryAdapter.items[index] = MyDataItem(StaticTiles(updated, tiles.isCollapsed), index, DataCategoryAdapter.TYPE_STATIC_TILES)
        dataCategoryAdapter.notifyItemChanged(index)
        onUpdated()
    }

    override fun onSocialSetupDone() {
        // Runs the waiting action at most once; later callbacks find null.
        pendingSocialSetup?.invoke()
        pendingSocialSetup = null
    }

    override fun showMessage(message: String) {
        hideLoader()
        // The snackbar takes the community's primary colour.
        view?.showSnackbar(message, color = getPrimaryColorHex())
    }

    /**
     * Records the tap on the app's prompt with the backend, then runs [afterSetup].
     */
    fun runAfterSocialSetup(type: String, afterSetup: () -> Unit) {
        // A second call before the backend answers replaces the earlier action, so only the latest
        // one runs.
        pendingSocialSetup = afterSetup
        presenter.setupSocial(type)
    }

    fun removeSocialAd(item: MyDataSocialAd) {
        // Matched by equality, and only the first equal row is removed.
        val index = dataCategoryAdapter.items.indexOfFirst { it.data == item }
        if (index > -1) {
            dataCategoryAdapter.items.removeAt(index)
            dataCategoryAdapter.notifyItemRemoved(index)
        }
    }

    fun routeSocialAd(item: MyDataSocialAd) {
        val intent = Intent(requireContext(), SocialVerificationActivity::class.java)
        SocialAdTypeExtras(item)(intent)
        // Uses request code 301, so coming back reloads the tab in onActivityResult.
        startActivityForResult(intent, 301, null)
    }

    /**
     * The my-data tooltips are over at once: marked as seen, and the rows take taps.
     */
    fun showTooltipSpotlightSequence() {
        AppPreferences.putValue(AppPreferences.getSharedPreferences(), " has_completed_mydata_tooltips", true)
        setRowClicksEnabled(true)
    }

    /**
     * true lets the rows take taps again once the tooltips are done.
     */
    fun setRowClicksEnabled(enabled: Boolean) {
        dataCategoryAdapter.clicksEnabled = enabled
    }

    /**
     * Needs the fragment attached to a BaseActivity; a null activity or another type makes the
     * cast throw.
     */
    fun getPrimaryColorHex(): String = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary
}
