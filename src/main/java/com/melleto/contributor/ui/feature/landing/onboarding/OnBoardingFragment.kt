/*
 * Shows one onboarding page. onCreate copies page attributes from the fragment arguments into
 * fields, and reads a from-network flag from the host activity's intent. onViewCreated then binds
 * the container, wires the next button, tints the pill and button with the community primary
 * color, and fills the text. The header image is loaded in a block posted to the container, so it
 * runs after layout. It comes either from a bundled SVG resource or from a file named after the
 * page index; SVGs are drawn into a bitmap scaled to the container width, and raster files are set
 * by Uri. Tapping next stores a completion flag, tracks an event and asks OnBoardingActivity to
 * route.
 */
package com.melleto.contributor.ui.feature.landing.onboarding

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.caverock.androidsvg.SVG
import com.melleto.contributor.ViewIds
import com.melleto.contributor.analytics_manager.AnalyticsManager
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.data.entity.OnBoardingAttributes
import com.melleto.contributor.data.entity.OnBoardingTemplate
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.fileExtension
import com.melleto.contributor.ext.trackScreen
import com.melleto.contributor.ext.viewRect
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.AppPreferences
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.ColorUtils2
import logging.Logger
import top.defaults.drawabletoolbox.DrawableBuilder
import java.io.File
import java.io.FileInputStream

class OnBoardingFragment : Fragment() {

    private var container: LinearLayout? = null
    /**
     * Chooses the image source in loadHeaderImage: false means a bundled resource, true means a
     * file in the IMG directory.
     */
    private var fromNetwork: Boolean = false
    private var attributes: OnBoardingAttributes? = null
    private var imageUrl: String? = null
    private var title: String? = null
    private var description: String? = null
    private var showPill: Boolean? = null
    private var pillText: String? = null
    /**
     * Starts false, and bindContent only ever makes the button visible, so when this is not true
     * the layout's own visibility stands.
     */
    private var showNextButton: Boolean? = false
    private val imageType: String = "svg"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.trackScreen("onboarding_1")
        // Runs before onViewCreated, so the fields are filled by the time bindContent reads them.
        readArguments()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        view.findViewById<Button>(ViewIds.btnNext).setOnClickListener(::onNextClick)
        applyThemeBackgrounds(
            listOf(
                view.findViewById(ViewIds.tvPill),
                view.findViewById(ViewIds.btnNext)
            )
        )
        bindContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun bindViews(root: View){
        container = root.findViewById(R.id.ll_onboarding)
    }


    fun applyThemeBackgrounds(viewGroup: List<View>) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, which
        // would stop the whole view setup.
        val activityColor = Color.parseColor((activity as BaseActivity).getOnboardingCommunity().colorProperties.primary)
        for (view in viewGroup) {

            // Button extends TextView, so the Button branch has to come first or the next button
            // would get the pill shape.
            when (view) {
                is Button ->{
                    val btnShape = DrawableBuilder()
                        .rectangle()
                        .cornerRadius(2.dpToPx(activity as BaseActivity))
                        .solidColor(activityColor)
                        .ripple()
                        .strokeColor(ColorUtils2.blend(activityColor, 0.20))
                        .build()
                    view.background = btnShape
                }

                is TextView -> {
                    val pillShape = DrawableBuilder()
                        .solidColor(Color.parseColor((activity as BaseActivity).getOnboardingCommunity().colorProperties.primary))
                        .cornerRadius(10.dpToPx(requireContext()))
                        .build()
                    view.background = pillShape
                }

            }

        }
    }

    fun loadWelcomeImage() {
        // Posting defers loadHeaderImage until the container has been measured, so viewRect
        // reports a real size; runCatching covers only the post call, not the posted block that
        // runs later.
        runCatching {
            container?.post { loadHeaderImage() }
        }.onFailure {
            Logger.debug("Set Welcome Image Exception $it")
        }

    }

    fun bindContent(){
        loadWelcomeImage()
        requireView().apply {
            // A null showPill counts as false.
            val showPillBool :Boolean = showPill ?: false
            val pillTextEmpty :Boolean = pillText.isNullOrBlank()
            val tvPill = findViewById<TextView>(ViewIds.tvPill)
            // The pill shows only when showPill is true and the text is not blank, so a text of
            // spaces hides it.
            if(showPillBool == true && !pillTextEmpty && !pillText.isNullOrEmpty()){
                tvPill.visibility = View.VISIBLE
                tvPill.text = pillText
            }else{
                // INVISIBLE keeps the pill's space in the layout, so the title does not move up
                // when the pill is hidden.
                tvPill.visibility = View.INVISIBLE
                tvPill.text = ""
            }

            // A null title or description leaves the text from the layout in place.
            title?.let {
                findViewById<TextView>(ViewIds.tvTitle).text = it
            }

            description?.let {
                findViewById<TextView>(ViewIds.tvBody).text = it
            }

            if(showNextButton == true){
                findViewById<Button>(ViewIds.btnNext).visibility = View.VISIBLE
            }

        }
    }

    fun onNextClick(view: View) {
        // The completion flag is written before routing, so it is already stored when the activity
        // moves on.
        AppPreferences.putValue(AppPreferences.getSharedPreferences(), "has_onboarding_completed", true)
        requireContext().apply {
            AnalyticsManager.get(this).trackEvent("VIEW_SCREEN", "SCREEN_NAME", "ONBOARDING")
        }
        (activity as OnBoardingActivity).routeFromIntent()
    }


    /**
     * Runs the block with the context as receiver only while attached; otherwise it is skipped
     * silently, which leaves bmp null in loadHeaderImage.
     */
    fun runIfAttached(operation: Context.() -> Unit) {
        if (isAdded && context != null) {
            requireContext().operation()
        }
    }

    fun readArguments() {
        // The activity intent and the fragment arguments share the key EXTRA_ARGUMENTS_DATA but
        // hold different types: a template here, page attributes below.
        val model: OnBoardingTemplate? = requireActivity().intent.getParcelableExtra("EXTRA_ARGUMENTS_DATA")
        // A missing template counts as not from network, so the bundled resource path is taken.
        fromNetwork = model?.fetchedFromNetwork ?: false

        arguments?.apply {
            attributes = getParcelable("EXTRA_ARGUMENTS_DATA")
            // Without attributes the fields keep their initial null and false values.
            if(attributes != null){
                copyAttributes()
            }
        }

    }

    fun copyAttributes() {
        attributes?.apply {
            imageUrl = this.imageURL
            this@OnBoardingFragment.title = this.title
            this@OnBoardingFragment.description = this.description
            this@OnBoardingFragment.showPill = this.showPill
            this@OnBoardingFragment.pillText = this.pillText
            this@OnBoardingFragment.showNextButton = this.showNextButton
        }
    }

    fun loadHeaderImage(): Any? {
        var bmp: Any? = null
        // Assumes bindViews has run; this is only reached through the post made after bindViews.
        val parentBox = container!!.viewRect()
        Logger.debug("Parent Box Height ${parentBox.height()} Width ${parentBox.width()}")
        if(!fromNetwork) {
            runIfAttached {
                // getIdentifier uses the Uri host as the resource type and the last path segment
                // as the name; for example, a path ending in raw/welcome looks up a raw resource
                // named welcome. It returns 0 when nothing matches.
                val picAssetUrl = Uri.parse(arguments?.getParcelable<OnBoardingAttributes>("EXTRA_ARGUMENTS_DATA")!!.imageURL)
                val resourceId = this.resources.getIdentifier(picAssetUrl.lastPathSegment, picAssetUrl.host, requireContext().packageName)
                bmp = SVG.getFromResource(requireContext(), resourceId)
            }

        }else{
            // Only the extension of the URL decides which local file is read; with pageIndex 2 and
            // a URL ending in .png, the file is onboarding_2.png.
            val lastPathSegment = imageUrl?.let { Uri.parse(it).lastPathSegment }
            val extension = lastPathSegment?.fileExtension()

            when(extension){
                "svg" ->{
                    val filePath = File(AppUtils.getFileDirectory("IMG"), "onboarding_${attributes!!.pageIndex}.svg")
                    bmp = SVG.getFromInputStream(FileInputStream(filePath))
                }
                "bmp", "jpg", "png", "jpeg", "webp" -> {
                    val filePath = File(AppUtils.getFileDirectory("IMG"), "onboarding_${attributes!!.pageIndex}.$extension")
                    bmp = Uri.fromFile(filePath)
                }
                else ->{
                    // An unknown or missing extension leaves no image.
                    bmp = null
                }
            }
        }
        val headerImage = bmp
        if(headerImage is SVG){
            // An SVG without a viewBox gets one from its document size, so the height-to-width
            // ratio below can be computed.
            if (headerImage.documentViewBox == null) {
                headerImage.setDocumentViewBox(0f, 0f, headerImage.documentWidth, headerImage.documentHeight)
            }
            val imageHeight = headerImage.documentViewBox.height()
            val imageWidth = headerImage.documentViewBox.width()
            // For example, a 400 by 200 viewBox gives a ratio of 0.5; with a container 1080 wide,
            // the height becomes 540 and the bitmap is 1080 by 540.
            val aspect_ratio = imageHeight / imageWidth
            headerImage.setDocumentWidth(parentBox.width().toFloat())
            val mHeight = parentBox.width().times(aspect_ratio)
            headerImage.setDocumentHeight(mHeight)
            // AndroidSVG reports -1 for an unknown document width; rendering happens only once a
            // width is set.
            if(headerImage.documentWidth != -1f){
                val bitmap = Bitmap.createBitmap(headerImage.documentWidth.toInt(), headerImage.documentHeight.toInt(), Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // An ARGB_8888 bitmap starts transparent, so it is filled white first and
                // transparent parts of the SVG show as white.
                canvas.drawRGB(255,255,255)
                headerImage.renderToCanvas(canvas)
                Logger.debug("Bitmap Height ${bitmap.height} Bitmap Width ${bitmap.width}")
                requireView().findViewById<ImageView>(ViewIds.ivHeaderImage).setImageBitmap(bitmap)
            }

        }else if(headerImage is Uri) {
            requireView().findViewById<ImageView>(ViewIds.ivHeaderImage).setImageURI(headerImage)
        }

        // Returns the SVG, the Uri or null; the call made through post ignores it.
        return bmp
    }

}
