package controllers.api;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talnolio.ls.dto.RebelUserDto;
import com.talnolio.ls.security.ApiKey;

import controllers.JsonController;

import java.util.List;

import models.Permission;

import play.libs.Json;
import play.mvc.Result;

import repositories.UserRepository;

/**
 * The plugin users with their clients' leases, as the users page lists them.
 */
@ApiKey(Permission.VIEW_ACCESS_TOKENS)
public class RestRebels extends JsonController {

  private static final UserRepository userRepository = new UserRepository();

  public static Result list() {
    return ok(Json.toJson(userRepository.populateRebelUsers(null, null, null)));
  }

  /**
   * How many users there are, how many of them are blocked and how many hold a lease now.
   */
  public static Result status() {
    List<RebelUserDto> users = userRepository.populateRebelUsers(null, null, null);
    int blocked = 0;
    int active = 0;
    for (RebelUserDto user : users) {
      blocked += user.getIsBlocked() ? 1 : 0;
      active += "now".equals(user.getLastActive()) ? 1 : 0;
    }
    ObjectNode json = Json.newObject();
    json.put("users", users.size());
    json.put("blocked", blocked);
    json.put("active", active);
    return ok(json);
  }

  public static Result getById(Long id) {
    for (RebelUserDto user : userRepository.populateRebelUsers(null, null, null)) {
      if (user.getId() == id) {
        return ok(Json.toJson(user));
      }
    }
    return error(NOT_FOUND, "Not found.", "No plugin user with id " + id + ".");
  }
}
