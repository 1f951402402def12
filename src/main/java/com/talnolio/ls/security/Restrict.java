package com.talnolio.ls.security;

import be.objectify.deadbolt.core.models.Subject;
import be.objectify.deadbolt.java.DeadboltHandler;
import be.objectify.deadbolt.java.actions.AbstractRestrictiveAction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Arrays;
import java.util.Collections;

import models.Permission;

import play.libs.F;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.With;

/**
 * Lets a console action (or every action of a controller) run only for a logged-in user whose role
 * holds the permission, or one of the permissions. Deadbolt runs the check with its configured
 * handler (SecurityHandler): no login goes to the login page, a refusal to onAuthFailure.
 */
@With(Restrict.RestrictAction.class)
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Restrict {

  Permission[] value();

  class RestrictAction extends AbstractRestrictiveAction<Restrict> {

    @Override
    public F.Promise<Result> applyRestriction(Http.Context ctx, DeadboltHandler handler) throws Throwable {
      Subject subject = getSubject(ctx, handler);
      if (subject != null && !Collections.disjoint(subject.getPermissions(), Arrays.asList(configuration.value()))) {
        markActionAsAuthorised(ctx);
        return delegate.call(ctx);
      }
      markActionAsUnauthorised(ctx);
      return onAuthFailure(handler, null, ctx);
    }

    @Override
    public String getHandlerKey() {
      return null;
    }

    /** The interface: Deadbolt then takes the handler that deadbolt.java.handler names. */
    @Override
    public Class<? extends DeadboltHandler> getDeadboltHandlerClass() {
      return DeadboltHandler.class;
    }
  }
}
