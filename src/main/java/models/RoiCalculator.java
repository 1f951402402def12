/*
 * Stores the ROI calculator's inputs as one entity with plain getters and setters and no
 * calculation of its own; the static finder loads saved rows.
 */
package models;

import javax.persistence.Entity;

import play.db.ebean.Model;

/**
 * The saved inputs of the ROI calculator: developers, their hourly wage and currency, the time of
 * one redeploy (minutes) and the redeploys per hour.
 */
@Entity
public class RoiCalculator extends KeyedEntity {

    public static Model.Finder<Long, RoiCalculator> find = new Model.Finder<>(Long.class, RoiCalculator.class);

    /**
     * Every input is a boxed type, so an unset one reads back as null rather than zero, and
     * unboxing it in arithmetic throws NullPointerException.
     */
    private Integer devCount;

    private Double hourlyWage;

    private String currency;

    /**
     * In minutes, while hourlyWage is per hour, so a cost built from the two divides by 60: 2
     * minutes at 30 an hour is 1.
     */
    private Double redeployTime;

    private Double redeploysPerHour;

    public Integer getDevCount() {
        return devCount;
    }

    public void setDevCount(Integer devCount) {
        this.devCount = devCount;
    }

    public Double getHourlyWage() {
        return hourlyWage;
    }

    public void setHourlyWage(Double hourlyWage) {
        this.hourlyWage = hourlyWage;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Double getRedeployTime() {
        return redeployTime;
    }

    public void setRedeployTime(Double redeployTime) {
        this.redeployTime = redeployTime;
    }

    public Double getRedeploysPerHour() {
        return redeploysPerHour;
    }

    public void setRedeploysPerHour(Double redeploysPerHour) {
        this.redeploysPerHour = redeploysPerHour;
    }
}
