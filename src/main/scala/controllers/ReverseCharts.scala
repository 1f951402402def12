/*
 * Builds Calls for the reporting pages, the report series endpoints and the d3v3l0pment routes,
 * all behind Routes.prefix and Routes.defaultPrefix. Two methods take a product name and choose
 * between two path shapes depending on whether it is null; the rest are fixed paths.
 */
import Routes.{prefix => _prefix, defaultPrefix => _defaultPrefix}
import play.api.mvc.{PathBindable, Call}
import play.core.Router.{ReverseRouteContext, dynamicString}

package controllers {

  class ReverseCharts {


    def execRedeploysSampler(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "d3v3l0pment/redeploys-sampler")
    }
  
    def usageHistory(productName:String): Call = {
      // without a product the route has no path segment for it
      if (productName == null) {
        // The implicit context records productName as null for this branch. Only null takes this
        // branch: an empty string goes to the else branch and leaves reporting/usage-history/ with
        // a trailing slash.
        implicit val _rrc = new ReverseRouteContext(Map(("productName", null)))
        Call("GET", _prefix + { _defaultPrefix } + "reporting/usage-history")
      } else {
        
        // dynamicString URL-encodes the name as a path segment, so a name containing a space or a
        // slash stays a single segment.
        Call("GET", _prefix + { _defaultPrefix } + "reporting/usage-history/" + implicitly[PathBindable[String]].unbind("""productName""", dynamicString(productName)))
      }
    
    }
  
    def getTimeSavedSeriesCSV(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "reports/time-series.csv")
    }
  
    def execSeatsSampler(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "d3v3l0pment/seats-sampler")
    }
  
    def execLicenseInvalidator(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "d3v3l0pment/license-invalidator")
    }
  
    def timeSaved(productName:String): Call = {
      // without a product the route has no path segment for it
      if (productName == null) {
        implicit val _rrc = new ReverseRouteContext(Map(("productName", null)))
        Call("GET", _prefix + { _defaultPrefix } + "reporting/time-saved")
      } else {
        
        // Same choice as in usageHistory: a non-null name is encoded and appended after
        // reporting/time-saved/.
        Call("GET", _prefix + { _defaultPrefix } + "reporting/time-saved/" + implicitly[PathBindable[String]].unbind("""productName""", dynamicString(productName)))
      }
    
    }
  
    def execDataPurger(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "d3v3l0pment/data-purger")
    }
  
    def getSeatsInUseSeries(): Call = {
      
      // Both series paths end in a slash, unlike their .csv counterparts.
      Call("GET", _prefix + { _defaultPrefix } + "reports/seats/")
    }
  
    def getTimeSavedSeries(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "reports/time-series/")
    }
  
    def execSampleAggregator(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "d3v3l0pment/sample-aggregator")
    }
  
    def getSeatsInUseSeriesCSV(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "reports/seats-series.csv")
    }
  
  }

}
