/*
 * Builds the two Calls for reporting/roi: roiCalculator reads it with GET and save POSTs to it.
 */
import Routes.{prefix => _prefix, defaultPrefix => _defaultPrefix}
import play.api.mvc.Call

package controllers {

  class ReverseReports {


    def save(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "reporting/roi")
    }
  
    def roiCalculator(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "reporting/roi")
    }
  
  }

}
