package com.talnolio.ls

import org.slf4j.LoggerFactory
import play.api.libs.concurrent.Execution.Implicits.defaultContext
import play.api.mvc.{Filter, RequestHeader, Result}

import scala.concurrent.Future

/**
 * Logs each request with its status and time taken: at INFO when Configuration.isLogHttpRequests,
 * else at DEBUG.
 */
class LoggingFilter extends Filter {

  private val log = LoggerFactory.getLogger(classOf[LoggingFilter])

  def apply(next: RequestHeader => Future[Result])(request: RequestHeader): Future[Result] = {
    val start = System.currentTimeMillis
    next(request).map { result =>
      val line = s"${request.method} ${request.uri} from ${request.remoteAddress}: ${result.header.status} in ${System.currentTimeMillis - start} ms"
      if (Configuration.isLogHttpRequests) log.info(line) else log.debug(line)
      result
    }
  }
}
