/*
 * Builds Calls to upload, delete and list licenses behind both route prefixes.
 */
import Routes.{prefix => _prefix, defaultPrefix => _defaultPrefix}
import play.api.mvc.{PathBindable, Call}
import play.core.Router.ReverseRouteContext

package controllers {

  class ReverseLicenses {


    def upload(): Call = {
      
      // upload keeps a trailing slash on license/, while delete(3) gives license/3/delete and
      // index uses licenses.
      Call("POST", _prefix + { _defaultPrefix } + "license/")
    }
  
    def delete(id:Long): Call = {
      import ReverseRouteContext.empty
      Call("POST", _prefix + { _defaultPrefix } + "license/" + implicitly[PathBindable[Long]].unbind("""id""", id) + "/delete")
    }
  
    def index(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "licenses")
    }
  
  }

}
