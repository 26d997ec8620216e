/*
 * Inflates dialog_video_detail once, with no title bar; the close button does nothing until
 * setOnCloseClickListener gives it an action.
 */
package com.zenvovan.editor.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import videocut.trim.mixer.R;

/** Shows a video's details; callers fill the TextViews through getContentView(). */
public class VideoDetailDialog extends Dialog {

    private final View contentView;

    public VideoDetailDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so the root's layout parameters are dropped and the dialog
        // window sizes the view.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_detail, null);
        setContentView(contentView);
    }

    public View getContentView() {
        return contentView;
    }

    public void setOnCloseClickListener(View.OnClickListener l) {
        contentView.findViewById(R.id.btn_close).setOnClickListener(l);
    }
}
