/*
 * Builds Call values (HTTP method plus URL) for the token actions. Every URL is Routes.prefix,
 * then Routes.defaultPrefix, then a fixed path, with any Long id appended as decimal text through
 * PathBindable. No state is held and nothing is sent, so the methods can be called in any order.
 */
import Routes.{prefix => _prefix, defaultPrefix => _defaultPrefix}
import play.api.mvc.{PathBindable, Call}
import play.core.Router.ReverseRouteContext

package controllers {

  class ReverseAccessTokens {


    def delete(id:Long): Call = {
      import ReverseRouteContext.empty
      // For id 42 the path after both prefixes is token/delete/42. deleteOldToken differs only in
      // its delete-old segment.
      Call("POST", _prefix + { _defaultPrefix } + "token/delete/" + implicitly[PathBindable[Long]].unbind("""id""", id))
    }
  
    def deleteOldToken(id:Long): Call = {
      import ReverseRouteContext.empty
      Call("POST", _prefix + { _defaultPrefix } + "token/delete-old/" + implicitly[PathBindable[Long]].unbind("""id""", id))
    }
  
    def sendToken(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "token/send")
    }
  
    def ajaxUpdateSettings(id:Long): Call = {
      import ReverseRouteContext.empty
      Call("POST", _prefix + { _defaultPrefix } + "rest/token/settings/" + implicitly[PathBindable[Long]].unbind("""id""", id))
    }
  
    def ajaxUpdateName(id:Long): Call = {
      import ReverseRouteContext.empty
      Call("POST", _prefix + { _defaultPrefix } + "rest/token/name/" + implicitly[PathBindable[Long]].unbind("""id""", id))
    }
  
    def regenerate(id:Long): Call = {
      import ReverseRouteContext.empty
      Call("POST", _prefix + { _defaultPrefix } + "token/regenerate/" + implicitly[PathBindable[Long]].unbind("""id""", id))
    }
  
    def save(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "token")
    }
  
    def ajaxIpRestrictionsPopup(id:Long): Call = {
      import ReverseRouteContext.empty
      // Unlike the other id routes, the id sits mid-path and is followed by /subnet, and this is
      // the only GET in the class.
      Call("GET", _prefix + { _defaultPrefix } + "token/" + implicitly[PathBindable[Long]].unbind("""id""", id) + "/subnet")
    }
  
  }

}
