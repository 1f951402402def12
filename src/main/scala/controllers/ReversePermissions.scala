/*
 * Builds Calls for the permission pages. The list and add routes use permissions, while the
 * single-item routes use permission.
 */
import Routes.{prefix => _prefix, defaultPrefix => _defaultPrefix}
import play.api.mvc.{QueryStringBindable, PathBindable, Call}
import play.core.Router.{ReverseRouteContext, queryString}

package controllers {

  class ReversePermissions {


    def delete(id:Long): Call = {
      import ReverseRouteContext.empty
      Call("POST", _prefix + { _defaultPrefix } + "permission/" + implicitly[PathBindable[Long]].unbind("""id""", id) + "/delete")
    }
  
    def create(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "permissions/add")
    }
  
    def ajaxUpdate(id:Long): Call = {
      import ReverseRouteContext.empty
      // Here the id goes into the query string rather than the path, and it is always present:
      // ajaxUpdate(5) yields permission/ajaxUpdate?id=5.
      Call("POST", _prefix + { _defaultPrefix } + "permission/ajaxUpdate" + queryString(List(Some(implicitly[QueryStringBindable[Long]].unbind("id", id)))))
    }
  
    def save(): Call = {
      
      // save and create share permissions/add and differ only as POST versus GET.
      Call("POST", _prefix + { _defaultPrefix } + "permissions/add")
    }
  
    def index(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "permissions")
    }
  
    def updatePermission(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "permission/permission")
    }
  
  }

}
