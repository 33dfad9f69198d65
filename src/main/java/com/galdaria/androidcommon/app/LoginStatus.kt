/*
 * Three login states a value can hold: notLoggedIn, loggedIn and attemptingLogin.
 */
package com.galdaria.androidcommon.app

enum class LoginStatus {
    notLoggedIn,
    loggedIn,
    attemptingLogin
}
