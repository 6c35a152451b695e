/*
 * Lets models of different kinds expose a String id through one type.
 */
package io.networkd.domain.models;

public interface ItemWithStringId {

    public String getId();
}
