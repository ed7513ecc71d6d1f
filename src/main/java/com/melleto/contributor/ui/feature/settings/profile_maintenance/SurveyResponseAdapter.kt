/*
 * Binds a list of survey responses to rows of item_survey_response by position. Each row shows the
 * question id and the answers joined by ", ", so ["a","b"] reads "a, b". The adapter does not
 * watch the list, so the caller must notify it after changing items.
 */
package com.melleto.contributor.ui.feature.settings.profile_maintenance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.entity.SurveyResponse
import com.melleto.contributor.production.R

/**
 * One row per stored profile answer: its question id and its values.
 */
class SurveyResponseAdapter(
    private val context: Context?,
    private val items: ArrayList<SurveyResponse>
) : RecyclerView.Adapter<SurveyResponseAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvKey: TextView = view.findViewById(R.id.tvSurveyResponseKey)
        val tvValue: TextView = view.findViewById(R.id.tvSurveyResponseValue)
    }

    /**
     * A null context falls back to the parent's context; attachToRoot is false because the
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(context ?: parent.context).inflate(R.layout.item_survey_response, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvKey.text = items[position].questionId
        holder.tvValue.text = items[position].responses.joinToString()
    }

    override fun getItemCount() = items.size
}
