package controllers;

import com.talnolio.ls.security.Restrict;

import models.Event;
import models.Permission;

import play.mvc.Result;

import views.html.events.index;

/**
 * The history: the recorded events, a page at a time.
 */
public class Events extends BaseController {

  private static final int PAGE_SIZE = 20;

  /**
   * Page p of the events sorted by date (s, the one sortable column, "created_at"), in order o
   * ("asc", else newest first).
   */
  @Restrict(Permission.VIEW_HISTORY)
  public static Result index(int p, String s, String o) {
    String order = "asc".equals(o) ? "asc" : "desc";
    return ok(index.render(Event.find.where().orderBy("createdAt " + order + ", id " + order)
        .findPagingList(PAGE_SIZE).setFetchAhead(false).getPage(p), "created_at", order));
  }
}
