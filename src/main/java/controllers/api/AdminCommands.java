package controllers.api;

import com.talnolio.ls.dto.DatabaseBackupResultDto;
import com.talnolio.ls.jobs.DatabaseBackupJob;
import com.talnolio.ls.security.ApiKey;

import controllers.JsonController;

import java.sql.SQLException;

import models.Permission;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Json;
import play.mvc.Result;

/**
 * Administrative actions of the REST API.
 */
@ApiKey(Permission.MANAGE_CONFIGURATION)
public class AdminCommands extends JsonController {

  private static final Logger log = LoggerFactory.getLogger(AdminCommands.class);

  /**
   * Backs the database up now, as the weekly backup job does, and answers where the file went.
   */
  public static Result backupDatabase() {
    try {
      return ok(Json.toJson(new DatabaseBackupResultDto(true, DatabaseBackupJob.getInstance().backup().getAbsolutePath())));
    } catch (SQLException e) {
      log.error("Database backup failed", e);
      return error(INTERNAL_SERVER_ERROR, "Database backup failed.", e.getMessage());
    }
  }
}
