/*
 * Holds the reply wrappers that the API interface uses: a base reply with a success flag, message
 * and errors, a generic form that adds a data payload, and small holders for a person or a
 * conversation URL.
 */
package io.networkd.data.storage.remote;

import io.networkd.domain.models.Person;
import io.networkd.domain.models.PersonBasicInfo;

import java.util.ArrayList;

public class Models {
    public class BasicResponse {
        boolean success;
        String message;
        ArrayList<Error> errors;
    }

    public class Error {
        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        private int code;
        private String message;
    }

    /**
     * Adds a payload of type E, which the API interface fills with a model, a list, or leaves raw.
     */
    class BasicDataResponse<E> extends BasicResponse {
        E data;

    }

    class PersonItem {
        Person user;

        public Person getUser() {
            return user;
        }
    }

    class PersonBasicInfoItem {
        PersonBasicInfo user;

        public PersonBasicInfo getUser() {
            return user;
        }
    }

    public class ConversationURL {
        private String conversation_url;

        public String getConversationUrl() {
            return conversation_url;
        }
    }
}
