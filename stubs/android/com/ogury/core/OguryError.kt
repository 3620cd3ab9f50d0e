// Stand-in for the Ogury SDK's error type, which no package registry serves.
package com.ogury.core

class OguryError(val errorCode: Int, message: String? = null) : Exception(message)
