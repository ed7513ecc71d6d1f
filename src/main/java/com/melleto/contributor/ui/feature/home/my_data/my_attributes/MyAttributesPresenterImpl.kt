/*
 * Loads the profile items with their values for one language and turns them into
 * CategorizedProfileAttributes for the view. setLanguage is the only entry point. Each call
 * launches its own fetch on the presenter's scope, so calling it again starts another fetch whose
 * result reaches the view separately. The constructor binds the views and the search listeners
 * before any data arrives.
 */
package com.melleto.contributor.ui.feature.home.my_data.my_attributes

import com.melleto.contributor.data.api.request.ProfileAttributesRequest
import com.melleto.contributor.data.api.response.ProfileItemValues
import com.melleto.contributor.data.entity.CategorizedProfileAttributes
import com.melleto.contributor.data.entity.ProfileAttribute
import com.melleto.contributor.data.entity.ProfileAttributeIdentifier
import com.melleto.contributor.data.entity.ProfileResponseIdentifier
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.AttributeRepository
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.errorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Reads the user's profile items and their values (profile/items-and-values) in the screen's
 * language and groups them by category, one ProfileAttribute per chosen value.
 */
class MyAttributesPresenterImpl(
    private val view: MyAttributesView,
    coroutineContext: CoroutineContext,
    private val profileRepository: ProfileRepository,
    private val attributeRepository: AttributeRepository
) : MyAttributesPresenter {

    private val scope = CoroutineScope(coroutineContext)

    init {
        view.bindViews()
        view.bindSearchListeners()
    }

    override fun setLanguage(language: String) {
        scope.launch {
            when (val result = profileRepository.performGetCategorizedProfileItems(ITEMS_AND_VALUES, ProfileAttributesRequest(language))) {
                is Result.Success -> {
                    // Response elements that are not ProfileItemValues are dropped before
                    // grouping.
                    val items = (result.data.responseData as List<*>).filterIsInstance<ProfileItemValues>()
                    // groupBy keeps categories in the order they first appear, and each item gives
                    // one ProfileAttribute per choice. For example, items A (2 choices) and B (1
                    // choice) under "Home" give one category with 3 attributes. An item with no
                    // choices gives none.
                    view.showCategorizedAttributes(items.groupBy { it.categoryLabel }.map { (category, values) ->
                        CategorizedProfileAttributes(category, values.flatMap { item ->
                            item.choices.map { choice ->
                                ProfileAttribute(
                                    ProfileAttributeIdentifier(category, item.label, item.ref),
                                    ProfileResponseIdentifier(choice.value, choice.label)
                                )
                            }
                        })
                    })
                }
                is Result.Error -> view.showMessage(result.exception.errorText())
                else -> Unit
            }
        }
    }

    companion object {
        const val ITEMS_AND_VALUES = 311
    }
}
