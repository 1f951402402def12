package com.talnolio.ls.dto.reporting;

/**
 * Rows found more than once where the data should hold one. Each constant is set when the code
 * detects and recovers from such a violation, and stays set for the life of the process; the
 * identify message reports the ones that are set.
 */
public enum DetectedUniquenessConstraintViolation {
  SEAT_RESERVATION;

  private volatile boolean isSet;

  public void set() {
    isSet = true;
  }

  static void addSetValuesToEvent(ReportMessage event) {
    for (DetectedUniquenessConstraintViolation violation : values()) {
      if (violation.isSet) {
        event.addValue("Detected Uniqueness Violation " + violation.name(), true);
      }
    }
  }
}
