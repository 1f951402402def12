package com.talnolio.ls.security;

import controllers.JsonController;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import models.LicenseServerUser;
import models.Permission;

import play.libs.F;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.With;

/**
 * Lets a REST API action (or every action of a controller) run only for a request whose token
 * parameter is a console user's API key (shown in my profile) and whose role holds the permission.
 * Anything else is refused with 403, the status the failover server takes for a refused key.
 */
@With(ApiKey.ApiKeyAction.class)
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiKey {

  Permission value();

  class ApiKeyAction extends Action<ApiKey> {

    @Override
    public F.Promise<Result> call(Http.Context ctx) throws Throwable {
      LicenseServerUser user = LicenseServerUser.findByToken(ctx.request().getQueryString("token"));
      if (user == null || !user.getPermissions().contains(configuration.value())) {
        return F.Promise.pure(JsonController.error(403, "Forbidden.", "The token parameter must be the API key of a user allowed to " + configuration.value().description.toLowerCase() + "."));
      }
      return delegate.call(ctx);
    }
  }
}
