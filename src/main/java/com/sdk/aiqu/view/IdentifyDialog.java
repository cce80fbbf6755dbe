/*
 * Shows a dialog with name and ID-number fields and hands the trimmed text, or a cancel, to a
 * listener the caller sets.
 */
package com.sdk.aiqu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sdk.aiqu.util.MResource;

/** Asks for the user's real name and ID number (实名认证). */
public class IdentifyDialog extends AlertDialog {
    /**
     * Must be set through setClicklistener before either button is tapped, because the click
     * handlers call it without a null check.
     */
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doConfirm(String realname, String idCard);

        void doCancel();
    }

    public IdentifyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "aiqu_identify_dialog"));
        // Both fields are read at click time rather than at creation, so the listener gets
        // whatever is typed when confirm is tapped; trimming turns blank input into an empty
        // string.
        final EditText name = findViewById(MResource.getIdByName(getContext(), "id", "et_name"));
        final EditText idCard = findViewById(MResource.getIdByName(getContext(), "id", "et_idcard"));
        // Neither button dismisses the dialog here; closing it is left to the listener.
        findViewById(MResource.getIdByName(getContext(), "id", "btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.doConfirm(name.getText().toString().trim(), idCard.getText().toString().trim());
            }
        });
        findViewById(MResource.getIdByName(getContext(), "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.doCancel();
            }
        });
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
