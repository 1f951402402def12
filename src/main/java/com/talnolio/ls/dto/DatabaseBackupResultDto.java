package com.talnolio.ls.dto;

/**
 * The outcome of a database backup started from the console or the REST API: whether it worked
 * and the file.
 */
public class DatabaseBackupResultDto {
  private final boolean result;
  private final String backupFilePath;

  public DatabaseBackupResultDto(boolean result, String backupFilePath) {
    this.result = result;
    this.backupFilePath = backupFilePath;
  }

  public boolean getResult() {
    return result;
  }

  public String getBackupFilePath() {
    return backupFilePath;
  }
}
