/*
 * Builds Calls for the user list, block and unblock, groups, and client state and activation,
 * behind both route prefixes. String parameters pass through dynamicString, which URL-encodes them
 * as path segments, and Long ids are written as decimal text. users and activateRebelClient choose
 * between a shorter and a longer route depending on whether a string argument is empty.
 */
import Routes.{prefix => _prefix, defaultPrefix => _defaultPrefix}
import play.api.mvc.{PathBindable, Call}
import play.core.Router.{ReverseRouteContext, dynamicString}

package controllers {

  class ReverseRebelUsers {


    def unBlockUser(id:Long, viewId:String): Call = {
      
      // unBlockUser(4, "all") gives users/unblock/4/all; blockUser differs only in its block
      // segment.
      Call("POST", _prefix + { _defaultPrefix } + "users/unblock/" + implicitly[PathBindable[Long]].unbind("""id""", id) + "/" + implicitly[PathBindable[String]].unbind("""viewId""", dynamicString(viewId)))
    }
  
    def blockUser(id:Long, viewId:String): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "users/block/" + implicitly[PathBindable[Long]].unbind("""id""", id) + "/" + implicitly[PathBindable[String]].unbind("""viewId""", dynamicString(viewId)))
    }
  
    def users(view:String): Call = {
      // an empty view maps to the route without a view segment
      if (view == "") {
        // Only the exact empty string picks this branch, which gives the bare users path.
        implicit val _rrc = new ReverseRouteContext(Map(("view", "")))
        Call("GET", _prefix + { _defaultPrefix } + "users")
      } else {
        
        Call("GET", _prefix + { _defaultPrefix } + "users/" + implicitly[PathBindable[String]].unbind("""view""", dynamicString(view)))
      }
    
    }
  
    def groups(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "groups")
    }
  
    def getRebelClientState(guid:String): Call = {
      
      // The guid is encoded as one path segment, so characters such as slashes cannot add path
      // levels.
      Call("GET", _prefix + { _defaultPrefix } + "api/rebel-client/state/" + implicitly[PathBindable[String]].unbind("""guid""", dynamicString(guid)))
    }
  
    def activateRebelClient(rebel:String, log:String): Call = {
      // an empty second id maps to the route with only the first segment
      if (log == "") {
        // rebel is still encoded into the path and only log is dropped, giving
        // rebel-client/activate-id/ followed by rebel.
        implicit val _rrc = new ReverseRouteContext(Map(("log", "")))
        Call("POST", _prefix + { _defaultPrefix } + "rebel-client/activate-id/" + implicitly[PathBindable[String]].unbind("""rebel""", dynamicString(rebel)))
      } else {
        
        // With both ids set, activateRebelClient("a", "b") gives rebel-client/activate-id/a/b.
        Call("POST", _prefix + { _defaultPrefix } + "rebel-client/activate-id/" + implicitly[PathBindable[String]].unbind("""rebel""", dynamicString(rebel)) + "/" + implicitly[PathBindable[String]].unbind("""log""", dynamicString(log)))
      }
    
    }
  
  }

}
