package com.talnolio.ls.dto.reporting;

/**
 * The usage statistics as a track event of their own.
 */
public class StatisticsEvent extends AbstractStatsEvent {

  public StatisticsEvent(IdentifyAndStatsProperties props) {
    super(props);
  }

  @Override
  public String getName() {
    return "Statistics";
  }
}
