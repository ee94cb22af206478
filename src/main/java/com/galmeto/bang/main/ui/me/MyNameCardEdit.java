/*
 * Lets the signed-in user view and edit their profile card: nickname, avatar, gender, city and
 * self-introduction, with the user id shown and copyable. The screen fills from the stored login
 * result in SettingManager, and every edit goes into a separate working copy, editedInfo. A change
 * is sent with a field number (1 portrait, 2 nickname, 3 city, 4 introduction) through
 * submitChangedField and sendUpdateRequest. On server success the copy is written back into the
 * stored login result and an event is posted; on a server error the copy is reset from it. A new
 * avatar goes from the camera or gallery, through the system crop activity and an upload, into
 * field 1.
 */
package com.galmeto.bang.main.ui.me;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.AppEnvironment;
import com.galmeto.bang.framework.api.ErrorCodes;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.BaseBean;
import com.galmeto.bang.framework.bean.City;
import com.galmeto.bang.framework.bean.LoginResultBean;
import com.galmeto.bang.framework.bean.MessageBean;
import com.galmeto.bang.framework.bus.EventBusHelper;
import com.galmeto.bang.framework.bus.EventWrapper;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.upload.UploadCallback;
import com.galmeto.bang.framework.upload.UploadManager;
import com.galmeto.bang.framework.upload.UploadTask;
import com.galmeto.bang.framework.util.AppInfo;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.CircleImageView;
import com.galmeto.bang.framework.widget.ContextMenu;
import com.galmeto.bang.framework.widget.EditInputLayout;
import com.galmeto.bang.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import retrofit2.Response;

import sensitive.word.filter.SensitiveWordFilter;

public class MyNameCardEdit extends MeBaseActivity {
    private CircleImageView avatarView;
    private TextView nickNameView;
    private ImageView sexView;
    private TextView cityView;
    private TextView idView;
    private TextView introduceView;
    /**
     * Working copy of the profile being edited. It is seeded from the stored login result in
     * initView and changed by each editor. sendUpdateRequest sends it to the server, and a server
     * error resets it from the stored result.
     */
    private LoginResultBean editedInfo;
    /**
     * Kept in a field so onNameClick can refuse to open a second name dialog, and so a successful
     * update can close it.
     */
    private Dialog nameDialog;

    /**
     * Photo file the camera app is asked to write into. takePhoto creates it fresh with a
     * timestamped name, and the camera branch of onActivityResult checks that it exists.
     */
    private File cameraFile;
    private File cameraDir;
    /**
     * cropOutputUri and tempAvatarFile name the same path. The crop activity writes there, and the
     * upload reads from there when the crop result gives no usable uri.
     */
    private Uri cropOutputUri;
    private File tempAvatarFile;

    private ProgressDialog updateDialog;
    private ProgressDialog uploadDialog;
    /**
     * Request codes that onActivityResult switches on to tell results apart, so each value must
     * stay distinct.
     */
    private final int cityRequestCode = 1;
    private final int cameraRequestCode = 2;
    private final int galleryRequestCode = 3;
    private final int cropRequestCode = 4;
    private final int introduceRequestCode = 5;

    /**
     * Gender picked in the sex dialog: 1 shows the man icon and any other value the woman icon. It
     * outlives a single dialog, is copied into editedInfo only on confirm, and is reset from
     * editedInfo on cancel.
     */
    private int selectedGender;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera target folder under external storage. mkdirs returns false when the folder
        // already exists, and the result is ignored.
        cameraDir = new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera");
        cameraDir.mkdirs();
        // refreshUserInfo reads the view fields and editedInfo, which initView assigns, so it has
        // to run after initView.
        refreshUserInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.kk_mynamecard_edit;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        TextView titleView = ((TextView) findViewById(R.id.kk_title_text));
        titleView.setText(R.string.kk_name_info);
        ImageView leftButton = (ImageView) findViewById(R.id.left_bt);
        leftButton.setImageResource(R.drawable.bang_go_back);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyNameCardEdit.this.finish();
            }
        });
        findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
        nickNameView = ((TextView) findViewById(R.id.nick_name));
        sexView = (ImageView) findViewById(R.id.sex);
        cityView = (TextView) findViewById(R.id.city);
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        idView = (TextView) findViewById(R.id.kk_id);
        introduceView = (TextView) findViewById(R.id.txt_introduce);

        // A fixed file name, so each new crop overwrites the previous temporary avatar.
        String path = AppEnvironment.pictureDir + "tempAvatar.jpg";
        cropOutputUri = Uri.parse("file://" + path);
        tempAvatarFile = new File(path);
        if (!tempAvatarFile.getParentFile().exists())
            tempAvatarFile.getParentFile().mkdirs();

        // The copy is made field by field, so edits never touch the stored login result until the
        // server accepts them. Seven fields are copied; the token is not, and submitChangedField
        // reads it from the stored result instead.
        editedInfo = new LoginResultBean();
        editedInfo.setGender(SettingManager.getInstance().getLoginResult().getGender());
        editedInfo.setNickname(SettingManager.getInstance().getLoginResult().getNickname());
        editedInfo.setCityId(SettingManager.getInstance().getLoginResult().getCityId());
        editedInfo.setCityName(SettingManager.getInstance().getLoginResult().getCityName());
        editedInfo.setUserId(SettingManager.getInstance().getLoginResult().getUserId());
        editedInfo.setPortrait(SettingManager.getInstance().getLoginResult().getPortrait());
        editedInfo.setIntroduce(SettingManager.getInstance().getLoginResult().getIntroduce());

        // Seeds the dialog choice so the sex dialog first highlights the saved gender.
        selectedGender = editedInfo.getGender();
    }
    @Override
    public void initData() {

    }

    /**
     * editedInfo is nulled here, and that is what the success callback in sendUpdateRequest tests
     * before it touches the views.
     */
    @Override
    protected void onDestroy() {
        logger.debug("onDestroy");
        super.onDestroy();
        nickNameView = null;
        avatarView = null;
        sexView = null;
        cityView = null;
        editedInfo = null;
        idView = null;
    }

    /**
     * Fills the views from the stored login result. A gender of 1 gives the man icon and any other
     * value the woman icon. The avatar comes from editedInfo, which equals the stored portrait at
     * this point.
     */
    private void refreshUserInfo() {
        nickNameView.setText(SettingManager.getInstance().getLoginResult().getNickname());
        loadAvatar();
        idView.setText(String.valueOf(SettingManager.getInstance().getLoginResult().getUserId()));
        int sexFlag = SettingManager.getInstance().getLoginResult().getGender() == 1 ? R.drawable.kk_sex_icon_man
                : R.drawable.kk_sex_icon_women;
        sexView.setImageResource(sexFlag);
        cityView.setText(SettingManager.getInstance().getLoginResult().getCityName());
        showIntroduce(SettingManager.getInstance().getLoginResult().getIntroduce());

    }


    /**
     * Both branches store the raw value in editedInfo, so an empty or null introduction shows the
     * default text while editedInfo keeps the empty or null value. Field 4's comparison then works
     * on the real value, not on the placeholder text.
     */
    private void showIntroduce(String introduce){
        if(!TextUtils.isEmpty(introduce)){
            editedInfo.setIntroduce(introduce);
            introduceView.setText(introduce);
        }
        else {
            introduceView.setText(AppInfo.getString(R.string.kk_namecard_introduce_default));
            editedInfo.setIntroduce(introduce);
        }
    }

    /**
     * With an empty or null portrait nothing is loaded, and the avatar view keeps whatever image
     * it already shows.
     */
    private void loadAvatar() {
        String portrait = editedInfo.getPortrait();
        if (!TextUtils.isEmpty(portrait)) {
            Glide.with(this)
                    .load(portrait)
                    .dontAnimate()
                    .placeholder(R.drawable.bang_default_heand)
                    .into(avatarView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The picker returns a City object under the extra key "cityId". A change is submitted
            // only when the result is OK and a City came back.
            case cityRequestCode:
                City city = null;
                if (data != null) {
                    city = (City) data.getSerializableExtra("cityId");
                }
                if (city != null && resultCode == RESULT_OK) {
                    int cityId = city.id;
                    editedInfo.setCityId(cityId);
                    editedInfo.setCityName(city.name);
                    submitChangedField(3);
                }
                break;
            case cameraRequestCode:
                // The camera app has written the photo into cameraFile through EXTRA_OUTPUT, so it
                // is cropped from that file. aspectX and aspectY are equal, which asks for a
                // square crop. return-data false with EXTRA_OUTPUT makes the result a file at
                // cropOutputUri rather than a bitmap in the result intent.
                if (resultCode == RESULT_OK) {
                    if (cameraFile != null && cameraFile.exists()) {
                        try {
                            Intent intent = new Intent("com.android.camera.action.CROP");
                            intent.setDataAndType(Uri.fromFile(cameraFile), "image/*");
                            intent.putExtra("crop", "true");
                            intent.putExtra("aspectX", 4);
                            intent.putExtra("aspectY", 4);
                            intent.putExtra("scale", true);
                            intent.putExtra("return-data", false);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
                            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                            intent.putExtra("noFaceDetection", true);

                            startActivityForResult(intent, cropRequestCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        CommonUtil.showToastRes(this, R.string.kk_error_file_not_found);
                    }
                }
                break;
            case galleryRequestCode:
                // The picked image's content uri is cropped with the same square, file-output
                // settings as in the camera branch, and the result also returns under
                // cropRequestCode.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent("com.android.camera.action.CROP");

                    intent.setDataAndType(data.getData(), "image/*");
                    intent.putExtra("crop", "true");

                    intent.putExtra("aspectX", 4);
                    intent.putExtra("aspectY", 4);

                    intent.putExtra("scale", true);
                    intent.putExtra("return-data", false);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", true); // no face detection

                    startActivityForResult(intent, cropRequestCode);
                }
                break;
            case cropRequestCode:
                // A cancelled crop ends the flow; nothing is uploaded.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // The dialog is built before the upload starts and shown only after upload is
                // called. Each callback dismisses it only if it is showing. Cancelling it by back
                // press only logs; the upload goes on.
                uploadDialog = new ProgressDialog(this);
                uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                uploadDialog.setCanceledOnTouchOutside(false);
                uploadDialog.setCancelable(true);

                String path;
                // Choosing the file to upload: before KitKat the temp file is always used. On
                // later versions the crop result's uri is turned into a path when one is returned,
                // and the temp file is used otherwise.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    path = tempAvatarFile.getAbsolutePath();
                } else {
                    Uri uri = null;
                    if (data != null) {
                        uri = data.getData();
                    }
                    if (uri == null) {
                        path = tempAvatarFile.getAbsolutePath();
                    } else {
                        path = AppUtils.getPathFromUri(this, uri);
                    }
                }
                UploadTask task = new UploadTask(path, 0);

                uploadDialog.setMessage(getResources().getString(R.string.kk_uploading));
                uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MyNameCardEdit.this.logger.debug(" ==>ProgressDialog onCancel");
                    }
                });
                UploadManager.getInstance().upload(task, new UploadCallback() {
                    @Override
                    public void onProgress(int percent) {
                        uploadDialog.setProgress(percent);
                    }

                    // The uploaded url becomes the new portrait and is submitted as field 1. The
                    // thumb and download urls are not used.
                    @Override
                    public void onSuccess(String url, String thumb, String download) {
                        if (uploadDialog != null && uploadDialog.isShowing()) {
                            uploadDialog.dismiss();
                        }
                        editedInfo.setPortrait(url);
                        submitChangedField(1);
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject error) {
                        if (uploadDialog != null && uploadDialog.isShowing()) {
                            uploadDialog.dismiss();
                        }
                        CommonUtil.showToastRes(MyNameCardEdit.this, R.string.main_apply_new_photo_upload_failed);
                    }
                });

                uploadDialog.show();
                break;
            case introduceRequestCode:
                // The editor returns the text under "introduce". An empty value still goes to
                // field 4, where clearing a saved introduction counts as a change.
                if(resultCode == RESULT_OK){
                    String introduce = data.getStringExtra("introduce");
                    editedInfo.setIntroduce(introduce);
                    submitChangedField(4);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Decides whether editedInfo differs from the stored login result in the one field given, and
     * only then sends it. For portrait and nickname an empty new value never counts as a change.
     * For city only the ids are compared. Any other field number leaves hasChange false, so
     * nothing is sent.
     */
    private void submitChangedField(int field) {
        boolean hasChange = false;
        switch (field) {
            case 1:
                hasChange = !TextUtils.isEmpty(editedInfo.getPortrait()) && !editedInfo.getPortrait().equals(SettingManager.getInstance().getLoginResult().getPortrait());
                break;
            case 2:
                hasChange = !TextUtils.isEmpty(editedInfo.getNickname()) && !editedInfo.getNickname().equals(SettingManager.getInstance().getLoginResult().getNickname());
                break;
            case 3:
                hasChange = editedInfo.getCityId() != SettingManager.getInstance().getLoginResult().getCityId();
                break;
            case 4:
                 // A change in either direction counts here. Stored "hi" and edited "" make the
                 // first test false (edited is empty) and the second true (stored is non-empty and
                 // differs), so clearing is sent. Stored null and edited "" make both tests false,
                 // so nothing is sent.
                 hasChange = ((!TextUtils.isEmpty(editedInfo.getIntroduce()) && !editedInfo.getIntroduce().equals(SettingManager.getInstance().getLoginResult().getIntroduce())))
                         ||(!TextUtils.isEmpty(SettingManager.getInstance().getLoginResult().getIntroduce()) && !SettingManager.getInstance().getLoginResult().getIntroduce().equals(editedInfo.getIntroduce()));
                 break;
        }
        if (hasChange) {
            // Checks run in order: no token, then no network, each shows a toast and sends
            // nothing. Result code 15 is set as soon as the request is queued, before the server
            // answers.
            if (SettingManager.getInstance().getLoginResult().getToken() == null) {
                CommonUtil.showToastRes(this, R.string.kk_login_not_yet);
            } else if (CommonUtil.getNetworkType(this) == 0) {
                CommonUtil.showToastRes(this, R.string.kk_error_no_network);
            } else {
                logger.debug("update_info =" + editedInfo.toString());
                sendUpdateRequest(editedInfo, field);
                setResult(15);
            }
        }
    }

    /**
     * Sends the whole updatedBean with changeField to select the field. handleError is empty, so
     * on a transport failure no message appears and editedInfo keeps the values that were not
     * saved.
     */
    private void sendUpdateRequest(final LoginResultBean updatedBean, int changeField) {
        ApiClient.enqueue(RequestBuilder.updateUserInfo(updatedBean, changeField), new ResultCallback<BaseBean>(BaseBean.class) {

            @Override
            protected void handleError(Throwable ex, int httpStatusCode) {

            }

            @Override
            protected void onSuccessData(Response<RawResponse> response, BaseBean result) {
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
                updateDialog = null;
                // The server's tag code is parsed as an int, and 0 means success. A tag that is
                // not a number makes parseInt throw NumberFormatException.
                int tag = Integer.parseInt(result.getTagCode());
                if (tag == 0) {
                    // The screen may have been left, and its views released in onDestroy, before
                    // the answer came; the stored login result is updated all the same.
                    if (editedInfo != null) {
                        nickNameView.setText(editedInfo.getNickname());

                        Glide.with(MyNameCardEdit.this)
                                .load(editedInfo.getPortrait())
                                .dontAnimate()
                                .placeholder(R.drawable.bang_default_heand)
                                .into(avatarView);

                        // The city label is looked up again from the city id through CommonUtil
                        // rather than taken from editedInfo's city name.
                        cityView.setText(CommonUtil.getCityName(MyNameCardEdit.this, editedInfo.getCityId(), true));
                        showIntroduce(editedInfo.getIntroduce());
                    }

                    // On success every field of the submitted copy (editedInfo) is copied into the
                    // stored login result, not just the one submitted. This includes the gender
                    // picked in the sex dialog, which is saved only when some other field is
                    // submitted.
                    SettingManager.getInstance().getLoginResult().setNickname(updatedBean.getNickname());
                    SettingManager.getInstance().getLoginResult().setGender(updatedBean.getGender());
                    SettingManager.getInstance().getLoginResult().setCityId(updatedBean.getCityId());
                    SettingManager.getInstance().getLoginResult().setCityName(updatedBean.getCityName());
                    SettingManager.getInstance().getLoginResult().setPortrait(updatedBean.getPortrait());
                    SettingManager.getInstance().getLoginResult().setIntroduce(updatedBean.getIntroduce());

                    // After the stored result is updated, a MessageEvent carrying a fixed message
                    // code is posted on the app's event bus.
                    EventWrapper.MessageEvent messageEvent = new EventWrapper.MessageEvent();
                    messageEvent.message = new MessageBean(80020006);
                    EventBusHelper.getInstance().post(messageEvent);

                    if (nameDialog != null && nameDialog.isShowing()) {
                        nameDialog.dismiss();
                        nameDialog = null;
                    }

                } else {
                    // The server's error code is shown as a message, and editedInfo is reloaded
                    // from the stored login result so the rejected values are not sent with the
                    // next change. The views are not reset here.
                    CommonUtil.showToast(MyNameCardEdit.this, ErrorCodes.getErrorMessage(tag));
                    editedInfo.setGender(SettingManager.getInstance().getLoginResult().getGender());
                    editedInfo.setNickname(SettingManager.getInstance().getLoginResult().getNickname());
                    editedInfo.setCityId(SettingManager.getInstance().getLoginResult().getCityId());
                    editedInfo.setUserId(SettingManager.getInstance().getLoginResult().getUserId());
                    editedInfo.setPortrait(SettingManager.getInstance().getLoginResult().getPortrait());
                    editedInfo.setIntroduce(SettingManager.getInstance().getLoginResult().getIntroduce());
                }
            }
        });
    }


    /**
     * Opens the nickname editor unless one is already showing. The text is capped at 10 characters
     * by the LengthFilter. On save the checks run in order: empty after trim, trimmed length under
     * 3, sensitive words, the digit check, and equal to the saved name, which just closes the
     * dialog. For example "  ab  " trims to length 2 and shows the minimum-length tip. Otherwise
     * the untrimmed text is stored and submitted.
     */
    public void onNameClick(View view) {
        logger.debug("onNameClick");
        if (nameDialog != null && nameDialog.isShowing()) {
            return;
        }
        nameDialog = new Dialog(this, R.style.Theme_KKDialog);
        nameDialog.setCanceledOnTouchOutside(true);

        View content = LayoutInflater.from(this).inflate(R.layout.kk_name_card_dialog, null);
        TextView dialogTitle = (TextView) content.findViewById(R.id.title);
        dialogTitle.setText(R.string.kk_edit_name);

        EditInputLayout nameInput = (EditInputLayout) content.findViewById(R.id.name_card_old);

        final EditText editText = (EditText) nameInput.findViewById(R.id.edt_input);
        editText.setText(nickNameView.getText().toString().trim());
        editText.setSelectAllOnFocus(false);
        editText.setHint(R.string.kk_edit_name_hint);
        editText.setSingleLine(true);
        editText.setLines(1);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // The soft keyboard is requested after a 200 ms delay, by which point the dialog below has
        // been shown and the field focused.
        CommonUtil.showSoftInputDelayed(this, 200L);
        Button positiveButton = (Button) content.findViewById(R.id.positive_button);
        Button negativeButton = (Button) content.findViewById(R.id.negative_button);
        positiveButton.setText(R.string.kk_save);
        negativeButton.setText(R.string.kk_room_flag_cancel);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                logger.debug("change to ->" + name);
                if (name == null || "".equals(name.trim())) {
                    CommonUtil.showToastRes(MyNameCardEdit.this, R.string.kk_name_cant_null);
                } else if (name.trim().length() < 3) {
                    CommonUtil.showToast(MyNameCardEdit.this, getString(R.string.kk_nick_name_length_min_tip, 3));
                } else {
                    // Load the sensitive word dictionary on first use
                    if (!SensitiveWordFilter.isInitialized()) {
                        // An IOException while loading the dictionary is only printed, and
                        // filtering goes ahead anyway.
                        try {
                            SensitiveWordFilter.init(getAssets().open("words.dict"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only whether any words matched is used; the text masked with '*' is
                    // discarded.
                    String matchedWords = SensitiveWordFilter.filter(name, '*').getMatchedWords();
                    if (matchedWords != null && matchedWords.length() > 0){
                        CommonUtil.showToastRes(MyNameCardEdit.this, R.string.kk_user_register_account_has_sensitive_sre);
                    } else if (CommonUtil.hasMoreThanSixDigits(name)) {
                        CommonUtil.showToast(MyNameCardEdit.this, getString(R.string.kk_name_series_number));
                    } else if (name.trim().equals(SettingManager.getInstance().getLoginResult().getNickname())) {
                        if (nameDialog != null && nameDialog.isShowing()) {
                            nameDialog.dismiss();
                            nameDialog = null;
                        }
                    } else {
                        // The text is stored as typed, not trimmed. The dialog is dismissed here
                        // but the field keeps its reference until a successful update clears it.
                        editedInfo.setNickname(name);
                        submitChangedField(2);
                        if (nameDialog != null && nameDialog.isShowing()) {
                            nameDialog.dismiss();
                        }
                    }
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameDialog.dismiss();
            }
        });

        nameDialog.setContentView(content);
        nameDialog.show();
        editText.requestFocus();
    }


    /**
     * Shows a two-choice gender dialog that cannot be dismissed by touching outside it. Tapping a
     * choice sets selectedGender to 1 or 0 and swaps the pressed images. Confirm copies the choice
     * into editedInfo and updates the sex icon but sends no request. Cancel restores
     * selectedGender from editedInfo.
     */
    public void onSexClick(View view) {
        logger.debug("onSexClick");
        final Dialog dialog = new Dialog(this, R.style.Theme_KKDialog);
        dialog.setCanceledOnTouchOutside(false);
        View content = LayoutInflater.from(this).inflate(R.layout.kk_sex_select_window, null);
        Button registerNextBtn = (Button) content.findViewById(R.id.next_btn);
        Button registerCancelBtn = (Button) content.findViewById(R.id.cancel_btn);
        final ImageView manChoice = (ImageView) content.findViewById(R.id.man_choice);
        final ImageView womanChoice = (ImageView) content.findViewById(R.id.woman_choice);
        dialog.setContentView(content);
        dialog.show();

        // The initial highlight follows selectedGender: 1 marks the man choice, and any other
        // value marks the woman choice.
        if (selectedGender == 1) {
            manChoice.setImageResource(R.drawable.kk_enroll_sex_man_pressed);
            womanChoice.setImageResource(R.drawable.kk_enroll_sex_woman_normal);
        } else {
            womanChoice.setImageResource(R.drawable.kk_enroll_sex_woman_pressed);
            manChoice.setImageResource(R.drawable.kk_enroll_sex_man_normal);
        }

        manChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manChoice.setImageResource(R.drawable.kk_enroll_sex_man_pressed);
                womanChoice.setImageResource(R.drawable.kk_enroll_sex_woman_normal);
                selectedGender = 1;
            }
        });

        womanChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                womanChoice.setImageResource(R.drawable.kk_enroll_sex_woman_pressed);
                manChoice.setImageResource(R.drawable.kk_enroll_sex_man_normal);
                selectedGender = 0;
            }
        });

        registerNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.debug("change sex to ->" + selectedGender);
                editedInfo.setGender(selectedGender);
                int sexFlag = selectedGender == 1 ? R.drawable.kk_sex_icon_man : R.drawable.kk_sex_icon_women;
                sexView.setImageResource(sexFlag);
                // Reloads the avatar from editedInfo's portrait, which the gender change does not
                // alter.
                loadAvatar();
                dialog.dismiss();
            }
        });

        registerCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGender = editedInfo.getGender();
                dialog.dismiss();
            }
        });
    }


    /**
     * Copies the stored user id as text to the clipboard. Any exception, such as a missing
     * clipboard service, is printed and the failure toast is shown instead.
     */
    public void onIdCopyClick(View view) {
        logger.debug("onIdCopyClick");
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(String.valueOf(SettingManager.getInstance().getLoginResult().getUserId()));
            CommonUtil.showToastRes(this, R.string.kk_game_id_copy_success);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.showToastRes(this, R.string.kk_game_id_copy_failed);
        }
    }

    /**
     * The editor receives the current working introduction, which may be null or empty. Its answer
     * returns to onActivityResult under introduceRequestCode.
     */
    public void onIntroduceClick(View view) {
        logger.debug("onIntroduceClick");
        Intent intent = new Intent(this, MyIntroduceEdit.class);
        intent.putExtra("introduce",editedInfo.getIntroduce());
        startActivityForResult(intent,introduceRequestCode);
    }

    /**
     * The chosen city comes back to onActivityResult under cityRequestCode.
     */
    public void onCityClick(View view) {
        logger.debug("onCityClick");
        Intent intent = new Intent(this, CitySetter.class);
        startActivityForResult(intent, cityRequestCode);
    }

    public void onAvatarClick(View view) {
        logger.debug("onAvatarClick");
        showAvatarChooser();
    }

    /**
     * Runs three checks in order: storage mounted, logged in (a token exists), network available.
     * The first check that fails shows its toast and stops. Only when all pass is the two-item
     * menu shown; each item starts its picker and then closes the menu.
     */
    private void showAvatarChooser() {
        if (!CommonUtil.isSdCardMounted()) {
            CommonUtil.showToastRes(this, R.string.kk_no_sdcard);
        } else if (SettingManager.getInstance().getLoginResult().getToken() == null) {
            CommonUtil.showToastRes(this, R.string.kk_login_not_yet);
        } else if (CommonUtil.getNetworkType(this) == 0) {
            CommonUtil.showToastRes(this, R.string.kk_error_no_network);
        } else {
            final ContextMenu contextMenu = new ContextMenu(this);
            contextMenu.addItem(R.string.kk_take_photo_camera, R.color.kk_game_text_black, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                    contextMenu.dismiss();
                }
            }).addItem(R.string.kk_selsect_photo_grallery, R.color.kk_game_text_black, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickFromGallery();
                    contextMenu.dismiss();
                }
            }).show();
        }
    }

    /**
     * A new target file is made for each shot, so cameraFile always names the latest request. If
     * no camera app can handle the intent, the exception is only printed.
     */
    private void takePhoto() {
        logger.debug("pickCameraAvatar");
        try {
            cameraFile = new File(cameraDir, createPhotoFileName());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            intent.putExtra("return-data", true);
            startActivityForResult(intent, cameraRequestCode);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a name of the form IMG_yyyy_MM_dd_HH_mm_ss.jpg with one-second resolution, so two
     * shots within the same second get the same name. The default locale is used for formatting.
     */
    private String createPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        return "IMG_" + dateFormat.format(date) + ".jpg";
    }

    /**
     * Before KitKat the picker uses ACTION_GET_CONTENT; later versions pick from the external
     * images collection. Both are wrapped in a chooser with the same title, and both answer under
     * galleryRequestCode.
     */
    private void pickFromGallery() {
        logger.debug("pickGalleryAvatar");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "\u9009\u62e9\u56fe\u7247"), galleryRequestCode);
        }else {
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "\u9009\u62e9\u56fe\u7247"), galleryRequestCode);
        }
    }

    /**
     * paused mirrors the lifecycle: it is false after onResume and true after onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    private boolean paused;

}
