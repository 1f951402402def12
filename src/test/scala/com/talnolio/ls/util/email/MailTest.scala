/*
 * Exercises mail sending: the SMTP service against a GreenMail server on a free port, and the
 * seats-exhausted notices through the test mail service, whose received count is read. Each test
 * runs in its own application started by TestDb.
 */
package com.talnolio.ls.util.email

import com.icegreen.greenmail.util.{GreenMail, ServerSetupTest}
import com.talnolio.ls.service.SeatsExhaustedMailService
import models.{Product, Setting, TestDb}
import org.junit.Assert._
import org.junit.{After, Before, Test}

class MailTest {
  private var app: play.api.test.FakeApplication = _

  @Before def start(): Unit = app = TestDb.start()
  @After def stop(): Unit = TestDb.stop(app)

  @Test def smtpServiceSendsThroughTheConfiguredServer(): Unit = {
    // dynamicPort picks a free port, which is read back from getSmtp and stored as the smtp.port
    // setting.
    val smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort())
    smtp.start()
    try {
      Setting.set("smtp.host", "127.0.0.1")
      Setting.set("smtp.port", String.valueOf(smtp.getSmtp.getPort))
      Setting.set("smtp.from", "ls@x.y")
      assertEquals("SUCCESS", new SMTPMailServiceImpl().sendExpirationNotification("JRebel", "dev@x.y", "Acme", "2030-01-01", "admin@x.y"))
      val mail = smtp.getReceivedMessages()(0)
      assertEquals("dev@x.y", mail.getAllRecipients()(0).toString)
      assertTrue(mail.getSubject.contains("JRebel license expires on 2030-01-01"))
    } finally smtp.stop()
    // Once the server is stopped, the same settings make the service return "fail" instead of
    // throwing.
    assertEquals("fail", new SMTPMailServiceImpl().sendAllSeatsExhaustedNotification("JRebel", "admin@x.y"))
  }

  /** "Soon" only when at most a tenth of the seats is left, and each mail at most once a day. */
  @Test def seatsExhaustedMailsAreSentWhenDueOnly(): Unit = {
    Setting.set("sendEmailWhenSeatsRunningOut", "true")
    val mails = MailServiceFactory.getService().asInstanceOf[TestMailService]
    val before = mails.getReceivedEmailSize
    // Of the three "soon" calls only one may mail, and of the two all-exhausted calls only one;
    // together that gives the two mails expected.
    SeatsExhaustedMailService.sendSeatsExhaustedSoonNotification(Product.XRebel, 10, 20)
    SeatsExhaustedMailService.sendSeatsExhaustedSoonNotification(Product.XRebel, 3, 20)
    SeatsExhaustedMailService.sendSeatsExhaustedSoonNotification(Product.XRebel, 2, 20)
    SeatsExhaustedMailService.sendAllSeatsExhaustedNotification(Product.XRebel)
    SeatsExhaustedMailService.sendAllSeatsExhaustedNotification(Product.XRebel)
    // Mails arrive after the calls return, so the test polls for up to five seconds until two have
    // come in. It then waits another 200 ms, so that a third mail would still be counted.
    val deadline = System.currentTimeMillis + 5000
    while (mails.getReceivedEmailSize < before + 2 && System.currentTimeMillis < deadline) Thread.sleep(50)
    Thread.sleep(200)
    assertEquals(before + 2, mails.getReceivedEmailSize)
  }
}
