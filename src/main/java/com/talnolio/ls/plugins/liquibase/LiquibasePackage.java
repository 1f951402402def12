package com.talnolio.ls.plugins.liquibase;

/**
 * Marks the package that LiquibasePlugin lets Liquibase scan for extensions of this project.
 */
public class LiquibasePackage {
}
