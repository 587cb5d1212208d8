/*
 * Lets the user write a comment on a session or a presentation, posts it to the server and stores
 * the server's copy locally. onViewCreated reads source_id and source_type from the arguments,
 * loads the matching session or resource to show its title, and wires the two buttons. The save
 * button runs sendAndSaveComment, which checks connectivity and length, takes the user id and
 * token from the first stored login, and subscribes on the io scheduler with results delivered on
 * the main thread. On success the reply is parsed into CommentInfo, saved through the personal
 * comment adapter and the screen is left. On error an alert is shown.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.myapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.database.PersonalCommentDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.model.Account;
import de.evvenix.apps.mevents.euretina2014.model.Login;
import de.evvenix.apps.mevents.euretina2014.model.PersonalComment;
import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.model.server.Session;
import de.evvenix.apps.mevents.euretina2014.networking.MEventsAPI;
import de.evvenix.apps.mevents.euretina2014.utils.AlertUtils;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;
import de.evvenix.apps.mevents.euretina2014.viewmodel.CommentInfo;

import java.util.Date;

import roboguice.inject.InjectView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AddCommentFragment extends BaseFragment {
    public static final String TAG = AddCommentFragment.class.getSimpleName();

    private Account account;
    private Login login;
    private PersonalCommentDbAdapter personalCommentDbAdapter;
    /**
     * Filled from the typed text in sendAndSaveComment. The success handler builds and saves its
     * own separate object.
     */
    private PersonalComment personalComment;
    private int source_id;
    private String source_type;

    @InjectView(R.id.rg_type_comment) private RadioGroup rg_type_comment;
    @InjectView(R.id.radio_anonym) private RadioButton radio_anonym;
    @InjectView(R.id.radio_no_anonym) private RadioButton radio_no_anonym;
    @InjectView(R.id.et_comment_content) private EditText et_comment_content;
    @InjectView(R.id.btn_save_comment) private Button btn_save_comment;
    @InjectView(R.id.btn_cancel) private Button btnCancel;

    @InjectView(R.id.tv_add_comment_session_title)
    private TextView tv_add_comment_session_title;
    /**
     * At most one of these is set, chosen by source_type, and that choice decides which endpoint
     * sendAndSaveComment posts to.
     */
    Session session;
    Resource resource;
    // loading dialog
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_comment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(getString(R.string.new_comment));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle b = getArguments();
        source_id = b.getInt("source_id");
        source_type = b.getString("source_type");

        // The match ignores case. Any other source_type leaves both session and resource null, so
        // saving then sends nothing and shows no message.
        if ("contentsession".equalsIgnoreCase(source_type)) {
            session = getSessionDbAdapter().queryForId(source_id);
            tv_add_comment_session_title.setText(session.getTitle());
        } else if ("presentation".equalsIgnoreCase(source_type)) {
            resource = getResourceDbAdapter().queryForId(source_id);
            tv_add_comment_session_title.setText(resource.getTitle());
        }

        rg_type_comment.setVisibility(View.GONE);

        btn_save_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAndSaveComment();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen without sending or storing anything.
                getFragmentManager().popBackStack();
            }
        });

        // Fetched here because the success callback later writes through it.
        personalCommentDbAdapter = getPersonalCommentDbAdapter();
    }

    private void sendAndSaveComment() {

        // The checks run in order and only the first failure is shown. For example "abc" has
        // length 3 and gets the minimum-length alert, while "abcde" or four spaces plus a letter
        // (length 5) pass, since the raw text is measured without trimming.
        if (!Utils.isConnectingToInternet(getActivity())) {
            AlertUtils.showErrorAlertDialog(mContext, R.string.notConnected);

        } else if (et_comment_content.getText().toString().isEmpty()){

            AlertUtils.showErrorAlertDialog(mContext, R.string.confirm_comment_is_empty);

        }else if(et_comment_content.getText().toString().length() < 5){
            AlertUtils.showErrorAlertDialog(mContext, R.string.confirm_comment_minimum_length);

        }  else {
            // The first stored login supplies both the user id for the comment and the access
            // token for the request.
            login = getLoginDbAdapter().queryForFirst();
            personalComment = new PersonalComment();
            personalComment.setContent(et_comment_content.getText().toString());
            personalComment.setUser_id(login.getUser_id());
            personalComment.setSource_id(source_id);
            personalComment.setSource_type(source_type);
            personalComment.setCreated_at(new Date());

            Observable<JsonObject> observableJSON = null;
            String commentString = et_comment_content.getText().toString();

            // Session is tested first, matching the branch that onViewCreated filled.
            if (session != null) {
                observableJSON = MEventsAPI.getService().postSessionComment(source_id,login.getAccess_token(), login.getUser_id(), commentString);
            } else if (resource != null) {
                observableJSON = MEventsAPI.getService().postResourceComment(source_id,login.getAccess_token(),login.getUser_id(),commentString);
            }

            // Null only when neither session nor resource was loaded. Then no dialog is shown and
            // no request is made.
            if (observableJSON != null) {

                progressDialog = getLoadingProgress();
                progressDialog.show();

                // The request runs on the io scheduler so the network call stays off the main
                // thread. Results come back on the main thread because the handlers touch the
                // dialog and the activity.
                observableJSON
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Action1<JsonObject>() {
                                    @Override
                                    public void call(JsonObject jobj) {
                                        if (jobj != null) {
                                            Gson gson = new GsonBuilder().create();
                                            // The reply must carry id, body.text and user.id,
                                            // since those fields are read right below.
                                            CommentInfo commentInfo = gson.fromJson(jobj, CommentInfo.class);

                                            PersonalComment personalComment = new PersonalComment();
                                            personalComment.setComment_id(commentInfo.id);
                                            personalComment.setContent(commentInfo.body.text);
                                            personalComment.setUser_id(commentInfo.user.id);
                                            // The stored time is the device's time at the moment
                                            // of the reply, not a value taken from the server.
                                            personalComment.setCreated_at(new Date());
                                            personalComment.setSource_id(source_id);
                                            personalComment.setSource_type(source_type);
                                            // The whole server reply is kept as text next to the
                                            // extracted fields.
                                            personalComment.setContent_json(jobj.toString());
                                            personalCommentDbAdapter.saveOrUpdate(personalComment);

                                            progressDialog.dismiss();
                                            // Returns to the previous screen only after the local
                                            // save.
                                            getActivity().onBackPressed();
                                        }
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // The typed text stays in the field, so the user can press
                                        // save again.
                                        progressDialog.dismiss();
                                        AlertUtils.showErrorAlertDialog(getActivity(), R.string.confirm_save_failed);
                                    }
                                },
                                new Action0() {
                                    @Override
                                    public void call() {
                                    }
                                });
            }

        }

    }
}
