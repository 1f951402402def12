/*
 * Builds Calls for the lease, failover, statistics and license-status endpoints, all behind
 * Routes.prefix and Routes.defaultPrefix. Only delete and update take an id, which is written as a
 * decimal path segment.
 */
import Routes.{prefix => _prefix, defaultPrefix => _defaultPrefix}
import play.api.mvc.{PathBindable, Call}
import play.core.Router.ReverseRouteContext

package controllers {

  class ReverseLeases {


    def validateConnection(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "jrebel/validate-connection")
    }
  
    def delete(id:Long): Call = {
      import ReverseRouteContext.empty
      // This is the only DELETE in these routers. update(id) targets the same leases path with
      // POST, and all and create share the id-less leases path as GET and POST.
      Call("DELETE", _prefix + { _defaultPrefix } + "jrebel/leases/" + implicitly[PathBindable[Long]].unbind("""id""", id))
    }
  
    def getFailover(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "jrebel/failover")
    }
  
    def create(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "jrebel/leases")
    }
  
    def submitStatistics(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "jrebel/statistics")
    }
  
    def reserveManagedSeat(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "jrebel/leases-reserve-seat")
    }
  
    def licenseStatus(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "jrebel/license-status")
    }
  
    def update(id:Long): Call = {
      import ReverseRouteContext.empty
      Call("POST", _prefix + { _defaultPrefix } + "jrebel/leases/" + implicitly[PathBindable[Long]].unbind("""id""", id))
    }
  
    def all(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "jrebel/leases")
    }
  
    def onReactivate(): Call = {
      
      // onReactivate alone sits under agent/ rather than the stem used by the other methods.
      Call("POST", _prefix + { _defaultPrefix } + "agent/on-reactivate")
    }
  
  }

}
