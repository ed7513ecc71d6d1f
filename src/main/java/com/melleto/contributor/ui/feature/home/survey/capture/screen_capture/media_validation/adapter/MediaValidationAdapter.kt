/*
 * Renders a mixed RecyclerView list of a Validation header and frame results. Each item's runtime
 * type picks its view type, the view type picks the layout and holder, and each holder's bind
 * fills its row. Frame rows pass taps to the callback.
 */
package com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.media_validation.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melleto.contributor.data.entity.FrameValidationResponse
import com.melleto.contributor.data.entity.Validation
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.survey.capture.screen_capture.media_validation.TextProcessingCallback

/**
 * The content validation results: the validation that was checked first, then one row per frame
 * of the recording with whether its text matched; a frame row opens its details.
 */
class MediaValidationAdapter(
    val items: MutableList<Comparable<*>>,
    private val primaryColor: String,
    private val callback: TextProcessingCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only a Validation counts as a header, so every other item in items is treated, and cast, as
     * a FrameValidationResponse when bound.
     */
    override fun getItemViewType(position: Int) = if (items[position] is Validation) TYPE_VALIDATION else TYPE_FRAME

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_VALIDATION) {
            ValidationHolder(inflater.inflate(R.layout.item_content_validation_header, parent, false))
        } else {
            FrameHolder(inflater.inflate(R.layout.item_content_validation_frame, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ValidationHolder -> holder.bind(items[position] as Validation)
            is FrameHolder -> holder.bind(items[position] as FrameValidationResponse)
        }
    }

    override fun getItemCount() = items.size

    private inner class ValidationHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.tvContentValidationType)
        private val params: TextView = view.findViewById(R.id.tvContentValidationParams)

        fun bind(validation: Validation) {
            title.text = validation.type
            // primaryColor is parsed on every bind, so it must be a string Color.parseColor
            // accepts, such as "#RRGGBB"; anything else throws here.
            title.setTextColor(Color.parseColor(primaryColor))
            // A null params shows as empty text; otherwise its toString() is shown as is.
            params.text = validation.params?.toString().orEmpty()
        }
    }

    private inner class FrameHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val image: ImageView = view.findViewById(R.id.ivFrameImage)
        private val name: TextView = view.findViewById(R.id.tvFrameName)
        private val status: TextView = view.findViewById(R.id.tvFrameValidationStatus)

        fun bind(frame: FrameValidationResponse) {
            // Glide loads the frame's fileURI into the row's image asynchronously.
            Glide.with(image.context).load(frame.fileURI).into(image)
            name.text = frame.fileName
            val matched = frame.contentValidationResponse.contentMatched
            // contentMatched picks both the label and its fixed colour, so the two always agree
            // for a row.
            status.setText(if (matched) R.string.label_content_matched else R.string.label_content_not_matched)
            status.setTextColor(if (matched) Color.parseColor("#2E7D32") else Color.parseColor("#C62828"))
            // The listener is set again on each bind, so a recycled row reports the frame it now
            // shows, not one it held before.
            itemView.setOnClickListener { callback.onTextProcessed(frame) }
        }
    }

    companion object {
        private const val TYPE_VALIDATION = 0
        private const val TYPE_FRAME = 1
    }
}
