/*
 * Connects the License Server to the Play application lifecycle. In production, startup checks
 * that only one instance runs, migrates and corrects data, loads default data, and schedules the
 * background jobs. All jobs share one static single-thread scheduler. Stopping shuts that
 * scheduler down, or resets activation state in tests. Each request first passes onRequest, which
 * returns 403 for GUI requests from IPs outside the configured subnets and otherwise redirects to
 * activation while the server is not activated. Static helpers queue one-off tasks and reporting
 * messages on the same scheduler, so every task, periodic or not, runs one after another on its
 * single thread.
 */
package com.talnolio.ls;

import com.talnolio.ls.commons.ActivationStore;
import com.talnolio.ls.commons.DefaultData;
import com.talnolio.ls.commons.Version;
import com.talnolio.ls.dto.reporting.ReportMessage;
import com.talnolio.ls.jobs.DataMigratorJob;
import com.talnolio.ls.jobs.DataPurgerJob;
import com.talnolio.ls.jobs.DatabaseBackupJob;
import com.talnolio.ls.jobs.DatabaseCleanupJob;
import com.talnolio.ls.jobs.EventMessengerJob;
import com.talnolio.ls.jobs.ExpiringLicenseMailerJob;
import com.talnolio.ls.jobs.FailoverCheckPrimaryStatusJob;
import com.talnolio.ls.jobs.FailoverImportPrimaryDataJob;
import com.talnolio.ls.jobs.FailoverStatusMonitorJob;
import com.talnolio.ls.jobs.IdentifyAndStatsEventMessengerJob;
import com.talnolio.ls.jobs.IdentifyEventMessengerJob;
import com.talnolio.ls.jobs.LatestVersionCheckerJob;
import com.talnolio.ls.jobs.LeaseExpiratorJob;
import com.talnolio.ls.jobs.LicenseInvalidatorJob;
import com.talnolio.ls.jobs.MigrateTo211Job;
import com.talnolio.ls.jobs.MigrateTo3Job;
import com.talnolio.ls.jobs.RebelUserStatisticsAggregatorJob;
import com.talnolio.ls.jobs.RedeploysSamplerJob;
import com.talnolio.ls.jobs.SampleAggregatorJob;
import com.talnolio.ls.jobs.SeatReservationDeactivatorJob;
import com.talnolio.ls.jobs.SeatsSamplerJob;
import com.talnolio.ls.jobs.ServerStatusLoggerJob;
import com.talnolio.ls.service.FailoverManager;
import com.talnolio.ls.util.CalendarUtil;
import com.talnolio.ls.util.DateUtil;
import com.talnolio.ls.util.IpUtil;
import com.talnolio.ls.util.MockMessenger;
import com.talnolio.ls.util.NetworkUtil;
import com.talnolio.ls.util.SeatReservationUtil;
import com.talnolio.ls.util.VerboseRunnable;

import controllers.RebelUsers;
import controllers.routes;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import models.AccessGroup;
import models.AccessToken;
import models.Setting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.Application;
import play.GlobalSettings;
import play.Play;
import play.api.mvc.EssentialFilter;
import play.libs.F;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;

/**
 * Acts as the play.GlobalSettings impl.
 * 
 */
public class Global extends GlobalSettings implements Constants, ProguardKeep {
  private static final Logger log = LoggerFactory.getLogger(Global.class);
  /**
   * Shared by scheduleJobs, scheduleOnce, sendIdentifyMessage and sendTrackingMessage. Because it
   * has one thread, tasks never overlap, and a long-running job delays every other queued task.
   */
  private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
  /**
   * Held for the life of the process: the port stays taken while this instance runs.
   */
  private static java.net.ServerSocket instanceLock;

  public Global() {
    log.debug("Created instance of Global");
  }

  @Override
  public void beforeStart(Application app) {
	  //do not log this info if we are starting in test mode
    if (!Play.application().isTest()) {
      // Skipped in test mode; both values come from the Play configuration and are only logged
      // here.
      log.info("Data directory = " + app.configuration().getString("rebel.ls.dataDir"));
      log.info("Database full url = " + app.configuration().getString("db.default.url"));
      log.info("NB! If this is the first execution of a new License Server version, please give Liquibase some time to upgrade the schema!");
    }
  }

  @Override
  public void onStart(Application app) {
    log.info("Starting License Server {} application in {} mode (LS GUID {}).", Version.getVersion(), getApplicationModeString(), Setting.getLsGuid());
    if(Play.application().isProd()) {
      log.info("os.name = {}", System.getProperty("os.name"));
      log.info("java.version = {}", System.getProperty("java.version"));
      log.info("java.vendor = {}", System.getProperty("java.vendor"));
      log.info("java.specification.version = {}", System.getProperty("java.specification.version"));
      // Runs before the migration and model fixes, so a second production instance exits with
      // status 1 before it touches any data.
      assertSingleInstance();
      new DataMigratorJob().run();
      // Model correction comes after DataMigratorJob has run synchronously, so it works on the
      // migrated data.
      fixModels();
    }
    
    // Boolean.valueOf is true only for the text "true" in any case, so an unset ls.headless counts
    // as false; test mode loads default data only when that property is set.
    if (Play.application().isDev() || Boolean.valueOf(System.getProperty("ls.headless")) || Play.application().isProd()) {
      DefaultData.loadProduction();
    }

    if (!Play.application().isTest()) {
      // No periodic job is scheduled in test mode.
      scheduleJobs();
    }

  }

  // corrects stored data: models, duplicate seat reservations and blocked users
  private void fixModels() {
    log.debug("Correcting models");
    AccessToken.fixModel();
    log.debug("Correcting models finished");
    
    log.debug("Removing duplicate seatreservation entries");
    // Each step logs the number of rows it changed at debug level only.
    int nrRemoved = SeatReservationUtil.removeDuplicateSeatReservations();
    log.debug("Removing duplicate entries finished, nr removed: " + nrRemoved);
    
    log.debug("Amended blocked users");
    int nrAmended = RebelUsers.amendBlockedUsers();
    log.debug("Amending finished, nr amended: " + nrAmended);
  }

  @Override
  public void onStop(Application app) {
	//do not log this info if we are running any tests.
	if(!Play.application().isTest()) {
      log.warn("License Server application is shutting down ..");
	}
    // TODO add outstanding task execution ?
    if (Play.application().isTest()) {
    	/**
    	 * The activation data is held in the memory and we need to reset it for the tests!
    	 */
      ActivationStore.reset();
    } else {
      // shutdownNow interrupts the running job and drops queued ones; awaitTermination then waits
      // at most 60 seconds. On interrupt, the flag is restored rather than swallowed.
      scheduler.shutdownNow();
      try {
        scheduler.awaitTermination(60, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      log.warn("Play! shutdown actions are complete. HOLD ON FOR A COUPLE OF SECONDS WHILE THE DATABASE IS BEING COMPACTED!");
    }
  }

  @Override
  public Action onRequest(final Http.Request request, Method actionMethod) {
    log.debug("onRequest [{}] from IP {}", request, request.remoteAddress());
    // Both the IP check and the log use this derived address, not the raw remote address.
    String remoteAddress = IpUtil.clientIpFromXff(request.remoteAddress());
    
    List<String> subnetMasks = Setting.getIpRestrictionSubnets();
    // An empty subnet list means no restriction. Localhost, /api/, /jrebel/ and /agent/ requests
    // (under the application context) are always allowed, so the IP list only limits the GUI.
    String path = removeContext(request.path());
    if (!NetworkUtil.isLocalhost(remoteAddress) && !subnetMasks.isEmpty() && !path.startsWith("api/")
        && !path.startsWith("jrebel/") && !path.startsWith("agent/") && !IpUtil.isIpInRanges(remoteAddress, subnetMasks)) {
      // The returned action never calls the controller method, so nothing in the action runs.
      return new Action.Simple() {
        public F.Promise<Result> call(Http.Context ctxt) throws Throwable {
          Http.Request req = ctxt.request();
          log.info("Forbidden GUI request from remote address " + req.remoteAddress() + " to path " + req.path());
          return F.Promise.pure(Results.forbidden("Unaccepted IP address"));
        }
      };
    }
    // Only the Activation controller requests are handled. Activation GET /activation controllers.Activation.index()
     if (!request.path().contains("shutdown") && 
        !actionMethod.getDeclaringClass().equals(controllers.Activation.class) 
        && !ActivationStore.isValid() && !ActivationStore.isDisabledForTest()) {
       // This check uses the raw path: any path containing "shutdown" skips the redirect. Every
       // other action outside controllers.Activation redirects to the activation page while
       // ActivationStore is invalid and not disabled for tests.
       return new Action.Simple() {
         public F.Promise<Result> call(Http.Context ctx) throws Throwable {
           return F.Promise.<Result>pure(redirect(routes.Activation.index()));
         }
       };
    }
    // Allowed, activated requests get Play's default action wrapping.
    return super.onRequest(request, actionMethod);
   
  }
  
  @Override
  public F.Promise<Result> onHandlerNotFound(Http.RequestHeader request) {
    String path = request.path();
    // An unmatched path may be an access group token. If a group matches, the token page is
    // returned with status 200; otherwise a 404 page is shown.
    AccessGroup group = AccessGroup.findByToken(removeContext(path));
    if (group != null) {
      return F.Promise.pure(Results.ok(views.html.tokens.tokenNotFound.render(request)));
    }
    return F.Promise.pure(Results.notFound(views.html.actionNotFound.render(request)));
  }
  
  @Override
  public F.Promise<Result> onError(Http.RequestHeader request, Throwable t) {
    String path = removeContext(request.path());
    // The prefix test has no trailing slash, so "agentX" also falls through to Play's default
    // error handling. All other paths get the HTML error page with status 500.
    if (path != null && (path.startsWith("agent") || path.startsWith("jrebel"))) {
      return super.onError(request, t);
    }
    return F.Promise.<Result>pure(Results.internalServerError(views.html.error.render(request, t)));
  }
  
  public static Logger getPerformanceLogger() {
    // Each call looks the logger up again by this fixed name; no logger is cached here.
    return LoggerFactory.getLogger("rebel.ls2.performance");
  }

  /**
   * Checks if there is another instance of LS running, and if there is, logs
   * an error and exits.
   * 
   * This check is enabled by default, but can be disabled by setting the "rebel.ls.ignoreDuplicate" property.
   */
  private void assertSingleInstance() {
    // Only the text "true", in any case, skips the check; an unset property leaves it on.
    boolean ignoreDuplicate = Boolean.valueOf(System.getProperty("rebel.ls.ignoreDuplicate"));
    if (ignoreDuplicate) {
      log.debug("Skipping duplicate instance check");
      return;
    }

    // The socket is kept in instanceLock and never closed. A second instance on the same machine
    // gets a BindException on this fixed loopback port and exits with status 1; any other I/O
    // failure also exits.
    try {
      // only binds to localhost, ignores remote connections
      instanceLock = new java.net.ServerSocket(15359, 0, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
    } catch (java.net.BindException e) {
      log.error("Another instance of the application is already running.");
      System.exit(1);
    } catch (IOException e) {
      log.error("Startup failed: {}", e.getMessage());
      System.exit(1);
    }
  }

  private void scheduleJobs() {
    // scheduleWithFixedDelay measures each gap from the end of the previous run, while
    // scheduleAtFixedRate measures from the planned start.
    scheduler.scheduleWithFixedDelay(
        new VerboseRunnable(LicenseInvalidatorJob.getInstance()),
        0, 30, TimeUnit.MINUTES);

    scheduler.scheduleWithFixedDelay(
        new VerboseRunnable(LeaseExpiratorJob.getInstance()),
        0, 1, TimeUnit.MINUTES);

    if (!Configuration.isDisableChartsJobs()) {
      // TODO: should use today start of days timezone offset
      Calendar aggregatorStartTime = CalendarUtil.truncateToHours(CalendarUtil.getNowPlusTimeInterval(Calendar.HOUR_OF_DAY, 1));
      long delay1Millis = aggregatorStartTime.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
      long delay2Millis = TimeUnit.MINUTES.toMillis(3);
      long delay3Millis = TimeUnit.MINUTES.toMillis(5);
      long delay4Millis = TimeUnit.MINUTES.toMillis(10);
      long initDelayFirstJobSeats = delay1Millis + delay2Millis;
      long initDelaySecondJobRedeploys = delay1Millis + delay3Millis;
      long initDelayThirdJobAggregator = delay1Millis + delay4Millis;
      long hourlyPeriodMillis = TimeUnit.HOURS.toMillis(1);
      
      // The three Calendars below only compute start times for the log messages; the scheduler
      // uses the millisecond delays.
      Calendar seatsExecTime = Calendar.getInstance();
      seatsExecTime.add(Calendar.MILLISECOND, (int)initDelayFirstJobSeats);
      log.info("ChartsJobs ( next fixed rate SeatsSamplerJob execution start = {}, delay millis = {})", 
          new Object[] {CalendarUtil.toStringWithTime(seatsExecTime), initDelayFirstJobSeats});
      
      Calendar redeploysExecTime = Calendar.getInstance();
      redeploysExecTime.add(Calendar.MILLISECOND, (int)initDelaySecondJobRedeploys);
      log.info("ChartsJobs ( next fixed rate RedeploysSamplerJob execution start = {}, delay millis = {})", 
          new Object[] {CalendarUtil.toStringWithTime(redeploysExecTime), initDelaySecondJobRedeploys});
      
      Calendar aggregateExecTime = Calendar.getInstance();
      aggregateExecTime.add(Calendar.MILLISECOND, (int)initDelayThirdJobAggregator);
      log.info("ChartsJobs ( next fixed rate SampleAggregatorJob execution start = {}, delay millis = {})",
          new Object[] {CalendarUtil.toStringWithTime(aggregateExecTime), initDelayThirdJobAggregator});
      
      // The same runnable instance serves both the hourly schedule and the one-off run below.
      VerboseRunnable firstJobRunnable = new VerboseRunnable(SeatsSamplerJob.getInstance());
      scheduler.scheduleAtFixedRate(firstJobRunnable,
          initDelayFirstJobSeats, hourlyPeriodMillis, TimeUnit.MILLISECONDS); // seats sampler
      
      VerboseRunnable secondJobRunnable = new VerboseRunnable(RedeploysSamplerJob.getInstance());
      scheduler.scheduleAtFixedRate(secondJobRunnable,
          initDelaySecondJobRedeploys, hourlyPeriodMillis, TimeUnit.MILLISECONDS); // redeploys sampler
      
      VerboseRunnable thirdJobRunnable = new VerboseRunnable(SampleAggregatorJob.getInstance());
      scheduler.scheduleAtFixedRate(thirdJobRunnable,
          initDelayThirdJobAggregator, hourlyPeriodMillis, TimeUnit.MILLISECONDS); // data aggregator
      
      //if the next full hour is far enough away, the jobs are also run once after 3, 5 and 10 minutes
      //to collect data before the next full hour.
      if(delay1Millis > delay2Millis) {
        seatsExecTime = Calendar.getInstance();
        seatsExecTime.add(Calendar.MILLISECOND, (int)delay2Millis);
        log.info("ChartsJobs ( next SeatsSamplerJob execution start = {}, delay millis = {})", 
          new Object[] {CalendarUtil.toStringWithTime(seatsExecTime), delay2Millis});
        scheduler.schedule(firstJobRunnable, delay2Millis, TimeUnit.MILLISECONDS);
      }
      if(delay1Millis > delay3Millis) {
        redeploysExecTime = Calendar.getInstance();
        redeploysExecTime.add(Calendar.MILLISECOND, (int)delay3Millis);
        log.info("ChartsJobs ( next RedeploysSamplerJob execution start = {}, delay millis = {})", 
          new Object[] {CalendarUtil.toStringWithTime(redeploysExecTime), delay3Millis});
        scheduler.schedule(secondJobRunnable, delay3Millis, TimeUnit.MILLISECONDS);
      }
      if(delay1Millis > delay4Millis) {
        aggregateExecTime = Calendar.getInstance();
        aggregateExecTime.add(Calendar.MILLISECOND, (int)delay4Millis);
        log.info("ChartsJobs ( next SampleAggregatorJob execution start = {}, delay millis = {})",
          new Object[] {CalendarUtil.toStringWithTime(aggregateExecTime), delay4Millis});
        scheduler.schedule(thirdJobRunnable, delay4Millis, TimeUnit.MILLISECONDS);
      }
    } else {
      log.warn("WARNING!! You are running with the background jobs preparing data for statistics charts DISABLED! " + 
                "Charts will not be able to show you the new usage data!");
    }

    // First run after 5 minutes, then 15 minutes after each run finishes.
    scheduler.scheduleWithFixedDelay(
        new VerboseRunnable(DataPurgerJob.getInstance()),
        5, 15, TimeUnit.MINUTES);

    // First run after one day, then every three days.
    scheduler.scheduleAtFixedRate(
        new VerboseRunnable(DatabaseCleanupJob.getInstance()),
        1, 3, TimeUnit.DAYS);

    // A new job instance rather than getInstance; it runs at once and then daily.
    scheduler.scheduleAtFixedRate(new VerboseRunnable(new LatestVersionCheckerJob()), 0, 1, TimeUnit.DAYS);
    
    // Failover jobs are decided once at startup: the primary check runs after 30 s then 60 s after
    // each finish, the import after 5 h then hourly, and the monitor after 90 s then 15 s after
    // each finish.
    if (FailoverManager.isFailoverEnabled()) {
      scheduler.scheduleWithFixedDelay(
          new VerboseRunnable(FailoverCheckPrimaryStatusJob.getInstance()),
          30, 60, TimeUnit.SECONDS);
      
      scheduler.scheduleAtFixedRate(
          new VerboseRunnable(FailoverImportPrimaryDataJob.getInstance()),
          5, 1, TimeUnit.HOURS);
      
      scheduler.scheduleWithFixedDelay(
          new VerboseRunnable(FailoverStatusMonitorJob.getInstance()),
          90, 15, TimeUnit.SECONDS);
    }
    
    int executionIntervalInSeconds;
    if (Play.application().isDev()) {
      // for testing purposes a shorter interval
      executionIntervalInSeconds = 5*60; // 5 minutes
    } else {
      executionIntervalInSeconds = 60*60; // 1 hour
    }
    // The first log comes 85 seconds after start, then every 300 s in dev mode or every 3600 s
    // otherwise.
    scheduler.scheduleAtFixedRate(new VerboseRunnable(ServerStatusLoggerJob.getInstance()), 85, executionIntervalInSeconds, TimeUnit.SECONDS);
    // One mailer for all products, as each user's one stamp covers them all: 1 h after start, then
    // every 4 h.
    scheduler.scheduleAtFixedRate(new VerboseRunnable(new ExpiringLicenseMailerJob()), 1, 4, TimeUnit.HOURS);

    // With an initial delay of 30 in DAYS, the first run comes 30 days after start, then daily.
    scheduler.scheduleAtFixedRate(new VerboseRunnable(IdentifyAndStatsEventMessengerJob.getInstance()), 30, 1, TimeUnit.DAYS);

    // Enabled only when isEnabledByKey succeeds at startup; the job then runs immediately and
    // daily.
    if (SeatReservationDeactivatorJob.isEnabledByKey()) {
      log.info("Found valid seats-cleanup.key in the License Server root, enabling the automatic old-seat-deactivator job!");
      scheduler.scheduleAtFixedRate(new VerboseRunnable(SeatReservationDeactivatorJob.getInstance()), 0, 1, TimeUnit.DAYS);
    }

    // Scheduled at every start, with the first run after 10 seconds and then every 60 seconds.
    scheduler.scheduleAtFixedRate(new VerboseRunnable(MigrateTo211Job.getInstance()), 10, 60, TimeUnit.SECONDS);

    // Checked once at startup, so if migration completes while the server is running, the job
    // keeps its schedule until restart.
    if (!Configuration.isVersion3MigrationsComplete()) { // start when version 3 migrations are not complete
      scheduler.scheduleAtFixedRate(new VerboseRunnable(MigrateTo3Job.getInstance()), 20, 60, TimeUnit.SECONDS);
    }

    if (Configuration.isBackupEnabled()) {
      // The first run is at the computed minutes until the next Sunday 3 AM, then every 10080
      // minutes (7 days).
      scheduler.scheduleAtFixedRate(new VerboseRunnable(DatabaseBackupJob.getInstance()), DateUtil.minutesUntilNextSunday3Am(), TimeUnit.DAYS.toMinutes(7), TimeUnit.MINUTES);
    }

    // Runs one minute after start, then hourly.
    scheduler.scheduleAtFixedRate(new VerboseRunnable(RebelUserStatisticsAggregatorJob.getInstance()), 1, 60, TimeUnit.MINUTES);
  }

  /**
   * Sends identify message.
   */
  public static void sendIdentifyMessage() {
    // Does nothing when usage reporting is not allowed. In production the job is queued with a 100
    // ms delay on the shared thread, so it waits behind any running job; elsewhere the mock is
    // called synchronously.
    if (!Configuration.isUsageReportingAllowed()) {
      return;
    }
    if (Play.application().isProd()) {
      // Messages are queued to be sent in background.
      scheduler.schedule(new VerboseRunnable(IdentifyEventMessengerJob.getInstance()), 100, TimeUnit.MILLISECONDS);
    } else {
      // for the tests
      MockMessenger.getInstance().sendIdentifyMessage();
    }
  }

  /**
   * Sends tracking message.
   */
  public static void sendTrackingMessage(ReportMessage message) {
    // Same gating as sendIdentifyMessage, but each message gets its own EventMessengerJob
    // instance.
    if (!Configuration.isUsageReportingAllowed()) {
      return;
    }
    if (Play.application().isProd()) {
      // Message is queued to be sent in background.
      scheduler.schedule(new VerboseRunnable(new EventMessengerJob(message)), 100, TimeUnit.MILLISECONDS);
    } else {
      // for the tests
      MockMessenger.getInstance().sendEventMessage(message);
    }
  }

  private static String getApplicationModeString() {
    // Production is checked first, then test; any other mode is reported as development.
    if (Play.application().isProd()) {
      return "production";
    }
    if (Play.application().isTest()) {
      return "test";
    }
    return "development";
  }

  // used for removing application context prefix from path
  static String removeContext(String input) {
    if (input == null)
      return null;

    String context = System.getProperty("application.context", "") + "/";
    if (input.startsWith(context)) {
      return input.substring(context.length(), input.length());
    }

    return input;
  }
  
  // re-using the scheduler for other needs
  public static void scheduleOnce(Runnable runnable, long afterDelay, TimeUnit timeUnit) {
    // Runs on the same single thread as the periodic jobs, so it can start late if a job is
    // running.
    scheduler.schedule(runnable, afterDelay, timeUnit);
  }
  
  public static boolean useTestStorage() {
    // Boolean.getBoolean reads the system property and is true only for "true" in any case;
    // otherwise the environment variable decides, and an unset variable gives false.
    if (Boolean.getBoolean("rebel.ls.metrics.use_test_storage")) {
      return true;
    }

    return Boolean.valueOf(System.getenv("REBEL_LS_METRICS_USE_TEST_STORAGE"));
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public <T extends EssentialFilter> Class<T>[] filters() {
    // LoggingFilter is the only filter registered, and it applies to every request.
    return new Class[]{LoggingFilter.class};
  }
}
