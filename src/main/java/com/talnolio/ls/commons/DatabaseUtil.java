/*
 * Loads a YAML resource whose top-level values are lists of model objects and saves each object in
 * map and list order.
 */
package com.talnolio.ls.commons;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.db.ebean.Model;
import play.libs.Yaml;

public class DatabaseUtil {

  private static final Logger log = LoggerFactory.getLogger(DatabaseUtil.class);

  public static void loadYamlFile(String resourceName) {
    log.debug("Loading to database: {}", resourceName);
    Map<String, List<Object>> data = (Map<String, List<Object>>) Yaml.load(resourceName);
    for (List<Object> list : data.values()) {
      for (Object o : list) {
        // Every list element must be a Model, or this cast throws ClassCastException.
        Model mo = (Model) o;
        mo.save();
      }
    }
  }

}
