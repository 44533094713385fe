package me.welretor.events

/**
 * Posted by DeviceWarningDialog: whether the user accepted to go on with a rooted device.
 */
class RootDetectionEvent(val isAccepted: Boolean)
