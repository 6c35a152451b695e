package io.networkd.domain.models;

import java.util.LinkedList;
import java.util.List;

/**
 * The signed-in user: a person with the account's email, password and token, and the user's connections.
 */
public class User extends Person {

    private String email;
    private String password;
    private String token;
    private List<Connection> connectionList = new LinkedList<>();

    public User() {
    }

    public User(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<Connection> getConnectionList() {
        // The field is not final and can end up null, so it is rebuilt on access. Callers always
        // get a list.
        if (connectionList == null) {
            connectionList = new LinkedList<>();
        }
        return connectionList;
    }

    public void addConnection(Connection connection) {
        getConnectionList().add(connection);
    }

    /**
     * @return the connection with the person of that id, or null
     */
    public Connection getConnectionByPerson(String personId) {
        for (Connection connection : getConnectionList()) {
            // A null personId never matches, and connections without a person are skipped. The
            // first match wins.
            if (connection.getPerson() != null && personId != null && personId.equals(connection.getPerson().getId())) {
                return connection;
            }
        }
        return null;
    }
}
