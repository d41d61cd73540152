package com.renrolin.android.dialog;

import android.content.DialogInterface;

/**
 * InputCallback
 *
 */
@SuppressWarnings("WeakerAccess")
public interface InputCallback2 {
    /**
     * 处理用户输入
     *
     * @param dialog AlertDialog
     * @param input  用户输入
     */
    @SuppressWarnings("unused")
    void onInput(DialogInterface dialog, String input);
}
