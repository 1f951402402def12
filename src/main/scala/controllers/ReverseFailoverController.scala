/*
 * Builds Play Call values for the failover endpoints. Each method pairs GET with a URL made of the
 * router prefix, its default prefix and a fixed path, then appends the token and any other String
 * arguments as encoded query parameters.
 */
import Routes.{prefix => _prefix, defaultPrefix => _defaultPrefix}
import play.api.mvc.{QueryStringBindable, Call}
import play.core.Router.queryString

package controllers {

  class ReverseFailoverController {


    def answerPrimaryStatusCheck(token:String, failoverUrl:String): Call = {
      
      // The arguments are unbound in order, so the URL ends ?token=…&failoverUrl=…. Both are
      // wrapped in Some, so an empty string still emits its key.
      Call("GET", _prefix + { _defaultPrefix } + "failover/answer-primary-status-check" + queryString(List(Some(implicitly[QueryStringBindable[String]].unbind("token", token)), Some(implicitly[QueryStringBindable[String]].unbind("failoverUrl", failoverUrl)))))
    }
  
    def exportDatabase(token:String): Call = {
      
      // Every route here passes the token as a query parameter, never in the path.
      Call("GET", _prefix + { _defaultPrefix } + "failover/export-database" + queryString(List(Some(implicitly[QueryStringBindable[String]].unbind("token", token)))))
    }
  
    def testConnection(token:String): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "failover/test-connection" + queryString(List(Some(implicitly[QueryStringBindable[String]].unbind("token", token)))))
    }
  
  }

}
