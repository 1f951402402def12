/*
 * Serves the access groups as JSON to API callers whose key has the VIEW_ACCESS_TOKENS permission,
 * either as a list or one group by id.
 */
package controllers.api;

import com.talnolio.ls.security.ApiKey;

import controllers.JsonController;

import models.AccessGroup;
import models.Permission;

import play.libs.Json;
import play.mvc.Result;

/**
 * The groups with their access tokens (api/groups).
 */
@ApiKey(Permission.VIEW_ACCESS_TOKENS)
public class RestAccessTokens extends JsonController {

  public static Result list() {
    return ok(Json.toJson(AccessGroup.allActive()));
  }

  public static Result getById(Long id) {
    AccessGroup group = AccessGroup.findById(id);
    // findById gives null for a null id, an unknown id or a deleted group, so all three answer
    // 404.
    return group == null ? error(NOT_FOUND, "Not found.", "No group with id " + id + ".") : ok(Json.toJson(group));
  }
}
