package controllers;

import be.objectify.deadbolt.java.actions.SubjectPresent;

import models.License;

import play.mvc.Result;

import views.html.dashboard;

/**
 * The first page after login: the seats of each licensed product.
 */
public class Dashboard extends BaseController {

  @SubjectPresent
  public static Result index() {
    return ok(dashboard.render(License.getProductsWithUploadedLicenses()));
  }
}
