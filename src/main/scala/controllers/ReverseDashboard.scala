/*
 * Gives the dashboard Call, a GET to Routes.prefix alone without Routes.defaultPrefix.
 */
import Routes.{prefix => _prefix}
import play.api.mvc.Call

package controllers {

  class ReverseDashboard {


    def index(): Call = {
      
      Call("GET", _prefix)
    }
  
  }

}
