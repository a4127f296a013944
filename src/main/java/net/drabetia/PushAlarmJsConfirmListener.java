/*
 * Dialog click listener that releases a waiting JavaScript alert by confirming the JsResult it was
 * built with, whatever button index arrives.
 */
package net.drabetia;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * 자바 스크립트의 결과값을 받기 위한 Confirm Dialog
 */
public final class PushAlarmJsConfirmListener implements DialogInterface.OnClickListener {
    public final JsResult result;

    public PushAlarmJsConfirmListener(JsResult result){
        this.result=result;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        result.confirm();
    }
}
