/*
 * Maps each activation action to a Call under the two route prefixes, and no method takes
 * parameters.
 */
import Routes.{prefix => _prefix, defaultPrefix => _defaultPrefix}
import play.api.mvc.Call

package controllers {

  class ReverseActivation {


    /**
     * offline and activateOffline share activation/offline, and createAdmin and saveAdmin share
     * activation/user; only GET versus POST tells each pair apart.
     */
    def offline(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "activation/offline")
    }
  
    def saveAdmin(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "activation/user")
    }
  
    def createAdmin(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "activation/user")
    }
  
    def activateOnline(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "activation")
    }
  
    def activateOffline(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "activation/offline")
    }
  
    def index(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "activation")
    }
  
  }

}
