/*
 * Produces Play Call values for the settings pages. Each method returns an HTTP verb and a URL
 * built from the router prefix, the default prefix and a fixed settings path, and no method sends
 * a request. Views and controllers can read the Call's url and method for links, forms or
 * redirects. Only ipRestrictionsEdit and ipRestrictionsDelete take arguments, and both append them
 * as encoded query parameters.
 */
import Routes.{prefix => _prefix, defaultPrefix => _defaultPrefix}
import play.api.mvc.{QueryStringBindable, Call}
import play.core.Router.queryString

package controllers {

  class ReverseSettingsController {


    def smtpSave(): Call = {
      
      // This is the same URL as smtpIndex, and only the POST verb tells the two routes apart.
      Call("POST", _prefix + { _defaultPrefix } + "settings/smtp")
    }
  
    def deleteMyFailover(): Call = {
      
      // There are two different delete paths: settings/failover/delete-config here and
      // settings/primary/delete-failover in failoverConfigDelete.
      Call("GET", _prefix + { _defaultPrefix } + "settings/failover/delete-config")
    }
  
    def databaseBackup(): Call = {
      
      // databaseBackup and doDatabaseBackup use different paths, database-backup and
      // backup-database; they must not be swapped.
      Call("GET", _prefix + { _defaultPrefix } + "settings/database-backup")
    }
  
    def ztServiceSelected(): Call = {
      
      // It uses GET, while its sibling ztTestConnection under settings/smtp/ uses POST.
      Call("GET", _prefix + { _defaultPrefix } + "settings/smtp/usezt")
    }
  
    def ipRestrictionsEdit(newIpRange:String, oldIpRange:String): Call = {
      
      // newIpRange is unbound before oldIpRange, giving ?newIpRange=…&oldIpRange=…. Empty strings
      // still produce both keys because each is wrapped in Some.
      Call("GET", _prefix + { _defaultPrefix } + "settings/ip-restrictions-edit" + queryString(List(Some(implicitly[QueryStringBindable[String]].unbind("newIpRange", newIpRange)), Some(implicitly[QueryStringBindable[String]].unbind("oldIpRange", oldIpRange)))))
    }
  
    def ipRestrictionsUpdate(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "settings/ip-restrictions-update")
    }
  
    def failoverTestConnection(): Call = {
      
      // It shares the settings/failover/ subtree with failoverEdit but is a POST.
      Call("POST", _prefix + { _defaultPrefix } + "settings/failover/test")
    }
  
    def ipRestrictionsIndex(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "settings/ip-restrictions")
    }
  
    def failoverSave(): Call = {
      
      // It shares settings/failover with failoverIndex, and only the verb differs.
      Call("POST", _prefix + { _defaultPrefix } + "settings/failover")
    }
  
    def miscSettingsSave(): Call = {
      
      // It matches the miscSettingsIndex URL and is distinguished only by POST.
      Call("POST", _prefix + { _defaultPrefix } + "settings/misc-settings")
    }
  
    def ztTestConnection(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "settings/smtp/testzt")
    }
  
    def doDatabaseBackup(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "settings/backup-database")
    }
  
    def smtpTestConnection(): Call = {
      
      // The path settings/smtp/test differs from ztTestConnection's settings/smtp/testzt by the
      // suffix alone.
      Call("POST", _prefix + { _defaultPrefix } + "settings/smtp/test")
    }
  
    def miscSettingsIndex(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "settings/misc-settings")
    }
  
    def smtpIndex(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "settings/smtp")
    }
  
    def failoverEdit(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "settings/failover/edit")
    }
  
    def failoverIndex(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "settings/failover")
    }
  
    def ipRestrictionsAdd(): Call = {
      
      // This takes no arguments and uses GET, unlike ipRestrictionsUpdate and
      // ipRestrictionsDelete, which are POST.
      Call("GET", _prefix + { _defaultPrefix } + "settings/ip-restrictions-add")
    }
  
    def ipRestrictionsDelete(subnet:String): Call = {
      
      // The subnet travels URL-encoded in the query string rather than as a path segment, so a
      // slash in it cannot split the path.
      Call("POST", _prefix + { _defaultPrefix } + "settings/ip-restrictions-delete" + queryString(List(Some(implicitly[QueryStringBindable[String]].unbind("subnet", subnet)))))
    }
  
    def failoverConfigDelete(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "settings/primary/delete-failover")
    }
  
    def smtpReset(): Call = {
      
      // It uses a hyphen, settings/smtp-reset, so it sits outside the settings/smtp/ subtree.
      Call("GET", _prefix + { _defaultPrefix } + "settings/smtp-reset")
    }
  
  }

}
