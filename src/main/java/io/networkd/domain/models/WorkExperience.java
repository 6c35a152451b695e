package io.networkd.domain.models;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds one work-history entry. Dates are stored as strings split on "/", with day, month and year
 * at indexes 0, 1 and 2; the short getters read only the month and the year.
 */
public class WorkExperience {
    private String id;
    private String title;
    private String company;
    private String dateFrom;
    private String dateTo;
    private boolean currentlyHere;
    private String companyLogo;
    private String location;
    private String description;

    /**
     * Constructor
     * @param title: title
     * @param company: company
     * @param dateFrom: dateFrom
     * @param dateTo: dateTo
     * @param currentlyHere: currently here yes or not?
     */
    public WorkExperience(String title, String company, String dateFrom, String dateTo, boolean currentlyHere, String companyLogo, String location, String description) {
        this.title = title;
        this.company = company;
        // Empty strings become null, so later checks only need a null test. The setters do not do
        // this, so values set through them may still be empty.
        this.dateFrom = dateFrom != null && dateFrom.isEmpty() ? null : dateFrom;
        this.currentlyHere = currentlyHere;
        // While currently here, dateTo is never stored and stays null; getTime uses the current
        // month in its place.
        if (!currentlyHere) {
            this.dateTo = dateTo != null && dateTo.isEmpty() ? null : dateTo;
        }
        this.location = location != null && location.isEmpty() ? null : location;
        this.description = description != null && description.isEmpty() ? null : description;
        // Unlike the other strings, companyLogo keeps an empty string rather than turning it into
        // null.
        this.companyLogo = companyLogo;
    }

    /**
     * Constructor
     * @param id: id
     * @param title: title
     * @param company: company
     * @param dateFrom: dateFrom
     * @param dateTo: dateTo
     * @param currentlyHere: currently here yes or not?
     */
    public WorkExperience(String id, String title, String company, String dateFrom, String dateTo, boolean currentlyHere, String companyLogo, String location, String description) {
        this.id = id;
        this.title = title;
        this.company = company;
        this.dateFrom = dateFrom != null && dateFrom.isEmpty() ? null : dateFrom;
        this.currentlyHere = currentlyHere;
        // Same rule as the other constructors: dateTo is set only when the entry is not current.
        if (!currentlyHere) {
            this.dateTo = dateTo != null && dateTo.isEmpty() ? null : dateTo;
        }
        this.location = location != null && location.isEmpty() ? null : location;
        this.description = description != null && description.isEmpty() ? null : description;
        this.companyLogo = companyLogo;
    }

    /**
     * Constructor
     * @param title: title
     * @param company: company
     * @param dateFrom: dateFrom
     * @param dateTo: dateTo
     * @param currentlyHere: currently here yes or not?
     */
    public WorkExperience(String title, String company, String dateFrom, String dateTo, boolean currentlyHere, String location, String description) {
        this.title = title;
        this.company = company;
        this.dateFrom = dateFrom != null && dateFrom.isEmpty() ? null : dateFrom;
        this.currentlyHere = currentlyHere;
        // This overload leaves companyLogo null.
        if (!currentlyHere) {
            this.dateTo = dateTo != null && dateTo.isEmpty() ? null : dateTo;
        }
        this.location = location != null && location.isEmpty() ? null : location;
        this.description = description != null && description.isEmpty() ? null : description;
    }

    /**
     * Constructor
     * @param id: id
     * @param title: title
     * @param company: company
     * @param dateFrom: dateFrom
     * @param dateTo: dateTo
     * @param currentlyHere: currently here yes or not?
     */
    public WorkExperience(String id, String title, String company, String dateFrom, String dateTo, boolean currentlyHere, String location, String description) {
        this.id = id;
        this.title = title;
        this.company = company;
        this.dateFrom = dateFrom != null && dateFrom.isEmpty() ? null : dateFrom;
        this.currentlyHere = currentlyHere;
        if (!currentlyHere) {
            this.dateTo = dateTo != null && dateTo.isEmpty() ? null : dateTo;
        }
        this.location = location != null && location.isEmpty() ? null : location;
        this.description = description != null && description.isEmpty() ? null : description;
    }

    /**
     * Getter method of Id
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * Setter method of id
     * @param id: id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Getter method of Title
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Setter method of title
     * @param title: title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Getter method of Company
     * @return: company
     */
    public String getCompany() {
        return company;
    }

    /**
     * Setter method of Company
     * @param company: company
     */
    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Get short dateFrom in format month/year
     * @return: short dateFrom
     */
    public String getDateFromShort() {
        // An empty result, not null, means there is no date; getTime relies on this with its
        // isEmpty check.
        String dateFrom = "";
        if (this.dateFrom != null && !this.dateFrom.isEmpty()) {
            String[] shortDate = this.dateFrom.split("/");
            // For example "05/03/2019" gives "03/2019". A date with fewer than three parts throws
            // ArrayIndexOutOfBoundsException.
            dateFrom = shortDate[1].trim() + "/" + shortDate[2].trim();
        }
        return dateFrom;
    }

    /**
     * Get short dateFrom text in format month year
     * @return: short dateFrom text
     */
    public String getDateFromShortText() {
        String dateFrom = "";
        if (this.dateFrom != null && !this.dateFrom.isEmpty()) {
            String[] shortDate = this.dateFrom.split("/");
            // For example "05/03/2019" gives the third Months constant followed by " 2019".
            dateFrom = getMonth(shortDate[1].trim()) + " " + shortDate[2].trim();
        }
        return dateFrom;
    }

    /**
     * Getter method of DateFrom
     * @return: dateFrom
     */
    public String getDateFrom() {
        return dateFrom;
    }

    /**
     * Setter method of DateFrom
     * @param dateFrom: dateFrom
     */
    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    /**
     * Get short dateTo in format month/year
     * @return: short dateTo
     */
    public String getDateToShort() {
        String dateTo = "";
        if (this.dateTo != null && !this.dateTo.isEmpty()) {
            // dateTo is null while currently here, so this returns "" in that case.
            String[] shortDate = this.dateTo.split("/");
            dateTo = shortDate[1].trim()+"/"+shortDate[2].trim();
        }
        return dateTo;
    }

    /**
     * Get short date text in format month year
     * @return
     */
    public String getDateToShortText() {
        String dateTo = "";
        if (this.dateTo != null && !this.dateTo.isEmpty()) {
            String[] shortDate = this.dateTo.split("/");
            dateTo = getMonth(shortDate[1].trim()) + " " + shortDate[2].trim();
        }
        return dateTo;
    }

    /**
     * Get month text from number
     * @param month
     * @return
     */
    private String getMonth(String month) {
        // The month runs from 1 to 12 and maps to index 0 to 11 of Months. Other values throw, and
        // so does text that is not a number.
        int monthIndex = Integer.parseInt(month) - 1;
        return Months.values()[monthIndex].toString();
    }

    /**
     * Getter method of DateTo
     * @return: dateTo
     */
    public String getDateTo() {
        return dateTo;
    }

    /**
     * Setter method of DateTo
     * @param dateTo: dateTo
     */
    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    /**
     * Getter method if currently here or not
     * @return:
     */
    public boolean isCurrentlyHere() {
        return currentlyHere;
    }

    /**
     * Setter method of currently here
     * @param currentlyHere: currently here yes or not
     */
    public void setCurrentlyHere(boolean currentlyHere) {
        this.currentlyHere = currentlyHere;
    }

    /**
     * Getter method of company logo
     * @return
     */
    public String getCompanyLogo() {
        return companyLogo;
    }

    /**
     * Setter method of company logo
     * @param companyLogo
     */
    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    /**
     * Getter method of location
     * @return
     */
    public String getLocation() {
        return location;
    }

    /**
     * Setter method of location
     * @param location
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Getter method of description
     * @return
     */
    public String getDescription() {
        return description;
    }

    /**
     * Setter method of description
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get time period duration from a to b
     * @return
     */
    public String getTime() {
        /** if currently here, use current month **/
        String dateTo = getDateToShort();
        if (isCurrentlyHere()) {
            dateTo = new SimpleDateFormat("MM/yyyy").format(new Date());
        }
        /** multi case if to date and from date exist **/
        String yearPeriodTime = null;
        // dateTo is never null here; an empty string stands for a missing end date, so no period
        // is given.
        if (this.dateFrom != null && dateTo != null &&
                !this.dateFrom.isEmpty() && !dateTo.isEmpty()) {
            String[] dateFromArray = getDateFromShort().split("/");
            String[] dateToArray = dateTo.split("/");

            // For example, from 11/2018 to 02/2020 gives yearDiff 2 and monthDiff -9, which the
            // borrow turns into 1 yr and 3 mos.
            int yearDiff = Integer.parseInt(dateToArray[1]) - Integer.parseInt(dateFromArray[1].trim());
            int monthDiff = Integer.parseInt(dateToArray[0]) - Integer.parseInt(dateFromArray[0].trim());

            // Borrow a year when the end month comes before the start month.
            if (monthDiff < 0) {
                yearDiff--;
                monthDiff = 12 + monthDiff;
            }

            String yearString = "", monthString = "";
            if (yearDiff > 0) {
                // The trailing space separates the years from the months; when there are no
                // months, it stays at the end of the result.
                yearString = yearDiff + " " + (yearDiff == 1 ? "yr" : "yrs") + " ";
            }
            if (monthDiff > 0) {
                monthString = monthDiff + " " + (monthDiff == 1 ? "mo" : "mos");
            }

            // Start and end in the same month still count as "1 month" rather than an empty
            // string.
            if (yearDiff == 0 && monthDiff == 0) {
                yearPeriodTime = "1 month";
            }
            else {
                yearPeriodTime  = yearString+monthString;
            }
        }
        return yearPeriodTime;
    }

    @Override
    public String toString() {
        return getId() +" "+getTitle() + " " + getCompany() + " " + getDateFrom() + " " + getDateTo() + " " + isCurrentlyHere() + " " + getCompanyLogo()
                + " " + getLocation() + " " + getDescription();
    }
}
