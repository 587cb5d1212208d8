/*
 * Shows one message from an inbox, outbox or trash box and lets the user act on it through the
 * remote message service. On view creation it reads the stored login and account and takes the box
 * type and message id from the fragment arguments. It then sets the title and decides which of the
 * undelete or mark-unread buttons to show. It either loads the message at once or first logs in
 * again and stores the fresh login. Each network call runs on the RxJava io scheduler, delivers on
 * the main thread, is added to the inherited subscriptions and shares the single progressDialog
 * field; compose, reply and send-again hand the loaded message to AddMessageFragment.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.myapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import de.evvenix.apps.mevents.euretina2014.utils.ServiceHelper;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MessageInfo;

import java.sql.Date;

import roboguice.inject.InjectView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MessageBoxFragment extends BaseFragment {

    public static final String TAG = MessageBoxFragment.class.getSimpleName();

    @InjectView(R.id.et_message)
    TextView et_message;

    @InjectView(R.id.tv_title)
    TextView tv_title;

    @InjectView(R.id.tv_from)
    TextView tv_from;

    @InjectView(R.id.tv_to)
    TextView tv_to;

    @InjectView(R.id.btn_delete)
    View btn_delete;

    @InjectView(R.id.btn_mark_unread)
    View btn_mark_unread;

    @InjectView(R.id.btn_undelete)
    View btn_undelete;

    @InjectView(R.id.btn_reply)
    View btn_reply;

    @InjectView(R.id.btn_compose)
    View btn_compose;

    /**
     * Supplies the access token and user id for every service call; it is replaced after a
     * re-login in onViewCreated.
     */
    Login login;
    Account account;

    /**
     * Taken from the "boxType" argument and compared case-insensitively with "in", "out" and
     * "trash"; without arguments it stays null, no title is set and the non-trash button layout is
     * used.
     */
    String boxType;

    /**
     * Filled only by a successful openMessage or markUnread response, so it is null before the
     * first load succeeds.
     */
    MessageInfo message;

    /**
     * Stays 0 when there are no arguments, and Bundle.getInt also gives 0 when "message_id" is
     * absent.
     */
    int messageID;

    /**
     * Shared by every request in this class; openMessage creates a dialog only when this is null,
     * while the action methods always create a new one and overwrite it.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_message_box, container, false);
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);

        // The login table is cleared before each new login is saved below, so after a re-login the
        // first row is the current login.
        login = getLoginDbAdapter().queryForFirst();
        account = getAccountDbAdapter().queryForFirst();

        Bundle bundle = getArguments();
        if (bundle != null) {
            boxType = bundle.getString("boxType");
            messageID = bundle.getInt("message_id");
            if ("in".equalsIgnoreCase(boxType)) {
                setTitle(getString(R.string.inbox));
            } else if ("out".equalsIgnoreCase(boxType)) {
                setTitle(getString(R.string.outbox));
            }else if ("trash".equalsIgnoreCase(boxType)) {
                setTitle(getString(R.string.trash));
            }
        }

        // Runs even without arguments; with boxType null the else branch hides undelete. Trash
        // messages show undelete instead of mark-unread, every other box the reverse.
        if ("trash".equalsIgnoreCase(boxType)) {
            btn_mark_unread.setVisibility(View.GONE);
        } else {
            btn_undelete.setVisibility(View.GONE);
        }

        // Removing the key listener makes the field read-only, and returning true from the
        // long-click listener consumes the long press so the default handling, such as text
        // selection, does not run.
        et_message.setKeyListener(null);
        et_message.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        btn_mark_unread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markUnread();
            }
        });

        btn_undelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoDelete();
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });

        btn_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReply();
            }
        });

        btn_compose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compose();
            }
        });

        // With a valid stored token the message opens directly. Otherwise the stored account email
        // and password log in again, and openMessage runs only after the new login is saved and
        // read back.
        if (ServiceHelper.isAccessTokenValid(login)) {
            openMessage();
        } else {
            Observable<JsonObject> observable = MEventsAPI.getService().login(account.getEmail(), account.getPassword());
            subscriptions.add(observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Action1<JsonObject>() {
                                @Override
                                public void call(JsonObject jsonObject) {
                                    // Both java.util.Date and the imported java.sql.Date fields of
                                    // the login response go through DateTimeDeserializer.
                                    Gson gson = new GsonBuilder()
                                            .registerTypeAdapter(java.util.Date.class, new DateTimeDeserializer())
                                            .registerTypeAdapter(Date.class, new DateTimeDeserializer()).create();
                                    // Clearing before saving keeps a single login row, so the
                                    // queryForFirst two lines below returns the login just saved.
                                    getLoginDbAdapter().clean();
                                    Login newlogin = gson.fromJson(jsonObject, Login.class);
                                    getLoginDbAdapter().saveOrUpdate(newlogin);
                                    login = getLoginDbAdapter().queryForFirst();

                                    openMessage();
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // On login failure the message is never requested; no progress
                                    // dialog exists yet, because only openMessage creates it.
                                    AlertUtils.showErrorAlertDialog(getActivity(), R.string.login_failed);
                                }
                            },
                            new Action0() {
                                @Override
                                public void call() {
                                }
                            }
                    ));
        }
    }
	
	/**
	 * Requests the message with "1" as the last argument, where markUnread sends "0" to the same
	 * call. Both onError and onCompleted dismiss the dialog and reset the field to null, so the
	 * next call creates a fresh one.
	 */
	public void openMessage() {
		if (progressDialog == null) {
            progressDialog = getLoadingProgress();
            progressDialog.show();
        }
		
		Observable<JsonObject> observable = MEventsAPI.getService().openMessage(messageID, login.getAccess_token(), login.getUser_id(), "1");
		subscriptions.add(observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						new Action1<JsonObject>() {
							@Override
							public void call(JsonObject jsonObject) {
								// A plain Gson without the date adapters is enough to parse the
								// message response.
								Gson gson = new GsonBuilder().create();
								message = gson.fromJson(jsonObject, MessageInfo.class);
								updateInfo();
							}
						},
						new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
                                // On error the previously loaded message, if any, stays in place
                                // and the views keep their text.
                                progressDialog.dismiss();
                                progressDialog = null;
                                AlertUtils.showErrorAlertDialog(getActivity(), R.string.error_load_newsfeed_failed);
							}
						},
						new Action0() {
							@Override
							public void call() {
								// onCompleted follows onNext, so the dialog closes only after
								// updateInfo has filled the views.
								progressDialog.dismiss();
                                progressDialog = null;
							}
						}
				));
				
	}
	
	/**
	 * Needs message with non-null from and to, since getFullName1 is called on both. Each line is
	 * label plus value, for example a title "Hello" becomes the title string, a colon and a space,
	 * then "Hello".
	 */
	public void updateInfo(){
		tv_title.setText(String.format("%s: %s", getString(R.string.title), message.title));
		
		et_message.setText(message.body);

        tv_from.setText(String.format("%s: %s", getString(R.string.from), message.from.getFullName1()));

        tv_to.setText(String.format("%s: %s", getString(R.string.to), message.to.getFullName1()));
	}
	
	/**
	 * Compose, reply and sendAgain pass the same arguments and differ only in "type". message is
	 * null until its load succeeds; compose and reply then do nothing.
	 */
	public void compose() {
		if (message == null) {
			return;
		}
		AddMessageFragment fragment = new AddMessageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("boxType", boxType);
		bundle.putString("type", "Compose");
		bundle.putSerializable("message", message);
		fragment.setArguments(bundle);
        switchFragment(fragment, AddMessageFragment.TAG, true, false);
	}
	
	/**
	 * Reached only from the outbox choice dialog in showReply.
	 */
	public void sendAgain() {
		AddMessageFragment fragment = new AddMessageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("boxType", boxType);
		bundle.putString("type", "SendAgain");
		bundle.putSerializable("message", message);
		fragment.setArguments(bundle);
        switchFragment(fragment, AddMessageFragment.TAG, true, false);
	}
	
	public void showReply() {
		if (message == null) {
			return;
		}
		// Outbox messages get a two-item list where index 0 replies and index 1 sends again; every
		// other box replies directly.
		if ("out".equalsIgnoreCase(boxType)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			String[] items = new String[]{getString(R.string.reply), getString(R.string.send_again)};
			builder
					.setTitle(R.string.info)
					.setItems(items,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == 0) {
										reply();
									} else if (which == 1) {
										sendAgain();
									}
								}
							});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			reply();
		}
	}
	
	public void reply() {
		AddMessageFragment fragment = new AddMessageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("boxType", boxType);
		bundle.putString("type", "Reply");
		bundle.putSerializable("message", message);
		fragment.setArguments(bundle);
        switchFragment(fragment, AddMessageFragment.TAG, true, false);
	}
	
	/**
	 * In the trash box the message is deleted permanently; anywhere else it is moved to the trash
	 * with "1", the same call undoDelete makes with "0".
	 */
	public void delete(){
		Observable<JsonObject> observable = null;
		
		if("trash".equalsIgnoreCase(boxType)){
			observable = MEventsAPI.getService().permanentDeleteMessage(messageID, login.getAccess_token(), login.getUser_id(), "1");
		}else{
			observable = MEventsAPI.getService().moveMessageToTrash(messageID, login.getAccess_token(), login.getUser_id(), "1");
		}

        if (observable != null) {
            progressDialog = getLoadingProgress();
            progressDialog.show();
            subscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Action1<JsonObject>() {
                                @Override
                                public void call(JsonObject jsonObject) {
                                    // On success the dialog closes and onBackPressed leaves this
                                    // screen; onCompleted then dismisses the dialog again and
                                    // clears the field.
                                    progressDialog.dismiss();
                                    getActivity().onBackPressed();
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // On failure only the dialog closes; no alert is shown and the
                                    // screen stays open.
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            },
                            new rx.functions.Action0() {
                                @Override
                                public void call() {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }
                    ));
        }
	}
	
	public void undoDelete(){
		// Always creates a new dialog and overwrites the field, unlike openMessage, which reuses
		// an existing one.
		progressDialog = getLoadingProgress();
		progressDialog.show();
		// Same call delete makes outside the trash, but with "0" instead of "1"; on success it
		// leaves the screen the same way delete does.
		Observable<JsonObject> observable = MEventsAPI.getService().moveMessageToTrash(messageID, login.getAccess_token(), login.getUser_id(), "0");
		subscriptions.add(observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						new Action1<JsonObject>() {
							@Override
							public void call(JsonObject jsonObject) {
								progressDialog.dismiss();
								getActivity().onBackPressed();
							}
						},
						new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
                                progressDialog.dismiss();
                                progressDialog = null;
							}
						},
						new Action0() {
							@Override
							public void call() {
                                progressDialog.dismiss();
                                progressDialog = null;
							}
						}
				));
	}
	
	/**
	 * Sends openMessage's request with "0" in place of "1" and redraws the views from the message
	 * that comes back.
	 */
	public void markUnread() {
		progressDialog = getLoadingProgress();
		progressDialog.show();
		Observable<JsonObject> observable = MEventsAPI.getService().openMessage(messageID, login.getAccess_token(), login.getUser_id(), "0");
		subscriptions.add(observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						new Action1<JsonObject>() {
							@Override
							public void call(JsonObject jsonObject) {
								Gson gson = new GsonBuilder().create();
								message = gson.fromJson(jsonObject, MessageInfo.class);
								updateInfo();
							}
						},
						new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
                                // On failure the shown message is left unchanged and no alert is
                                // displayed.
                                progressDialog.dismiss();
                                progressDialog = null;
							}
						},
						new Action0() {
							@Override
							public void call() {
								progressDialog.dismiss();
                                progressDialog = null;
							}
						}
				));
	}
}
