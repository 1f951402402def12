package com.talnolio.ls;

import play.core.enhancers.PropertiesEnhancer;

/**
 * Marker interface with no members, implemented by entry-point classes.
 */
@PropertiesEnhancer.RewrittenAccessor
@PropertiesEnhancer.GeneratedAccessor
public interface ProguardKeep {
  
}
