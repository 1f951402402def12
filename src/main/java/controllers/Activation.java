/*
 * Walks a new server through activation and then the creation of its first admin user. Visitors
 * can send their contact details to a remote registration endpoint, whose response body serves as
 * the activation code, or they can paste a code offline. Both paths go through activate, which
 * checks the license signature before storing the activation data. The two guard actions enforce
 * the order: activation pages run only while the server is not activated, and admin creation runs
 * only after activation but before ActivationStore reports valid. Once it is valid, both guards
 * redirect to the dashboard.
 */
package controllers;

import com.talnolio.licensing.validation.LicenseValidator;
import com.talnolio.licensing.validation.UserLicenseWrapper;
import com.talnolio.ls.Global;
import com.talnolio.ls.commons.ActivationData;
import com.talnolio.ls.commons.ActivationStore;
import com.talnolio.ls.commons.Version;
import com.talnolio.ls.dto.reporting.ActivationEvent;
import com.talnolio.ls.security.SecurityHandler;
import com.talnolio.ls.util.ValidatorUtil;

import java.io.IOException;

import models.LicenseServerUser;
import models.Setting;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.data.Form;
import play.data.validation.Constraints;
import play.libs.F;
import play.libs.ws.WS;
import play.libs.ws.WSRequestHolder;
import play.libs.ws.WSResponse;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.With;

import views.html.activation.create;
import views.html.activation.index;
import views.html.activation.offline;

public class Activation extends PrettyController {

    private static final Logger log = LoggerFactory.getLogger(Activation.class);

    /**
     * Resolved once when the class loads. Global.useTestStorage() picks the staging or production
     * endpoint, and then a system property, if set, replaces either choice.
     */
    private static String ACTIVATION_URL;
    static {
        if (Global.useTestStorage()) {
            ACTIVATION_URL = "http://update-staging.vendor.example/license-server/registration/v2/";
        } else {
            ACTIVATION_URL = "http://update.vendor.example/license-server/registration/v2/";
        }
        // The setting rebel.ls.activationUrl (a system property) points it elsewhere, e.g. at stubs/.
        ACTIVATION_URL = System.getProperty("rebel.ls.activationUrl", ACTIVATION_URL);
    }
    /**
     * Shown as a form-wide error in two cases: when the remote call fails or times out, and when
     * activate rejects an online response. The HTML link points to the offline activation page.
     */
    private static final String ONLINE_ACTIVATION_FAILED_MESSAGE =
            "Cannot reach vendor.example. Please use " +
                    "<a href=\"./activation/offline\">offline activation</a>.";

    @With(ValidActivationAction.class)
    public static Result index() {
        return ok(index.render(Form.form(OnlineForm.class)));
    }

    @With(ValidActivationAction.class)
    public static Result offline() {
        return ok(offline.render(Form.form(OfflineForm.class)));
    }

    /**
     * Binds the contact details and sends them, with the server version, as query parameters to
     * the registration endpoint. The response body is treated as the activation code. On success
     * the user moves on to admin creation; otherwise the form is re-rendered with an error.
     */
    @With(ValidActivationAction.class)
    public static Result activateOnline() throws Exception {
        final Form<OnlineForm> form = Form.form(OnlineForm.class).bindFromRequest();
        // Required fields, the email format and OnlineForm.validate (accepted terms) are all
        // checked here, before any network call is made.
        if (form.hasErrors()) {
            return badRequest(index.render(form));
        }

        OnlineForm data = form.get();

        WSRequestHolder holder = WS.url(ACTIVATION_URL)
                .setQueryParameter("email", data.email);
        WSRequestHolder holderWithFirstName = holder.setQueryParameter("first_name", data.getFirstName());
        WSRequestHolder holderWithLastName = holderWithFirstName.setQueryParameter("last_name", data.getLastName());
        F.Promise<WSResponse> wsResponse = holderWithLastName
                .setQueryParameter("organization", data.getCompany())
                .setQueryParameter("version", Version.getVersion())
                .get();
        // Runs once the response arrives, and uses the body whatever the HTTP status. A body that
        // is not a valid signed license makes activate add the online failure message. activate
        // returns the form object it was given, so f and form carry the same errors.
        F.Promise<Result> result = wsResponse.map(
                new F.Function<WSResponse, Result>() {
                    @Override
                    public Result apply(WSResponse response) {
                        Form<OnlineForm> f = activate(form, response.getBody(), true);
                        if (f.hasErrors()) {
                            return badRequest(index.render(f));
                        }
                        return redirect(routes.Activation.createAdmin());
                    }
                });
        // result.get blocks this request until the mapped Result is ready. A timeout, a connection
        // failure or an exception thrown inside the mapping function all land in the catch.
        try {
            // Wait up to 20 seconds for the activation response
            return result.get(20000);
        } catch (Exception ex) {
            log.error("Failed to connect to ExampleVendor backend for activation");
            ValidatorUtil.error(form, "", ONLINE_ACTIVATION_FAILED_MESSAGE);
            return badRequest(index.render(form));
        }
    }

    @With(ValidActivationAction.class)
    public static Result activateOffline() {
        Form<OfflineForm> form = Form.form(OfflineForm.class).bindFromRequest();
        if (form.hasErrors()) {
            return badRequest(offline.render(form));
        }

        OfflineForm data = form.get();
        // Removes each CR-LF pair so that a code pasted over several lines becomes one string. The
        // form returned by activate carries any error it added.
        form = activate(form, data.getCode().replaceAll("\\r\\n", ""), false);
        if (form.hasErrors()) {
            return badRequest(offline.render(form));
        }
        return redirect(routes.Activation.createAdmin());
    }

    /**
     * Pre-fills the admin form with the email stored during activation, so the first admin
     * defaults to the registered address.
     */
    @With(ValidAdminAction.class)
    public static Result createAdmin() {
        ActivationData activationData = ActivationStore.loadAndValidate();
        LicenseServerUsers.UserForm userForm = new LicenseServerUsers.UserForm();
        userForm.setEmail(activationData.getEmail());
        Form<LicenseServerUsers.UserForm>form = Form.form(LicenseServerUsers.UserForm.class).fill(userForm);
        return ok(create.render(form));
    }

    @With(ValidAdminAction.class)
    public static Result saveAdmin() {
        Form<LicenseServerUsers.UserForm> form = Form.form(LicenseServerUsers.UserForm.class).bindFromRequest();
        // Counts existing users with the submitted email, and a match adds a form-wide error. All
        // three checks run before hasErrors, so every problem is shown at once.
        if (LicenseServerUser.find.where().eq("email", form.field("email").value()).findRowCount() > 0) {
            ValidatorUtil.error(form, "", "User already exists." );
        }
        if (ValidatorUtil.isFieldEmpty(form, "password")) {
            ValidatorUtil.error(form, "password", "This field is required");
        }
        if (ValidatorUtil.isFieldEmpty(form, "confirmPassword")) {
            ValidatorUtil.error(form, "confirmPassword", "This field is required");
        }
        if (form.hasErrors()) {
            return badRequest(create.render(form));
        }
        // The token is generated before save so that it is stored with the new user. The email
        // then goes into the session before the redirect to the dashboard.
        LicenseServerUser user = form.get().toUser();
        user.generateToken();
        user.save();

        SecurityHandler.putEmail(session(), user.getEmail());

        return redirect(routes.Dashboard.index());
    }

    /**
     * Shared by both activation paths. It decodes the Base64 code into a license, checks the
     * signature, then stores the name, email and organization read from the license, records the
     * activation time and sends a tracking event. The signature check comes before any store, so a
     * rejected code saves nothing. Errors are added to the given form instead of being thrown.
     */
    private static <T> Form<T> activate(Form<T> form, String code, boolean onlineActivation) {
        try {

            final byte[] bytes = Base64.decode(code);
            final UserLicenseWrapper userLicense = UserLicenseWrapper.loadInstance(bytes);

            LicenseValidator.create(userLicense).validateSignature();

            // Keys are looked up exactly as written, including the capitalised Email and
            // Organization. A value that is not a String fails the cast and reaches the general
            // catch.
            final String firstName = (String) userLicense.getData("firstName");
            final String lastName = (String) userLicense.getData("lastName");
            final String email = (String) userLicense.getData("Email");
            final String organization = (String) userLicense.getData("Organization");

            ActivationStore.store(firstName, lastName, email, organization);
            Setting.updateActivationTime();

            Global.sendTrackingMessage(new ActivationEvent());
        } catch (IOException e) {
            ValidatorUtil.error(form, "", "Unable to store activation information.");
            log.error("Unable to store activation information.", e);
        } catch (Exception e) {
            if (onlineActivation) {
                ValidatorUtil.error(form, "", ONLINE_ACTIVATION_FAILED_MESSAGE);
                log.error("Unable to activate at ExampleVendor.", e);
            } else {
                ValidatorUtil.error(form, "", "Invalid activation code.");
                log.error("Error occurred during activating with code.", e);
            }
        }
        return form;
    }

    /**
     * firstName, lastName and company are public and bound directly, while email is private, so
     * binding goes through setEmail.
     */
    public static class OnlineForm {

        @Constraints.Required public String firstName;
        @Constraints.Required public String lastName;
        @Constraints.Required @Constraints.Email
        private String email;
        @Constraints.Required public String company;
        public boolean terms;

        /**
         * Called by Play after the field constraints. A non-null return becomes a form-wide error,
         * so the form fails until terms is true.
         */
        public String validate() {
            return terms ? null : "Please accept the license agreement.";
        }

        public void setEmail(String email) {
            this.email = email.trim();
        }

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public boolean getTerms() {
            return terms;
        }

        public void setTerms(boolean terms) {
            this.terms = terms;
        }
    }

    public static class OfflineForm {

        @Constraints.Required public String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    /**
     * Once ActivationStore reports valid, the user goes to the dashboard; once activated but not
     * yet valid, to admin creation. Otherwise the wrapped action runs.
     */
    public static class ValidActivationAction extends Action.Simple {

        @Override
        public F.Promise<Result> call(Http.Context ctx) throws Throwable {
            if (ActivationStore.isValid()) {
                return F.Promise.pure(redirect(routes.Dashboard.index()));
            } else if (ActivationStore.isActivated()) {
                return F.Promise.pure(redirect(routes.Activation.createAdmin()));
            }
            return delegate.call(ctx);
        }
    }

    /**
     * Allows the wrapped action only when the server is activated and not yet valid. It sends the
     * user to the dashboard when valid, or back to activation when not activated.
     */
    public static class ValidAdminAction extends Action.Simple {

        @Override
        public F.Promise<Result> call(Http.Context ctx) throws Throwable {
            if (ActivationStore.isValid()) {
                return F.Promise.pure(redirect(routes.Dashboard.index()));
            } else if (!ActivationStore.isActivated()) {
                return F.Promise.pure(redirect(routes.Activation.index()));
            }
            return delegate.call(ctx);
        }
    }
}
