/*
 * Renders the database backup settings page inside the main layout, under the configuration
 * section's database backup entry. Given a backup result, it shows a success alert with the backup
 * file path when getResult() is true, or an error alert when it is false. The page always ends
 * with a link to the controller action that starts a new backup. render and f reach the same
 * markup through apply.
 */
package views.html.settings

import _root_.com.talnolio.ls.Constants
import _root_.com.talnolio.ls.dto.DatabaseBackupResultDto
import controllers._
import views.html.layout.main

object databaseBackup extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[DatabaseBackupResultDto,play.twirl.api.HtmlFormat.Appendable] {

  def apply/*1.2*/(backupResult: DatabaseBackupResultDto):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {


// The null check wraps the getResult() call, so a missing result is never dereferenced. A null
// argument, as when no backup has been attempted, renders only the heading and the backup button.
Seq[Any](format.raw/*1.34*/("""

"""),format.raw/*3.1*/("""
"""),_display_(/*4.2*/main(Constants.SECTION_CONFIGURATION_DATABASE_BACKUP, "settings")/*4.65*/ {_display_(Seq[Any](format.raw/*4.67*/("""
  """),format.raw/*5.3*/("""<div class="row">
    <div class="boxed span5">
      <div class="boxed-header">
        <h3>Database Backup</h3>
      </div>
      
      """),_display_(/*10.8*/if(backupResult != null)/*10.32*/ {_display_(Seq[Any](format.raw/*10.34*/("""
        """),_display_(/*11.10*/if(backupResult.getResult())/*11.38*/ {_display_(Seq[Any](format.raw/*11.40*/("""
		      """),format.raw/*12.8*/("""<div class="alert alert-success">
		        Database successfully backed up to location """),_display_(/*13.65*/backupResult/*13.78*/.getBackupFilePath()),format.raw/*13.98*/("""
		      """),format.raw/*14.8*/("""</div>
        """)))}/*15.11*/else/*15.15*/{_display_(Seq[Any](format.raw/*15.16*/("""
          """),format.raw/*16.11*/("""<div class="alert alert-error">
            Backing up the database failed!
          </div>
        """)))}),format.raw/*19.10*/("""
      """)))}),format.raw/*20.8*/("""
      
      """),format.raw/*22.7*/("""<a href=""""),_display_(/*22.18*/routes/*22.24*/.SettingsController.doDatabaseBackup()),format.raw/*22.62*/("""" class="btn btn-primary">Create database backup</a>
      
    </div>
  </div>
""")))}),format.raw("""
"""))
      }
    }
  }

  // render and f both delegate to apply, so every entry point yields identical output; f hands the
  // template over as a function value.
  def render(backupResult:DatabaseBackupResultDto): play.twirl.api.HtmlFormat.Appendable = apply(backupResult)

  def f:((DatabaseBackupResultDto) => play.twirl.api.HtmlFormat.Appendable) = (backupResult) => apply(backupResult)

  def ref: this.type = this

}
