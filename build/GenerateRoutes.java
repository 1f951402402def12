import java.io.File;

/**
 * Build step: runs Play 2.3's routes compiler on conf/routes and writes the Routes object only.
 * The reverse routers are checked in under src/main/scala/controllers, so none is generated.
 * Usage: java -cp routes-compiler_2.10.jar:scala-library-2.10.jar:commons-io.jar GenerateRoutes.java ROUTES OUT_DIR
 */
public class GenerateRoutes {
  public static void main(String[] args) {
    File routes = new File(args[0]);
    File out = new File(args[1]);
    out.mkdirs();
    play.router.RoutesCompiler.compile(routes, out, scala.collection.JavaConversions.asScalaBuffer(new java.util.ArrayList<String>()), false, false, false);
  }
}
