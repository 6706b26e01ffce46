/*
 * Shows the expected end of maintenance and lets the user queue inquiry text in a local Realm
 * store. onCreate wires the views, then fills in the finish time from the launching intent; a
 * later maintenance event refreshes the same text view. queueInquiry trims the input, refuses
 * blank text, writes one MaintenanceInquiryMessage in a transaction, and clears the input only
 * after the write has succeeded.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmFileException;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.constants.Constants;
import jp.lanmezo.android.prcm.model.MaintenanceInquiryMessage;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.RealmUtils;
import jp.lanmezo.android.prcm.util.StringUtils;

/**
 * Shown when the API answers 503 with a maintenance finish time (extra "maintenance_finish_time").
 * An inquiry written here cannot reach the server now, so it is kept as a
 * MaintenanceInquiryMessage in Realm; TabHomeActivity sends it at its next start.
 */
public class MaintenanceActivity extends PrcmActivityV2 {

    /**
     * Intent extra key read in onCreate; an empty value shows the unknown-time text instead.
     */
    public static final String EXTRA_MAINTENANCE_FINISH_TIME = "maintenance_finish_time";

    private TextView finishTimeView;
    private EditText inquiryText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_activity_maintenance);
        finishTimeView = _findViewById(R.id.core_maintenance_finish_time);
        inquiryText = _findViewById(R.id.core_maintenance_inquiry_text);
        _findViewById(R.id.core_maintenance_inquiry_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queueInquiry();
            }
        });
        // Runs after the views are found, since showFinishTime writes into finishTimeView.
        showFinishTime(getIntent().getStringExtra(EXTRA_MAINTENANCE_FINISH_TIME));
    }

    private void showFinishTime(String finishTime) {
        if (StringUtils.isNotEmpty(finishTime)) {
            // The time string goes as-is into the resource's format argument; nothing here parses
            // it.
            finishTimeView.setText(getString(R.string.core_maintenance_finish_time, finishTime));
        } else {
            finishTimeView.setText(R.string.core_maintenance_finish_time_unknown);
        }
    }

    /**
     * Stores the typed inquiry for TabHomeActivity to send after the maintenance.
     */
    void queueInquiry() {
        // Trimmed so input made only of spaces or newlines counts as empty; for example "  \n"
        // becomes "" and is refused with a toast.
        final String text = inquiryText.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            PrcmToast.show(this, getString(R.string.core_maintenance_inquiry_empty));
            return;
        }
        // Opening the Realm and running the transaction both sit inside this try, so a storage
        // failure, including UnsatisfiedLinkError from the native library, shows the failure toast
        // instead of crashing.
        try {
            final Realm realm = RealmUtils.getRealm(getApplicationContext(), Constants.REALM_NAME_MAINTENANCE_INQUIRY_MESSAGE);
            try {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Runs inside executeTransaction, which commits when execute returns
                        // normally and cancels the transaction if it throws.
                        realm.copyToRealm(new MaintenanceInquiryMessage(text));
                    }
                });
            } finally {
                // Closed in finally, so the instance from getRealm is released whether or not the
                // transaction threw.
                realm.close();
            }
        } catch (RealmFileException | RealmError | UnsatisfiedLinkError e) {
            Log.printStackTrace(e);
            CrashlyticsUtils.recordException(e);
            PrcmToast.show(this, getString(R.string.core_maintenance_inquiry_failed));
            return;
        }
        // Reached only after a committed write, so the typed text is kept when storing fails and
        // the user can retry.
        inquiryText.setText("");
        PrcmToast.showLong(this, getString(R.string.core_maintenance_inquiry_queued));
    }

    /**
     * Already on this screen: a later maintenance answer only updates the finish time.
     */
    @Override
    public void onEventMainThread(MaintenanceEvent event) {
        // The event's time goes through the same empty check as the intent extra.
        showFinishTime(event.getMaintenanceFinishTime());
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Maintenance";
    }
}
