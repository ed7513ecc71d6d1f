/*
 * Binds each Block in items to a holder and rebuilds its answer widgets from scratch on every
 * bind. Each change goes to SelectionCallback with the question, the widget name and the new
 * value. The adapter keeps no answer state of its own. What shows as checked comes only from each
 * block's blockResponse, so a selection survives rebinding only if the owner updates items. Every
 * choice button is tinted with the community's primary colour.
 */
package com.melleto.contributor.ui.feature.home.survey.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.entity.Block
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.Question
import com.melleto.contributor.production.R

/**
 * The question blocks of a survey page. A "radio" question offers one choice, a "checkbox"
 * question several (reported joined by commas), any other widget a text field ("number" takes
 * digits). Answers kept on a block are shown checked.
 */
class SurveyAdapter(
    val items: MutableList<Block>,
    private val community: Community,
    private val selectionCallback: SelectionCallback
) : RecyclerView.Adapter<SurveyAdapter.QuestionHolder>() {

    /**
     * Called on every click or text change with the full current answer for the question, not a
     * delta.
     */
    interface SelectionCallback {
        fun onSelectionChanged(question: Question, widgetType: String, selectedValue: String?)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionHolder =
        QuestionHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_survey_question, parent, false))

    override fun onBindViewHolder(holder: QuestionHolder, position: Int) = holder.bind(items[position])

    inner class QuestionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.tvSurveyQuestion)
        private val answers: LinearLayout = itemView.findViewById(R.id.llSurveyAnswers)
        // Parsed once per holder. Color.parseColor throws IllegalArgumentException for a colour
        // string it cannot read.
        private val tint = ColorStateList.valueOf(Color.parseColor(community.colorProperties.primary))

        fun bind(block: Block) {
            // Holders are recycled, so earlier widgets and their listeners are dropped before new
            // ones are built.
            answers.removeAllViews()
            // A block without a question keeps an empty answers area.
            val question = block.question ?: return
            // Falls back to the label when the question text is missing. The title is null when
            // both are missing.
            title.text = question.question?.localizedValue ?: question.label?.localizedValue
            val widget = question.widget.orEmpty()
            // The answers already kept for this block. When there are none, nothing starts checked
            // and the text field starts empty.
            val kept = block.blockResponse?.responses.orEmpty()
            when (widget) {
                "radio" -> answers.addView(RadioGroup(itemView.context).apply {
                    question.choices.orEmpty().forEach { choice ->
                        addView(RadioButton(context).apply {
                            // RadioGroup tracks its checked button by view id, so each button
                            // needs its own id.
                            id = View.generateViewId()
                            text = choice.label?.localizedValue
                            buttonTintList = tint
                            isChecked = choice.value in kept
                            // Reports the clicked choice's value on every click, even when that
                            // choice was already selected.
                            setOnClickListener { selectionCallback.onSelectionChanged(question, widget, choice.value) }
                        })
                    }
                })
                "checkbox" -> {
                    val boxes = question.choices.orEmpty().map { choice ->
                        CheckBox(itemView.context).apply {
                            text = choice.label?.localizedValue
                            // The tag carries the choice value back to the click handler below.
                            tag = choice.value
                            buttonTintList = tint
                            isChecked = choice.value in kept
                        }
                    }
                    boxes.forEach { box ->
                        box.setOnClickListener {
                            // Joins the values of all currently checked boxes, in choice order.
                            // For example, choices a, b and c with a and c checked give "a,c", and
                            // unchecking every box gives an empty string rather than null.
                            val checked = boxes.filter { it.isChecked }.joinToString(",") { it.tag.toString() }
                            selectionCallback.onSelectionChanged(question, widget, checked)
                        }
                        answers.addView(box)
                    }
                }
                else -> answers.addView(EditText(itemView.context).apply {
                    // Every widget other than radio and checkbox, including a missing one (empty
                    // here), gets a text field.
                    inputType = if (widget == "number") InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT
                    // Kept answers are joined with commas. The text is set before the watcher is
                    // attached, so this initial text is not reported as a change.
                    setText(kept.joinToString(","))
                    addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                        override fun afterTextChanged(s: Editable?) {
                            // Reports the whole text after each edit, not just the changed part.
                            selectionCallback.onSelectionChanged(question, widget, s?.toString())
                        }
                    })
                })
            }
        }
    }
}
