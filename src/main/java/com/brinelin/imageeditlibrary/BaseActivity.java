/*
 * Gives the editor activities one factory for their loading dialog. Each call makes a new
 * LoadingDialog for the given context, and the caller shows and dismisses it.
 */
package com.brinelin.imageeditlibrary;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.base.common.loading.LoadingDialog;

/**
 * Base of the editor screens: the loading dialog they show while a bitmap is rendered or saved.
 */
public class BaseActivity extends AppCompatActivity {

    public static Dialog createLoadingDialog(Context context) {
        return new LoadingDialog(context);
    }
}
