/*
 * Starts the server after handling a RUNNING_PID file in the working directory. The file is
 * deleted when deletion is forced by a system property, when its first line holds no PID, or when
 * the tasklist output has no line containing that PID; otherwise it is left alone. Errors during
 * this cleanup are printed and do not stop startup. Properties are then loaded, and the Netty
 * server starts with the given arguments.
 */
package com.talnolio.ls;

import com.talnolio.ls.util.PropertiesLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import play.core.server.NettyServer;

public class ServiceStartup implements ProguardKeep {

  /**
   * Any value, including an empty one, forces deletion, because only presence is checked.
   */
  private static final String KEY_FORCE_PIDFILE_DELETE = "rebel.ls.deletePidfile";

  private static File pidFile = new File("RUNNING_PID");

  public static void main(String[] args) {
    println("=============================== EXECUTING LICENSE SERVER ===============================");
    try {
      cleanRunningPid();
    } catch (Exception e) {
      println("Exception while cleaning up the pid-file: ");
      e.printStackTrace();
    }
    println("Starting Netty server ..");
    PropertiesLoader.load();
    NettyServer.main(args);
  }

  private static void cleanRunningPid() throws Exception {
    println("Checking if pidfile needs to be cleaned.. assuming it is at " + pidFile.getAbsolutePath());
    if (!pidFile.exists()) {
      println("No pidfile found.. skipping");
      return;
    }
    println("Old pidfile found");
    if (System.getProperty(KEY_FORCE_PIDFILE_DELETE) != null) {
      println("Pidfile deletion forced by JVM argument!");
      deletePidfile();
      return;
    }
    List<String> lines = FileUtils.readLines(pidFile, "UTF-8");
    // Only the first line is read and then trimmed, so an empty file or a blank first line leads
    // to deletion.
    String processId = lines.isEmpty() ? "" : lines.get(0);
    processId = processId.trim();
    if ("".equals(processId)) {
      println("Pidfile was empty or invalid!! Deleting it just in case.");
      deletePidfile();
      return;
    }
    println("PID value read from old pidfile is " + processId);
    println("Checking if the process is still alive...");
    boolean processAlive = isProcessAlive(processId);
    if (!processAlive) {
      println("My guess is that the process is dead .. deleting!");
      deletePidfile();
    } else {
      println("My guess is that the old process is ALIVE and I should not touch the pidfile..");
    }
  }

  private static boolean isProcessAlive(String pid) throws Exception {
    List<String> processes = new ArrayList<String>();
    // Any output line containing the PID text counts as alive, whatever column it appears in.
    String command = String.format("tasklist /NH /FI \"PID eq %s\"", pid);
    println("Executing command : " + command);
    Process p = Runtime.getRuntime().exec(command);
    boolean pidProcessAlive = false;
    BufferedReader input =
        new BufferedReader(new InputStreamReader(p.getInputStream()));
    String line;
    while ((line = input.readLine()) != null) {
      if (line.contains(pid)) {
        pidProcessAlive = true;
      }
      processes.add(line);
    }
    input.close();
    println("------------------- OUTPUT FROM taskkill -------------------");
    for (String s : processes) {
      println(s);
    }
    println("------------------------------------------------------------");
    return pidProcessAlive;
  }

  private static void println(Object o) {
    System.out.println(o);
  }

  private static void deletePidfile() {
    // deleteQuietly returns false instead of throwing, so a failed delete only prints a message
    // and startup continues.
    boolean result = FileUtils.deleteQuietly(pidFile);
    if (!result) {
      println("Deleting pidfile somehow failed.. I guess you still have to remove it manually then");
    }
  }
}
