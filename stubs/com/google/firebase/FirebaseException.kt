// Stand-in for firebase-common's FirebaseException (part of the Firebase SDK, which can't be had
// here): the base class of the errors the Auth stand-in reports.
package com.google.firebase

open class FirebaseException(message: String) : Exception(message)
