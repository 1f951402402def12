package com.talnolio.ls.util;

import org.apache.commons.lang3.StringUtils;

import play.data.Form;

public class ValidatorUtil {

  /**
   * Adds an error to the given form; the field "" gives a global error.
   */
  public static void error(Form<?> form, String field, String message) {
    form.reject(field, message);
  }

  public static boolean isFieldEmpty(Form<?> form, String field) {
    return StringUtils.isBlank(form.field(field).value());
  }
}
