package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

/**
* "Voted" response to sending data points on a vote for Network Characterization
* */
data class NetworkCharacterizationVoteResponse(
    @SerializedName("message")
    val message : String,

    @SerializedName("voted_on")
    val votedOn : String
)
