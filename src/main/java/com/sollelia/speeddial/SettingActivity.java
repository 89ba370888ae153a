/*
 * Shows a settings list with four fixed rows (manual update, auto-update toggle, reset, remove
 * ads) and acts on whichever row reports back through setValue. onCreateView builds the helpers
 * and popups that the later steps share. onActivityCreated then reads the stored auto-update
 * value, builds the rows and hands them to a SettingAdapter with this fragment as its callback. A
 * reset runs in two stages: CheckTask first contacts the server in the background, and only if
 * that succeeds does the confirm popup appear, whose action clears the data and downloads it
 * again.
 */
package com.sollelia.speeddial;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollelia.speeddial.adapter.SettingAdapter;
import com.sollelia.speeddial.callback.ItemCallBack;
import com.sollelia.speeddial.common.AdmobManager;
import com.sollelia.speeddial.common.AsyncUpdateTask;
import com.sollelia.speeddial.common.ConnectionDetector;
import com.sollelia.speeddial.common.Constants;
import com.sollelia.speeddial.common.DataManager;
import com.sollelia.speeddial.common.JSONParserUtils;
import com.sollelia.speeddial.common.PreferenceManager;
import com.sollelia.speeddial.data.SettingItem;
import com.sollelia.speeddial.popup.AlertPopup;
import com.sollelia.speeddial.popup.ConfirmPopup;
import com.sollelia.speeddial.popup.PopupCallback;
import com.sollelia.speeddial.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 설정정보를 출력하는 Activity
 * 
 * 
 */
public class SettingActivity extends ListFragment implements ItemCallBack, Constants {

    // 변수 선언

    // 설정항목정보 [공통]
    private ConnectionDetector connectionDetector;
    /**
     * One alert popup is reused for every error shown here: no connection, a failed reset check,
     * and no app able to open the store link.
     */
    private AlertPopup alertPopup;
    /**
     * Shown only from CheckTask.onPostExecute after the server answered, and its action is the
     * only place where data is cleared.
     */
    private ConfirmPopup confirmPopup;
    /**
     * Visible while CheckTask runs, from onPreExecute until onPostExecute.
     */
    private ProgressPopup progressPopup;
    private DataManager dataManager;
    private PreferenceManager preferenceManager;

    // 상수 선언
    private static final int UPDATE_MANUAL = 1;
    /**
     * These are the row ids, and they must stay distinct. SettingAdapter sends a row's id back as
     * a decimal string, so setValue compares against String.valueOf of each; for example "3" picks
     * RESET.
     */
    private static final int UPDATE_AUTO = 2;
    private static final int RESET = 3;
    private static final int REMOVE_ADS = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below needs a context, so it is created here. onActivityCreated runs later
        // and reads preferenceManager.
        View view = inflater.inflate(R.layout.activity_setting, container, false);

        // 공통 설정 [시작]
        dataManager = DataManager.getInstance(view.getContext());
        preferenceManager = PreferenceManager.getInstance(view.getContext());
        connectionDetector = new ConnectionDetector(view.getContext());
        alertPopup = new AlertPopup(view.getContext());
        // The reset action clears the stored data and turns auto-update off before the download
        // starts, so the refill begins from empty.
        confirmPopup = new ConfirmPopup(view.getContext(), new PopupCallback() {
            @Override
            public void action() {
                // 데이터 삭제
                dataManager.clearData();
                // Null, not "false", means off, because onActivityCreated reads anything but
                // "true" as unchecked.
                preferenceManager.setData(PREFER_AUTO_UPDATE, null);

                // 데이터 저장
                new AsyncUpdateTask(view.getContext(), true, getResources().getString(R.string.dialog_alert_msg_update_data), null).execute();
            }
        });
        // The message is set once, and the same popup is shown again for every reset.
        confirmPopup.setMessage(getResources().getString(R.string.dialog_confirm_msg_reset));

        progressPopup = new ProgressPopup(view.getContext());
        progressPopup.setMessage(view.getContext().getResources().getString(R.string.dialog_progress_msg_wait));
        // 공통 설정 [끝]

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toggle is checked only when the stored string is exactly "true"; null or any other
        // value gives false.
        boolean autoYN = preferenceManager.getData(PREFER_AUTO_UPDATE) != null && "true".equals(preferenceManager.getData(PREFER_AUTO_UPDATE));

        // Rows appear in the order they are added.
        List<SettingItem> list = new ArrayList<SettingItem>();
        list.add(new SettingItem(UPDATE_MANUAL, getResources().getString(R.string.setting_update_manual), false, false));
        list.add(new SettingItem(UPDATE_AUTO, getResources().getString(R.string.setting_update_auto), true, autoYN));
        list.add(new SettingItem(RESET, getResources().getString(R.string.setting_reset), false, false));
        list.add(new SettingItem(REMOVE_ADS, getResources().getString(R.string.setting_ads), false, false));

        // Passing this fragment as the ItemCallBack routes every row tap and toggle to setValue.
        // getView() is available here because onCreateView has already run.
        SettingAdapter adapter = new SettingAdapter(getView().getContext(), list, this);
        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Ads are loaded again every time the fragment resumes.
        AdmobManager admob = AdmobManager.getInstance();
        admob.loading();
    }

    @Override
    public void setValue(String value, boolean checked) {
        // value is the row id as text, and checked matters only for the auto-update toggle.
        if (String.valueOf(UPDATE_MANUAL).equals(value)) {
            // Without a connection the update is not started and only the error is shown.
            if (!this.connectionDetector.isConnectingToInternet()) {
                this.alertPopup.setMessageError(getResources().getString(R.string.dialog_error_msg_no_connection));
                this.alertPopup.show();
            } else {
                // Starts the same download as the reset action, with the same arguments but with
                // getActivity() as the context.
                new AsyncUpdateTask(getActivity(), true, getResources().getString(R.string.dialog_alert_msg_update_data), null).execute();
            }
        } else if (String.valueOf(UPDATE_AUTO).equals(value)) {
            // Stores "true" when checked and null otherwise, which matches how onActivityCreated
            // reads the value.
            preferenceManager.setData(PREFER_AUTO_UPDATE, checked ? "true" : null);
        } else if (String.valueOf(RESET).equals(value)) {
            if (!this.connectionDetector.isConnectingToInternet()) {
                this.alertPopup.setMessageError(getResources().getString(R.string.dialog_error_msg_no_connection));
                this.alertPopup.show();
            } else {
                // Nothing is cleared here: CheckTask checks the server first, and the user still
                // has to confirm.
                new CheckTask().execute();
            }
        } else if (String.valueOf(REMOVE_ADS).equals(value)) {
            try {
                // Opens the store details page for the package name held in the string resources.
                Uri uri = Uri.parse("market://details?id=" + getResources().getString(R.string.app_package));
                Intent intentCompany = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intentCompany);
            } catch (ActivityNotFoundException e) {
                // Reached when no installed app handles the market URI.
                this.alertPopup.setMessageError(getResources().getString(R.string.dialog_error_msg_no_activty));
                this.alertPopup.show();
            }
        }
    }

    /**
     * 서버 연결상태 확인
     
     */
    private class CheckTask extends AsyncTask<String, String, String> {
        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background request starts.
            progressPopup.show();
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected String doInBackground(String... param) {
            // Stays null unless the request returns without throwing, so any exception counts as
            // failure.
            String result = null;
            try {
                // The response is discarded, because reaching the server is the only thing tested.
                JSONParserUtils
                        .getJSONFromUrl("https://www.app.example/mobile/SpeedDial/api.php");
                result = "ok";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                // An IllegalArgumentException from dismissing is swallowed so that the steps below
                // still run.
                progressPopup.dismiss();
            } catch (IllegalArgumentException e) {
            }

            // The fragment has left its activity (screen rotated or left): nothing to show.
            if (getActivity() == null) {
                return;
            }

            // A null result shows the reset-problem error; any other result lets the user confirm
            // the reset.
            if (result == null) {
                alertPopup.setMessageError(getResources().getString(R.string.dialog_error_msg_reset_problem));
                alertPopup.show();
            } else {
                confirmPopup.show();
            }
        }
    }
}
