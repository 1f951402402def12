package controllers;

import play.mvc.Controller;
import play.mvc.Result;

/**
 * Base of the controllers that answer without a login (activation, job endpoints).
 */
public abstract class PrettyController extends Controller {

  /**
   * The given JSON text as it is, which may be empty (a job that sent nothing).
   */
  public static Result json(String jsonText) {
    return ok(jsonText).as("application/json");
  }
}
