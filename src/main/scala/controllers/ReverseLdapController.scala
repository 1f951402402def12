/*
 * Builds Calls for the ldap domain and group actions, placing any Long id as a decimal path
 * segment after Routes.prefix and Routes.defaultPrefix. Domain routes and group routes each share
 * one stem, so the HTTP method and a trailing segment are what separate them.
 */
import Routes.{prefix => _prefix, defaultPrefix => _defaultPrefix}
import play.api.mvc.{PathBindable, Call}
import play.core.Router.ReverseRouteContext

package controllers {

  class ReverseLdapController {


    def delete(id:Long): Call = {
      import ReverseRouteContext.empty
      // For id 7 this is POST ldap/domain/7/delete, while edit(7) gives GET ldap/domain/7.
      Call("POST", _prefix + { _defaultPrefix } + "ldap/domain/" + implicitly[PathBindable[Long]].unbind("""id""", id) + "/delete")
    }
  
    def saveGroup(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "ldap/group/add")
    }
  
    def edit(id:Long): Call = {
      import ReverseRouteContext.empty
      Call("GET", _prefix + { _defaultPrefix } + "ldap/domain/" + implicitly[PathBindable[Long]].unbind("""id""", id))
    }
  
    def saveDomain(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "ldap/domain")
    }
  
    def index(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "ldap")
    }
  
    def deleteGroup(id:Long): Call = {
      import ReverseRouteContext.empty
      Call("POST", _prefix + { _defaultPrefix } + "ldap/group/" + implicitly[PathBindable[Long]].unbind("""id""", id) + "/delete")
    }
  
    def newDomain(): Call = {
      
      // newDomain and saveDomain share ldap/domain and are split only by GET versus POST.
      Call("GET", _prefix + { _defaultPrefix } + "ldap/domain")
    }
  
    def testConnection(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "ldap/domain/test")
    }
  
    def updateGroup(id:Long): Call = {
      import ReverseRouteContext.empty
      // updateGroup posts to ldap/group/{id} with no suffix, while deleteGroup adds /delete and
      // saveGroup uses the fixed ldap/group/add.
      Call("POST", _prefix + { _defaultPrefix } + "ldap/group/" + implicitly[PathBindable[Long]].unbind("""id""", id))
    }
  
  }

}
