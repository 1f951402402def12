package com.talnolio.ls

import java.io.File
import java.lang.reflect.InvocationTargetException

import org.junit.Assert._
import org.junit.Test

/** The service start's cleanup of the RUNNING_PID that a stopped server left in the working directory. */
class ServiceStartupTest {

  @Test def emptyPidfileIsDeleted(): Unit = {
    val pidFile = new File("RUNNING_PID")
    assertTrue(pidFile.createNewFile())
    val cleanRunningPid = classOf[ServiceStartup].getDeclaredMethod("cleanRunningPid")
    cleanRunningPid.setAccessible(true)
    try {
      // main prints what the cleanup throws and starts anyway
      try cleanRunningPid.invoke(null) catch { case e: InvocationTargetException => e.getCause.printStackTrace() }
      assertFalse(pidFile.exists)
    } finally pidFile.delete()
  }
}
