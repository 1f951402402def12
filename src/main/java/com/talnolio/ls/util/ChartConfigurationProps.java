package com.talnolio.ls.util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import models.AccessToken;
import models.Product;

import org.apache.commons.lang3.time.DateUtils;

/**
 * What a chart page opens with: the product, its tokens for the legend (its total token first),
 * and the series' range and interval (a Calendar field): the last seven days, by day.
 */
public class ChartConfigurationProps {

  public final Product product;
  public final List<AccessToken> tokens;
  public final AccessToken totalToken;
  public final Date from;
  public final Date to;
  public final int interval = Calendar.DAY_OF_MONTH;

  public ChartConfigurationProps(Product product) {
    this.product = product;
    this.tokens = AccessToken.getAccessTokenListForCharts(product);
    this.totalToken = tokens.get(0);
    Date tomorrow = DateUtils.addDays(DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH), 1);
    this.from = DateUtils.addDays(tomorrow, -7);
    this.to = new Date(tomorrow.getTime() - 1);
  }
}
