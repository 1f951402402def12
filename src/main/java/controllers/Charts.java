package controllers;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.SqlRow;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talnolio.ls.jobs.DataPurgerJob;
import com.talnolio.ls.jobs.LicenseInvalidatorJob;
import com.talnolio.ls.jobs.RedeploysSamplerJob;
import com.talnolio.ls.jobs.SampleAggregatorJob;
import com.talnolio.ls.jobs.SeatsSamplerJob;
import com.talnolio.ls.security.Restrict;
import com.talnolio.ls.util.ChartConfigurationProps;
import com.talnolio.ls.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import models.AccessToken;
import models.License;
import models.Permission;
import models.Product;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.time.DateUtils;

import play.libs.Json;
import play.mvc.Result;

import views.html.charts.timeSaved;
import views.html.charts.usageHistory;

/**
 * Usage charts: the Seats in Use and Time Saved pages of a product, the series they load (from the
 * chart_sample rows the samplers and the aggregator write) as JSON and as CSV, and triggers that
 * run the chart jobs at once.
 */
public class Charts extends BaseController {

  private static final String SEATS = "seats_in_use";
  private static final String TIME_SAVED = "duration";

  /**
   * The products that have a license, in the order of Product.
   */
  public static List<Product> getAvailableProducts() {
    List<Product> products = new ArrayList<>();
    for (Product product : Product.values()) {
      if (License.hasAnyLicense(product)) {
        products.add(product);
      }
    }
    return products;
  }

  /** The named product; without one, the first licensed product. */
  private static Product product(String productName) {
    Product product = Product.parse(productName);
    List<Product> available = getAvailableProducts();
    return product != null ? product : available.isEmpty() ? Product.values()[0] : available.get(0);
  }

  @Restrict(Permission.VIEW_REPORTS)
  public static Result usageHistory(String productName) {
    ChartConfigurationProps props = new ChartConfigurationProps(product(productName));
    return ok(usageHistory.render(props, series(SEATS, props.totalToken.id, props.from, props.to, props.interval)));
  }

  @Restrict(Permission.VIEW_REPORTS)
  public static Result timeSaved(String productName) {
    ChartConfigurationProps props = new ChartConfigurationProps(product(productName));
    return ok(timeSaved.render(props, series(TIME_SAVED, props.totalToken.id, props.from, props.to, props.interval)));
  }

  @Restrict(Permission.VIEW_REPORTS)
  public static Result getSeatsInUseSeries() {
    return ok(series(SEATS, param("totalTokenId"), new Date(param("from")), new Date(param("to")), param("interval").intValue()));
  }

  @Restrict(Permission.VIEW_REPORTS)
  public static Result getTimeSavedSeries() {
    return ok(series(TIME_SAVED, param("totalTokenId"), new Date(param("from")), new Date(param("to")), param("interval").intValue()));
  }

  @Restrict(Permission.VIEW_REPORTS)
  public static Result getSeatsInUseSeriesCSV() {
    return csv(SEATS, "seats-in-use.csv");
  }

  @Restrict(Permission.VIEW_REPORTS)
  public static Result getTimeSavedSeriesCSV() {
    return csv(TIME_SAVED, "time-saved.csv");
  }

  public static Result execRedeploysSampler() {
    return exec(RedeploysSamplerJob.getInstance());
  }

  public static Result execSeatsSampler() {
    return exec(SeatsSamplerJob.getInstance());
  }

  public static Result execSampleAggregator() {
    return exec(SampleAggregatorJob.getInstance());
  }

  public static Result execDataPurger() {
    return exec(DataPurgerJob.getInstance());
  }

  public static Result execLicenseInvalidator() {
    return exec(LicenseInvalidatorJob.getInstance());
  }

  private static Result exec(Runnable job) {
    job.run();
    return ok(job.getClass().getSimpleName() + " done");
  }

  private static Long param(String name) {
    return Long.valueOf(request().getQueryString(name));
  }

  /**
   * The samples of the column at the interval in the range (from the start of the period that
   * holds its first moment), oldest first, of the tokens of the total token's product.
   */
  private static List<SqlRow> samples(String column, Long totalTokenId, Date from, Date to, int interval) {
    return Ebean.createSqlQuery("SELECT s.token_id, s.period_start, s." + column + " AS value FROM chart_sample s"
        + " JOIN access_token t ON t.id = s.token_id WHERE t.product = :product AND s.time_interval = :interval"
        + " AND s.period_start BETWEEN :from AND :to AND s." + column + " IS NOT NULL ORDER BY s.period_start")
        .setParameter("product", AccessToken.findById(totalTokenId).product)
        .setParameter("interval", interval)
        .setParameter("from", DateUtils.truncate(from, interval))
        .setParameter("to", to)
        .findList();
  }

  /** {"token id": [[time in ms, value], ...], ...} */
  private static ObjectNode series(String column, Long totalTokenId, Date from, Date to, int interval) {
    ObjectNode series = Json.newObject();
    for (SqlRow row : samples(column, totalTokenId, from, to, interval)) {
      String tokenId = row.getString("token_id");
      ArrayNode points = series.has(tokenId) ? (ArrayNode) series.get(tokenId) : series.putArray(tokenId);
      points.addArray().add(row.getTimestamp("period_start").getTime()).add(row.getLong("value"));
    }
    return series;
  }

  /**
   * One row per period (formatted by the interval) and one column per token of the legend, the
   * total first; a token without a sample in the period has an empty cell.
   */
  private static Result csv(String column, String fileName) {
    Long totalTokenId = param("totalTokenId");
    int interval = param("interval").intValue();
    List<AccessToken> tokens = AccessToken.getAccessTokenListForCharts(AccessToken.findById(totalTokenId).product);
    Map<String, Map<Long, Long>> periods = new LinkedHashMap<>();
    for (SqlRow row : samples(column, totalTokenId, new Date(param("from")), new Date(param("to")), interval)) {
      String period = DateUtil.toString(row.getTimestamp("period_start"), DateUtil.getDateFormatByInterval(interval));
      if (!periods.containsKey(period)) {
        periods.put(period, new LinkedHashMap<Long, Long>());
      }
      periods.get(period).put(row.getLong("token_id"), row.getLong("value"));
    }
    StringBuilder csv = new StringBuilder("Date");
    for (AccessToken token : tokens) {
      csv.append(',').append(StringEscapeUtils.escapeCsv(token.getNameForCharts()));
    }
    for (Map.Entry<String, Map<Long, Long>> period : periods.entrySet()) {
      csv.append("\r\n").append(period.getKey());
      for (AccessToken token : tokens) {
        Long value = period.getValue().get(token.id);
        csv.append(',').append(value == null ? "" : value);
      }
    }
    response().setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
    return ok(csv.append("\r\n").toString()).as("text/csv; charset=utf-8");
  }
}
