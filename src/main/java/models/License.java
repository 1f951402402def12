/*
 * Stores one uploaded license per row and works out its validity periods and seat totals. The
 * constructor copies fields out of a parsed UserLicenseWrapper, moves the validity dates to
 * whole-day boundaries, and keeps the raw bytes. isValid, isManaged and getZeroId parse those
 * bytes again when they need them. Instance checks such as isActive, isExpired and isNotYetActive
 * read cached effective dates, which add one day to each end of a non-evaluation period. Static
 * helpers run Ebean queries and raw SQL over the license table to total seats, list ZeroIds and
 * report which products and types are present. Field access goes through _ebean_ accessors that
 * call the intercept, and index-based switches map positions 0 to 19 onto the same fields.
 */
package models;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.SqlRow;
import com.avaje.ebean.bean.EntityBean;
import com.talnolio.licensing.LicenseFileException;
import com.talnolio.licensing.LicenseType;
import com.talnolio.licensing.validation.LicenseValidator;
import com.talnolio.licensing.validation.UserLicenseWrapper;
import com.talnolio.ls.util.DateUtil;
import com.talnolio.ls.util.SeatReservationUtil;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.Transient;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.data.format.Formats;
import play.db.ebean.Model;
import play.db.ebean.Transactional;
import play.libs.F;

/**
 * Entity class for license data.
 * 
 */
@Entity
public class License extends KeyedEntity implements EntityBean {

    /**
     * Shared by instance and static methods: validation failures log at info, deletions at warn,
     * and query results at debug.
     */
    private static final Logger log = LoggerFactory.getLogger(License.class);

	/**
	 * Unique id of the license
	 */
	private String uid;

	/**
	 * Actual licensee name
	 */
	private String licensee;

	/**
	 * contact email
	 */
	private String licenseeEmail;

	/**
	 * Actual licensee organization(if given)
	 */
	private String organization;

	/**
	 * Number of seats in this license.
	 */
	private int seats;
	
	/**
	 * date when this license has been uploaded
	 */
	private Date uploadedAt;

	/**
	 * datetime from when this license is valid
	 */
	private Date validFrom;

	/**
	 * datetime until when this license is valid
	 * Can be {@code null} for unlimited licenses.
	 */
	private Date validUntil;

	/**
	 * String, which describes type of the license.
	 * See details in {@link LicenseType}
	 */
	private String type;

    /**
     * Product, which uses this license.
     */
    @Enumerated(EnumType.STRING)
    private Product product;
	
	/**
	 * Flag to show if it is a trial license
	 */
    private boolean evaluation;

	/**
	 * Full license file
	 */
	@Lob
	private byte[] rawLicense;

    /**
     * Order ID from the store
     */
    private String orderId;

    /**
     * Holds the validation error message if license is not allowed
     */
    @Transient
    private String invalidityErrorMessage;

    /**
     * Not persisted. The constructor fills it with the wrapper's data map, and __getLicenseData
     * returns it unchanged.
     */
    @Transient
    private Map __licenseData;

    /**
     * Tri-state cache. Null means the value has not been worked out yet, so isManaged parses
     * rawLicense and stores the result here.
     */
    @Transient private Boolean managed;

    /**
     * Worked out on the first call to getEffectiveValidFrom and reused after that; setValidFrom
     * and setEvaluation do not reset it.
     */
    @Transient
    private Date effectiveValidFrom;

    /**
     * Worked out on the first call to getEffectiveValidUntil and reused after that; setValidUntil
     * and setEvaluation do not reset it.
     */
    @Transient
    private Date effectiveValidUntil;

	/**
	 * Finder for license entities
	 */
	public static Model.Finder<Long,License> find = new Model.Finder<Long,License>(Long.class, License.class);

    /**
     * Returned by _ebean_getMarker as the name that identifies this entity class.
     */
    private static String _EBEAN_MARKER = "models.License";

	/**
	 * Leaves every field at its Java default. _ebean_newInstance and _ebean_createCopy build
	 * instances through it.
	 */
	public License() {};

	/**
	 * Create new License instance based on given UserLicenseWrapper,
	 * set uploadedAt to now and copy the validity dates from
	 * the UserLicenseWrapper. If {@code validFrom} is not provided, then
	 * it is set to 'today'.
	 *
	 * Also store the raw license data from the given UserLicenseWrapper.
	 *
	 * @param userLicense - valid UserLicenseWrapper instance
	 */
	public License( UserLicenseWrapper userLicense ) {

		// Each value is read by its exact key and cast. A value of another type under the same key
		// throws ClassCastException here, before any field after it is set.
		uid = (String)userLicense.getData( "uid" );
		licensee = (String)userLicense.getData( "Name" );
		licenseeEmail = (String)userLicense.getData( "Email" );
		organization = (String)userLicense.getData( "Organization" );
		type = (String)userLicense.getData( "Type" );
		// A missing or unrecognised Product entry does not fail construction; getProduct falls
		// back to its default constant.
		product = getProduct(userLicense);
        orderId = (String) userLicense.getData( "OrderId" );
        // Records when the object was built, not when save runs.
        uploadedAt = new Date();
		// The managed flag is set here so that isManaged on a freshly built license does not parse
		// rawLicense again.
		evaluation = LicenseValidator.isEvaluation(userLicense);
		managed = LicenseValidator.isManaged( userLicense );

		// For evaluation licenses a validDays count takes precedence and is counted from the
		// current moment. For example, validDays 30 read at 10:15 on the 1st gives 10:15 on the
		// 31st, which is then moved to 23:59:59 further down.
		if (evaluation) {
			// The cast needs an Integer; a String stored under validDays would throw
			// ClassCastException.
			Integer validDays = (Integer)userLicense.getData( "validDays" );
			if (validDays != null) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_MONTH, validDays);
				validUntil = cal.getTime();
			}
			// Only reached when validDays was absent. The explicit validUntil is tried first, then
			// limitedUntil.
			if (validUntil == null) {
				validUntil = (Date)userLicense.getData( "validUntil" );
				// fall back to the limitedUntil field
				if (validUntil == null) {
					validUntil = (Date)userLicense.getData( "limitedUntil" );
				}
			}
		} else {
			// Non-evaluation licenses ignore validDays: validUntil is used, then limitedUntil, and
			// the result may stay null for an unlimited license.
			validUntil = (Date)userLicense.getData( "validUntil" );
			if (validUntil == null) {
				validUntil = (Date)userLicense.getData( "limitedUntil" );
			}
		}

    	// The start date tries validFrom, then limitedFrom, then the current moment, so after
    	// these steps it is never null.
    	validFrom = (Date)userLicense.getData( "validFrom" );
        if (validFrom == null) {
            validFrom = (Date)userLicense.getData( "limitedFrom" );

        }
    	if (validFrom == null) {
    		validFrom = new Date();
    	}


    	// Integer.parseInt throws NumberFormatException both for a missing (null) string and for
    	// non-numeric text, so either case gives 1 seat.
    	try {
    		seats = Integer.parseInt((String)userLicense.getData("Seats"));
    	} catch(NumberFormatException e) {
    		seats = 1;
    	}

    	// These bytes are persisted as the @Lob column. isValid, isManaged and getZeroId rebuild a
    	// wrapper from them later.
    	rawLicense = userLicense.toBytes();
        __licenseData = userLicense.getDataMap();

        // ensure to include also begin and end date
        if (validFrom != null) {
            // Keeps the date but sets the time to 00:00:01. For example, 14:30 on the 5th becomes
            // 00:00:01 on the 5th, so the first day counts in full.
            validFrom = updateTime(validFrom, 0,0,1);
        }
        // A null end means an unlimited license and is left as is. Otherwise it moves to 23:59:59
        // of the same day, so the last day also counts in full.
        if (validUntil != null) {
            // shift until to the end of day
            validUntil = updateTime(validUntil, 23, 59, 59);
        }

	}

	/**
	 * Each public getter and setter delegates to its _ebean_get_ or _ebean_set_ counterpart, so
	 * the intercept sees every read and write made through the public API.
	 */
	public String getUid() {
		return _ebean_get_uid();
	}
	public void setUid( String uid ) {
		_ebean_set_uid(uid);
	}

	public String getLicensee() {
		return _ebean_get_licensee();
	}
	public void setLicensee( String licensee ) {
		_ebean_set_licensee(licensee);
	}

	public String getLicenseeEmail() {
		return _ebean_get_licenseeEmail();
	}
	public void setLicenseeEmail( String licenseeEmail ) {
		_ebean_set_licenseeEmail(licenseeEmail);
	}

	public String getOrganization() {
		return _ebean_get_organization();
	}
	public void setOrganization( String organization ) {
		_ebean_set_organization(organization);
	}

	public int getSeats() {
		return _ebean_get_seats();
	}
	public void setSeats( int seats ) {
		_ebean_set_seats(seats);
	}

	public Date getUploadedAt() {
		return _ebean_get_uploadedAt();
	}
	public void setUploadedAt( Date uploadDate ) {
		_ebean_set_uploadedAt(uploadDate);
	}

	public Date getValidFrom() {
		return _ebean_get_validFrom();
	}
	public void setValidFrom( Date validFrom ) {
		_ebean_set_validFrom(validFrom);
	}

	public Date getValidUntil() {
		return _ebean_get_validUntil();
	}
	public void setValidUntil( Date validUntil ) {
		_ebean_set_validUntil(validUntil);
	}

	public String getType() {
		return _ebean_get_type();
	}
	public void setType( String type ) {
		_ebean_set_type(type);
	}

	public Product getProduct() {
		return _ebean_get_product();
	}

	public void setProduct(Product product) {
		_ebean_set_product(product);
	}

	public boolean isEvaluation() {
		return _ebean_get_evaluation();
	}
	public void setEvaluation( boolean evaluation ) {
		_ebean_set_evaluation(evaluation);
	}

	public byte[] getRawLicense() {
		return _ebean_get_rawLicense();
	}
	public void setRawLicense( byte[] rawLicense ) {
		_ebean_set_rawLicense(rawLicense);
	}

    public String getOrderId() {
        return _ebean_get_orderId();
    }
    public void setOrderId( String orderId ) {
        _ebean_set_orderId(orderId);
    }

    /**
     * When the cache is still null, the first call parses the stored rawLicense, asks
     * LicenseValidator, and stores the answer; later calls return the cached Boolean.
     */
    public boolean isManaged() {
        if (managed != null) {
            return managed;
        }
        UserLicenseWrapper l = UserLicenseWrapper.loadInstance(_ebean_get_rawLicense());
        managed = LicenseValidator.isManaged(l);
        return managed;
    }

    public LicenseType getLicenseType() {
        // Only two outcomes are possible. Anything that is not managed, evaluation licenses
        // included, is reported as LS_FLOATING.
        return isManaged() ? LicenseType.LS_MANAGED : LicenseType.LS_FLOATING;
    }

    /**
     * Returns the effective first day when this license is valid.
     * @return the effective first day when this license is valid.
     */
    public Date getEffectiveValidFrom() {
        // Non-evaluation licenses start one day early; evaluation licenses keep their date. For
        // example, a stored 00:00:01 on the 10th gives 00:00:01 on the 9th. A null validFrom gives
        // null, which leaves the cache empty, so the value is worked out again on the next call.
        if (effectiveValidFrom == null) {
            effectiveValidFrom = addDays(_ebean_get_validFrom(), _ebean_get_evaluation() ? 0 : -1);
        }
        return effectiveValidFrom;
    }

    /**
     * Returns the effective last day when this license is valid.
     * @return the effective last day when this license is valid.
     */
    public Date getEffectiveValidUntil() {
        if (effectiveValidUntil == null) {
            // Non-evaluation licenses end one day late; evaluation licenses keep their date. For
            // example, 23:59:59 on the 20th becomes 23:59:59 on the 21st. An unlimited license
            // (null validUntil) stays null.
            effectiveValidUntil = addDays(_ebean_get_validUntil(), _ebean_get_evaluation() ? 0 : 1);
        }
        return effectiveValidUntil;
    }

    /**
     * The null check is needed because commons-lang3 DateUtils.addDays rejects a null date with
     * IllegalArgumentException. For any other date it returns a new Date and leaves the argument
     * unchanged.
     */
    private Date addDays(Date date, int days) {
        if (date == null) {
            return null;
        }
        return DateUtils.addDays(date, days);
    }

    /**
     * update to given time
     */
    private Date updateTime(Date input, int hour, int minutes, int seconds) {
        // Uses the JVM default time zone. Milliseconds are not touched, so they carry over from
        // the input.
        Calendar tmp = Calendar.getInstance();
        tmp.setTime(input);
        tmp.set(Calendar.HOUR_OF_DAY, hour);
        tmp.set(Calendar.MINUTE, minutes);
        tmp.set(Calendar.SECOND, seconds );
        return tmp.getTime();
    }

    /**
     * Any failure gives the fixed default constant. That includes Enum.valueOf throwing
     * NullPointerException for a missing entry, IllegalArgumentException for an unknown name, and
     * ClassCastException for a non-String value.
     */
    protected static Product getProduct(UserLicenseWrapper userLicense) {
		try {
			return Product.valueOf((String) userLicense.getData("Product"));
		}
		catch (Exception e) {
			return Product.JRebel;
		}
	}

	/**
	 * Check whether the license is active
	 * 
	 * @return {@code true} if the current time point is within the valid period, otherwise
	 * {@code false} is returned.
	 */
	public boolean isActive() {
		// Evaluation licenses skip the start check, so an evaluation with a future start still
		// counts as active. All licenses go through the end check.
		final Date now = new Date();
		if (getEffectiveValidFrom().after(now) && !_ebean_get_evaluation()) return false;
		// A null effective end marks an unlimited license, which never becomes inactive through
		// this check.
		if (getEffectiveValidUntil() != null && getEffectiveValidUntil().before(now)) return false;
		return true;
	}

	/**
	 * Get ZeroID contained in the license.
	 *
	 * @return content of the 'ZeroId' attribute of the license
	 * @throws LicenseFileException
	 */
	public String getZeroId() {
		// Parses rawLicense again on every call; the result is not cached.
		return (String) UserLicenseWrapper.loadInstance(_ebean_get_rawLicense()).getData("ZeroId");
	}



    /**
     * Returns null when the license can be accepted. Otherwise it returns a message for the user:
     * either the duplicate text or the message that isValid stored.
     */
    public String validateForUpload() {
        // A duplicate is decided by uid alone, whatever the other fields contain. This runs before
        // the signature check, so a repeated upload is reported as a duplicate even when its
        // signature would fail.
        if (find.where().eq("uid", _ebean_get_uid()).findRowCount() > 0) {
            return "This license has already been uploaded.";
        }
        if (!isValid()) {
            return invalidityErrorMessage;
        }
        return null; // means ok
    }

    @Override
    @Transactional
    public void save() {
        // Runs on every save, not only the first. All evaluation rows of this product are deleted
        // inside the same transaction as the insert or update, so an evaluation license being
        // saved replaces any earlier one.
        removeEvaluationLicenses();
        super.save();
    }

    private void removeEvaluationLicenses() {
        // Named parameters bind the values, and only rows that match both the evaluation flag and
        // this license's product are removed.
        String sql = "DELETE FROM license WHERE evaluation = :evaluation AND product = :product";
        Ebean.createSqlUpdate(sql).setParameter("evaluation",true).setParameter("product",_ebean_get_product()).execute();
    }

    /**
     * Builds a fresh wrapper from the stored bytes, checks the signature, then asks the validator
     * whether the license is allowed. Only the failing paths write invalidityErrorMessage, so a
     * successful call leaves any earlier message in place.
     */
    public boolean isValid() {
        try {
            final UserLicenseWrapper lic = UserLicenseWrapper.loadInstance(_ebean_get_rawLicense());
            final LicenseValidator validator = LicenseValidator.create(lic);
            validator.validateSignature();

            if (validator.isAllowed()) {
                return true;
            }
            else {
                invalidityErrorMessage = validator.getInvalidityErrorMessage();
                return false;
            }
        } catch (Exception e) {
            invalidityErrorMessage = "License seems to be invalid.";
            log.info("License not valid: failed loading from rawLicense.", e);
            return false;
        }
    }

    /**
     * Returns {@code true} if the license is expired now.
     * @return {@code true} if the license is expired now.
     */
    public boolean isExpired() {
        // Compares against the widened end. For example, a non-evaluation license stored with
        // 23:59:59 on the 20th reports expired only after 23:59:59 on the 21st.
        if (getEffectiveValidUntil() == null) return false;
        final Date now = new Date();
        return getEffectiveValidUntil().before(now);
    }

    /**
     * Returns {@code true} if the license expires within two weeks from now.
     * @return {@code true} if the license expires within two weeks from now.
     */
    public boolean isExpireSoon() {
        if (getEffectiveValidUntil() == null) return false;
        // Also true when the license has already expired, because any end before now plus two
        // weeks matches. For example, with now on the 1st, an effective end on the 14th returns
        // true.
        final Date monthFromNow = DateUtils.addWeeks(new Date(), 2);;
        return getEffectiveValidUntil().before(monthFromNow);
    }

    /**
     * Unlike isActive, there is no exception for evaluation licenses here, so an evaluation with a
     * future start is reported as not yet active.
     */
    public boolean isNotYetActive() {
        final Date now = new Date();
        return getEffectiveValidFrom().after(now);
    }

    public String getTypeAsString() {
        // A null type is shown as the LS_FLOATING name.
        return StringUtils.defaultString(_ebean_get_type(), LicenseType.LS_FLOATING.getName());
    }

    @Override
    public void delete() {
        // The row is deleted before the log line and before
        // SeatReservationUtil.deactivateSurplusReservations runs.
        super.delete();
        log.warn(String.format("Deleted license %s.", _ebean_get_uid()));
        SeatReservationUtil.deactivateSurplusReservations();
    }

    /**
     * <p>Compares the {@code from}, {@code until} and {@code seats} fields of this license
     * with those of another instance of the same license.</p>
     *
     * <p>For evaluation licenses the {@code until} of the mirror must not be earlier
     * than the one of this license.</p>
     *
     * @param mirror another {@link License} entity bean instance
     *			  with exactly the same UID as of this bean
     * @return {@code true} if all fields match (meaning no illegal changes into the licence).
     */
    public boolean checkIntegrityAgainst(License mirror) {
        // For evaluation licenses, the start day and the seat count must match. The mirror's end
        // may be the same or later, but not earlier. For example, this license ending on the 20th
        // with the mirror ending on the 25th passes, while a mirror ending on the 18th fails.
        if (_ebean_get_evaluation()) {
        	log.debug("Checking integrity of an eval license ..");
        	if (DateUtil.equalByDay(_ebean_get_validFrom(), mirror._ebean_get_validFrom()) && (mirror._ebean_get_seats() == _ebean_get_seats())) {
                if (mirror._ebean_get_validUntil().before( _ebean_get_validUntil() )) {
                    log.info("Eval license failing integrity check due validUntil");
                    return false;
                }
                return true;
            }
            else {
                log.info("Eval license failing integrity check due to validFrom or seats");
                return false;
            }
        }

        // Dates are compared by day only. A mirror with a null end passes that part of the check
        // whatever this license's end is. Seats must be equal.
        boolean valid =
                DateUtil.equalByDay(_ebean_get_validFrom(), mirror._ebean_get_validFrom())
                        && (mirror._ebean_get_validUntil() == null || DateUtil.equalByDay(_ebean_get_validUntil(), mirror._ebean_get_validUntil()))
                        && (mirror._ebean_get_seats() == _ebean_get_seats());
        return valid;

    }

	@Transient
	public Map __getLicenseData() {
        return __licenseData;
    }


    @Override
    public String toString() {
        // Reads the plain fields directly, but calls getEffectiveValidFrom and
        // getEffectiveValidUntil, which fill those caches. managed prints as null until isManaged
        // has been called.
        Formats.DateFormatter formatter = new Formats.DateFormatter("dd.MM.yyyy");
        return new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
            .append("licenseeEmail", StringUtils.defaultString(this.licenseeEmail, "None"))
            .append("type", this.type)
            .append("product", this.product)
            .append("seats", this.seats)
            .append("isEvaluation", this.evaluation)
            .append("isManaged", this.managed)
            .append("organization", StringUtils.defaultString(this.organization, "None"))
            .append("validFrom", StringUtils.defaultString(formatter.print(validFrom, Locale.getDefault()), "None"))
            .append("effectiveValidFrom", StringUtils.defaultString(formatter.print(getEffectiveValidFrom(), Locale.getDefault()), "None"))
            .append("validUntil", StringUtils.defaultString(formatter.print(validUntil, Locale.getDefault()), "None"))
            .append("effectiveValidUntil", StringUtils.defaultString(formatter.print(getEffectiveValidUntil(), Locale.getDefault()), "None"))
            .toString();
    }


    /**
     * Get total amount of seats from active licenses.
     *
     * @param product product to search licenses
     * @return total amount of seats
     */
    public static int getTotalSeatsCount(Product product) {
        // Adds up the two-argument count for every LicenseType value. That method runs the managed
        // query only for LS_MANAGED and the floating query for any other value.
        int count = 0;
        for (LicenseType type : LicenseType.values()) {
            count += getTotalSeatsCount(type, product);
        }
        return count;
    }

    /**
     * Get total amount of floating seats from active licenses.
     *
     * @param product product to search licenses
     * @return total amount of floating seats
     */
    public static int getTotalFloatingSeatsCount(Product product) {
        // Counts rows whose type is null, floating or enterprise.
        return getTotalSeatsCount(LicenseType.LS_FLOATING, product);
    }

    /**
     * Get total amount of managed seats from active licenses.
     * Evaluation licenses are counted as {@link LicenseType#LS_MANAGED} too.
     *
     * @param product product to search licenses
     * @return total amount of managed seats
     */
    public static int getTotalManagedSeatsCount(Product product) {
        // Counts rows whose type is evaluation or managed.
        return getTotalSeatsCount(LicenseType.LS_MANAGED, product);
    }

    /**
     * @return maximum of {@link License#getTotalManagedSeatsCount(Product)} among all products.
     */
    public static int getMaxTotalManagedSeatsCount() {
        // Returns 0 when no product has any active managed seats.
        int max = 0;
        for (Product product : Product.values()) {
            int count = getTotalManagedSeatsCount(product);
            if (count > max) {
                max = count;
            }
        }
        return max;
    }

    /**
     * Get total amount of seats from active licenses with given type.
     *
     * @param type - given LicenseType
     * @param product product to search licenses
     * @return total amount of seats from all active licenses
     * @see License#isActive()
     */
    public static int getTotalSeatsCount(LicenseType type, Product product) {
        // Managed totals include evaluation rows. Floating totals treat a null type as floating
        // and also include enterprise rows.
        String where = LicenseType.LS_MANAGED.equals(type) ? " AND type IN ('evaluation', 'managed')"
                : " AND (type IS NULL OR type IN ('floating', 'enterprise'))";
        // An evaluation row counts while its valid_until lies in the future, with no start check.
        // Any other row needs valid_from in the past and valid_until null or in the future. The
        // query uses the stored dates, not the one-day widening of getEffectiveValidFrom and
        // getEffectiveValidUntil.
        String sql =
                 "SELECT SUM(seats) as seatsCount FROM License "
                +"  WHERE ((evaluation = 1 AND valid_until > NOW()) "
                    +"  OR (valid_from < NOW() AND (valid_until IS NULL OR valid_until > NOW())))"
                +"  AND product = :product "
                +where;

        // SUM over no matching rows gives SQL NULL, which getInteger returns as null. That is
        // turned into 0 below.
        SqlRow row = Ebean.createSqlQuery(sql).setParameter("product", product).findUnique();
        Integer result = row.getInteger("seatsCount");
        if (result == null) {
            return 0;
        } else {
            return result;
        }
    }

    /**
     * Get total amount of seats from active enterprise licenses.
     *
     * @param product product to search licenses
     * @return total amount of seats from all active licenses
     * @see License#isActive()
     */
    public static Integer getTotalEnterpriseSeatsCount(Product product) {
        // There is no type filter, so every active non-evaluation row of the product counts.
        // Unlike getTotalSeatsCount, non-evaluation rows with a null valid_until are included the
        // same way.
        String sql =
           "SELECT SUM(seats) as seatsCount FROM License "
         + "  WHERE evaluation = 0 "
         + "    AND (valid_from < NOW() AND product=:product "
         +"    AND (valid_until IS NULL OR valid_until > NOW())) ";

        // SQL NULL from an empty SUM is turned into 0, the same as in getTotalSeatsCount.
        SqlRow row = Ebean.createSqlQuery(sql).setParameter("product", product).findUnique();
        Integer result = row.getInteger("seatsCount");
        if (result == null) {
            return 0;
        } else {
            return result;
        }
    }

    /**
     * Get the number of seats still free for leasing.
     * @param type of the license.
     * @param product product to search licenses
     * @return the number of seats still free for leasing.
     */
    public static int getFreeSeatsCount(LicenseType type, Product product) {
        // Managed seats in use come from seat reservations; floating seats in use come from active
        // leases.
        int totalSeats = getTotalSeatsCount(type, product);
        int activeSeats;
        if (LicenseType.LS_MANAGED == type) {
            activeSeats = SeatReservation.getReservedSeatCount(product);
        } else if (LicenseType.LS_FLOATING == type) {
            activeSeats = Lease.getActiveLeasesCount(type, product);
        }
        else {
            log.warn("Unknown license type: {}, {}", type, product);
            activeSeats = 0;
        }
        log.debug("getFreeSeatsCount type {} prod {} total {} active {}", type, product, totalSeats, activeSeats);
        // Clamped at zero. For example, 10 seats with 12 in use gives 0, not -2.
        return Math.max(0, totalSeats - activeSeats);
    }

    /**
     * @return {@code true} if at least one floating or enterprise license exists.
     */
    public static boolean isFloatingLicenseUploaded() {
        // Counts every matching row whatever its dates, so an expired license also makes this
        // true.
        return 0 < find.where("type is null OR type is 'enterprise' OR type is 'floating'").findRowCount();
    }

    /**
     * @return {@code true} if at least one managed or evaluation license exists.
     */
    public static boolean isManagedLicenseUploaded() {
        // Counts every matching row whatever its dates, the same as isFloatingLicenseUploaded.
        return 0 < find.where("type is 'managed' OR type is 'evaluation'").findRowCount();
    }

    /**
     * @return all combinations of product and type of the uploaded license.
     */
    public static Map<Product, Set<LicenseType>> getProductsWithUploadedLicenses() {
        // Only distinct product and type pairs come back, so each pair appears once.
        final List<SqlRow> rows = Ebean.createSqlQuery("SELECT DISTINCT product, type FROM license").findList();
        final Map<Product, Set<LicenseType>> answer = new HashMap<>(rows.size());
        for (SqlRow row : rows) {
            // A product column value with no matching enum constant makes valueOf throw
            // IllegalArgumentException, which ends the whole call.
            final Product product = Product.valueOf(row.getString("product"));
            // The first row for a product creates its set; later rows add to the same set.
            if (!answer.containsKey(product)) {
                answer.put(product, new HashSet<LicenseType>());
            }
            answer.get(product).add(LicenseType.fromName(row.getString("type")));
        }
        return answer;
    }

    /**
     * Returns the order id of the latest uploaded license with an order id.
     * @return the order id, or {@code null} if no license has one.
     */
    public static String getLatestLicenseOrderID() {
        // Sorted descending by upload time, so the first entry is the latest-uploaded license
        // that has an order id.
        final List<License> licensesList = find.where().isNotNull("order_id").orderBy("uploadedAt desc").findList();
        // The list holds only rows with a non-null order_id, newest upload first.
        log.debug("found {} licenses with OrderId", licensesList.size());
        // An empty list gives null; otherwise the first, most recently uploaded entry is used.
        return licensesList.size() < 1 ? null : licensesList.get(0).orderId;

    }

    /**
     * Returns the latest expire date among the licenses of the given product.
     *
     * @param product product to search licenses
     * @return date string of the newest license, or {@code null} if none or unlimited
     */
    public static String getLatestLicenseExpireDate(Product product) {
        // Only the first row is looked at. If its validUntil is null, the method returns null even
        // when other rows of the product have dates.
        final List<License> licensesList = find.where().eq("product", product).orderBy("valid_until desc").findList();
        if (licensesList.size() < 1) return null;
        final Date validUntil = licensesList.get(0).validUntil;
        return validUntil == null ? null : DateUtil.toString(validUntil);
    }

    /**
     * Returns a list of all distinct ZeroIds of all valid non-expired licenses
     * that are active right now.
     *
     * @return a list of all distinct ZeroIds of all valid non-expired licenses
     * that are active right now.
     */
    public static List<String> getZeroIds() {
        // A null product skips the product filter, so licenses of every product are included.
        return getZeroIds(null);
    }

    /**
     * Returns a list of all distinct ZeroIds of all valid non-expired licenses
     * for the given product that are active right now.
     * @param product the product
     * @return a list of all distinct ZeroIds of all valid non-expired licenses
     * for the given product that are active right now.
     */
    public static List<String> getZeroIds(Product product) {
        // The LinkedHashSet removes duplicate ZeroIds. The list is sorted at the end, so insertion
        // order does not affect the result.
        final Set<String> zeroIds = new LinkedHashSet<>();

        // Loads every license and parses each stored license at least once through isValid, so the
        // cost grows with the number of rows.
        for (License license : getAllLicenses()) {
            // isValid is checked first. The date checks use the widened effective dates, and the
            // product filter is checked last.
            if (license.isValid() && !license.isExpired() && !license.isNotYetActive()
                && (product == null || product.equals(license.product))) {
                // A parse failure on one license is logged and skipped, so it does not stop the
                // rest of the list.
                try {
                    final String zeroId = license.getZeroId();
                    if (zeroId != null) {
                        zeroIds.add(zeroId);
                    }
                } catch (LicenseFileException e) {
                    log.error("error reading license from raw data: ", e);
                }

            }
        }
        final List<String> result = new ArrayList<>(zeroIds);
        // Sorted in natural String order.
        Collections.sort(result);
        return result;
    }

    private static List<License> getAllLicenses() {
        final List<License> result = License.find.findList();
        // The debug line prints every license through toString, which also fills each one's
        // effective-date caches.
        log.debug("Got {} licenses: {}", result.size(), result);
        return result;
    }

    /**
     * @param product the product
     * @return {@code true} if the product was already posted with a license
     */
    public static boolean hasAnyLicense(Product product) {
        // Counts all rows of the product whatever their dates or validity.
        return License.find.where().eq("Product", product).findRowCount() != 0;
    }

    @Override
    public String _ebean_getMarker() {
        // Returns the marker string defined above.
        return _EBEAN_MARKER;
    }

    /**
     * Each intercepting getter calls preGetter with the property name before it returns the field.
     */
    protected String _ebean_get_uid() {
        _ebean_intercept.preGetter("uid");
        return uid;
    }

    protected void _ebean_set_uid(String newValue) {
        // The old value is read through the intercepting getter and passed to preSetter with the
        // new value. The field is then assigned, and the returned event goes to postSetter.
        PropertyChangeEvent evt = _ebean_intercept.preSetter(true, "uid", _ebean_get_uid(), newValue);
        uid = newValue;
        _ebean_intercept.postSetter(evt);
    }

    /**
     * The getni and setni variants read or write the field directly, without calling the
     * intercept.
     */
    protected String _ebean_getni_uid() {
        return uid;
    }

    protected void _ebean_setni_uid(String _newValue) {
        uid = _newValue;
    }

    protected String _ebean_get_licensee() {
        _ebean_intercept.preGetter("licensee");
        return licensee;
    }

    protected void _ebean_set_licensee(String newValue) {
        PropertyChangeEvent evt = _ebean_intercept.preSetter(true, "licensee", _ebean_get_licensee(), newValue);
        licensee = newValue;
        _ebean_intercept.postSetter(evt);
    }

    protected String _ebean_getni_licensee() {
        return licensee;
    }

    protected void _ebean_setni_licensee(String _newValue) {
        licensee = _newValue;
    }

    protected String _ebean_get_licenseeEmail() {
        _ebean_intercept.preGetter("licenseeEmail");
        return licenseeEmail;
    }

    protected void _ebean_set_licenseeEmail(String newValue) {
        PropertyChangeEvent evt = _ebean_intercept.preSetter(true, "licenseeEmail", _ebean_get_licenseeEmail(),
                newValue);
        licenseeEmail = newValue;
        _ebean_intercept.postSetter(evt);
    }

    protected String _ebean_getni_licenseeEmail() {
        return licenseeEmail;
    }

    protected void _ebean_setni_licenseeEmail(String _newValue) {
        licenseeEmail = _newValue;
    }

    protected String _ebean_get_organization() {
        _ebean_intercept.preGetter("organization");
        return organization;
    }

    protected void _ebean_set_organization(String newValue) {
        PropertyChangeEvent evt = _ebean_intercept.preSetter(true, "organization", _ebean_get_organization(), newValue);
        organization = newValue;
        _ebean_intercept.postSetter(evt);
    }

    protected String _ebean_getni_organization() {
        return organization;
    }

    protected void _ebean_setni_organization(String _newValue) {
        organization = _newValue;
    }

    /**
     * The int is boxed when passed to the intercept in the setter below; the getter returns it
     * unboxed.
     */
    protected int _ebean_get_seats() {
        _ebean_intercept.preGetter("seats");
        return seats;
    }

    protected void _ebean_set_seats(int newValue) {
        PropertyChangeEvent evt = _ebean_intercept.preSetter(true, "seats", _ebean_get_seats(), newValue);
        seats = newValue;
        _ebean_intercept.postSetter(evt);
    }

    protected int _ebean_getni_seats() {
        return seats;
    }

    protected void _ebean_setni_seats(int _newValue) {
        seats = _newValue;
    }

    protected Date _ebean_get_uploadedAt() {
        _ebean_intercept.preGetter("uploadedAt");
        return uploadedAt;
    }

    protected void _ebean_set_uploadedAt(Date newValue) {
        PropertyChangeEvent evt = _ebean_intercept.preSetter(true, "uploadedAt", _ebean_get_uploadedAt(), newValue);
        uploadedAt = newValue;
        _ebean_intercept.postSetter(evt);
    }

    protected Date _ebean_getni_uploadedAt() {
        return uploadedAt;
    }

    protected void _ebean_setni_uploadedAt(Date _newValue) {
        uploadedAt = _newValue;
    }

    protected Date _ebean_get_validFrom() {
        _ebean_intercept.preGetter("validFrom");
        return validFrom;
    }

    protected void _ebean_set_validFrom(Date newValue) {
        PropertyChangeEvent evt = _ebean_intercept.preSetter(true, "validFrom", _ebean_get_validFrom(), newValue);
        validFrom = newValue;
        _ebean_intercept.postSetter(evt);
    }

    protected Date _ebean_getni_validFrom() {
        return validFrom;
    }

    protected void _ebean_setni_validFrom(Date _newValue) {
        validFrom = _newValue;
    }

    protected Date _ebean_get_validUntil() {
        _ebean_intercept.preGetter("validUntil");
        return validUntil;
    }

    protected void _ebean_set_validUntil(Date newValue) {
        PropertyChangeEvent evt = _ebean_intercept.preSetter(true, "validUntil", _ebean_get_validUntil(), newValue);
        validUntil = newValue;
        _ebean_intercept.postSetter(evt);
    }

    protected Date _ebean_getni_validUntil() {
        return validUntil;
    }

    protected void _ebean_setni_validUntil(Date _newValue) {
        validUntil = _newValue;
    }

    protected String _ebean_get_type() {
        _ebean_intercept.preGetter("type");
        return type;
    }

    protected void _ebean_set_type(String newValue) {
        PropertyChangeEvent evt = _ebean_intercept.preSetter(true, "type", _ebean_get_type(), newValue);
        type = newValue;
        _ebean_intercept.postSetter(evt);
    }

    protected String _ebean_getni_type() {
        return type;
    }

    protected void _ebean_setni_type(String _newValue) {
        type = _newValue;
    }

    protected Product _ebean_get_product() {
        _ebean_intercept.preGetter("product");
        return product;
    }

    protected void _ebean_set_product(Product newValue) {
        PropertyChangeEvent evt = _ebean_intercept.preSetter(true, "product", _ebean_get_product(), newValue);
        product = newValue;
        _ebean_intercept.postSetter(evt);
    }

    protected Product _ebean_getni_product() {
        return product;
    }

    protected void _ebean_setni_product(Product _newValue) {
        product = _newValue;
    }

    protected boolean _ebean_get_evaluation() {
        _ebean_intercept.preGetter("evaluation");
        return evaluation;
    }

    protected void _ebean_set_evaluation(boolean newValue) {
        PropertyChangeEvent evt = _ebean_intercept.preSetter(true, "evaluation", _ebean_get_evaluation(), newValue);
        evaluation = newValue;
        _ebean_intercept.postSetter(evt);
    }

    protected boolean _ebean_getni_evaluation() {
        return evaluation;
    }

    protected void _ebean_setni_evaluation(boolean _newValue) {
        evaluation = _newValue;
    }

    /**
     * Returns the stored array itself, so changes made to the returned array also change this
     * entity's field.
     */
    protected byte[] _ebean_get_rawLicense() {
        _ebean_intercept.preGetter("rawLicense");
        return rawLicense;
    }

    protected void _ebean_set_rawLicense(byte[] newValue) {
        PropertyChangeEvent evt = _ebean_intercept.preSetter(true, "rawLicense", _ebean_get_rawLicense(), newValue);
        // Stores the array reference it is given, without copying it.
        rawLicense = newValue;
        _ebean_intercept.postSetter(evt);
    }

    protected byte[] _ebean_getni_rawLicense() {
        return rawLicense;
    }

    protected void _ebean_setni_rawLicense(byte[] _newValue) {
        rawLicense = _newValue;
    }

    protected String _ebean_get_orderId() {
        _ebean_intercept.preGetter("orderId");
        return orderId;
    }

    protected void _ebean_set_orderId(String newValue) {
        PropertyChangeEvent evt = _ebean_intercept.preSetter(true, "orderId", _ebean_get_orderId(), newValue);
        orderId = newValue;
        _ebean_intercept.postSetter(evt);
    }

    protected String _ebean_getni_orderId() {
        return orderId;
    }

    protected void _ebean_setni_orderId(String _newValue) {
        orderId = _newValue;
    }

    /**
     * The transient fields' getters do not call preGetter. Their setters pass false as the first
     * preSetter argument, while persistent fields pass true.
     */
    protected String _ebean_get_invalidityErrorMessage() {
        return invalidityErrorMessage;
    }

    protected void _ebean_set_invalidityErrorMessage(String newValue) {
        PropertyChangeEvent evt = _ebean_intercept.preSetter(false, "invalidityErrorMessage",
                _ebean_get_invalidityErrorMessage(), newValue);
        invalidityErrorMessage = newValue;
        _ebean_intercept.postSetter(evt);
    }

    protected String _ebean_getni_invalidityErrorMessage() {
        return invalidityErrorMessage;
    }

    protected void _ebean_setni_invalidityErrorMessage(String _newValue) {
        invalidityErrorMessage = _newValue;
    }

    /**
     * Same pattern as the other transient fields: a direct read, with preSetter called with false
     * in the setter.
     */
    protected Map _ebean_get___licenseData() {
        return __licenseData;
    }

    protected void _ebean_set___licenseData(Map newValue) {
        PropertyChangeEvent evt = _ebean_intercept.preSetter(false, "__licenseData", _ebean_get___licenseData(),
                newValue);
        __licenseData = newValue;
        _ebean_intercept.postSetter(evt);
    }

    protected Map _ebean_getni___licenseData() {
        return __licenseData;
    }

    protected void _ebean_setni___licenseData(Map _newValue) {
        __licenseData = _newValue;
    }

    /**
     * Returns the cache as is, including null before isManaged has run.
     */
    protected Boolean _ebean_get_managed() {
        return managed;
    }

    protected void _ebean_set_managed(Boolean newValue) {
        PropertyChangeEvent evt = _ebean_intercept.preSetter(false, "managed", _ebean_get_managed(), newValue);
        managed = newValue;
        _ebean_intercept.postSetter(evt);
    }

    protected Boolean _ebean_getni_managed() {
        return managed;
    }

    protected void _ebean_setni_managed(Boolean _newValue) {
        managed = _newValue;
    }

    /**
     * Returns the cache as is, with no preGetter call, including null before getEffectiveValidFrom
     * has run.
     */
    protected Date _ebean_get_effectiveValidFrom() {
        return effectiveValidFrom;
    }

    protected void _ebean_set_effectiveValidFrom(Date newValue) {
        PropertyChangeEvent evt = _ebean_intercept.preSetter(false, "effectiveValidFrom",
                _ebean_get_effectiveValidFrom(), newValue);
        effectiveValidFrom = newValue;
        _ebean_intercept.postSetter(evt);
    }

    protected Date _ebean_getni_effectiveValidFrom() {
        return effectiveValidFrom;
    }

    protected void _ebean_setni_effectiveValidFrom(Date _newValue) {
        effectiveValidFrom = _newValue;
    }

    /**
     * Returns the cache as is, with no preGetter call, including null before
     * getEffectiveValidUntil has run.
     */
    protected Date _ebean_get_effectiveValidUntil() {
        return effectiveValidUntil;
    }

    protected void _ebean_set_effectiveValidUntil(Date newValue) {
        PropertyChangeEvent evt = _ebean_intercept.preSetter(false, "effectiveValidUntil",
                _ebean_get_effectiveValidUntil(), newValue);
        effectiveValidUntil = newValue;
        _ebean_intercept.postSetter(evt);
    }

    protected Date _ebean_getni_effectiveValidUntil() {
        return effectiveValidUntil;
    }

    protected void _ebean_setni_effectiveValidUntil(Date _newValue) {
        effectiveValidUntil = _newValue;
    }

    @Override
    public Object _ebean_createCopy() {
        // Copies the id and the persistent fields. The transient ones stay null in the copy, so
        // managed and the effective dates are worked out again there. rawLicense is the same array
        // object, not a copy.
        License p = new License();
        p._ebean_setni_id(_ebean_getni_id());
        p.uid = uid;
        p.licensee = licensee;
        p.licenseeEmail = licenseeEmail;
        p.organization = organization;
        p.seats = seats;
        p.uploadedAt = uploadedAt;
        p.validFrom = validFrom;
        p.validUntil = validUntil;
        p.type = type;
        p.product = product;
        p.evaluation = evaluation;
        p.rawLicense = rawLicense;
        p.orderId = orderId;
        return p;
    }

    @Override
    public Object _ebean_getField(int index, Object o) {
        // Index order has to match _ebean_getFieldNames: 0 and 1 are the inherited _idGetSet and
        // id, and 2 to 19 follow the fields of this class.
        License p = (License) o;
        switch (index) {
            case 0:
                return p._ebean_getni__idGetSet();
            case 1:
                return p._ebean_getni_id();
            case 2:
                return p.uid;
            case 3:
                return p.licensee;
            case 4:
                return p.licenseeEmail;
            case 5:
                return p.organization;
            case 6:
                return p.seats;
            case 7:
                return p.uploadedAt;
            case 8:
                return p.validFrom;
            case 9:
                return p.validUntil;
            case 10:
                return p.type;
            case 11:
                return p.product;
            case 12:
                return p.evaluation;
            case 13:
                return p.rawLicense;
            case 14:
                return p.orderId;
            case 15:
                return p.invalidityErrorMessage;
            case 16:
                return p.__licenseData;
            case 17:
                return p.managed;
            case 18:
                return p.effectiveValidFrom;
            case 19:
                return p.effectiveValidUntil;
            default:
                // Any index outside 0 to 19 is rejected with a RuntimeException.
                throw new RuntimeException("Invalid index " + index);
        }
    }

    @Override
    public Object _ebean_getFieldIntercept(int index, Object o) {
        // Same index mapping as _ebean_getField, but reads through the intercepting getters.
        // Indices 15 to 19 are transient and their getters do not call preGetter.
        License p = (License) o;
        switch (index) {
            case 0:
                return p._ebean_get__idGetSet();
            case 1:
                return p._ebean_get_id();
            case 2:
                return p._ebean_get_uid();
            case 3:
                return p._ebean_get_licensee();
            case 4:
                return p._ebean_get_licenseeEmail();
            case 5:
                return p._ebean_get_organization();
            case 6:
                return p._ebean_get_seats();
            case 7:
                return p._ebean_get_uploadedAt();
            case 8:
                return p._ebean_get_validFrom();
            case 9:
                return p._ebean_get_validUntil();
            case 10:
                return p._ebean_get_type();
            case 11:
                return p._ebean_get_product();
            case 12:
                return p._ebean_get_evaluation();
            case 13:
                return p._ebean_get_rawLicense();
            case 14:
                return p._ebean_get_orderId();
            case 15:
                return p._ebean_get_invalidityErrorMessage();
            case 16:
                return p._ebean_get___licenseData();
            case 17:
                return p._ebean_get_managed();
            case 18:
                return p._ebean_get_effectiveValidFrom();
            case 19:
                return p._ebean_get_effectiveValidUntil();
            default:
                throw new RuntimeException("Invalid index " + index);
        }
    }

    @Override
    public void _ebean_setField(int index, Object o, Object arg) {
        // Assigns fields directly, without the intercept. seats and evaluation are unboxed from
        // Integer and Boolean, so a null arg for index 6 or 12 throws NullPointerException.
        License p = (License) o;
        switch (index) {
            case 0:
                p._ebean_setni__idGetSet((F.Tuple) arg);
                return;
            case 1:
                p._ebean_setni_id((Long) arg);
                return;
            case 2:
                p.uid = (String) arg;
                return;
            case 3:
                p.licensee = (String) arg;
                return;
            case 4:
                p.licenseeEmail = (String) arg;
                return;
            case 5:
                p.organization = (String) arg;
                return;
            case 6:
                p.seats = (Integer) arg;
                return;
            case 7:
                p.uploadedAt = (Date) arg;
                return;
            case 8:
                p.validFrom = (Date) arg;
                return;
            case 9:
                p.validUntil = (Date) arg;
                return;
            case 10:
                p.type = (String) arg;
                return;
            case 11:
                p.product = (Product) arg;
                return;
            case 12:
                p.evaluation = (Boolean) arg;
                return;
            case 13:
                p.rawLicense = (byte[]) arg;
                return;
            case 14:
                p.orderId = (String) arg;
                return;
            case 15:
                p.invalidityErrorMessage = (String) arg;
                return;
            case 16:
                p.__licenseData = (Map) arg;
                return;
            case 17:
                p.managed = (Boolean) arg;
                return;
            case 18:
                p.effectiveValidFrom = (Date) arg;
                return;
            case 19:
                p.effectiveValidUntil = (Date) arg;
                return;
            default:
                throw new RuntimeException("Invalid index " + index);
        }
    }

    @Override
    public void _ebean_setFieldIntercept(int index, Object o, Object arg) {
        // Same index mapping, but writes through the intercepting setters, so preSetter and
        // postSetter run for each change.
        License p = (License) o;
        switch (index) {
            case 0:
                p._ebean_set__idGetSet((F.Tuple) arg);
                return;
            case 1:
                p._ebean_set_id((Long) arg);
                return;
            case 2:
                p._ebean_set_uid((String) arg);
                return;
            case 3:
                p._ebean_set_licensee((String) arg);
                return;
            case 4:
                p._ebean_set_licenseeEmail((String) arg);
                return;
            case 5:
                p._ebean_set_organization((String) arg);
                return;
            case 6:
                p._ebean_set_seats((Integer) arg);
                return;
            case 7:
                p._ebean_set_uploadedAt((Date) arg);
                return;
            case 8:
                p._ebean_set_validFrom((Date) arg);
                return;
            case 9:
                p._ebean_set_validUntil((Date) arg);
                return;
            case 10:
                p._ebean_set_type((String) arg);
                return;
            case 11:
                p._ebean_set_product((Product) arg);
                return;
            case 12:
                p._ebean_set_evaluation((Boolean) arg);
                return;
            case 13:
                p._ebean_set_rawLicense((byte[]) arg);
                return;
            case 14:
                p._ebean_set_orderId((String) arg);
                return;
            case 15:
                p._ebean_set_invalidityErrorMessage((String) arg);
                return;
            case 16:
                p._ebean_set___licenseData((Map) arg);
                return;
            case 17:
                p._ebean_set_managed((Boolean) arg);
                return;
            case 18:
                p._ebean_set_effectiveValidFrom((Date) arg);
                return;
            case 19:
                p._ebean_set_effectiveValidUntil((Date) arg);
                return;
            default:
                throw new RuntimeException("Invalid index " + index);
        }
    }

    @Override
    public String[] _ebean_getFieldNames() {
        // The position of each name is the index used by the four switch methods above; changing
        // the order here requires changing them too.
        return new String[]{"_idGetSet", "id", "uid", "licensee", "licenseeEmail", "organization", "seats",
                "uploadedAt", "validFrom", "validUntil", "type", "product", "evaluation", "rawLicense", "orderId",
                "invalidityErrorMessage", "__licenseData", "managed", "effectiveValidFrom", "effectiveValidUntil"};
    }

    @Override
    public void _ebean_setEmbeddedLoaded() {}

    @Override
    public boolean _ebean_isEmbeddedNewOrDirty() {
        // Always false, because this entity has no embedded properties that could be new or dirty.
        return false;
    }

    @Override
    public Object _ebean_newInstance() {
        // Returns a blank instance through the no-argument constructor.
        return new License();
    }
}
