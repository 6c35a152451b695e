package io.networkd.domain.singletons;

import android.content.Context;

import io.networkd.R;
import io.networkd.domain.models.Person;

/**
 * Holds one Person shared by all screens, and the Context used to build message strings.
 */
public class PersonSingleton {

    /**
     * This is a singleton class.
     * Holding person for sharing between activities and fragments
     */
    private static PersonSingleton instance = new PersonSingleton();

    private Person person;

    private static Context mContext;

    /**
     * Default private constructor
     */
    private PersonSingleton() {}

    /**
     * Get static unique instance of PersonSingleton
     * @return: PersonSingleton instance
     */
    public static PersonSingleton getInstance() {
        return instance;
    }

    /**
     * Set person at variables
     */
    public void setPerson(Person person) {
        this.person = person;
    }

    /**
     * Get Person at variable
     * @return
     */
    public Person getPerson() {
        return person;
    }

    /**
     * Init and get context
     * @param context
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new PersonSingleton();
        }
        // init must run before either message getter, because they read mContext without a null
        // check.
        mContext = context;
    }

    /**
     * Get waiting message
     * @return
     */
    public static String getAwaitingMessage(String name) {
        return mContext.getResources().getString(R.string.activity_conversations_await_response, name);
    }

    /**
     * Get requesting message
     * @return
     */
    public static String getRequestMessage() {
        // The leading space lets this text be added straight after other text.
        return " " + mContext.getResources().getString(R.string.request_conversation_chat);
    }

}
