/*
 * Carries user contact details and a list of tags; every field except tags defaults to empty text.
 */
package inc.codelabs.humwell.util

class ZenDeskModel(val firebaseToken :String = "",
                   val fullName : String ="",
                   val mobile:String="",
                   val email:String ="",
                   val department: String ="",
                   val tags :List<String>)
