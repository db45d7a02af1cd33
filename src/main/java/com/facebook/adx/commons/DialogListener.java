package com.facebook.adx.commons;

import android.app.Dialog;
import android.widget.TextView;

public interface DialogListener {
    void process(TextView text, Dialog dialog);
}
