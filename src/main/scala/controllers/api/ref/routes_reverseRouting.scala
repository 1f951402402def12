/*
 * Builds Play handler references for the API actions on admin, statistics, access tokens, leases
 * and rebels. Each method calls its controller action and pairs the result with a HandlerDef
 * giving the class loader, controller class, method name, parameter types, HTTP verb, route
 * comment and path pattern. Every path pattern is Routes.prefix joined to a fixed API path, so
 * changing the prefix moves all of these routes together. The classes hold no state, and each call
 * builds a new reference.
 */
import play.api.mvc.HandlerRef
import play.core.Router.HandlerDef

// Handler references for the API controllers, resolved against the routes prefix
package controllers.api.ref {

  class ReverseAdminCommands {


    /**
     * The argument before the path holds the route's comment text, here " administrative actions";
     * most other routes here pass empty text.
     */
    def backupDatabase(): HandlerRef[_] = new HandlerRef(
      controllers.api.AdminCommands.backupDatabase(), HandlerDef(this.getClass.getClassLoader, "", "controllers.api.AdminCommands", "backupDatabase", Seq(), "GET", """ administrative actions""", Routes.prefix + """api/admin/backup-database""")
    )
  
  }

  class ReverseRestStatistics {

    def list(): HandlerRef[_] = new HandlerRef(
      controllers.api.RestStatistics.list(), HandlerDef(this.getClass.getClassLoader, "", "controllers.api.RestStatistics", "list", Seq(), "GET", """""", Routes.prefix + """api/statistics""")
    )
  
    /**
     * Seq(classOf[Long]) records the single Long parameter of the action. The $id<[^/]+> segment
     * captures one path segment of non-slash characters: with a "/" prefix, /api/statistics/7
     * gives "7" for id, while /api/statistics/7/x does not match.
     */
    def getById(id:Long): HandlerRef[_] = new HandlerRef(
      controllers.api.RestStatistics.getById(id), HandlerDef(this.getClass.getClassLoader, "", "controllers.api.RestStatistics", "getById", Seq(classOf[Long]), "GET", """""", Routes.prefix + """api/statistics/$id<[^/]+>""")
    )
  
  }

  class ReverseRestAccessTokens {

    /**
     * Unlike the other list routes, this one carries the route comment " REST API".
     */
    def list(): HandlerRef[_] = new HandlerRef(
      controllers.api.RestAccessTokens.list(), HandlerDef(this.getClass.getClassLoader, "", "controllers.api.RestAccessTokens", "list", Seq(), "GET", """ REST API""", Routes.prefix + """api/groups""")
    )
  
    def getById(id:Long): HandlerRef[_] = new HandlerRef(
      controllers.api.RestAccessTokens.getById(id), HandlerDef(this.getClass.getClassLoader, "", "controllers.api.RestAccessTokens", "getById", Seq(classOf[Long]), "GET", """""", Routes.prefix + """api/groups/$id<[^/]+>""")
    )
  
  }

  class ReverseRestLeases {

    /**
     * The status and listActive paths are fixed words with no id segment, so these actions take no
     * arguments and record an empty parameter list.
     */
    def status(): HandlerRef[_] = new HandlerRef(
      controllers.api.RestLeases.status(), HandlerDef(this.getClass.getClassLoader, "", "controllers.api.RestLeases", "status", Seq(), "GET", """""", Routes.prefix + """api/leases/status""")
    )
  
    def listActive(): HandlerRef[_] = new HandlerRef(
      controllers.api.RestLeases.listActive(), HandlerDef(this.getClass.getClassLoader, "", "controllers.api.RestLeases", "listActive", Seq(), "GET", """""", Routes.prefix + """api/leases/active""")
    )
  
    def list(): HandlerRef[_] = new HandlerRef(
      controllers.api.RestLeases.list(), HandlerDef(this.getClass.getClassLoader, "", "controllers.api.RestLeases", "list", Seq(), "GET", """""", Routes.prefix + """api/leases""")
    )
  
    def getById(id:Long): HandlerRef[_] = new HandlerRef(
      controllers.api.RestLeases.getById(id), HandlerDef(this.getClass.getClassLoader, "", "controllers.api.RestLeases", "getById", Seq(classOf[Long]), "GET", """""", Routes.prefix + """api/leases/$id<[^/]+>""")
    )
  
  }

  class ReverseRestRebels {

    def status(): HandlerRef[_] = new HandlerRef(
      controllers.api.RestRebels.status(), HandlerDef(this.getClass.getClassLoader, "", "controllers.api.RestRebels", "status", Seq(), "GET", """""", Routes.prefix + """api/rebels/status""")
    )
  
    def list(): HandlerRef[_] = new HandlerRef(
      controllers.api.RestRebels.list(), HandlerDef(this.getClass.getClassLoader, "", "controllers.api.RestRebels", "list", Seq(), "GET", """""", Routes.prefix + """api/rebels""")
    )
  
    def getById(id:Long): HandlerRef[_] = new HandlerRef(
      controllers.api.RestRebels.getById(id), HandlerDef(this.getClass.getClassLoader, "", "controllers.api.RestRebels", "getById", Seq(classOf[Long]), "GET", """""", Routes.prefix + """api/rebels/$id<[^/]+>""")
    )
  
  }


}
