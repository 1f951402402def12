package controllers;

import play.libs.Json;
import play.mvc.Result;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the JSON API controllers.
 */
public abstract class JsonController extends BaseController {

  /**
   * An error reply: the status with {"title": .., "detail": ..}.
   */
  public static Result error(int status, String title, String detail) {
    Map<String, String> body = new LinkedHashMap<>();
    body.put("title", title);
    body.put("detail", detail);
    return status(status, Json.toJson(body));
  }
}
