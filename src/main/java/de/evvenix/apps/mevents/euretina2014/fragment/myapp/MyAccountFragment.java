/*
 * Shows and edits the signed-in user's account profile. On start it reads the stored account and
 * login records and fills the form at once if the access token is valid; otherwise it logs in
 * again with the stored email and password, replaces both records, then fills the form. Camera and
 * gallery results end up as one local avatar file under the images directory. loadPhoto shows that
 * file or, when it is absent, downloads it from the profile image URL. Saving copies the form into
 * the account, sends it to the user update endpoint and stores it locally only on success; logout
 * clears both records and the avatar file.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.myapp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.model.Account;
import de.evvenix.apps.mevents.euretina2014.model.Login;
import de.evvenix.apps.mevents.euretina2014.networking.MEventsAPI;
import de.evvenix.apps.mevents.euretina2014.utils.AlertUtils;
import de.evvenix.apps.mevents.euretina2014.utils.Constant;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeDeserializer;
import de.evvenix.apps.mevents.euretina2014.utils.FunctionUtility;
import de.evvenix.apps.mevents.euretina2014.utils.ServiceHelper;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyAccountFragment extends BaseFragment {

    public static final String TAG = MyAccountFragment.class.getSimpleName();

    /**
     * Path of the local avatar, always mDirectoryPath + "/myImage.jpg" once takePhoto, a gallery
     * result or loadPhoto has set it; it stays null before that, and logout deletes only this
     * file.
     */
    protected String imagePath;
    /**
     * Request code for the gallery pick; onActivityResult tells it apart from the camera code
     * takePhoto (200), so the two values must differ.
     */
    private static final int RESULT_LOAD_IMG = 1;
    /**
     * Created on the first touch of the country field and reused for later touches.
     */
    private CountryPicker countryPicker;
    /**
     * Cached account record; onStart replaces it after a re-login and updateAccount edits it in
     * place before sending it.
     */
    private Account account;
    /**
     * Temporary camera output named by the current time in milliseconds; onActivityResult rewrites
     * it, and checkFileSize either copies it to imagePath and deletes it or deletes it outright.
     */
    private File photo;
    /**
     * Request code for the camera; it shares its name with the takePhoto() method, which Java
     * keeps apart from the field.
     */
    public static int takePhoto = 200; //Request code for camera
    public static int pickPhoto = 100;
    /**
     * Base images directory, set in onStart only on the online path; every avatar and camera path
     * is built from it.
     */
    private String mDirectoryPath;
    private Login login;
    private int finalWidth;
    private int finalHeight;
    /**
     * Holds the decoded camera image only between decoding and recycle() in onActivityResult.
     */
    private Bitmap bitmap = null;

    @InjectView(R.id.iv_avatar)
    ImageView iv_avatar;

    @InjectView(R.id.et_firstname)
    EditText et_firstname;

    @InjectView(R.id.et_surname)
    EditText et_surname;


    @InjectView(R.id.et_zipcode)
    EditText et_zipcode;


    @InjectView(R.id.et_street)
    EditText et_street;

    @InjectView(R.id.et_email)
    EditText et_email;


    @InjectView(R.id.et_city)
    EditText et_city;


    /**
     * Made non-editable in onStart and filled only by the country picker.
     */
    @InjectView(R.id.et_country)
    EditText et_country;

    @InjectView(R.id.rg_gender)
    RadioGroup rg_gender;

    @InjectView(R.id.rg_accept_message)
    RadioGroup rg_accept_message;

    @InjectView(R.id.rg_email_notification)
    RadioGroup rg_email_notification;


    @InjectView(R.id.radio_male)
    RadioButton radio_male;


    @InjectView(R.id.radio_female)
    RadioButton radio_female;

    /**
     * Its adapter must be an ArrayAdapter, because showAccount casts it to look up the stored
     * title.
     */
    @InjectView(R.id.spn_title)
    Spinner spn_title;

    @InjectView(R.id.radio_email_notification_yes)
    RadioButton radio_email_notification_yes;

    @InjectView(R.id.radio_email_notification_no)
    RadioButton radio_email_notification_no;


    @InjectView(R.id.radio_no)
    RadioButton radio_no;

    @InjectView(R.id.radio_yes)
    RadioButton radio_yes;

    /**
     * Form container: hidden when offline and made visible by showAccount.
     */
    @InjectView(R.id.llInfo)
    LinearLayout llInfo;


    @InjectView(R.id.btn_save)
    Button btn_save;

    @InjectView(R.id.btn_gallery)
    Button btn_gallery;

    @InjectView(R.id.btn_camera)
    Button btn_camera;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.my_account));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps the logout item from being added again on every menu preparation.
        menu.clear();

        // The records are read again each time, so logout is offered only while both a login and
        // an account are stored.
        account = getAccountDbAdapter().queryForFirst();
        login = getLoginDbAdapter().queryForFirst();
        if (login != null && account != null) {
            MenuItem item = menu.add(Menu.NONE, Constant.LOGOUT, Menu.NONE, R.string.logout);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            // Logout runs only when the user confirms in the dialog; cancelling leaves everything
            // stored.
            case Constant.LOGOUT:
                AlertUtils.showConfirmDialog(getActivity(), R.string.confirm_logout, new AlertUtils.OnConfirmClickListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        logout();
                    }
                });
                break;
            default:
                // Items this fragment did not add go to the superclass, which decides the return
                // value.
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * Both stored records are cleaned before the avatar file is removed and the login screen is
     * shown.
     */
    private void logout() {

        getLoginDbAdapter().clean();
        getAccountDbAdapter().clean();
        // imagePath is still null if no avatar path has been built yet, and then no file is
        // deleted.
        if (imagePath != null) {
            File image = new File(imagePath);
            if (image.exists()) {
                image.delete();
            }
        }
        goToLogin();

    }

    @Override
    public void onStart() {
        // Called before super.onStart so the host prepares this fragment's menu, including the
        // logout item.
        setHasOptionsMenu(true);
        super.onStart();
        // The avatar always has the same file URI, so Ion's caches are cleared to keep a cached
        // bitmap of an older image from being shown.
        Ion.getDefault(getActivity()).getCache().clear();
        Ion.getDefault(getActivity()).getBitmapCache().clear();
        // Offline, the form stays hidden and only an error is shown; no records are read and no
        // listeners are set.
        if (!Utils.isConnectingToInternet(getActivity())) {
            llInfo.setVisibility(View.GONE);
            AlertUtils.showErrorAlertDialog(mContext, R.string.notConnected);

        } else {

            account = getAccountDbAdapter().queryForFirst();
            login = getLoginDbAdapter().queryForFirst();

            mDirectoryPath = getImagesBasePath();


            // Both stored records are needed; with either one missing the user is sent to the
            // login screen instead.
            if (login != null && account != null) {
                // A valid token fills the form from the stored account right away; otherwise the
                // chain below refreshes login and account before showing anything.
                if (ServiceHelper.isAccessTokenValid(login)) {
                    showAccount();
                } else {
                    // Logs in with the stored credentials, then flatMap parses the login response,
                    // replaces the stored login and fetches the user with the new user_id.
                    MEventsAPI.getService().login(account.getEmail(), account.getPassword())
                            .flatMap(new Func1<JsonObject, Observable<JsonObject>>() {
                                @Override
                                public Observable<JsonObject> call(JsonObject jsonElement) {
                                    // The imported Date is java.sql.Date, so the deserializer is
                                    // registered for both it and java.util.Date.
                                    Gson gson = new GsonBuilder().registerTypeAdapter(java.util.Date.class, new DateTimeDeserializer()).registerTypeAdapter(Date.class, new DateTimeDeserializer()).create();
                                    // Cleaning before saving leaves a single login row, so
                                    // queryForFirst returns the new one.
                                    getLoginDbAdapter().clean();
                                    Login login = gson.fromJson(jsonElement, Login.class);
                                    getLoginDbAdapter().saveOrUpdate(login);
                                    return MEventsAPI.getService().getUser(login.getUser_id());
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<JsonObject>() {
                                @Override
                                public void call(JsonObject jsonElement) {
                                    Gson gson = new GsonBuilder().registerTypeAdapter(java.util.Date.class, new DateTimeDeserializer()).registerTypeAdapter(Date.class, new DateTimeDeserializer()).create();
                                    // The old account row is dropped before the fetched one is
                                    // saved, keeping a single row for queryForFirst.
                                    getAccountDbAdapter().clean();
                                    Account newAccount = gson.fromJson(jsonElement, Account.class);
                                    // The stored password is copied onto the fresh record so the
                                    // next re-login in onStart still has it.
                                    newAccount.setPassword(account.getPassword());
                                    getAccountDbAdapter().saveOrUpdate(newAccount);
                                    account = newAccount;

                                }
                            }, new Action1<Throwable>() {
                                // The completion action does not run after an error, so the form
                                // is not filled in; the user is told the login failed.
                                @Override
                                public void call(Throwable throwable) {
                                    AlertUtils.showErrorAlertDialog(getActivity(), R.string.login_failed);
                                }
                            }, new Action0() {
                                // Runs after onNext has replaced account, so the form shows the
                                // refreshed record.
                                @Override
                                public void call() {
                                    showAccount();
                                }
                            });
                }


                // The buttons and the country field get listeners only when both records exist, on
                // the online path.
                btn_camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        takePhoto();
                    }
                });
                btn_gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showGallery();
                    }
                });

                btn_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateAccount();
                    }
                });

                // TYPE_NULL keeps the soft keyboard from opening; the picker supplies the value
                // instead.
                et_country.setInputType(InputType.TYPE_NULL);
                et_country.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (countryPicker == null) {
                            countryPicker = CountryPicker.newInstance("Select Country");
                            countryPicker.setListener(new CountryPickerListener() {
                                @Override
                                public void onSelectCountry(String name, String code) {
                                    et_country.setText(name);
                                    countryPicker.dismiss();
                                }
                            });
                        }
                        // The picker opens only on finger release, and returning true consumes
                        // every touch so the field's own touch handling never runs.
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            countryPicker.show(getFragmentManager(), "COUNTRY_PICKER");
                        }

                        return true;
                    }
                });


            } else {
                goToLogin();
            }

        }
    }

    /**
     * Opens LoginFragment with the argument "original" set to "my_account".
     */
    private void goToLogin() {
        LoginFragment loginFragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("original", "my_account");
        loginFragment.setArguments(args);
        switchFragment(loginFragment, LoginFragment.TAG, true, false);
    }


    /**
     * Requires account and its gender to be non-null; "M" or "m" checks male and unchecks female,
     * and any other value leaves both unchecked.
     */
    private void showAccount() {
        llInfo.setVisibility(View.VISIBLE);
        radio_male.setChecked(account.getGender().equalsIgnoreCase("m"));
        radio_female.setChecked(account.getGender().equalsIgnoreCase("f"));

        ArrayAdapter myAdap = (ArrayAdapter) spn_title.getAdapter(); //cast to an ArrayAdapter
        // getPosition returns -1 when the stored title is not one of the adapter's items.
        int spinnerPosition = myAdap.getPosition(account.getAcademic_title());
        spn_title.setSelection(spinnerPosition);


        et_firstname.setText(account.getFirstname());
        et_email.setText(account.getEmail());
        et_surname.setText(account.getSurname());
        et_country.setText(account.getCountry());
        et_street.setText(account.getStreet());
        et_city.setText(account.getCity());
        et_zipcode.setText(account.getZip());
        radio_no.setChecked(!account.isAccept_message());
        radio_yes.setChecked(account.isAccept_message());


        radio_email_notification_no.setChecked(!account.isEmail_notification());
        radio_email_notification_yes.setChecked(account.isEmail_notification());

        // The avatar is loaded last, after the text fields are filled.
        loadPhoto();

    }

    /**
     * The picked image returns to onActivityResult under RESULT_LOAD_IMG.
     */
    public void showGallery() {
        ((MainActivity) getBaseActivity()).hideSplash = true;
        Intent i = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        i.setType("image/*");
        startActivityForResult(i, RESULT_LOAD_IMG);
    }


    protected void takePhoto() {
        // imagePath is the final avatar location, while the camera writes to a separate
        // timestamped file that checkFileSize later moves there.
        imagePath = mDirectoryPath + "/myImage.jpg";
        photo = new File(mDirectoryPath + "/" + System.currentTimeMillis() + ".jpg");

        // The directory is created so the camera app can write into it.
        if (!photo.getParentFile().exists()) {
            photo.getParentFile().mkdirs(); //If there is no directory, create new
        }
        if (photo.exists()) {
            photo.delete(); //If there is already a file with that path, remove it
        }
        ((MainActivity) getBaseActivity()).hideSplash = true;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to photo, so the result intent's data
        // isn't read for this request.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(intent, takePhoto); //Start Camera intent


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery returns silently, without an error dialog.
        if (resultCode == FragmentActivity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == takePhoto) { //If take photo operation
            if (resultCode == FragmentActivity.RESULT_OK) {

                // The captured file is decoded and scaled through FunctionUtility, then written
                // back to the same path as a JPEG at quality 85.
                bitmap = FunctionUtility.decodeFile(photo);
                if (bitmap != null) {
                    bitmap = FunctionUtility.scaleImage(photo, bitmap, 550);
                    if (photo.exists()) {
                        photo.delete();
                    }

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(photo.getAbsolutePath());
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The stream is closed and the bitmap recycled whether or not compress
                        // succeeded.
                        FunctionUtility.close(fos);
                        bitmap.recycle();
                    }
                    // checkFileSize then either moves the photo to imagePath or rejects it.
                    checkFileSize(photo);
                    getActivity().setResult(FragmentActivity.RESULT_OK);


                } else {
                    AlertUtils.showErrorAlertDialog(mContext, R.string.take_photo_error);
                }
            } else {
                AlertUtils.showErrorAlertDialog(mContext, R.string.take_photo_error);
            }
        } else if (requestCode == RESULT_LOAD_IMG) {
            if (resultCode == FragmentActivity.RESULT_OK) {
                // The gallery returns a content Uri, so its DATA column is queried to get a file
                // path that can be copied.
                Uri selectedImage = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().managedQuery(selectedImage, filePathColumn, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String picturePath = cursor.getString(column_index);
                // Some providers give no file path in the DATA column.
                if (picturePath == null) {
                    AlertUtils.showErrorAlertDialog(mContext, R.string.select_photo_error);
                    return;
                }
                // The picked file overwrites the local avatar; an IOException is only printed, and
                // the old avatar stays.
                imagePath = mDirectoryPath + "/myImage.jpg";
                try {
                    File src = new File(picturePath);
                    File dst = new File(imagePath);
                    FunctionUtility.copyFile(src, dst);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                getActivity().setResult(FragmentActivity.RESULT_OK);

            }
        } else {
            // Any request code other than the two above shows the photo selection error.
            AlertUtils.showErrorAlertDialog(mContext, R.string.select_photo_error);
        }

    }


    /**
     * The avatar is reset to the fallback image only when the file existed and was deleted.
     */
    protected void deletePhoto(String path) {
        File photo = new File(path);
        if (photo.exists()) {
            photo.delete();
            iv_avatar.refreshDrawableState();
            iv_avatar.setImageResource(R.drawable.fallback_avatar);
        }
    }

    /**
     * Size is in whole kilobytes by integer division: 133,000 bytes gives 129 and is kept, 140,000
     * gives 136 and is rejected; 134,143 bytes (130) is the largest accepted. A kept file is
     * copied to imagePath and deleted; a rejected one is deleted and the avatar reset.
     */
    protected void checkFileSize(File file) {

        try {
            long file_size = file.length() / 1024;
            if (file.exists()) {
                //If file size is larger than 130kb
                if (file_size > 130) {
                    AlertUtils.showErrorAlertDialog(mContext, R.string.take_photo_error);
                    deletePhoto(file.getAbsolutePath()); //Delete if needed
                } else {

                    File dst = new File(imagePath);
                    FunctionUtility.copyFile(file, dst);
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the local avatar if it exists; otherwise it downloads profile_image_url into that file
     * or falls back to the default image. Any exception is caught and leaves the avatar as it is.
     */
    protected void loadPhoto() {
        try {
            imagePath = mDirectoryPath + "/myImage.jpg";
            File photo = new File(imagePath);
            // The directory must exist so the download can write the file there.
            if (!photo.getParentFile().exists()) {
                photo.getParentFile().mkdirs();
            }
            if (photo != null && photo.exists()) {

                showAccountImage(photo);

            } else {
                boolean isAvatarAvailable = (account != null) & !(Strings
                        .isEmpty(account.getProfile_image_url()));

                if (isAvatarAvailable) {
                    Ion.getInstance(getActivity(), "myImage");
                    // write(photo) saves the download to imagePath, so the next loadPhoto finds
                    // the local file without downloading.
                    Ion.with(getActivity())
                            .load(account.getProfile_image_url())
                            .write(photo)

                            .setCallback(new FutureCallback<File>() {
                                @Override
                                public void onCompleted(Exception e, File result) {
                                    // result is null when the download failed, and the avatar is
                                    // then left unchanged.
                                    if (result != null) {
                                        // result is null when the download failed, and the avatar
                                        // is then left unchanged.
                                        showAccountImage(result);

                                    }
                                }
                            });
                } else {
                    iv_avatar.refreshDrawableState();
                    iv_avatar.setImageResource(R.drawable.fallback_avatar);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing for null; otherwise it clears Ion's caches again so the same file URI is read
     * afresh.
     */
    private void showAccountImage(File file) {

        if (file != null) {
            Ion.getDefault(getActivity()).getCache().clear();
            Ion.getDefault(getActivity()).getBitmapCache().clear();
            Ion.getDefault(getActivity()).build(iv_avatar).
                    load(file.toURI().toString());
        }

    }

    /**
     * Hides the keyboard, copies the form into account and sends it; login must be non-null,
     * because its user_id is used.
     */
    private void updateAccount() {

        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        if (account == null) {
            account = new Account();
        }

        // A radio group with neither button checked leaves the account's previous value in place.
        if (rg_gender.getCheckedRadioButtonId() == radio_male.getId()) {
            account.setGender("m");
        }
        if (rg_gender.getCheckedRadioButtonId() == radio_female.getId()) {
            account.setGender("f");
        }
        if (rg_accept_message.getCheckedRadioButtonId() == radio_yes.getId()) {
            account.setAccept_message(true);
        }
        if (rg_accept_message.getCheckedRadioButtonId() == radio_no.getId()) {
            account.setAccept_message(false);
        }

        if (rg_email_notification.getCheckedRadioButtonId() == radio_email_notification_yes.getId()) {
            account.setEmail_notification(true);
        }
        if (rg_email_notification.getCheckedRadioButtonId() == radio_email_notification_no.getId()) {
            account.setEmail_notification(false);
        }

        String title = spn_title.getSelectedItem().toString();
        account.setAcademic_title(title);
        account.setFirstname(et_firstname.getText().toString());
        account.setEmail(et_email.getText().toString());
        account.setSurname(et_surname.getText().toString());
        account.setCountry(et_country.getText().toString());
        account.setStreet(et_street.getText().toString());
        account.setCity(et_city.getText().toString());
        account.setZip(et_zipcode.getText().toString());


        // Booleans are sent as "1" or "0"; the reply arrives through the Retrofit callback.
        MEventsAPI.getService()
                .updateUser(login.getUser_id(), account.getAcademic_title(), account.getCity(),
                        account.getCountry(), account.getStreet(), account.getZip(),
                        account.getFirstname(), account.getSurname(),
                        account.getGender(), account.isAccept_message() ? "1" : "0",
                        account.isEmail_notification() ? "1" : "0", new Callback<Response>() {
                    @Override
                    public void success(Response response, Response rawResponse) {
                        // The account is stored only on success; on failure the in-memory account
                        // keeps the edits but the stored row does not.
                        getAccountDbAdapter().saveOrUpdate(account);
                        AlertUtils.showInfoAlertDialog(mContext, R.string.confirm_save_ok);

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.getBody();
                        AlertUtils.showErrorAlertDialog(getActivity(), R.string.confirm_save_failed);
                    }
                });


    }


}
