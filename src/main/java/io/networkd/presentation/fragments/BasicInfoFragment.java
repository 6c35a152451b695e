/*
 * Collects the user's first and last name during an intro flow. onCreateView binds the inputs,
 * builds the interactor around a presenter that reports back here, and fills the inputs from the
 * interactor's user. onAttach registers this fragment with the host as its basic-info view, and
 * text watchers toggle the host's Next button. saveInfo writes the names into the user and sends
 * an update, and the result comes back through onSuccess.
 */
package io.networkd.presentation.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.networkd.R;
import io.networkd.domain.interactors.BasicInfoInteractor;
import io.networkd.domain.models.User;
import io.networkd.presentation.listeners.BasicInfoView;
import io.networkd.presentation.listeners.IntroView;
import io.networkd.presentation.presenters.BasicInfoPresenter;

public class BasicInfoFragment extends BaseFragment implements BasicInfoView {

    @BindView(R.id.fragment_your_profile_last_name)
    EditText lastNameInput;
    @BindView(R.id.fragment_your_profile_first_name)
    EditText firstNameInput;

    private BasicInfoInteractor interactor;
    private IntroView introView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basic_info, container, false);
        ButterKnife.bind(this, view);
        // The interactor must exist before initializeInputs, which reads the current user from it.
        interactor = new BasicInfoInteractor(new BasicInfoPresenter(this));
        initializeInputs();
        return view;
    }

    private void initializeInputs() {

        firstNameInput.setText(interactor.getUser().getFirstName());
        lastNameInput.setText(interactor.getUser().getLastName());

        // Each watcher checks the other field, so Next turns on only once both names have text.
        firstNameInput.addTextChangedListener(getTextWatcher(lastNameInput));

        lastNameInput.addTextChangedListener(getTextWatcher(firstNameInput));

        // Pressing Go on the last-name keyboard moves the flow forward; returning false still lets
        // the default editor handling run.
        lastNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    introView.onNext();
                }
                return false;
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IntroView; the same reference is later used by the watchers and
        // the Go action.
        introView = (IntroView) context;
        introView.setBasicInfoView(this);
    }

    @Override
    public void saveInfo() {
        User user = interactor.getUser();
        user.setFirstName(firstNameInput.getText().toString());
        user.setLastName(lastNameInput.getText().toString());
        // The local user is updated before the remote update, so the entered names are kept even
        // before a response arrives.
        interactor.setUser(user);
        interactor.updateUser(user);
    }

    @Override
    public void onSuccess(Object response) {
        // A non-null response replaces the local user with the returned copy; a null response
        // keeps the locally edited one.
        User user = (User) response;
        if (user != null) {
            interactor.setUser(user);
        }
    }

    @Override
    public boolean isValidInfo() {
        // Both fields must be non-empty, and text made only of spaces still counts as valid; any
        // exception while reading the fields leaves the result false.
        boolean valid = false;

        try {
            if (!firstNameInput.getText().toString().equals("") && !lastNameInput.getText().toString().equals("")) {
                valid = true;
            }
        } catch (Exception e) {
        }
        return valid;

    }

    public TextWatcher getTextWatcher(final TextView otherField) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An emptied field disables Next; otherwise Next is enabled when the other field
                // has text too.
                if (charSequence.length() == 0) {
                    introView.updateNextButtonState(Color.rgb(224, 224, 224), false);
                } else if (!String.valueOf(otherField.getText()).equals("")) {
                    introView.updateNextButtonState(ContextCompat.getColor(getContext(), R.color.colorAccent), true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }


}
