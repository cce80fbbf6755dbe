/*
 * Shows a notice text in a non-cancelable dialog that is 80% of the screen width, with a close
 * button and a toggle image. onCreateView reads the content and notice id from the fragment
 * arguments, then calls initView to bind the views. The close button forwards to the
 * ClickListenerInterface given through setClicklistener, so that listener must be set before the
 * button is tapped. The toggle stores a boolean for each notice through AiquSPUtils.
 */
package com.sdk.aiqu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdk.aiqu.util.AiquSPUtils;
import com.sdk.aiqu.util.MResource;

public class NoticeBoardDialog extends DialogFragment {
    private View view;
    private LinearLayout dialog_rl_notice;
    ImageView ivIsShow;
    /**
     * Starts false on each new dialog whatever the stored preference holds, so the first tap on
     * the toggle always saves true.
     */
    boolean isShow = false;
    String noticeId;

    private String content;


    Context context;

    NoticeBoardDialog.ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doNoticeKnow();
    }

    private void initView() {
        // Views are found by ids that MResource.getIdByName returns for a resource type and a
        // name, so the inflated layout must contain these names.
        dialog_rl_notice = view.findViewById(MResource.getIdByName(context, "id", "dialog_rl_notice"));

        dialog_rl_notice.setVisibility(View.VISIBLE);

        TextView tv_text = view.findViewById(MResource.getIdByName(context, "id", "dialog_tv_text2"));
        tv_text.setText(content);

        Button knows = view.findViewById(MResource.getIdByName(context, "id", "dialog_btn_close"));

        knows.setOnClickListener(new ClickListener());

        ivIsShow = view.findViewById(MResource.getIdByName(context, "id", "iv_is_show"));
        ivIsShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Traced from a new dialog: the first tap saves true under
                // notice_is_show_<noticeId> and clears the selected look, the second saves false
                // and selects it, and later taps keep alternating. A null noticeId makes the key
                // end in null.
                if (isShow) {
                    AiquSPUtils.saveValue(getContext(), "notice_is_show_" + noticeId, false);
                    ivIsShow.setSelected(true);
                    isShow = false;
                } else {
                    AiquSPUtils.saveValue(getContext(), "notice_is_show_" + noticeId, true);
                    ivIsShow.setSelected(false);
                    isShow = true;
                }

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, which happens after onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, MResource.getIdByName(getActivity(), "style", "MyDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The layout is inflated without a parent, and the dialog window gets its size from
        // setLayout below.
        view = inflater.inflate(MResource.getIdByName(context, "layout", "aiqu_notice_dialog"), null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);


        // Without arguments, content and noticeId stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            content = bundle.getString("content");
            noticeId = bundle.getString("noticeId");
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The width is 80% of the display width, truncated to an int, so 1080 pixels gives 864;
        // the height keeps the window's current attribute.
        getDialog().getWindow().setLayout((int) (metrics.widthPixels * 0.8), getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Dialog dialog = getDialog();
        // Neither the back key nor a touch outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        initView();
        onKeyListener();
        return view;
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickListenerInterface.doNoticeKnow();
        }
    }

    private void onKeyListener() {
        if (getDialog() != null) {
            //操作退出键事件
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning false leaves every key to the dialog's normal handling, which does
                    // not close it on back because it is not cancelable.
                    return false;
                }
            });

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the 80% width again each time the fragment starts, as onCreateView does, and
        // keeps the same height.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        getDialog().getWindow().setLayout((int) (metrics.widthPixels * 0.8), getDialog().getWindow().getAttributes().height);
    }

    public void setClicklistener(NoticeBoardDialog.ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }


}
