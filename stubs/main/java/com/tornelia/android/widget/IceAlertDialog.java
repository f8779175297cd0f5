// Stand-in for the maker's widget library IceAlertDialog, which can't be had: a dialog with a
// title, a message and a gray button.
package com.tornelia.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IceAlertDialog extends Dialog {
    private final TextView title;
    private final TextView message;
    private final Button grayButton;

    public IceAlertDialog(Context context) {
        super(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        title = new TextView(context);
        title.setTextSize(20);
        message = new TextView(context);
        grayButton = new Button(context);
        layout.addView(title);
        layout.addView(message);
        layout.addView(grayButton);
        setContentView(layout);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setGrayButton(String text) {
        grayButton.setText(text);
    }

    public void setGrayButtonClickListener(View.OnClickListener listener) {
        grayButton.setOnClickListener(listener);
    }
}
