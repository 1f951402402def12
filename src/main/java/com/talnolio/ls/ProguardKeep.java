/*
 * Empty marker interface implemented by the application entry and global classes.
 */
package com.talnolio.ls;

public interface ProguardKeep {
  
}
