/*
 * Builds a modal confirmation dialog from the alert_dialog layout with a title, a message and one
 * or two buttons. Only the OK button reports back: it closes the dialog and sends responseCode to
 * the given handler. The cancel button just closes the dialog. Back presses and outside taps
 * cannot cancel it, so the user closes it with the buttons.
 */
package com.bravolin.dailyrecharge.Dialog;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravolin.dailyrecharge.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;

/**
 * <h1>AlertDialogHandler</h1>
 * AlertDialogHandler class handles the alert dialog for confirmation and all.
 */
public class AlertDialogHandler extends Dialog
{
    public AlertDialogHandler(final Context context, String title, String ok, String cancel, String message, Boolean isCancelRequired, final Handler handler, final int responseCode)
    {
        super(context);
        setTitle(null);
        setCancelable(false);
        setOnCancelListener(null);
        View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
        Button buttonOk = (Button) view.findViewById(R.id.btnAlertDialogOk);
        Button buttonCancel = (Button) view.findViewById(R.id.btnDecline);

        TextView textViewTitle= (TextView) view.findViewById(R.id.tvAlertDialogTitle);
        TextView textViewMessage= (TextView) view.findViewById(R.id.tvAlertDialogMessage);
        textViewTitle.setText(title);
        buttonOk.setText(ok);
        buttonCancel.setText(cancel);

        // Visibility is only raised here, never lowered. When isCancelRequired is false, the
        // button keeps whatever visibility the layout gives it. The Boolean is unboxed, so it must
        // not be null.
        if(isCancelRequired)
            buttonCancel.setVisibility(View.VISIBLE);

        textViewMessage.setText(message);

        buttonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed first, then the handler is told. Whatever the handler
                // does with the code, such as finishing the activity, runs with the dialog already
                // gone.
                dismiss();
                handler.sendEmptyMessage(responseCode);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        setContentView(view);
    }
}
