/*
 * Exposes endpoints that run a job's call() on its shared instance and return the output (server
 * status as text, identify and statistics as JSON), plus one that returns the version string.
 */
package controllers;

import com.talnolio.ls.commons.Version;
import com.talnolio.ls.jobs.IdentifyEventMessengerJob;
import com.talnolio.ls.jobs.ServerStatusLoggerJob;
import com.talnolio.ls.jobs.StatisticsEventMessengerJob;

import play.mvc.Result;

public class Jobs extends PrettyController {

    public static Result serverStatus() {
        return ok(ServerStatusLoggerJob.getInstance().call());
    }

    public static Result identify() {
        return json(IdentifyEventMessengerJob.getInstance().call());
    }

    public static Result statistics() {
        return json(StatisticsEventMessengerJob.getInstance().call());
    }

    public static Result version() {
        return ok(Version.getVersion());
    }
}
