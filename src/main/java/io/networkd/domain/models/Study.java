/*
 * Holds one education entry: degree, institution, optional id, dates, logo address and
 * description. The constructors that take dates store empty dates and descriptions as null, while
 * the setters store values as given. Dates are read as three slash-separated parts whose second is
 * the month and third the year, and the short getters rebuild them as month/year or as month text
 * plus year; Person sorts studies by getDateToShort.
 */
package io.networkd.domain.models;

public class Study {
    private String id;
    private String degree; // Title of the graduation
    private String institution; // University name
    private String dateFrom;
    private String dateTo;
    private String universityLogo; // Url of the logo
    private String description;

    public Study(String degree, String institution) {
        this.degree = degree;
        this.institution = institution;
    }

    public Study(String degree, String institution, String dateFrom, String dateTo, String description) {
        this.degree = degree;
        this.institution = institution;
        // Only "" becomes null; null stays null and whitespace-only text is kept.
        this.dateFrom = (dateFrom != null && dateFrom.isEmpty()) ? null : dateFrom;
        this.dateTo = (dateTo != null && dateTo.isEmpty()) ? null : dateTo;
        this.description = (description != null && description.isEmpty()) ? null : description;
    }

    public Study(String degree, String institution, String dateFrom, String dateTo, String universityLogo, String description) {
        this.degree = degree;
        this.institution = institution;
        this.dateFrom = (dateFrom != null && dateFrom.isEmpty()) ? null : dateFrom;
        this.dateTo = (dateTo != null && dateTo.isEmpty()) ? null : dateTo;
        this.universityLogo = universityLogo;
        this.description = (description != null && description.isEmpty()) ? null : description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getInstitution() {
        return institution;
    }

    public void setInstitution(String university) {
        this.institution = university;
    }

    /**
     * Example: "15/ 03 /2019" gives "03/2019" after trimming; a value with fewer than three parts
     * throws ArrayIndexOutOfBoundsException, and null or empty gives "".
     */
    public String getDateFromShort() {
        String result = "";
        if (dateFrom != null && !dateFrom.isEmpty()) {
            String[] shortDate = dateFrom.split("/");
            result = shortDate[1].trim() + "/" + shortDate[2].trim();
        }
        return result;
    }

    /**
     * A month part of "03" goes through getMonth, so the result is the text of the third Months
     * constant, a space, then the year.
     */
    public String getDateFromShortText() {
        String result = "";
        if (dateFrom != null && !dateFrom.isEmpty()) {
            String[] shortDate = dateFrom.split("/");
            result = getMonth(shortDate[1].trim()) + " " + shortDate[2].trim();
        }
        return result;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    /**
     * The month/year form returned here is what Person's toSortableDate expects when ordering
     * studies.
     */
    public String getDateToShort() {
        String result = "";
        if (dateTo != null && !dateTo.isEmpty()) {
            String[] shortDate = dateTo.split("/");
            result = shortDate[1].trim() + "/" + shortDate[2].trim();
        }
        return result;
    }

    public String getDateToShortText() {
        String result = "";
        if (dateTo != null && !dateTo.isEmpty()) {
            String[] shortDate = dateTo.split("/");
            result = getMonth(shortDate[1].trim()) + " " + shortDate[2].trim();
        }
        return result;
    }

    /**
     * Maps a 1-based month number to the Months constant at index month minus 1; non-numeric text
     * throws NumberFormatException, and "0" gives index -1, which throws.
     */
    private String getMonth(String month) {
        int monthConversion = Integer.parseInt(month);
        monthConversion--;
        return Months.values()[monthConversion].toString();
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public String getUniversityLogo() {
        return universityLogo;
    }

    public void setUniversityLogo(String universityLogo) {
        this.universityLogo = universityLogo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Joins every field with spaces; null fields print as "null".
     */
    @Override
    public String toString() {
        return getId() + " " + getDegree() + " " + getInstitution() + " " + getDateFrom() + " " + getDateTo() + " " +
                getUniversityLogo() + " " + getDescription();
    }
}
