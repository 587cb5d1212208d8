/*
 * Composes a private message and posts it, either as a new message to a given user or built from
 * an existing message as a reply or a resend. onViewCreated picks the mode from the arguments. A
 * positive to_user_id means a fresh message to that user. Otherwise a serialized MessageInfo, with
 * boxType and type, sets the sender, the recipient, the title, any pre-filled text and
 * previousMessageID. sendAndSave validates both fields, picks sendMessage or replyMessage from
 * to_user_id and previousMessageID, and runs the request on the io scheduler with results on the
 * main thread. Success leaves the screen, and failure shows an alert and keeps the input.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.myapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.model.Account;
import de.evvenix.apps.mevents.euretina2014.model.Login;
import de.evvenix.apps.mevents.euretina2014.model.server.User;
import de.evvenix.apps.mevents.euretina2014.networking.MEventsAPI;
import de.evvenix.apps.mevents.euretina2014.utils.AlertUtils;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MessageInfo;
import de.evvenix.apps.mevents.euretina2014.viewmodel.UserInfo;

import roboguice.inject.InjectView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AddMessageFragment extends BaseFragment {
    public static final String TAG = AddMessageFragment.class.getSimpleName();

    private Account account;
    private Login login;

    private int to_user_id;


    @InjectView(R.id.tv_from) private TextView tv_from;
    @InjectView(R.id.tv_to) private TextView tv_to;
    @InjectView(R.id.et_title) private EditText et_title;
    @InjectView(R.id.et_content) private EditText et_content;
    @InjectView(R.id.btn_save) private Button btn_save;
    @InjectView(R.id.btn_cancel) private Button btnCancel;

    ProgressDialog progressDialog;

    User userToSend;
    /**
     * Recipient id used when the message is built from an existing one. It is set from to_user_id
     * or from the resolved "to" side.
     */
    int userToSendID;

    UserInfo from;
    UserInfo to;

    /**
     * Stays 0 unless type is "Reply". sendAndSave treats a positive value as the message being
     * answered.
     */
    int previousMessageID = 0;
    MessageInfo message;

    String boxType;
    String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_message, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle b = getArguments();
        to_user_id = b.getInt("to_user_id");
        boxType = b.getString("boxType");
        type = b.getString("type");


        account = getAccountDbAdapter().queryForFirst();
        login = getLoginDbAdapter().queryForFirst();

        // getInt returns 0 for a missing key, so without to_user_id the fragment expects a
        // serialized message in the arguments.
        if (to_user_id > 0) {
            userToSendID = to_user_id;
            userToSend = getUserDbAdapter().queryForId(to_user_id);

            // The sender shown is the first stored account, and the recipient comes from the local
            // user table.
            tv_from.setText(String.format("%s: %s", getString(R.string.from), account.getFullName1()));
            tv_to.setText(String.format("%s: %s",getString(R.string.to),userToSend.getFullName1()));
            setTitle(getString(R.string.new_comment));
        } else
        {
            message = (MessageInfo)b.getSerializable("message");

            String title = message.title;
            String content = message.body;

            // An inbox message was received, so the answer goes from its recipient back to its
            // sender. For a message from user 9 to user 7, from is 7, to is 9 and userToSendID is
            // 9.
            if ("in".equalsIgnoreCase(boxType)) {
                from =  message.to;
                to = message.from;
                userToSendID = to.id;
            } else if ("out".equalsIgnoreCase(boxType)) {
                from =  message.from;
                to = message.to;
                userToSendID = to.id;
            } else if ("trash".equalsIgnoreCase(boxType)) {
                UserInfo messageFrom =  message.from;
                UserInfo messageTo = message.to;

               // Trash holds both sent and received messages, so the logged-in user id decides the
               // direction. If user 7 is logged in and the message went from 7 to 9, it stays 7 to
               // 9. If it went from 9 to 7, it is swapped to 7 to 9, and userToSendID is 9 either
               // way.
               if (message.from.id == login.getUser_id()) {
                   from = messageFrom;
                   to = messageTo;
               } else {
                   from = messageTo;
                   to = messageFrom;
               }

               userToSendID = to.id;
            }


            tv_from.setText(String.format("%s: %s", getString(R.string.from), from.getFullName1()));
            tv_to.setText(String.format("%s: %s", getString(R.string.to), to.getFullName1()));

            if ("Reply".equalsIgnoreCase(type)) {
                setTitle(getString(R.string.reply));
                // Only the title is pre-filled, as the reply string, a colon and the old title,
                // and the content field stays empty.
                et_title.setText(String.format("%s: %s", getString(R.string.reply), title));
                // Setting this id is what later makes sendAndSave call replyMessage instead of
                // sendMessage.
                previousMessageID = message.id;
            } else if ("SendAgain".equalsIgnoreCase(type)) {
                setTitle(getString(R.string.send_again));
                et_title.setText(title);
                // A resend copies both title and content unchanged, and since no previous id is
                // set it goes out as a plain sendMessage.
                et_content.setText(content);

            } else
                setTitle(getString(R.string.new_message));
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyBoard();
                getFragmentManager().popBackStack();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAndSave();
            }
        });
    }

    private void sendAndSave() {
        closeKeyBoard();
        // The checks run in order and the first failure stops the send. Title and content each
        // need at least 5 characters, so a 4-character title like "Help" gets the title-length
        // alert before the content is looked at.
        if (!Utils.isConnectingToInternet(getActivity())) {
            AlertUtils.showErrorAlertDialog(mContext, R.string.notConnected);

        } else if (et_title.getText().toString().isEmpty()) {

            AlertUtils.showErrorAlertDialog(mContext, R.string.confirm_title_is_empty);
        } else if (et_title.getText().toString().length() < 5) {
            AlertUtils.showErrorAlertDialog(mContext, R.string.confirm_title_minimum_length);

        } else if (et_content.getText().toString().isEmpty()) {

            AlertUtils.showErrorAlertDialog(mContext, R.string.confirm_comment_is_empty);

        } else if (et_content.getText().toString().length() < 5) {
            AlertUtils.showErrorAlertDialog(mContext, R.string.confirm_comment_minimum_length);

        } else {

            String title =  et_title.getText().toString();
            String content = et_content.getText().toString();

            Observable<JsonObject> observableJSON = null;

            // The order matters. A direct recipient wins first, then a reply when an id was taken
            // from a "Reply" message. Anything else is sent as a new message to the resolved
            // recipient.
            if (to_user_id > 0) {
                observableJSON = MEventsAPI.getService().sendMessage(login.getUser_id(), login.getAccess_token(), to_user_id, title , content);
            } else if (previousMessageID > 0) {
                observableJSON = MEventsAPI.getService().replyMessage(login.getUser_id(), login.getAccess_token(), userToSendID, title, content, previousMessageID);
            } else {
                observableJSON = MEventsAPI.getService().sendMessage(login.getUser_id(), login.getAccess_token(), userToSendID, title , content);

            }


            if (observableJSON != null) {
                progressDialog = getLoadingProgress();
                progressDialog.show();

                // The subscription is added to the base fragment's subscriptions collection.
                subscriptions.add(observableJSON
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Action1<JsonObject>() {
                                    @Override
                                    public void call(JsonObject jobj) {

                                        // The reply body is not read. Any successful answer just
                                        // closes the dialog and returns to the previous screen.
                                        progressDialog.dismiss();
                                        getActivity().onBackPressed();
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // The title and content stay in their fields, so the user
                                        // can press send again.
                                        progressDialog.dismiss();
                                        AlertUtils.showErrorAlertDialog(getActivity(), R.string.login_failed);
                                    }
                                },
                                new Action0() {
                                    @Override
                                    public void call() {
                                    }
                                }));
            }

        }

    }
}
