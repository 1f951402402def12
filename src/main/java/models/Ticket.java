/*
 * Builds and sends a support ticket made of a reply-to e-mail, a free-text message and a list of
 * files. getZip first appends the e-mail to the message. It then writes an installation.properties
 * file and a comments file into a fresh temp directory, copies the listed files in from a home
 * folder, packs the directory and deletes it. The static send method posts such a zip as a
 * multipart body and blocks for the reply. Each getZip call appends the reply-to line again,
 * because it changes the stored message.
 */
package models;

import com.google.common.collect.Lists;
import com.talnolio.ls.commons.ActivationData;
import com.talnolio.ls.commons.ActivationStore;
import com.talnolio.ls.commons.Version;
import com.talnolio.ls.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.F;
import play.libs.ws.WS;
import play.libs.ws.WSRequestHolder;
import play.libs.ws.WSResponse;

public class Ticket
{
   private static final Logger log = LoggerFactory.getLogger(Ticket.class);
   /**
    * Default upload endpoint; send uses it only when the rebel.ls.ticketsUrl system property is
    * unset.
    */
   private static final String TICKETS_URL = "http://update.vendor.example/license-server/tickets/";

   
   public Ticket()
   {
      // Prefilled question template that the user is expected to overwrite or answer.
      setMessage("Is this reproducible? What are the steps to reproduce?\n\n" +
                "What is the expected behavior?\n\n" +
                "What is the actual behavior?\n\n" +
                "Any additional information that you find relevant.");      
      // Starts with an empty list so getZip's copy loop has nothing to do when no files were
      // attached.
      setFiles(Lists.newArrayList());
   }
   
   public String email;
   public String message;   
   public List<File> files;
   
   /**
    * homeFolder must contain every listed file, because only each file's name is used and its own
    * parent directory is ignored.
    */
   public File getZip(String homeFolder) throws IOException
   {
      beforeSend();
      
      File dir = FileUtil.getTempDir();
      
      makeProperties(dir);
      
      File comments = new File(dir, "comments");
      // The message, already carrying the reply-to line, is written in the platform default
      // charset.
      FileUtils.writeStringToFile(comments, this.getMessage(), Charset.defaultCharset());

      for (File f : this.getFiles())
      {
         File from = new File(homeFolder, f.getName());
         FileUtils.copyFileToDirectory(from, dir);
      }

      File result = FileUtil.pack(dir);

      // The temp directory is removed once packed, so the returned zip is the only output left for
      // the caller.
      FileUtils.deleteQuietly(dir);
      return result;
   }

   private File makeProperties(File dir) throws IOException
   {
      File result = new File(dir, "installation.properties");
      FileOutputStream os = null;
      try
      {
         os = new FileOutputStream(result);
         Properties props = new Properties();
         // Name and organization come from the stored activation data, while e-mail comes from
         // this ticket and version from the running build.
         ActivationData data = ActivationStore.loadAndValidate();
         props.put("name", data.getFullName());
         props.put("organization", data.getCompany());
         props.put("email", this.getEmail());
         props.put("version", Version.getVersion());
         // The store call writes an empty comment header line before the timestamp and keys.
         props.store(os, "");
         return result;
      }
      finally
      {
         // The stream is closed even when loading activation data or storing fails, so the partly
         // written file is not left open.
         IOUtils.closeQuietly(os);
      }
   }

   public static WSResponse send(File zip) throws IOException
   {
      // The zip goes in as a single part named attachment.
      HttpEntity entity = MultipartEntityBuilder.create()
         .addBinaryBody("attachment", zip).build(); 

      ByteArrayOutputStream os = new ByteArrayOutputStream();
      entity.writeTo(os);
      // The entity is buffered into memory so it can be posted as a plain stream, while its
      // Content-Type header, multipart boundary included, is copied over separately.
      ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
      WSRequestHolder request = WS.url(System.getProperty("rebel.ls.ticketsUrl", TICKETS_URL))
         .setHeader(entity.getContentType().getName(), entity.getContentType().getValue());
      // recover turns connection failures into a result instead of an exception thrown from get.
      F.Promise<WSResponse> response = request.post(is).recover(new F.Function<Throwable, WSResponse>()
      {
         @Override
         public WSResponse apply(Throwable t) throws Throwable
         {
            // Only the cause of the failure is logged, not the wrapper throwable itself.
            log.error("Unable to connect to Example Vendor.", t.getCause());
            // IOExceptions become a null response, so callers of send must handle null; every
            // other failure is rethrown.
            if (t instanceof IOException)
            {
               return null;
            }
            throw t;
         }
      });
      // Waits at most 20000 ms, i.e. 20 seconds, for the upload to finish.
      return response.get(20000L);
   }

   private void beforeSend()
   {
      // With e-mail a@b, the message gains two newlines followed by "(reply-to e-mail address :
      // a@b)".
      this.setMessage(this.getMessage() + "\n\n" + "(reply-to e-mail address : " + this.getEmail() + ")");
   }

   @Override
   public String toString()
   {
      // The attached files are left out of the string form; only e-mail and message are shown.
      return new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
         .append("email", this.getEmail())
         .append("message", this.getMessage())
         .toString();
   }
   
   
   // Getters/setters
   public String getEmail()
   {
      return email;
   }
   public void setEmail(String email)
   {
      this.email = email;
   }
   public String getMessage()
   {
      return message;
   }
   public void setMessage(String message)
   {
      this.message = message;
   }
   public List<File> getFiles()
   {
      return files;
   }
   public void setFiles(List<File> files)
   {
      this.files = files;
   }
}
