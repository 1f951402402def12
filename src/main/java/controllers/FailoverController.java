package controllers;

import com.talnolio.ls.security.ApiKey;
import com.talnolio.ls.service.FailoverDBExport;

import java.sql.SQLException;

import models.Permission;
import models.Setting;

import org.apache.commons.lang3.StringUtils;

import play.mvc.Controller;
import play.mvc.Result;

/**
 * What a primary server answers its failover server (FailoverHttpClient). Each request carries the
 * API key of a console user of the primary who may configure failover; any other key gets 403.
 */
@ApiKey(Permission.MANAGE_FAILOVER)
public class FailoverController extends Controller {

  /**
   * The failover's status check; the primary learns (or relearns) its failover's URL from it.
   */
  public static Result answerPrimaryStatusCheck(String token, String failoverUrl) {
    if (StringUtils.isNotBlank(failoverUrl) && !failoverUrl.equals(Setting.getFailoverUrl())) {
      Setting.set("failoverUrl", failoverUrl);
    }
    return ok();
  }

  public static Result exportDatabase(String token) throws SQLException {
    return ok(FailoverDBExport.exportSql());
  }

  public static Result testConnection(String token) {
    return ok();
  }
}
