package controllers.api;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talnolio.licensing.LicenseType;
import com.talnolio.ls.security.ApiKey;

import controllers.JsonController;

import models.Lease;
import models.License;
import models.Permission;
import models.Product;
import models.SeatReservation;

import play.libs.Json;
import play.mvc.Result;

/**
 * The leases of the clients, ended ones included, and the seats in use.
 */
@ApiKey(Permission.VIEW_ACCESS_TOKENS)
public class RestLeases extends JsonController {

  public static Result list() {
    return ok(Json.toJson(Lease.findAll(false)));
  }

  public static Result listActive() {
    return ok(Json.toJson(Lease.findAll(true)));
  }

  /**
   * Per product, the seats licensed and the floating and managed seats in use, as the server
   * status log counts them.
   */
  public static Result status() {
    ObjectNode json = Json.newObject();
    for (Product product : Product.values()) {
      ObjectNode seats = json.putObject(product.name());
      seats.put("seats", License.getTotalSeatsCount(product));
      seats.put("floating", Lease.getActiveLeasesCount(LicenseType.LS_FLOATING, product));
      seats.put("managed", SeatReservation.getReservedSeatCount(product));
    }
    return ok(json);
  }

  public static Result getById(Long id) {
    Lease lease = Lease.findById(id);
    return lease == null ? error(NOT_FOUND, "Not found.", "No lease with id " + id + ".") : ok(Json.toJson(lease));
  }
}
