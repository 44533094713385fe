package me.welretor.model

/**
 * What the API server answers to a meeting request.
 */
data class MeetingRequestResponse(val id: Int, val minutes: Int, val status: String)
