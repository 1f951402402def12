package controllers;

import be.objectify.deadbolt.java.actions.SubjectPresent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.Ticket;

import org.apache.commons.io.FileUtils;

import play.Play;
import play.data.Form;
import play.libs.ws.WSResponse;
import play.mvc.Result;

import views.html.tickets.index;

/**
 * Help & Support: a support request to the vendor, with the server's log files that the user
 * chooses to attach (each can be viewed first).
 */
@SubjectPresent
public class Tickets extends BaseController {

  /** Where the server writes its logs (Play's logger: logs/ in the application's home). */
  private static File logs() {
    return Play.application().getFile("logs");
  }

  private static List<String> logFiles() {
    String[] names = logs().list();
    return names == null ? new ArrayList<String>() : Arrays.asList(names);
  }

  public static Result index() {
    return ok(index.render(Form.form(Ticket.class).fill(new Ticket()), logFiles()));
  }

  /**
   * Packs the message and the chosen files into a zip and posts it to the vendor's ticket service.
   */
  public static Result submit() throws IOException {
    Form<Ticket> form = Form.form(Ticket.class).bindFromRequest();
    File zip = form.get().getZip(logs().getPath());
    WSResponse response = Ticket.send(zip);
    FileUtils.deleteQuietly(zip);
    if (response != null && response.getStatus() == OK) {
      flash("success", "Your support request was sent.");
      return redirect(routes.Tickets.index());
    }
    flash("error", "Your support request could not be sent" + (response == null ? "." : ": " + response.getStatusText()));
    Result page = badRequest(index.render(form, logFiles()));
    flash().remove("error");
    return page;
  }

  /** A log file, by its name in the logs folder. */
  public static Result serveFile(String name) {
    File file = new File(logs(), new File(name).getName());
    return file.isFile() ? ok(file, true) : notFound();
  }
}
