package controllers;

import com.avaje.ebean.Ebean;
import com.talnolio.ls.security.Restrict;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import models.Permission;
import models.RoiCalculator;

import play.data.Form;
import play.mvc.Result;

import views.html.reports.roiCalculator;

/**
 * The ROI calculator: the page works the results out from the inputs; the server keeps the inputs
 * last saved (one row) until they are reset.
 */
@Restrict(Permission.VIEW_REPORTS)
public class Reports extends BaseController {

  /** The price of a seat for a year by currency, which the page reckons the payoff time with. */
  private static final Map<String, Object> PRICES = new HashMap<>();

  static {
    PRICES.put("USD", 500.0);
    PRICES.put("EUR", 450.0);
  }

  public static Result roiCalculator() {
    List<RoiCalculator> saved = RoiCalculator.find.all();
    Form<RoiCalculator> form = Form.form(RoiCalculator.class);
    return ok(roiCalculator.render(saved.isEmpty() ? form : form.fill(saved.get(0)), PRICES));
  }

  /**
   * The "save" button stores the inputs, over the ones saved before; "reset" drops them.
   */
  public static Result save() {
    Form<RoiCalculator> form = Form.form(RoiCalculator.class).bindFromRequest();
    if ("reset".equals(form.data().get("button"))) {
      for (RoiCalculator saved : RoiCalculator.find.all()) {
        saved.delete();
      }
      flash("success", "The ROI calculator was reset.");
      return redirect(routes.Reports.roiCalculator());
    }
    if (form.hasErrors()) {
      return badRequest(roiCalculator.render(form, PRICES));
    }
    RoiCalculator calculator = form.get();
    if (calculator.getId() == null) {
      calculator.save();
    } else {
      // every input, an emptied one as well (a plain update leaves a property set to null out)
      Ebean.update(calculator, new HashSet<>(Arrays.asList("devCount", "hourlyWage", "currency", "redeployTime", "redeploysPerHour")));
    }
    flash("success", "The ROI calculator settings were saved.");
    return redirect(routes.Reports.roiCalculator());
  }
}
