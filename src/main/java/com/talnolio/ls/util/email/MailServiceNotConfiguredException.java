/*
 * Checked exception for when no mail service is set up, with one fixed message.
 */
package com.talnolio.ls.util.email;

public class MailServiceNotConfiguredException extends Exception {
  private static final long serialVersionUID = 1L;

  public MailServiceNotConfiguredException() {
    super("Mail service is not configured.");
  }
}
