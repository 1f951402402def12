/*
 * Maps four parameterless actions to GET Calls under d3v3l0pment/, behind both route prefixes.
 */
import Routes.{prefix => _prefix, defaultPrefix => _defaultPrefix}
import play.api.mvc.Call

package controllers {

  class ReverseJobs {


    def version(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "d3v3l0pment/version")
    }
  
    def serverStatus(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "d3v3l0pment/server-status")
    }
  
    /**
     * Names and segments differ here: statistics targets mp-statistics and identify targets
     * mp-identify.
     */
    def statistics(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "d3v3l0pment/mp-statistics")
    }
  
    def identify(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "d3v3l0pment/mp-identify")
    }
  
  }

}
