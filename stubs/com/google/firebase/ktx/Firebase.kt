// Stand-in for Firebase's Kotlin entry object (firebase-common-ktx is not served): the receiver of Firebase.remoteConfig.
package com.google.firebase.ktx

object Firebase
