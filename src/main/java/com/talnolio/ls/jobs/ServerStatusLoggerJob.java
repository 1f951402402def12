/*
 * Builds the server's status text and logs it at info level each time the job runs, while call()
 * returns the same text without logging. The text has a first line with the version and the JVM's
 * start time, then one line per product value with the licensed seats, the active floating leases
 * and the reserved managed seats, then the user count and the heap in use.
 */
package com.talnolio.ls.jobs;

import com.talnolio.licensing.LicenseType;
import com.talnolio.ls.commons.Version;

import java.lang.management.ManagementFactory;
import java.util.Date;

import models.Lease;
import models.License;
import models.Product;
import models.RebelUser;
import models.SeatReservation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the server's status: version, start time, seats licensed and in use per product, users and
 * memory. The Jobs controller shows the same text.
 */
public class ServerStatusLoggerJob implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(ServerStatusLoggerJob.class);

  private static final ServerStatusLoggerJob instance = new ServerStatusLoggerJob();

  public static ServerStatusLoggerJob getInstance() {
    return instance;
  }

  private ServerStatusLoggerJob() {
  }

  @Override
  public void run() {
    log.info(call());
  }

  public String call() {
    StringBuilder status = new StringBuilder("License Server ").append(Version.getVersion())
        .append(", running since ").append(new Date(ManagementFactory.getRuntimeMXBean().getStartTime())).append('\n');
    for (Product product : Product.values()) {
      status.append(product).append(": ").append(License.getTotalSeatsCount(product)).append(" seats licensed, ")
          .append(Lease.getActiveLeasesCount(LicenseType.LS_FLOATING, product)).append(" floating seats and ")
          .append(SeatReservation.getReservedSeatCount(product)).append(" managed seats in use\n");
    }
    Runtime runtime = Runtime.getRuntime();
    // Used memory is the current heap minus its free part, and maxMemory is the ceiling the heap
    // may grow to. The shift by 20 turns bytes into whole megabytes and drops the remainder, so
    // 1,610,612,736 bytes shows as 1536 MB.
    status.append("Users: ").append(RebelUser.findCount()).append('\n')
        .append("Memory: ").append((runtime.totalMemory() - runtime.freeMemory()) >> 20).append(" MB used of ")
        .append(runtime.maxMemory() >> 20).append(" MB\n");
    return status.toString();
  }
}
