package com.talnolio.ls.dto.reporting;

import java.util.Map;

/**
 * A message that carries the usage statistics, when it is given them.
 */
public abstract class AbstractStatsEvent extends AbstractTrackEvent {

  private final IdentifyAndStatsProperties props;

  protected AbstractStatsEvent() {
    this(null);
  }

  protected AbstractStatsEvent(IdentifyAndStatsProperties props) {
    this.props = props;
  }

  @Override
  protected void fillValues() {
    super.fillValues();
    if (props != null) {
      for (Map.Entry<String, Object> entry : props.getValues().entrySet()) {
        addValue(entry.getKey(), entry.getValue());
      }
    }
  }
}
