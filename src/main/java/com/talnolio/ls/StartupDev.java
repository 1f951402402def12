package com.talnolio.ls;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.api.DefaultApplication;
import play.api.Mode;
import play.core.SourceMapper;
import play.core.TestApplication;
import play.core.server.NettyServer;

import scala.Option;

public class StartupDev {

  static {
    // Set in a static initializer, which runs before the logger field below is initialized, so
    // these properties are in place before logging or the Play server starts.
    System.setProperty("user.timezone", "UTC");
    System.setProperty("file.encoding", "UTF-8");
    System.setProperty("rebel.ls.metrics.use_test_storage", "true");
    System.setProperty("rebel.ls.internal.dbExtraArgs", "AUTO_SERVER=TRUE;AUTO_SERVER_PORT=9091");
    // Stops a fatal error inside Akka from shutting down the whole JVM during development.
    System.setProperty("akka.jvm-exit-on-fatal-error", "false");
  }

  private static final Logger log = LoggerFactory.getLogger(StartupDev.class);

  public static void main(String... args) throws Exception {
    try {
      new StartupDev().run();
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      throw e;
    }
  }

  private void run() {
    File path = new File(".");
    DefaultApplication application = new DefaultApplication(path, classloader(), none(), Mode.Dev());
    // Binds HTTP port 9000 on every interface.
    NettyServer server = new NettyServer(new TestApplication(application), Option.apply(9000), Option.<Object>empty(), "0.0.0.0", application.mode());
    log.info("Started: {}", server);
  }

  private Option<SourceMapper> none() {
    return Option.empty();
  }

  private ClassLoader classloader() {
    // The directories are resolved from the working directory; the build copies the browser
    // libraries into the last. URLClassLoader searches them in this order, after the parent loader.
    URL[] ucp = { fileUrl("public"), fileUrl("app/assets"), fileUrl("target/classes/public")};
    return new PlayResourcesClassloader(ucp);
  }

  private URL fileUrl(String path) {
    try {
      return new File(path).getAbsoluteFile().toURI().toURL();
    } catch (MalformedURLException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Resolves resources requested under "public/" relative to the asset directories
   * by stripping that prefix before the lookup.
   */
  private static class PlayResourcesClassloader extends URLClassLoader {

    public PlayResourcesClassloader(URL[] urls) {
      super(urls, PlayResourcesClassloader.class.getClassLoader());
    }

    public URL getResource(String name) {
      if (!name.startsWith("public/")) {
        return super.getResource(name);
      }
      // Only the leading "public/" is removed. For example, "public/js/app.js" is looked up as
      // "js/app.js" under each directory. Only getResource is overridden, so other lookup
      // methods keep the prefix.
      name = name.replaceFirst("^public/", "");
      return super.getResource(name);
    }

  }

}
