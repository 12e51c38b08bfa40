/*
 * Base error value whose getErrorMessage joins a localized text with the subclass's getCode and
 * this instance's code.
 */
package com.lanvenex.cast.framework.hippy.constant;

import android.content.Context;

import com.lanvenex.cast.framework.hippy.R;

public abstract class HippyError {
    int code;
    public HippyError(int errorCode){
        this.code = errorCode;
    }

    String getErrorText(Context context){
        return context.getString(R.string.error_service_not_avaliable_comm);
    }
    public final String getErrorMessage(Context context){
        // The pieces are joined as text, not added: getCode 2 and code 1 give "(10002,1)", and
        // getCode 12 gives "(100012,1)".
        return getErrorText(context)+"(1000"+getCode()+","+ this.code +")";
    }
    abstract int getCode();
}
