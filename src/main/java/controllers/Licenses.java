/*
 * Lists, uploads and removes license records, each action restricted by its own permission. An
 * upload is read from the multipart part named license and its signature is checked. It is then
 * wrapped in a License, which applies its own upload rules and extra checks for evaluation
 * licenses before saving. A successful upload or removal records an event, clears the failover
 * export cache and sends an identify message. Only an upload also sends a tracking event and adds
 * a default group.
 */
package controllers;

import com.talnolio.licensing.validation.LicenseValidator;
import com.talnolio.licensing.validation.UserLicenseWrapper;
import com.talnolio.ls.Global;
import com.talnolio.ls.commons.DefaultData;
import com.talnolio.ls.dto.reporting.LicenseUploadedEvent;
import com.talnolio.ls.security.Restrict;
import com.talnolio.ls.service.FailoverDBExport;

import java.util.List;

import models.EventType;
import models.License;
import models.Permission;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.mvc.Http;
import play.mvc.Result;

import repositories.EventRepository;

import views.html.licenses.index;

public class Licenses extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(Licenses.class);

    @Restrict(Permission.VIEW_LICENSES)
    public static Result index() {
        List<License> licenses = License.find.all();

        return ok(index.render(licenses));
    }

    @Restrict(Permission.UPLOAD_LICENSES)
    public static Result upload() {
        log.info("User attempting a license upload ..");
        Http.MultipartFormData.FilePart licenseFile = request().body().asMultipartFormData().getFile("license");
        // A request without the license part stops here with an error flash.
        if (licenseFile == null) {
            flash("error", "License file is required.");
            return redirect(routes.Licenses.index());
        }

        UserLicenseWrapper userLicense = null;
        // Loading and signature failures of any kind give the same user message, and the exception
        // itself goes only to the log.
        try {
            userLicense = UserLicenseWrapper.loadInstance(licenseFile.getFile());
            LicenseValidator.create(userLicense).validateSignature();
        } catch (Exception e) {
            flash("error", "License file seems to be invalid.");
            log.info("License file seems to be invalid.");
            log.info("Invalid license exception was:", e);
            return redirect(routes.Licenses.index());
        }
        License license = new License(userLicense);
        log.info("User uploaded a license, further validation will now take place. License: {}.",
                license.toString());

        // validateForUpload returns null when the license passes, otherwise the message to show.
        // On an error nothing is saved, and the flow falls through to the redirect.
        String error = license.validateForUpload();
        if (error != null) {
            flash("error", error);
        } else {
            // An evaluation license cannot join existing seats for the same product. Enterprise
            // seats are checked first so they get the more specific message; then any seats at
            // all, such as an earlier evaluation license, reject the upload.
            if (license.isEvaluation()) {
                if (License.getTotalEnterpriseSeatsCount(license.getProduct()) > 0) {
                    flash("error", "Mixed usage of enterprise and evaluation licenses is not supported.");
                    return redirect(routes.Licenses.index());
                }
                if (License.getTotalSeatsCount(license.getProduct()) > 0) {
                    flash("error", "Multiple evaluation licenses are not supported.");
                    return redirect(routes.Licenses.index());
                }
            }
            // The event, cache clear, messages and default group all run only after save returns.
            license.save();

            flash("success", "License added.");
            EventRepository.add(EventType.LICENSE_UPLOAD, getCurrentUser(), license);

            log.info(String.format("%s was uploaded.", license.toString()));
            FailoverDBExport.clearCache();
            Global.sendIdentifyMessage();
            Global.sendTrackingMessage(new LicenseUploadedEvent(license));

            DefaultData.addDefaultGroup(license);

        }

        return redirect(routes.Licenses.index());
    }

    @Restrict(Permission.REMOVE_LICENSES)
    public static Result delete(Long id) {
        License license = License.find.byId(id);

        if (license == null) {
            flash("error", "License does not exist.");
        } else {
            // The removal event is recorded while the license still exists, before delete. The
            // cache is then cleared and an identify message sent, as for an upload.
            EventRepository.add(EventType.LICENSE_REMOVAL, getCurrentUser(), license);
            log.info(String.format("%s was removed.", license.toString()));

            license.delete();
            flash("success", "License removed.");

            FailoverDBExport.clearCache();
            Global.sendIdentifyMessage();
        }

        return redirect(routes.Licenses.index());
    }
}
