/*
 * Builds Calls for managing users under settings/ and for the profile pages under my-profile/,
 * behind both route prefixes. Ids are Long values written as decimal segments. Several actions
 * share one path, and only GET versus POST tells them apart.
 */
import Routes.{prefix => _prefix, defaultPrefix => _defaultPrefix}
import play.api.mvc.{PathBindable, Call}
import play.core.Router.ReverseRouteContext

package controllers {

  class ReverseLicenseServerUsers {


    def delete(id:Long): Call = {
      import ReverseRouteContext.empty
      Call("POST", _prefix + { _defaultPrefix } + "settings/user/" + implicitly[PathBindable[Long]].unbind("""id""", id) + "/delete")
    }
  
    def saveExpirationNotification(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "my-profile/save-notifications")
    }
  
    def regenerateApiKey(): Call = {
      
      // regenerateApiKey is a GET, unlike the other profile changes, which POST.
      Call("GET", _prefix + { _defaultPrefix } + "my-profile/api-key")
    }
  
    def create(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "settings/user")
    }
  
    def edit(id:Long): Call = {
      import ReverseRouteContext.empty
      Call("GET", _prefix + { _defaultPrefix } + "settings/user/" + implicitly[PathBindable[Long]].unbind("""id""", id))
    }
  
    def update(id:Long): Call = {
      import ReverseRouteContext.empty
      // update(5) posts to settings/user/5, the same path that edit(5) reads with GET; create and
      // save pair up the same way on settings/user.
      Call("POST", _prefix + { _defaultPrefix } + "settings/user/" + implicitly[PathBindable[Long]].unbind("""id""", id))
    }
  
    def settings(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "my-profile")
    }
  
    def changePassword(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "my-profile/password")
    }
  
    def save(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "settings/user")
    }
  
    def index(): Call = {
      
      // The list page uses the plural users, not the user stem of the single-user routes.
      Call("GET", _prefix + { _defaultPrefix } + "settings/users")
    }
  
  }

}
