package com.melleto.contributor.ui.feature.home

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.melleto.contributor.TestSupport
import com.melleto.contributor.TestSupport.waitUntil

/** Phone and location (unless [location] is false) validated and the basic profile answered: the feed, not the welcome card. */
fun TestSupport.Backend.completeWelcomeSteps(location: Boolean = true) {
    account.fields.addProperty("has_validated_phone_number", true)
    if (location) account.fields.addProperty("has_validated_location", true)
    state().categories["basics"]!!.getAsJsonArray("questions")
        .forEach { account.answers[(it as JsonObject)["id"].asString] = JsonPrimitive("yes") }
}

/** Lets the screen's pending calls answer: 1.5 s of the main looper. */
fun settle() {
    val until = System.currentTimeMillis() + 1500
    waitUntil { System.currentTimeMillis() > until }
}
