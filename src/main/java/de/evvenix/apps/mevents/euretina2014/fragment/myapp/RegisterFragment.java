/*
 * Collects a new user's name, email and password, checks them on the main thread, then chains
 * three service calls with RxJava: registration, a login with the same credentials, and a fetch of
 * the user's profile by the id that the login returned. The login response is stored through the
 * login database adapter inside the chain. The profile, with the typed password attached, is
 * stored through the account adapter when it arrives. A progress dialog is shown before the chain
 * starts and is dismissed on error or on completion, and completion replaces this screen with the
 * account screen.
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
import android.widget.LinearLayout;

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
import de.evvenix.apps.mevents.euretina2014.utils.Utils;

import java.sql.Date;

import roboguice.inject.InjectView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RegisterFragment extends BaseFragment {

    public static final String TAG = RegisterFragment.class.getSimpleName();

    private static final int RESULT_LOAD_IMG = 1;

    @InjectView(R.id.et_email)
    EditText et_email;

    @InjectView(R.id.et_password)
    EditText et_password;

    @InjectView(R.id.et_password_confirm)
    EditText et_password_confirm;

    @InjectView(R.id.et_firstname)
    EditText et_firstname;

    @InjectView(R.id.et_surname)
    EditText et_surname;

    @InjectView(R.id.llInfo)
    LinearLayout llInfo;

    @InjectView(R.id.btn_save)
    Button btn_save;

    /**
     * Created anew by each register() call that passes validation, and dismissed by the error or
     * completion callback of that call's chain.
     */
    ProgressDialog progressDialog;

    private Login login;

    private Account account;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.register));
    }

    @Override
    public void onStart() {
        setHasOptionsMenu(true);
        super.onStart();
        // Without a connection the info block is hidden and an error dialog is shown, but the save
        // button is still wired below, so a tap still tries to register.
        if (!Utils.isConnectingToInternet(getActivity())) {
            llInfo.setVisibility(View.GONE);
            AlertUtils.showErrorAlertDialog(mContext, R.string.notConnected);
        }

        // Attached on every onStart. setOnClickListener replaces any earlier listener, so repeated
        // starts don't stack registrations.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    /**
     * Opens the login screen with the argument "original" set to "my_account".
     */
    private void goToLogin() {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("original", "my_account");
        fragment.setArguments(bundle);
        switchFragment(fragment, LoginFragment.TAG, true, true);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing its message and
     * focusing that field. For example, a blank first name and a blank email report only the first
     * name. The dialog is shown and the network chain started only when every check passes.
     */
    private void register(){
        closeKeyBoard();
        if (Utils.isNullOrEmpty(et_firstname.getText().toString())) {
            AlertUtils.showErrorAlertDialog(getActivity(), R.string.error_firstname_required);
            et_firstname.requestFocus();
            return;
        }

        if (Utils.isNullOrEmpty(et_surname.getText().toString())) {
            AlertUtils.showErrorAlertDialog(getActivity(), R.string.error_surname_required);
            et_surname.requestFocus();
            return;
        }

        if (Utils.isNullOrEmpty(et_email.getText().toString())) {
            AlertUtils.showErrorAlertDialog(getActivity(), R.string.error_email_required);
            et_email.requestFocus();
            return;
        }

        if (Utils.isNullOrEmpty(et_password.getText().toString())) {
            AlertUtils.showErrorAlertDialog(getActivity(), R.string.error_password_required);
            et_password.requestFocus();
            return;
        }

        // Exact string comparison with no trimming: password "abc" with confirmation "abc " fails
        // here and focuses the confirmation field.
        if (!et_password.getText().toString().equals(et_password_confirm.getText().toString())) {
            AlertUtils.showErrorAlertDialog(getActivity(), R.string.error_repeat_password_not_match);
            et_password_confirm.requestFocus();
            return;
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();

        // Only first name, surname, password and email come from the form, and every other
        // argument is an empty string. The subscription is added to the base class's subscriptions
        // collection.
        subscriptions.add(MEventsAPI.getService().registerUser("", "", "", "", "", et_firstname.getText().toString(), et_surname.getText().toString(),
                et_password.getText().toString(), et_email.getText().toString(), "", "", "")
                .flatMap(new Func1<JsonObject, Observable<?>>() {
            @Override
            public Observable<?> call(JsonObject result) {
                // The registration response is ignored. Success only triggers a login with the
                // same email and password, and that login's response feeds the next step.
                return MEventsAPI.getService().login(et_email.getText().toString(), et_password.getText().toString());
            }
        }).flatMap(new Func1<Object, Observable<JsonObject>>() {
            @Override
            public Observable<JsonObject> call(Object result) {
                // The cast depends on the login call emitting a JsonObject, because the previous
                // flatMap is typed Observable<?> and the compiler can't check it.
                JsonObject jsonElement = (JsonObject) result;
                // Fields of type java.util.Date and java.sql.Date are both parsed with
                // DateTimeDeserializer.
                Gson gson = new GsonBuilder().registerTypeAdapter(java.util.Date.class, new DateTimeDeserializer())
                        .registerTypeAdapter(Date.class, new DateTimeDeserializer()).create();
                // The login adapter is cleaned before the new Login is saved. Both steps run
                // inside the chain, not in the main-thread callbacks.
                getLoginDbAdapter().clean();
                Login login = gson.fromJson(jsonElement, Login.class);
                getLoginDbAdapter().saveOrUpdate(login);
                // The user id from the parsed login selects whose profile is fetched, and that
                // response is what reaches onNext below.
                return MEventsAPI.getService().getUser(login.getUser_id());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject jsonElement) {
                        Gson gson = new GsonBuilder().registerTypeAdapter(java.util.Date.class, new DateTimeDeserializer())
                                .registerTypeAdapter(Date.class, new DateTimeDeserializer()).create();
                        // Same clean-then-save order as for the login. The password is set from
                        // the form field before saving, so the stored Account carries it alongside
                        // the parsed profile fields.
                        getAccountDbAdapter().clean();
                        Account account = gson.fromJson(jsonElement, Account.class);
                        account.setPassword(et_password.getText().toString());
                        getAccountDbAdapter().saveOrUpdate(account);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure in registration, login, login parsing or the profile request
                        // ends here: the dialog is dismissed and one generic registration-failed
                        // message is shown.
                        progressDialog.dismiss();
                        AlertUtils.showErrorAlertDialog(getActivity(), R.string.confirm_register_failed);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // Runs after the profile stream completes, which by the Rx contract
                        // follows onNext, so the account has already been saved when the account
                        // screen opens.
                        progressDialog.dismiss();
                        MyAccountFragment fragment = new MyAccountFragment();
                        switchFragment(fragment, MyAccountFragment.TAG, true, true);
                    }
                }));
    }
}
