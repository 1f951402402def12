/*
 * Holds one user's details and leases for display, with values derived from the leases: last
 * activity, offline and managed leases, and a formatted time-saved figure. LeaseInfo carries
 * per-lease state set by callers; the user-level methods scan the leases list, which starts empty
 * and is filled through the public final field. Fields are public and also have getter and setter
 * pairs.
 */
package com.talnolio.ls.dto;

import com.talnolio.licensing.LicenseType;
import com.talnolio.ls.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import models.Product;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class RebelUserDto {

  public long id;
  public String ip;
  public String email;
  public String name;
  public long timeSaved;
  public boolean isBlocked;
  public final List<LeaseInfo> leases = new ArrayList<LeaseInfo>();

  /**
   * One lease of a product within a group; isExpired, isOffline and expireTime are set by callers,
   * not computed here.
   */
  public static class LeaseInfo {

    public String group;
    public Product product;
    public boolean isExpired;
    public Date lastActiveAt;
    public boolean isOffline;
    public LicenseType licenseType;
    public Date expireTime;

    /**
     * An offline lease counts only while not expired, so hasOfflineLease ignores expired offline
     * leases.
     */
    public boolean isOfflineForCharts() {
      return getIsOffline() && !getIsExpired();
    }

    /**
     * StringUtils.abbreviate cuts values longer than 40 characters to 37 characters plus "..." and
     * returns null for a null group.
     */
    public String getGroupForCharts() {
      return StringUtils.abbreviate(getGroup(), 40);
    }

    public String getOfflineUntil() {
      return DateUtil.toUiDateFormat(getExpireTime());
    }

    public String toString() {
      ToStringBuilder b = new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
        .append("group", getGroup())
        .append("product", getProduct())
        .append("isExpired", getIsExpired())
        .append("lastActiveAt", getLastActiveAt())
        .append("isOffline", getIsOffline())
        .append("licenseType", getLicenseType())
        .append("expireTime", getExpireTime());
      return b.toString();
    }

    public String getGroup() {
      return group;
    }

    public void setGroup(String group) {
      this.group = group;
    }

    public Product getProduct() {
      return product;
    }

    public void setProduct(Product product) {
      this.product = product;
    }

    public boolean getIsExpired() {
      return isExpired;
    }

    public void setIsExpired(boolean isExpired) {
      this.isExpired = isExpired;
    }

    public Date getLastActiveAt() {
      return lastActiveAt;
    }

    public void setLastActiveAt(Date lastActiveAt) {
      this.lastActiveAt = lastActiveAt;
    }

    public boolean getIsOffline() {
      return isOffline;
    }

    public void setIsOffline(boolean isOffline) {
      this.isOffline = isOffline;
    }

    public LicenseType getLicenseType() {
      return licenseType;
    }

    public void setLicenseType(LicenseType licenseType) {
      this.licenseType = licenseType;
    }

    public Date getExpireTime() {
      return expireTime;
    }

    public void setExpireTime(Date expireTime) {
      this.expireTime = expireTime;
    }

  }

  /**
   * Returns "now" as soon as any lease is not expired; otherwise formats the latest lastActiveAt
   * among the leases, or returns "inactive" when none is set or the list is empty.
   */
  public String getLastActive() {
    Date lastActive = null;
    for (LeaseInfo info : leases) {
      if (!info.getIsExpired()) {
        return "now";
      }
      // A null first value leaves lastActive null, so the next lease's value is taken; later nulls
      // are skipped.
      if (lastActive == null) {
        lastActive = info.getLastActiveAt();
      } else if (info.getLastActiveAt() == null) {
        continue;
      } else if (lastActive.before(info.getLastActiveAt())) {
        lastActive = info.getLastActiveAt();
      }
    }
    if (lastActive != null) {
      return DateUtil.toUiDateFormat(lastActive);
    }
    return "inactive";
  }

  /**
   * Returns the largest lastActiveAt or expireTime over all leases in epoch milliseconds, expired
   * or not; for example 1000 and 5000 give 5000, and 0 means no lease has either date.
   */
  public long getLastTimestamp() {
    long lastActive = 0;
    for (LeaseInfo info : leases) {
      if (info.getLastActiveAt() != null && info.getLastActiveAt().getTime() > lastActive) {
        lastActive = info.getLastActiveAt().getTime();
      }
      if (info.getExpireTime() != null && info.getExpireTime().getTime() > lastActive) {
        lastActive = info.getExpireTime().getTime();
      }
    }
    return lastActive;
  }

  public boolean hasOfflineLease() {
    for (LeaseInfo info : leases) {
      if (info.isOfflineForCharts()) {
        return true;
      }
    }
    return false;
  }

  public boolean hasManagedLease() {
    for (LeaseInfo info : leases) {
      if (info.getLicenseType() == LicenseType.LS_MANAGED) {
        return true;
      }
    }
    return false;
  }

  /**
   * Throws IndexOutOfBoundsException when leases is empty, so callers need at least one lease.
   */
  public LeaseInfo getFirstLease() {
    return leases.get(0);
  }

  public String toString() {
    ToStringBuilder b = new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
      .append("id", getId())
      .append("ip", getIp())
      .append("email", getEmail())
      .append("name", getName())
      .append("isBlocked", getIsBlocked())
      .append("leases", leases);
    return b.toString();
  }

  public String getMailForCharts() {
    return StringUtils.abbreviate(getEmail(), 40);
  }

  public long getTimeSaved() {
    return timeSaved;
  }

  /**
   * Returns an empty string when no lease's product supports time saved, which includes a user
   * with no leases.
   */
  public String getFormattedTimeSaved() {
    if (hasOnlyProductsWithoutTimeSaved()) {
      return "";
    }
    return formatTimeSaved(timeSaved);
  }

  private boolean hasOnlyProductsWithoutTimeSaved() {
    for (LeaseInfo leaseInfo : leases) {
      // Each lease must have a product set, since its product decides whether time saved applies.
      if (leaseInfo.getProduct().supportsTimeSaved()) {
        return false;
      }
    }
    return true;
  }

  /**
   * timeSaved is in seconds; zero or negative gives "0m". Days and hours appear only when nonzero,
   * minutes always: 90061 seconds gives "1d 1h 1m", and 59 seconds gives "0m".
   */
  private static String formatTimeSaved(long timeSaved) {
    if (timeSaved <= 0) {
      return "0m";
    }
    long durationMillis = timeSaved * DateUtils.MILLIS_PER_SECOND;
    StringBuilder sb = new StringBuilder();
    long days = durationMillis / DateUtils.MILLIS_PER_DAY;
    if (days > 0) {
      durationMillis = durationMillis - days * DateUtils.MILLIS_PER_DAY;
      sb.append(" ").append(days).append("d");
    }
    // Once whole days are removed the remainder is under one day, so the hour count is at most 23
    // and fits the int cast.
    long hours = (int) (durationMillis / DateUtils.MILLIS_PER_HOUR);
    if (hours > 0) {
      durationMillis = durationMillis - hours * DateUtils.MILLIS_PER_HOUR;
      sb.append(" ").append(hours).append("h");
    }
    // Leftover seconds below a minute are dropped by the floor, not rounded up.
    long minutes = Math.round(Math.floor(durationMillis / (DateUtils.MILLIS_PER_MINUTE * 1.0)));
    sb.append(" ").append(minutes).append("m");
    // trim removes the leading space appended before the first unit.
    return sb.toString().trim();
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getIp() {
    return ip;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setTimeSaved(long timeSaved) {
    this.timeSaved = timeSaved;
  }

  public boolean getIsBlocked() {
    return isBlocked;
  }

  public void setIsBlocked(boolean isBlocked) {
    this.isBlocked = isBlocked;
  }

}
