/*
 * Builds the Call for the history page, whose paging and sorting values travel in the query
 * string.
 */
import Routes.{prefix => _prefix, defaultPrefix => _defaultPrefix}
import play.api.mvc.{QueryStringBindable, Call}
import play.core.Router.queryString

package controllers {

  class ReverseEvents {


    // parameters equal to their defaults are left out of the query string
    def index(p:Int = 0, s:String = "created_at", o:String = "desc"): Call = {
      
      // queryString drops each None, so index() yields history, and index(2, o = "asc") yields
      // history?p=2&o=asc.
      Call("GET", _prefix + { _defaultPrefix } + "history" + queryString(List(if(p == 0) None else Some(implicitly[QueryStringBindable[Int]].unbind("p", p)), if(s == "created_at") None else Some(implicitly[QueryStringBindable[String]].unbind("s", s)), if(o == "desc") None else Some(implicitly[QueryStringBindable[String]].unbind("o", o)))))
    }
  
  }

}
