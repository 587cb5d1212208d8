/*
 * Signs the user in with the typed email and password, then fetches that user's account and stores
 * both locally. The login response is parsed and saved before its user id is used for the second
 * request, so the two calls run in that order inside one chain. On success the fragment either
 * opens the account screen or goes back, depending on the "original" argument. A failure in either
 * call dismisses the progress dialog and shows a login-failed alert.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.myapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.model.Account;
import de.evvenix.apps.mevents.euretina2014.model.Login;
import de.evvenix.apps.mevents.euretina2014.networking.MEventsAPI;
import de.evvenix.apps.mevents.euretina2014.utils.AlertUtils;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeDeserializer;

import roboguice.inject.InjectView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginFragment extends BaseFragment {

    public static final String TAG = LoginFragment.class.getSimpleName();
    @InjectView(R.id.et_email)
    EditText et_email;

    @InjectView(R.id.et_password)
    EditText et_password;

    @InjectView(R.id.btn_save)
    Button btn_save;

    @InjectView(R.id.btn_register)
    Button btn_register;
    private Account account;
    /**
     * Name of the screen that opened this one, read from the "original" argument; "my_account"
     * sends the user on to the account screen after login.
     */
    private String original;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }
    private static final int RESULT_LOAD_IMG = 1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(getString(R.string.login));
        Bundle bundle = getArguments();
        if (bundle != null) {
            original = bundle.getString("original");
        }
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyBoard();
                // The dialog is dismissed only in the error and completion handlers, so it stays
                // up across both requests.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.show();
                // The subscription is added to subscriptions, which BaseFragment holds.
                subscriptions.add(MEventsAPI.getService().login(
                        et_email.getText().toString()
                        , et_password.getText().toString())
                        .flatMap(new Func1<JsonObject, Observable<JsonObject>>() {
                            @Override
                            public Observable<JsonObject> call(JsonObject jsonElement) {
                                // Date and java.sql.Date fields are both parsed with
                                // DateTimeDeserializer.
                                Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(java.util.Date.class, new DateTimeDeserializer())
                                        .registerTypeAdapter(java.sql.Date.class, new DateTimeDeserializer())
                                        .create();
                                // Stored login data is cleared before the new login is saved, so
                                // only the latest one remains.
                                getLoginDbAdapter().clean();
                                Login login = gson.fromJson(jsonElement, Login.class);
                                getLoginDbAdapter().saveOrUpdate(login);
                                // This inner request's JSON is what reaches the onNext handler
                                // below.
                                return MEventsAPI.getService().getUser(login.getUser_id());
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<JsonObject>() {
                            @Override
                            public void call(JsonObject jsonElement) {
                                Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(java.util.Date.class, new DateTimeDeserializer())
                                        .registerTypeAdapter(java.sql.Date.class, new DateTimeDeserializer())
                                        .create();
                                // Any stored account is replaced by the one just fetched.
                                getAccountDbAdapter().clean();
                                Account account = gson.fromJson(jsonElement, Account.class);
                                // The password is taken from the input field and saved with the
                                // account.
                                account.setPassword(et_password.getText().toString());
                                getAccountDbAdapter().saveOrUpdate(account);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Dismissed before the alert so the alert is not left behind the
                                // progress dialog.
                                progressDialog.dismiss();
                                AlertUtils.showErrorAlertDialog(getActivity(), R.string.login_failed);
                            }
                        }, new Action0() {
                            @Override
                            public void call() {

                                progressDialog.dismiss();
                                // Comparing from the literal also handles a null original, which
                                // falls through to popping the back stack.
                                if ("my_account".equalsIgnoreCase(original)) {
                                    MyAccountFragment fragment = new MyAccountFragment();
                                    switchFragment(fragment, MyAccountFragment.TAG, true, true);
                                } else {
                                    // Without a "my_account" origin, the login screen is removed
                                    // and the previous screen returns.
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            }
                        }));
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register opens on top of the back stack, so back returns to this login screen.
                RegisterFragment fragment = new RegisterFragment();
                switchFragment(fragment, RegisterFragment.TAG, true, false);
            }
        });
    }
}
