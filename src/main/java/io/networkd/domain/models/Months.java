/*
 * Abbreviated month names in calendar order, so Jan has ordinal 0 and Dec has ordinal 11.
 */
package io.networkd.domain.models;

public enum Months {

    Jan, Feb, Mar, Apr, May, Jun, Jul, Aug, Sep, Oct, Nov, Dec
}
