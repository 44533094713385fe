/*
 * An id-only user, Serializable so it can travel as an intent extra.
 */
package me.welretor.model

import java.io.Serializable

data class User(val id: String) : Serializable
