/*
 * Asks for a message before requesting a conversation with the user whose id is in the arguments.
 * The contact button finds its listener when pressed. If "origen" is 1 it uses the target
 * fragment, otherwise the host activity, and casts either one to RequestConversationListener. An
 * empty message calls onInvalidRequestMessage and leaves the dialog open. Any other message
 * cancels the dialog and then calls onRequestConversation with the id and text.
 */
package io.networkd.presentation.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import io.networkd.R;
import io.networkd.presentation.listeners.RequestConversationListener;

public class RequestConversationFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set, or getArguments() is null and this line throws; a missing
        // "origen" reads as 0 and routes to the activity.
        final String user_id = getArguments().getString("user_id");
        final int origin = getArguments().getInt("origen");
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();


        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = inflater.inflate(R.layout.request_conversation,null);

        Button cancelBtn = (Button)dialogView.findViewById(R.id.request_conversation_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        ImageButton contactBtn = (ImageButton)dialogView.findViewById(R.id.request_conversation_contact);
        final TextView requestConversationMessage = (TextView) dialogView.findViewById(R.id.request_conversation_message);
        contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestConversationListener listener;
                if(origin == 1){
                    // The caller must have set a target fragment that implements
                    // RequestConversationListener; otherwise the cast fails or the listener is
                    // null.
                    listener = (RequestConversationListener) getTargetFragment();
                }else {
                    listener = (RequestConversationListener) getActivity();
                }
                String message = requestConversationMessage.getText().toString();
                // Only an exactly empty string is rejected; text made only of spaces is sent.
                if(message.equals("")){
                    listener.onInvalidRequestMessage();
                }else {
                    // The dialog is cancelled before the callback, so the listener runs with it
                    // already closing.
                    getDialog().cancel();
                    listener.onRequestConversation(user_id,message);
                }
            }
        });

        builder.setView(dialogView);
        return builder.create();
    }
}
