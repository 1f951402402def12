/*
 * Builds Calls for the support page, its submission and its file route behind both route prefixes.
 */
import Routes.{prefix => _prefix, defaultPrefix => _defaultPrefix}
import play.api.mvc.{PathBindable, Call}
import play.core.Router.dynamicString

package controllers {

  class ReverseTickets {


    def index(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "support")
    }
  
    def serveFile(name:String): Call = {
      
      // The file name is URL-encoded as one segment, so serveFile("a b") yields
      // support/file/a%20b.
      Call("GET", _prefix + { _defaultPrefix } + "support/file/" + implicitly[PathBindable[String]].unbind("""name""", dynamicString(name)))
    }
  
    def submit(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "support")
    }
  
  }

}
