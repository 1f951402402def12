import Routes.{prefix => _prefix, defaultPrefix => _defaultPrefix}
import play.api.mvc.{PathBindable, Call}

package controllers {

  class ReverseAssets {


    def at(file:String): Call = {
      
      // "*file" keeps the slashes of the file path; the fixed path "/public" is not part of the URL.
      Call("GET", _prefix + { _defaultPrefix } + "assets/" + implicitly[PathBindable[String]].unbind("""file""", file))
    }
  
  }

}
