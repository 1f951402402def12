/*
 * Serves the statistics rows as JSON to API callers whose key has the VIEW_REPORTS permission,
 * either all of them or one by id, with 404 when the id has no row.
 */
package controllers.api;

import com.talnolio.ls.security.ApiKey;

import controllers.JsonController;

import models.Permission;
import models.Statistics;

import play.libs.Json;
import play.mvc.Result;

/**
 * The redeploy statistics that the clients submitted.
 */
@ApiKey(Permission.VIEW_REPORTS)
public class RestStatistics extends JsonController {

  public static Result list() {
    // Ordering by id keeps the list in the same order on every call.
    return ok(Json.toJson(Statistics.find.orderBy("id").findList()));
  }

  public static Result getById(Long id) {
    Statistics statistics = Statistics.find.byId(id);
    return statistics == null ? error(NOT_FOUND, "Not found.", "No statistics with id " + id + ".") : ok(Json.toJson(statistics));
  }
}
