/*
 * Produces the Calls for login, logout and shutdown, each a fixed path behind Routes.prefix and
 * Routes.defaultPrefix.
 */
import Routes.{prefix => _prefix, defaultPrefix => _defaultPrefix}
import play.api.mvc.Call

package controllers {

  class ReverseApplication {


    def logout(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "logout")
    }
  
    /**
     * authenticate and login share the login path and differ only as POST versus GET.
     */
    def authenticate(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "login")
    }
  
    def shutdown(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "shutdown")
    }
  
    def login(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "login")
    }
  
  }

}
