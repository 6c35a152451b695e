/*
 * Pairs a connection id with another person and a latitude and longitude. The coordinates are kept
 * in a private holder but exchanged as android.location.Location objects. Equality depends only on
 * the other person's id.
 */
package io.networkd.domain.models;

import android.location.Location;

public class Connection implements ItemWithStringId {

    private String id;
    /**
     * Starts at 0, 0, so getLocation works before any setLocation.
     */
    private InnerLocation location = new InnerLocation();
    private Person otherUser;

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns a new Location with an empty provider on each call, so changes to it don't reach the
     * stored coordinates.
     */
    public Location getLocation() {
        Location result = new Location("");
        result.setLatitude( location.getLatitude() );
        result.setLongitude( location.getLongitude() );
        return result;
    }

    /**
     * Copies only latitude and longitude, so other Location data such as accuracy is dropped; a
     * null location throws NullPointerException.
     */
    public void setLocation(Location location) {
        this.location.setLongitude( location.getLongitude() );
        this.location.setLatitude( location.getLatitude() );
    }

    public Person getPerson() {
        return otherUser;
    }

    public void setPerson(Person person) {
        otherUser = person;
    }

    /**
     * Connections with different ids are equal when their other persons share an id. A null person
     * on either side throws NullPointerException, and a non-Connection is never equal.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof Connection) {
            Connection connection = (Connection) object;
            Person person = connection.getPerson();
            if (otherUser.getId().equals(person.getId())) {
                return true;
            }
        }

        return false;
    }

    private class InnerLocation {

        private double lat;
        private double lon;

        double getLatitude() { return lat; }
        void setLatitude(double latitude) { lat = latitude; }


        double getLongitude() { return lon; }
        void setLongitude(double longitude) { lon = longitude; }

    }
}
